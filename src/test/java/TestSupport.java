import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Shared by the tests: sets DFDR up as main wires it (behind its expiry check), closes every
// modal dialog from another thread and plays the PSX server on a loopback socket.
final class TestSupport {

	// Messages of the dialogs closed so far, and the file the next open dialog approves
	static final List<String> dialogs = new CopyOnWriteArrayList<>();
	static volatile File chooserFile;

	static {
		Thread closer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100L);
					SwingUtilities.invokeAndWait(TestSupport::closeDialogs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	private static void closeDialogs() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				JFileChooser chooser = find(w, JFileChooser.class);
				if (chooser != null) {
					chooser.setSelectedFile(chooserFile);
					chooser.approveSelection();
				} else {
					dialogs.add(String.valueOf(find(w, JOptionPane.class).getMessage()));
					w.dispose();
				}
			}
		}
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Resets DFDR's state, attaches fresh check box listeners as main does and returns the new
	// appDirectory
	static File reset() throws Exception {
		if (DFDR.psxClient != null) {
			DFDR.psxClient.disconnect();
		}
		for (ItemListener l : DFDR.connectedCheckBox.getItemListeners()) {
			DFDR.connectedCheckBox.removeItemListener(l);
		}
		for (ItemListener l : DFDR.recordCheckBox.getItemListeners()) {
			DFDR.recordCheckBox.removeItemListener(l);
		}
		DFDR.connectedCheckBox.setSelected(false);
		DFDR.recordCheckBox.setSelected(false);
		DFDR.connected = DFDR.recording = DFDR.stopRequested = DFDR.pauseRequested = false;
		DFDR.psxClient = null;
		DFDR.playbackThread = null;
		DFDR.receivedLabel.setText("-");
		DFDR.rawMessagesLabel.setText("-");
		DFDR.connectedCheckBox.addItemListener(new ServerToggleListener(new DFDR()));
		DFDR.recordCheckBox.addItemListener(new RecordToggleListener(new DFDR()));
		dialogs.clear();
		File dir = Files.createTempDirectory("dfdr").toFile();
		DFDR.appDirectory = dir.getPath();
		return dir;
	}

	// The message of the i-th dialog closed since the reset, once it has been shown
	static String dialog(int i) throws InterruptedException {
		await(() -> dialogs.size() > i);
		return dialogs.get(i);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50L);
		}
		assertTrue(condition.getAsBoolean(), "condition not met in 5 s");
	}

	// The PSX server: DFDR.psxHost/psxPort point at it
	static final class Psx implements AutoCloseable {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		private Socket sock;
		private PrintWriter out;

		Psx() throws Exception {
			server.setSoTimeout(5000);
			DFDR.psxHost = "localhost";
			DFDR.psxPort = server.getLocalPort();
		}

		// Checks the connect box and accepts the client it starts
		Psx connect() throws Exception {
			DFDR.connectedCheckBox.setSelected(true);
			sock = server.accept();
			out = new PrintWriter(sock.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = in.readLine()) != null; ) {
						received.add(line);
					}
				} catch (Exception e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			// The client has its reader and writer once it has handled a line
			send("Qi0=0");
			return this;
		}

		// Sends a line and waits until the client has handled it
		void send(String line) throws InterruptedException {
			DFDR.rawMessagesLabel.setText("-");
			out.println(line);
			await(() -> DFDR.rawMessagesLabel.getText().startsWith("Raw"));
		}

		String next() throws InterruptedException {
			String line = received.poll(5, TimeUnit.SECONDS);
			assertNotNull(line, "no line from the client in 5 s");
			return line;
		}

		// The next line that is not a time marker
		String nextData() throws InterruptedException {
			String line = next();
			return line.startsWith("dt=") ? nextData() : line;
		}

		@Override
		public void close() throws Exception {
			server.close();
			if (sock != null) {
				sock.close();
			}
		}
	}
}
