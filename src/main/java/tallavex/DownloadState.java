/*
 * Holds one HTTP download's connection, input stream, byte counts, completion flag and URL.
 */
package tallavex;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

class DownloadState
{
	HttpConnection connection;
	InputStream stream;
	int length;
	int offset;
	boolean complete;
	String url;
}
