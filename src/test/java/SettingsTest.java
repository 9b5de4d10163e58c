/*
 * Drives SaveSettingsListener with a host and port in its two text fields, then reads DFDR2.ini
 * back as JSON to check the stored keys, or checks that a bad port or an unwritable directory
 * leaves no file and shows an error dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Scanner;

import javax.swing.JTextField;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SettingsTest {

	private static SaveSettingsListener listener(String host, String port) {
		return new SaveSettingsListener(new DFDR(), new JTextField(host), new JTextField(port));
	}

	@Test
	void saveWritesSettingsThatMainReadsBack() throws Exception {
		File dir = TestSupport.reset();
		// connected is expected to be stored as PSX NetConn, and the frame bounds as WindowX to
		// WindowH.
		DFDR.connected = true;
		DFDR.mainFrame.setBounds(600, 10, 500, 400);
		listener("psx.local", "10748").actionPerformed(null);
		assertTrue(TestSupport.dialog(0).startsWith("Settings saved"));
		assertEquals("psx.local", DFDR.psxHost);
		assertEquals(10748, DFDR.psxPort);

		// Read back with the same calls and casts as DFDR.main
		String data = new Scanner(new File(dir, "DFDR2.ini")).useDelimiter("\\Z").next();
		JSONObject iniFile = new JSONObject(data);
		assertEquals("psx.local", (String)iniFile.get("PSX Hostname"));
		// The port is stored as a string and so is parsed, while the window values are stored as
		// integers.
		assertEquals(10748, Integer.parseInt((String)iniFile.get("PSX Port")));
		assertTrue((Boolean)iniFile.get("PSX NetConn"));
		// DFDR on is false because reset unchecked the record box and cleared recording.
		assertFalse((Boolean)iniFile.get("DFDR on"));
		assertTrue(iniFile.has("WindowX"));
		assertEquals(600, (Integer)iniFile.get("WindowX"));
		assertEquals(10, (Integer)iniFile.get("WindowY"));
		assertEquals(500, (Integer)iniFile.get("WindowW"));
		assertEquals(400, (Integer)iniFile.get("WindowH"));
	}

	@Test
	void saveErrorsAreShownAndWriteNothing() throws Exception {
		File dir = TestSupport.reset();
		// A port that is not a number changes nothing
		DFDR.psxHost = "localhost";
		listener("psx.local", "abc").actionPerformed(null);
		assertTrue(TestSupport.dialog(0).startsWith("The PSX port must be a number"));
		assertEquals("localhost", DFDR.psxHost);
		assertFalse(new File(dir, "DFDR2.ini").exists());

		// A directory path that was never created makes writing the file fail.
		dir = new File(dir, "missing");
		DFDR.appDirectory = dir.getPath();
		listener("localhost", "10747").actionPerformed(null);
		assertTrue(TestSupport.dialog(1).startsWith("Unable to write file"));
		assertFalse(new File(dir, "DFDR2.ini").exists());
	}
}
