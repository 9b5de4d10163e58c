/*
 * Exercises the connect check box against the loopback server that TestSupport.Psx plays: checking
 * it sets DFDR.connected, unchecking sends exit, and losing the server unchecks the box, with an
 * error dialog only when a new connect fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionTest {

	@Test
	void connectBoxConnectsAndDisconnects() throws Exception {
		TestSupport.reset();
		try (TestSupport.Psx psx = new TestSupport.Psx().connect()) {
			assertTrue(DFDR.connected);
			DFDR.connectedCheckBox.setSelected(false);
			assertEquals("exit", psx.next());
			assertFalse(DFDR.connected);
		}
	}

	@Test
	void aServerThatLeavesOrIsNotListeningUnchecksTheBox() throws Exception {
		TestSupport.reset();
		// The server closes the connection, and its port then no longer listens
		new TestSupport.Psx().connect().close();
		TestSupport.await(() -> !DFDR.connectedCheckBox.isSelected() && !DFDR.connected);
		assertTrue(TestSupport.dialogs.isEmpty());
		// Rechecking the box tries the port that has just closed, so the connect is expected to
		// fail, uncheck the box again and this time show a Connection error dialog.
		DFDR.connectedCheckBox.setSelected(true);
		TestSupport.await(() -> !DFDR.connectedCheckBox.isSelected() && !DFDR.connected);
		assertTrue(TestSupport.dialog(0).startsWith("Connection error"));
	}
}
