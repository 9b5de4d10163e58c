import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

// Class that is a thread that plays back file to PSX server
final class PlaybackThread extends Thread {
	 
    private String filePath = "";
	
	PlaybackThread(String filePath) {
		this.filePath = filePath;       					    	
    }
  
    @Override
    public final void run()  {
    	    	
    	String s;    		
		Date startDate = new Date();
		Date now = null, firstFileDate = null, prevFileDate = null, curFileDate = null, prevStartDate = null;
		int count = 0;
		boolean posInit = false;
		
		try {									
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			while((s = br.readLine()) != null) {				
				if (s.contains("ta=")) {
					// Example: "dt=25,ta=1000" splits into "dt", "25,ta" and "1000", so index 2 is
					// the absolute time in ms.
					String[] lineSplit = s.split("=");
					// The first marker only sets the reference times and never sleeps.
					if (firstFileDate == null) {
						firstFileDate = new Date(Long.parseLong(lineSplit[2]));
						curFileDate = new Date(Long.parseLong(lineSplit[2]));
						prevFileDate = new Date(Long.parseLong(lineSplit[2]));
						prevStartDate = new Date();
					} else {
						 curFileDate = new Date(Long.parseLong(lineSplit[2]));
						 now = new Date();
						 // File gap minus real time since the previous marker's lines started. Example:
						 // a 25 ms gap with 5 ms already spent sleeps the remaining 20 ms. If sending
						 // took longer than the gap, the sleep is skipped.
						 long deltaT = (curFileDate.getTime()-prevFileDate.getTime())-(now.getTime()-prevStartDate.getTime());
						 if(DFDR.debugMode) {
	    						System.out.println(String.format(Locale.US,"Sleeping: %d, deltaT between elapsed in file and realtime (negative = playback too slow): %d ahead: %d",(curFileDate.getTime()-prevFileDate.getTime()),((curFileDate.getTime()-firstFileDate.getTime())-(System.currentTimeMillis()-startDate.getTime())),deltaT));
	    				}
						 // Check if the local machine is behind and if so, skip sleep cycle
						 if (deltaT > 0) {
							 sleep(deltaT);
						 }						
						prevFileDate = curFileDate;
						prevStartDate = new Date();
					}					
				}					
				// Print the data line in debug mode
				if(DFDR.debugMode) {
					System.out.println(s);
				}				
				// Check if we have aircraft position lines
				if (s.contains("Qs121=") && posInit == false) {
					// Yes -> send initial position
					String[] lineSplit = s.split("=");
					// Reuses the value after the first '='. Sent only once per playback.
					String psxInit = String.format("Qs122=%s",lineSplit[1]);					
					// First send initial position
					if(DFDR.debugMode) {
						System.out.println("Sending posinit: "+psxInit);
					}
					DFDR.sendCommand(psxInit);
					posInit = true;
				}
				// Forward line to PSX
				DFDR.sendCommand(s);
				count++;
            	// Hours wrap at 24. Example: 3,725,000 ms shows as 01:02:05.
            	DFDR.playbackStatusLabel.setText(String.format(java.util.Locale.US,"Elapsed time: %s Messages played back: %d",String.format("%02d:%02d:%02d",
                    ((curFileDate.getTime() - firstFileDate.getTime()) / (1000 * 60 * 60)) % 24,
                    ((curFileDate.getTime() - firstFileDate.getTime()) / (1000 * 60)) % 60,
                    ((curFileDate.getTime() - firstFileDate.getTime()) / 1000) % 60),count));				
												                								
				// Hold back the next line while paused, until unpaused or stopped
				while (DFDR.pauseRequested && !DFDR.stopRequested) {
					sleep(50L);
				}
				// Check if stop has been requested and if yes, break out of playback loop
				if (DFDR.stopRequested) {
					// Pause the simulator
					DFDR.sendCommand("Qi129=1");
					// Stop is checked only after each line, so it waits for any sleep in progress
					// to finish.
					JOptionPane.showMessageDialog(null,"DFDR playback has stopped. The simulator is paused now. You can simply unpause to continue the flight.");
					br.close();
					DFDR.stopRequested = false;
					DFDR.playbackThread = null;
					return;
				}
			}
			br.close();
			// Pause the simulator
			DFDR.sendCommand("Qi129=1");
			DFDR.playbackActive = false;
			DFDR.playbackThread = null;
			JOptionPane.showMessageDialog(null,"DFDR playback has completed. The simulator is paused now. You can simply unpause to continue the flight.");
			
		} catch (Exception e) {
			e.printStackTrace();
			DFDR.playbackActive = false;
			DFDR.playbackThread = null;
			JOptionPane.showMessageDialog(null,"DFDR playback has failed:\n"+e,DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
		}        
               
    } 
    
}
