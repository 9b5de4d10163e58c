/*
 * Plays back files written into the reset directory through PlaybackOpenListener, with TestSupport
 * approving the chooser, and reads what the loopback server receives. Each test checks the lines
 * sent and their pace, the pause and stop flags, the completion or stop dialog, and that
 * DFDR.playbackThread ends as null.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PlaybackTest {

	// Opens the file through the playback button's listener, as a user picks it in the chooser
	private static void play(File dir, String... lines) throws Exception {
		TestSupport.chooserFile = new File(dir, "flight.dfdrdata");
		Files.write(TestSupport.chooserFile.toPath(), List.of(lines));
		new PlaybackOpenListener(new DFDR()).actionPerformed(null);
	}

	@Test
	void playbackSendsEveryLineInOrderThenPausesTheSimulator() throws Exception {
		File dir = TestSupport.reset();
		try (TestSupport.Psx psx = new TestSupport.Psx().connect()) {
			// Recorded an hour ago, the markers span 1.2 s
			long t = System.currentTimeMillis() - 3600000L;
			// The markers carry dt=0, 600 and 600, so 1200 ms of waits in all; the 1150 ms bound
			// below leaves room for timer slack.
			play(dir, "dt=0,ta=" + t, "Qs121=12;34", "dt=600,ta=" + (t + 600), "Qi1=1", "dt=600,ta=" + (t + 1200), "Qi2=2");
			long start = System.currentTimeMillis();
			List<String> sent = new ArrayList<>();
			// Eight lines are expected: the six from the file plus two the client adds, Qs122 with
			// the first data line's value before it and Qi129=1 at the end.
			for (int i = 0; i < 8; i++) {
				sent.add(psx.next());
			}
			// Played at the recorded pace, not faster
			assertTrue(System.currentTimeMillis() - start >= 1150);
			assertEquals(List.of("dt=0,ta=" + t, "Qs122=12;34", "Qs121=12;34", "dt=600,ta=" + (t + 600), "Qi1=1",
					"dt=600,ta=" + (t + 1200), "Qi2=2", "Qi129=1"), sent);
			assertTrue(TestSupport.dialog(0).startsWith("DFDR playback has completed"));
			assertNull(DFDR.playbackThread);
			// About 1.2 s shows as whole seconds, 00:00:01, and the count is the six file lines,
			// not the two added ones.
			assertEquals("Elapsed time: 00:00:01 Messages played back: 6", DFDR.playbackStatusLabel.getText());
		}
	}

	@Test
	void pauseHoldsLinesBackAndStopEndsThePlayback() throws Exception {
		File dir = TestSupport.reset();
		try (TestSupport.Psx psx = new TestSupport.Psx().connect()) {
			PauseButtonListener pause = new PauseButtonListener(new DFDR());
			// Each marker waits 300 ms, which leaves time to press pause between L1 and L2.
			play(dir, "dt=0,ta=0", "L1", "dt=300,ta=300", "L2", "dt=300,ta=600", "L3", "dt=300,ta=900", "L4");
			psx.next();
			assertEquals("L1", psx.next());
			pause.actionPerformed(null);
			// Paused after L1 or after the marker that follows it
			String held = psx.received.poll(700, TimeUnit.MILLISECONDS);
			assertTrue(held == null || held.startsWith("dt="));
			// A second 700 ms window with no line shows the pause holds, rather than the next line
			// being merely slow.
			assertNull(psx.received.poll(700, TimeUnit.MILLISECONDS));
			pause.actionPerformed(null);
			assertEquals("L2", psx.nextData());
			// Stop while paused again ends the playback and clears the pause
			pause.actionPerformed(null);
			new StopPlaybackListener(new DFDR()).actionPerformed(null);
			// Stopping still sends the same closing Qi129=1 as a completed playback; nextData
			// skips any marker sent before it.
			assertEquals("Qi129=1", psx.nextData());
			assertFalse(DFDR.pauseRequested);
			assertTrue(TestSupport.dialog(0).startsWith("DFDR playback has stopped"));
			TestSupport.await(() -> DFDR.playbackThread == null);
			// Nothing follows the stop, so L3 and L4 are never sent.
			assertNull(psx.received.poll(500, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	void playbackIsRefusedWhileRecording() throws Exception {
		TestSupport.reset();
		DFDR.recording = true;
		new PlaybackOpenListener(new DFDR()).actionPerformed(null);
		assertTrue(TestSupport.dialog(0).contains("while data is recording"));
		assertNull(DFDR.playbackThread);
	}
}
