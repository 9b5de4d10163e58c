/*
 * Guards the record checkbox: selecting it turns recording on only when PSX is connected and no
 * playback thread exists, and otherwise explains why and unchecks the box; clearing it turns
 * recording off.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;

final class RecordToggleListener implements ItemListener {
	
	RecordToggleListener(DFDR app) {	
	}
	
	// Toggle recording
	@Override
	public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
        	if (DFDR.playbackThread != null) {
        		JOptionPane.showMessageDialog(null,"You can't record a DFDR data file while data is being played back. Please stop the playback first.",DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
        		// Unchecking fires this listener again as DESELECTED, which sets recording false;
        		// it was never set true, so the state stays consistent.
        		DFDR.recordCheckBox.setSelected(false);
        	} else if (DFDR.connected == false) {
        		JOptionPane.showMessageDialog(null,"You can't record a DFDR data file while not connected to the PSX server. Please connect first.",DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
        		DFDR.recordCheckBox.setSelected(false);
        	} else {
        		DFDR.recording = true;        		
        	}
        } else {
        	DFDR.recording = false;
        }
    } 	
}
