import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Class used to handle the click of the stop playback button
final class StopPlaybackListener implements ActionListener {
	
	StopPlaybackListener(DFDR app) {	
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The playback thread sees stopRequested after its current line and ends.
		if (DFDR.playbackThread != null) {
			DFDR.pauseRequested = false;
			DFDR.stopRequested = true;
		}
	} 	
}
