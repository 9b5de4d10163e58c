import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Class used to end the program when the main window is closed
final class WindowCloseListener extends WindowAdapter {
	
	WindowCloseListener(DFDR app) {	
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		// The shutdown hook disconnects from PSX.
		System.exit(0);
	} 	
}
