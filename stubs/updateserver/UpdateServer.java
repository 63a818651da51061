// Stand-in for the program's update server (UpdateCanvas asks http://update-server.example/paintupd.ini):
// a small HTTP server on the JDK's com.sun.net.httpserver, on this machine's loopback, that serves
// paintupd.ini (the newest version on its first line, its build on the second) from a file, by default
// the paintupd.ini beside this one, read anew for each request, and answers 404 for any other path or
// while the file is missing. The program reaches it through the JVM's http.proxyHost/http.proxyPort.
//
//     java -cp target/classes updateserver.UpdateServer <port> [file]
package updateserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/updateserver/paintupd.ini"));
	}

	public static HttpServer start(int port, final File ini) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				boolean found = exchange.getRequestURI().getPath().equals("/paintupd.ini") & ini.isFile();
				byte[] body = found ? Files.readAllBytes(ini.toPath()) : "not found\n".getBytes("US-ASCII");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
