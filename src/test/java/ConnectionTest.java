import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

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
	void connectWithNothingListeningWarnsAndUnchecksTheBox() throws Exception {
		TestSupport.reset();
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		DFDR.psxHost = "localhost";
		DFDR.psxPort = closed.getLocalPort();
		closed.close();
		DFDR.connectedCheckBox.setSelected(true);
		TestSupport.await(() -> !DFDR.connectedCheckBox.isSelected() && !DFDR.connected);
		assertTrue(TestSupport.dialog(0).startsWith("Connection error"));
	}
}
