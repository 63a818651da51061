// Stand-in for the Siemens device file API com.siemens.mp.io.File, which no registry serves, with
// only the members tallavex.DeviceFile calls. FileFacade takes JSR-75 FileConnection when it is
// there (it is here), so this class is never used; every call fails as on a phone without the API.
package com.siemens.mp.io;

import java.io.IOException;

public class File
{
	public int open(String fileName) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public int close(int fileDescriptor) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public int read(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public int write(int fileDescriptor, byte[] buf, int offset, int numBytes) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public int seek(int fileDescriptor, int seekpos) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public int length(int fileDescriptor) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public static String[] list(String pathName) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public static boolean isDirectory(String pathName) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public static int exists(String fileName) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public static int delete(String fileName) throws IOException
	{
		throw new IOException("no Siemens file API");
	}

	public static int rename(String source, String dest) throws IOException
	{
		throw new IOException("no Siemens file API");
	}
}
