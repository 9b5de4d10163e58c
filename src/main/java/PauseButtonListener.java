import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Class used to handle the click of the pause / unpause button
final class PauseButtonListener implements ActionListener {
	
	PauseButtonListener(DFDR app) {	
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The playback thread holds back the next line while pauseRequested is set.
		if (DFDR.playbackThread != null) {
			DFDR.pauseRequested = !DFDR.pauseRequested;
		}
	} 	
}
