import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

// Class used to open the link in the update dialog in the desktop's browser
final class UpdateLinkListener implements HyperlinkListener {
	
	UpdateLinkListener(DFDR app) {	
	}
	
	@Override
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				Desktop.getDesktop().browse(e.getURL().toURI());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	} 	
}
