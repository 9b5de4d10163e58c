import java.io.IOException;
import java.util.Date;

import javax.swing.JOptionPane;

// Class that is a thread that acts as a server client with the PSX server
final class PsxClientThread extends Thread {
 
    private java.net.Socket sock = null;
    private java.io.BufferedReader in = null;
    private java.io.PrintWriter out = null;
    private boolean stopped = false;
    private String host; 
    private int port;
    private java.net.DatagramSocket socket = null;
    /**
     * Static, so the open recording, its name and the message count are shared by every client
     * thread. The count carries over across reconnects; disconnect closes the recording.
     */
    private static java.io.FileWriter datFile = null;  
    private static int recordedCount = 0;
    private static String recordingName = null;
    
   
    PsxClientThread(String host, int port) {   	
        this.host = host;
        this.port = port;          
    }
  
    @Override
    public final void run()  {
    	
        try
        {
        	// On failure the box is unchecked, which runs the toggle listener's deselect branch,
        	// and the thread ends.
        	sock = new java.net.Socket(host, port);
            out = new java.io.PrintWriter(sock.getOutputStream(), true);
            in = new java.io.BufferedReader(new java.io.InputStreamReader(sock.getInputStream()));
        }
        catch (java.net.UnknownHostException e) {
            JOptionPane.showMessageDialog(null,"Unknown host error:\n"+e,DFDR.TITLE,JOptionPane.WARNING_MESSAGE);
            DFDR.connectedCheckBox.setSelected(false);
            System.out.println(e);
            return;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,"Connection error. Is the PSX server running? Here's the error received:\n"+e,DFDR.TITLE,JOptionPane.WARNING_MESSAGE);
            DFDR.connectedCheckBox.setSelected(false);
            System.out.println(e);
            return;
        }
         
        String line;
        try
        {           
            // Initialize default dates
        	Date firstDate = new Date();
        	// prevDate starts at thread start, not at recording start. The first line of a
        	// recording therefore normally gets a marker right after the header.
        	Date prevDate = new Date();
        	Date curDate = new Date();
        	
            // Runs until disconnect sets stopped. An IOException ends the thread silently,
            // including the one raised when disconnect closes the socket.
            while (!stopped) {
            	
                if ((line = in.readLine()) != null)  
                {
                	Date now = new Date();
                	
                	try {
    	            	// If recording is enabled
                	   		if (DFDR.recording) {
                	   			// Open the file on the first line of a recording
                	   			if (datFile == null) {
                	   				// Send "bang" to PSX
                	   				sendLine("bang");
                	   				// Create the filewriter 
                	   				recordingName = new java.text.SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
                	   				// Named by start time to the second.
                	   				datFile = new java.io.FileWriter(DFDR.appDirectory+"/"+recordingName+".dfdrdata");
							 		// Header with the start time of the recording
                	   				datFile.write(String.format(java.util.Locale.US, "dt=%d,ta=%d\n",0,now.getTime()));
                	   				DFDR.receivedLabel.setText("Writing to file "+DFDR.appDirectory+"/"+recordingName+".dfdrdata");
                	   			}
                	   			// See if deltaT > 10 milliseconds and if yes, set a marker in the file with elapsed time in milliseconds
                	   			if (now.getTime()-prevDate.getTime() > 10L) {
                	   				// Example: a line arriving 25 ms after the previous marker is
                	   				// preceded by "dt=25,ta=<now in ms>". Lines within 10 ms share
                	   				// the previous marker.
                	   				datFile.write(String.format(java.util.Locale.US, "dt=%d,ta=%d\n",now.getTime()-prevDate.getTime(),now.getTime()));
                	   				prevDate = new Date();
                	   			}
                	   			// ...and write to file
                	   			datFile.write(line+"\n");
                	   			recordedCount++;                        		
                	   		} else if (datFile != null) {
                	   			// If not, close the file and reset datFile variable
                	   			datFile.close();
                	   			// The file closes on the first line received after recording is
                	   			// switched off, not when the box is unchecked.
                	   			datFile = null;
                	   			DFDR.receivedLabel.setText("Recording complete in: "+recordingName+".dfdrdata");
                	   		}
                	   	} catch (StringIndexOutOfBoundsException e) {
                	   		e.printStackTrace();
                	   	}
                	// Update the raw messages received label
                    DFDR.rawMessagesLabel.setText("Raw messages received: "+recordedCount);
                } else {
                	// The server closed the connection: unchecking the box disconnects, which ends the loop
                	DFDR.connectedCheckBox.setSelected(false);
                }
            }
        }
        catch (java.io.IOException e) {}
    } 
    
    // disconnect
    final void disconnect()  {
        try
        {
            // "exit" is sent first, with a 20 ms pause so the line can go out before the writer
            // closes.
            if (out != null) {
                out.println("exit");
                try {
    				sleep(20L);
    			} catch (InterruptedException e) {
    			}
                out.close();
                if(DFDR.debugMode) {
                	System.out.println("PSX connection closed");
                }
            }
            if (datFile != null) {
        		datFile.close();
        		datFile = null;
        		if(DFDR.debugMode) {
        			System.out.println("DFDRDATA file closed");
        		}
            }
            if (in != null) {
                in.close();
                if(DFDR.debugMode) {
                	System.out.println("in closed");
                }
            }
            if (sock != null) {
                sock.close();
                if(DFDR.debugMode) {
                	System.out.println("socket closed");
                }
            }           
        }
        catch (java.io.IOException e) {e.printStackTrace();}
        // Set last so the read loop exits even if closing failed.
        stopped = true;            
    }
    
    // Send a line to PSX; disconnect on write error
    final void sendLine(String s) {
        if (out != null) {
            out.println(s);
            // PrintWriter never throws on write errors. checkError is the only way to detect them.
            if (out.checkError()) {
                disconnect();
            }
        }
    }
    
}
