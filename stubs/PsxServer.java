// Stand-in for the PSX main server, not the simulator: a plain line relay on loopback so the
// program can connect, record and play back. Run: java stubs/PsxServer.java [port]
// Every line typed on standard input goes to every connected client. Every line a client sends
// is printed with that client's number, and so are connects and disconnects.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PsxServer {

	private static final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10747;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("PSX stand-in listening on port " + port);
		Thread input = new Thread(() -> {
			try {
				BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
				String line;
				while ((line = stdin.readLine()) != null) {
					for (PrintWriter client : clients) {
						client.println(line);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		input.setDaemon(true);
		input.start();
		for (int number = 1; ; number++) {
			Socket sock = server.accept();
			int id = number;
			new Thread(() -> serve(sock, id)).start();
		}
	}

	private static void serve(Socket sock, int id) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(sock.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			clients.add(out);
			System.out.println("client " + id + " connected");
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("client " + id + ": " + line);
			}
		} catch (Exception e) {
			System.out.println("client " + id + ": " + e);
		}
		clients.remove(out);
		System.out.println("client " + id + " left");
		try {
			sock.close();
		} catch (Exception e) {
		}
	}
}
