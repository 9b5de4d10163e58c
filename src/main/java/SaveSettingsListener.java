/*
 * When Save is clicked, writes the current settings to DFDR2.ini in appDirectory as one JSON
 * object with the keys main reads at startup, and applies the entered host and port to the static
 * fields that the next connection uses.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.json.JSONException;
import org.json.JSONObject;

// Class used to handle the click of the save button
final class SaveSettingsListener implements ActionListener {
	
	/**
	 * Read at click time, so the saved values are what the user has typed, not what was loaded.
	 */
	private JTextField hostField;
	private JTextField portField;
	
	SaveSettingsListener(DFDR app, 		
			JTextField hostTextField,
			JTextField portTextField ) {
		hostField = hostTextField;
		portField = portTextField;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		String data;
		
		JSONObject iniFile = new JSONObject();
		try {
			iniFile.put("Name","Testname");
			iniFile.put("License","License");
			iniFile.put("PSX Hostname", hostField.getText());
			iniFile.put("PSX Port", portField.getText());
			iniFile.put("PSX Traffic", false);
			// Saving the live connection and recording states makes main reconnect and resume
			// recording at the next start, which is how checking the record box and saving starts
			// recording automatically.
			iniFile.put("PSX NetConn", DFDR.connected);
			iniFile.put("DFDR on", DFDR.recording);
			Point p = DFDR.mainFrame.getLocation();
			iniFile.put("WindowX",p.getX());
			iniFile.put("WindowY",p.getY());
			Dimension s = DFDR.mainFrame.getSize();
			iniFile.put("WindowW",s.getWidth());
			iniFile.put("WindowH",s.getHeight());
			
			        
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The JSON text is built before the port is checked, but nothing is written when that
		// check fails.
		data = iniFile.toString();
		
		// A non-numeric port is refused before the host changes or anything is written. New values
		// take effect only on the next connect.
		try {
			DFDR.psxPort = Integer.parseInt(portField.getText());
		} catch (NumberFormatException e3) {
			JOptionPane.showMessageDialog(null,"The PSX port must be a number:\n"+e3,DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
			return;
		}
		DFDR.psxHost = hostField.getText();
		// Write to file
		try {
			FileWriter writer = new FileWriter(DFDR.appDirectory+"/DFDR2.ini");
			writer.write(data);
			writer.flush();
			writer.close();
			JOptionPane.showMessageDialog(null,String.format("Settings saved to %s/DFDR2.ini\n",DFDR.appDirectory));
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(null,"Unable to write file. Make sure you have write permission to the directory this program is running from!:\n"+e2,DFDR.TITLE,JOptionPane.ERROR_MESSAGE);
			e2.printStackTrace();
		}
		
	} 	
}
