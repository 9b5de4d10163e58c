// Class that is a thread run at exit to disconnect from the PSX server
final class ShutdownHookThread extends Thread {
	
	ShutdownHookThread(DFDR app) {	
	}
	
	@Override
	public final void run() {
		// disconnect sends "exit" and closes an open recording file.
		if (DFDR.psxClient != null) {
			DFDR.psxClient.disconnect();
		}
	} 	
}
