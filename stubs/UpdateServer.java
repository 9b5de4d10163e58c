// Stand-in for the update server: answers the program's version check with the version text
// given on the command line. Run: java stubs/UpdateServer.java "0.9.4 Alpha" [port]
// and start the program with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> (default 8080),
// so its request for http://updates.example/vc/DFDR.txt comes here.
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

	public static void main(String[] args) throws Exception {
		byte[] version = (args[0] + "\n").getBytes(StandardCharsets.UTF_8);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/vc/DFDR.txt", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, version.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(version);
			}
		});
		server.start();
		System.out.println("Update stand-in on port " + port + " answers: " + args[0]);
	}
}
