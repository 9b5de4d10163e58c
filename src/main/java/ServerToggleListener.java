import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ServerToggleListener implements ItemListener {
	
	ServerToggleListener(DFDR app) {	
	}
	
	// Toggle server connection
	@Override
	public final void itemStateChanged(ItemEvent e) {
        // connected is set before the socket opens. A failed connect
        // unchecks the box, which runs the else branch here.
        if (e.getStateChange() == ItemEvent.SELECTED) {
        	DFDR.psxClient = new PsxClientThread(DFDR.psxHost, DFDR.psxPort);    
        	if(DFDR.debugMode) {
        		System.out.println("Starting new server thread: "+DFDR.psxClient);
        	}
        	DFDR.psxClient.start();
        	DFDR.connected = true;            
        } else {
        	if (DFDR.psxClient != null) {
        		DFDR.psxClient.disconnect();
        		DFDR.connected = false;
        	}
        }
    } 	
}
