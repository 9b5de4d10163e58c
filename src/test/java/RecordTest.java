/*
 * Checks recording through the record check box: lines the server sends while it is checked go
 * into one .dfdrdata file in appDirectory, the client sends bang when a recording starts, and the
 * box refuses to stay checked without a connection or during playback. The shutdown hook is
 * checked to close the file and send exit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RecordTest {

	// The recorded lines without the time markers; the first line is checked as the header
	private static List<String> recorded(File dir) throws Exception {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".dfdrdata"));
		assertEquals(1, files.length);
		List<String> lines = Files.readAllLines(files[0].toPath());
		assertTrue(lines.get(0).startsWith("dt=0,ta="));
		return lines.stream().filter(l -> !l.contains("ta=")).collect(Collectors.toList());
	}

	@Test
	void recordBoxWritesReceivedLinesUntilUnchecked() throws Exception {
		File dir = TestSupport.reset();
		try (TestSupport.Psx psx = new TestSupport.Psx().connect()) {
			DFDR.recordCheckBox.setSelected(true);
			psx.send("Qi1=1");
			psx.send("Qs2=a;b");
			// The client sends bang once recording starts.
			assertEquals("bang", psx.next());
			DFDR.recordCheckBox.setSelected(false);
			// Sent after unchecking, so it must not reach the file.
			psx.send("Qi3=3");
			TestSupport.await(() -> DFDR.receivedLabel.getText().startsWith("Recording complete"));
			// Qi0=0 from Psx.connect came before the box was checked, so it is not expected in the
			// file.
			assertEquals(List.of("Qi1=1", "Qs2=a;b"), recorded(dir));
		}
	}

	@Test
	void recordIsRefusedWhileNotConnectedOrPlayingBack() throws Exception {
		TestSupport.reset();
		DFDR.recordCheckBox.setSelected(true);
		// Not connected: the box is unchecked again and nothing records.
		assertFalse(DFDR.recordCheckBox.isSelected() || DFDR.recording);
		DFDR.connected = true;
		// A PlaybackThread object that is never started is enough for playbackThread to be
		// non-null.
		DFDR.playbackThread = new PlaybackThread("unused");
		DFDR.recordCheckBox.setSelected(true);
		assertFalse(DFDR.recordCheckBox.isSelected() || DFDR.recording);
		assertTrue(TestSupport.dialog(0).contains("while not connected"));
		assertTrue(TestSupport.dialog(1).contains("while data is being played back"));
	}

	@Test
	void shutdownHookSendsExitAndClosesTheRecording() throws Exception {
		File dir = TestSupport.reset();
		try (TestSupport.Psx psx = new TestSupport.Psx().connect()) {
			DFDR.recordCheckBox.setSelected(true);
			psx.send("Qi1=1");
			psx.send("Qi2=2");
			// run is called directly rather than through a JVM exit, so the file can be read
			// afterwards.
			new ShutdownHookThread(new DFDR()).run();
			assertEquals("bang", psx.next());
			assertEquals("exit", psx.next());
			assertEquals(List.of("Qi1=1", "Qi2=2"), recorded(dir));
			// Reconnected with the record box still checked, the client starts a new recording
			DFDR.connectedCheckBox.setSelected(false);
			// connect checks the box again and the same server accepts the new client.
			psx.connect();
			assertEquals("bang", psx.next());
		}
	}
}
