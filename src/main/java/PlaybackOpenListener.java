import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

// Class used to handle the click of the playback open button
final class PlaybackOpenListener implements ActionListener {
	
	PlaybackOpenListener(DFDR app) {	
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {	
		// Playback needs a connection because sendCommand drops every line when there is no
		// client. It is also refused while recording or while another playback runs.
		if (DFDR.recording) {
			JOptionPane.showMessageDialog(null,"You can't play back a DFDR data file while data is recording. Please stop the recording first.",DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
		} else if (DFDR.playbackThread != null) {
			JOptionPane.showMessageDialog(null,"You can't play back a DFDR data file while another one is playing back. Please stop the playback first.",DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
		} else if (DFDR.connected == false) {
			JOptionPane.showMessageDialog(null,"You can't play back a DFDR data file if PSX is not connected. Please connect first.",DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
		} else {
		    // Open the file dialog and start playback
			JFileChooser chooser = new JFileChooser(DFDR.appDirectory);
			// Lists only .dfdrdata files, the extension the client thread gives recordings.
			FileNameExtensionFilter filter = new FileNameExtensionFilter("PSX DFDR Data Files", "dfdrdata");
			chooser.setFileFilter(filter);
			int returnVal = chooser.showOpenDialog(DFDR.mainFrame);
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				System.out.println("Loading DFDR data file:"+file.getName());
				String playbackFileName = file.getPath();                	        		
				DFDR.playbackThread = new PlaybackThread(playbackFileName);
				if(DFDR.debugMode) {
			    	System.out.println("Starting new playback thread: "+DFDR.playbackThread);
			    }
				DFDR.playbackThread.start();
				DFDR.playbackActive = true;
			} else {
				System.out.println("Open command cancelled by user.");
			}
			
		}
	} 	
}
