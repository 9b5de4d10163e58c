/*
 * Starts the PSX flight data recorder. main checks a remote version text and the expiry time,
 * loads settings from a JSON file next to the jar, may open the PSX connection, then builds and
 * shows the Swing window. The static fields are state shared with the listener classes and the
 * client and playback threads, which read and write them directly. connected, recording and
 * playbackThread act as the gates that keep recording and playback apart. Settings are applied
 * before the checkboxes get their listeners, and sendCommand is how other classes send lines to
 * PSX.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

import org.json.JSONObject;

public class DFDR {			

    // Default constants
    static boolean debugMode = true;
	private static String VERSION = "0.9.4 Alpha";
    	 
    static String TITLE ="Digital Flight Data Recorder for PSX "+VERSION;
     
    /**
     * The live PSX connection, null until the first connect, which is why sendCommand checks it;
     * ServerToggleListener replaces it on each new connect.
     */
    static PsxClientThread psxClient;
    /**
     * Non-null only while a playback runs; the record and playback listeners refuse to start while
     * it is set, and PlaybackThread clears it when it ends, stops or fails.
     */
    static PlaybackThread playbackThread;
    
    static String psxHost = "localhost";
    static int psxPort = 10747;     
    /**
     * Set in main to the directory holding the running jar; the settings file, new recordings and
     * the playback file chooser all use it, and it stays empty if resolving the jar path fails.
     */
    static String appDirectory = "";   
    private static String licenseeName = "";
    private static String licenseKey = "";
   
    static boolean autoConnect = false;
    /**
     * Mirrors the server checkbox and gates both recording and playback.
     */
    static boolean connected = false;
    /**
     * Read by the client thread on each received line: while true, the first line opens a
     * recording file and each line is appended; once false, the next line received closes it.
     */
    static boolean recording = false;
     
    private static JLabel copyrightLabel = new JLabel("Copyright (c) 2015 Sam Example sam@mail.example");
    /**
     * These labels are updated from the client and playback threads, not only from the event
     * thread.
     */
    static JLabel receivedLabel = new JLabel("-");
    static JLabel rawMessagesLabel = new JLabel("-");
    static JLabel playbackStatusLabel = new JLabel("-");
    static JCheckBox connectedCheckBox = new JCheckBox("Server connected");
    static JCheckBox recordCheckBox = new JCheckBox("DFDR recording (check and click save to auto start)");    
    private static JButton saveButton = new JButton("Save");
    private static JButton playbackButton = new JButton("Playback DFDR file...");
    private static JButton pauseButton = new JButton("Pause / Unpause");
    private static JButton stopButton = new JButton("Stop playback");
   
    private static Date startTime = new Date();
    private static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-M-d HH:mm:ss");
    
    // Main GUI
    static JFrame mainFrame = new JFrame(TITLE);    
    private static JPanel playbackPanel = new JPanel();
    static boolean playbackActive = false;
    /**
     * Shared with PlaybackThread, which waits in 50 ms steps while pauseRequested is set, checks
     * stopRequested after each line and clears it once stopped.
     */
    static boolean stopRequested = false;
    static boolean pauseRequested = false;
    
    /**
     * Window bounds used when the settings file lacks them; main overrides each one separately
     * when its key is present.
     */
    private static int windowX = 600, windowY = 10, windowWidth = 500, windowHeight = 400;
    
    // Expiry information
    private static long expiryTime = 1438264800L;
    private static String expiredMessage = "Sorry, this version has expired!";
	 
    // Entry point
    public static void main(String args[]) {
     
        try {
        	// Check if we need to enable debugmode
        	DFDR app = new DFDR();
        	if (Arrays.asList(args).contains("debug") || debugMode) {
            	debugMode = true;
            	System.out.println("Debug mode ON");
            } else {
            	System.out.println("Debug mode OFF");
            }
        	
        	// Check if there is an update 
        	try {
                URL url = new URL ("http://updates.example/vc/DFDR.txt");
                URLConnection conn = url.openConnection();

                // The whole response is read and joined without separators, then trimmed, so text
                // spread over several lines is compared as one string.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder currentVersion = new StringBuilder();
                String versionString;
                while ((versionString = rd.readLine()) != null) {
                    currentVersion.append(versionString);
                }
                rd.close();
                String trimmedVersion = currentVersion.toString().trim();
                if (trimmedVersion.matches(VERSION)){
                	System.out.println("Running current version: "+currentVersion);
                } else {
                	System.out.println("Current version: "+currentVersion+" is not the same as local version: "+VERSION);
                	// Editor pane with a clickable link for the message dialog
                	JEditorPane ep = new JEditorPane("text/html", "<html>Looks like an updated version is available. Please go to <a href='http://updates.example/ss/digital-flight-data-recorder-dfdr-for-psx/'>http://updates.example/ss/digital-flight-data-recorder-dfdr-for-psx/</a> to download the update.</html>");
                	Font font = UIManager.getFont("Label.font");
                    // Styling the HTML body with the platform label font makes the link text look
                    // like a normal dialog message.
                    String bodyRule = "body { font-family: " + font.getFamily() + "; " +
                            "font-size: " + font.getSize() + "pt; }";
                    ((HTMLDocument)ep.getDocument()).getStyleSheet().addRule(bodyRule);
                    
                    ep.addHyperlinkListener(new UpdateLinkListener(app));
                    ep.setEditable(false);
                    // Copying the label background keeps the editor pane from showing its own
                    // background inside the dialog.
                    ep.setBackground(copyrightLabel.getBackground());
                	// Show the dialog
                	JOptionPane.showMessageDialog(null, ep);
                }
            }
            catch (Exception e) {
                // Any failure here, such as no network, is only printed, and startup goes on to
                // the expiry check.
                e.printStackTrace();
            } 
       	   
        	// Expiry check
        	try {
				// getTime is in milliseconds, so dividing by 1000 gives the same seconds unit as
				// expiryTime.
				if ((startTime.getTime()/1000) > expiryTime) {        		
					JOptionPane.showMessageDialog(null,expiredMessage,TITLE,JOptionPane.ERROR_MESSAGE);
					// Exiting here skips settings, the window and the shutdown hook.
					System.exit(0);       	 
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}  
        	
            try {
            	// Try and read settings file
                File jarPath = new File(DFDR.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
                appDirectory = jarPath.getParentFile().getPath(); // Directory of the jar we're running from
                  
                try {                	 
                	// Read INI file                	
                    System.out.format("Attempting to read settings from %s%s\n", appDirectory,"/DFDR2.ini");
                    Scanner scanner = new Scanner(new File(appDirectory+"/DFDR2.ini"));
                    // The \Z delimiter makes the whole file a single token, so next returns the
                    // entire content; an empty file makes next throw, which the outer catch
                    // prints.
                    String data = scanner.useDelimiter("\\Z").next();
                    scanner.close();
                    
                    JSONObject iniFile = new JSONObject(data);
                    
                    // get throws JSONException for a missing key and the casts throw on a wrong
                    // type; either one skips the remaining reads into the outer catch, leaving
                    // later settings at their defaults and making no connection.
                    licenseeName = (String)iniFile.get("Name");
                    System.out.format("Licensed to: %s\n",licenseeName);
                    licenseKey = (String)iniFile.get("License");
                    System.out.format("License: %s\n",licenseKey);
                    psxHost = (String)iniFile.get("PSX Hostname");
                    System.out.format("PSX Hostname: %s\n",psxHost);
                    // The port is stored as a JSON string, as SaveSettingsListener writes it, and
                    // a non-numeric value also lands in the outer catch.
                    String psxPortString = (String)iniFile.get("PSX Port");
                    psxPort= Integer.parseInt(psxPortString);
                    System.out.format("PSX Port: %d\n",psxPort);
                    connected = (Boolean)iniFile.get("PSX NetConn");
                    System.out.format("PSX NetConn: %b\n",connected);
                    // The checkbox listeners are attached only after this block, so restoring the
                    // checked state fires neither listener; the connection is started explicitly
                    // below and recording is enabled without RecordToggleListener's checks.
                    connectedCheckBox.setSelected(connected);
                    recording = (Boolean)iniFile.get("DFDR on");
                    System.out.format("DFDR on: %b\n",recording);
                    recordCheckBox.setSelected(recording);
                    
                    // Window keys are read only when iniFile.has is true for them. Otherwise the
                    // defaults above stay.
                    if (iniFile.has("WindowX")) {
                    	windowX = (Integer)iniFile.get("WindowX");
                    	System.out.format("WindowX: %d\n",windowX);
                    }
                    if (iniFile.has("WindowY")) {
                    	windowY = (Integer)iniFile.get("WindowY");
                    	System.out.format("WindowY: %d\n",windowY);
                    }
                    if (iniFile.has("WindowW")) {
                    	windowWidth = (Integer)iniFile.get("WindowW");
                    	System.out.format("WindowW: %d\n",windowWidth);
                    }
                    if (iniFile.has("WindowH")) {
                    	windowHeight = (Integer)iniFile.get("WindowH");
                    	System.out.format("WindowH: %d\n",windowHeight);
                    }
                    
                    // Connect to PSX
                    if (connected) {
                		// psxClient is assigned before start, so sendCommand can reach it as soon
                		// as the thread opens its writer.
                		psxClient = new PsxClientThread(psxHost, psxPort);
                		psxClient.start();
                	}                   
                } catch (FileNotFoundException e)
                {
                    // A missing file is the normal first-run case: all settings keep their
                    // defaults and no connection is made.
                    System.out.println("No ini file found, no worries...");
                    if (debugMode) {
                    	e.printStackTrace();
                    }
                } 
            } catch (Exception e) {
            	e.printStackTrace();
            }                       
           
            // Add a listener to the server connected and log checkboxes
            ServerToggleListener serverToggleListener = new ServerToggleListener(app);
            // From here on, each user toggle starts or drops a connection and turns recording on
            // or off.
            connectedCheckBox.addItemListener(serverToggleListener);
            
            RecordToggleListener recordToggleListener = new RecordToggleListener(app);
            recordCheckBox.addItemListener(recordToggleListener);
           
            // Create a panel that uses GridBagLayout.                        
            JPanel mainPanel = new JPanel();
            mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            mainPanel.setLayout(new GridBagLayout());                        
            // One constraints object is reused for all four rows; values set for an earlier row,
            // such as weightx and fill, stay in force for later rows unless reassigned.
            GridBagConstraints c = new GridBagConstraints();
                        
            // Create the panel with the checkboxes
            JPanel topPanel = new JPanel();
            topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            // One row and zero columns means as many columns as components, so the two checkboxes
            // sit side by side.
            topPanel.setLayout(new GridLayout(1, 0));
            topPanel.add(connectedCheckBox);           
            topPanel.add(recordCheckBox);
            
            // Create a host textfield and a port textfield
            JPanel pane = new JPanel();
            pane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            pane.setLayout(new GridLayout(1, 0));
            JTextField hostTF = new JTextField(20); // Textfield is 20 chars wide
            hostTF.setText(psxHost);
            JLabel hostLabel = new JLabel("PSX Host:");
            JTextField portTF = new JTextField(20); // Textfield is 20 chars wide 
            portTF.setText(String.format("%d",psxPort));
            JLabel portLabel = new JLabel("PSX Port:");  
            
           	// Wire up the save, playback, pause and stop buttons
            saveButton.addActionListener(new SaveSettingsListener(app, hostTF, portTF));                     
		    playbackButton.addActionListener(new PlaybackOpenListener(app));
		    pauseButton.addActionListener(new PauseButtonListener(app));
		    stopButton.addActionListener(new StopPlaybackListener(app));
		    
            pane.add(hostLabel);            
            pane.add(hostTF);
            pane.add(portLabel);
            pane.add(portTF);
            pane.add(saveButton);
            
            // Pack everything in the settings panel
            JPanel settingsPanel = new JPanel();           
            settingsPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Settings"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
            // Zero rows with one column stacks the children vertically, one per row.
            settingsPanel.setLayout(new GridLayout(0, 1));
            settingsPanel.add(topPanel);
            settingsPanel.add(pane);
           
            // Pack everything in the playback panel
            playbackPanel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder("DFDR Playback"),
                    BorderFactory.createEmptyBorder(5,5,5,5)));
                playbackPanel.setLayout(new GridLayout(0, 1));               
                playbackPanel.add(playbackButton); 
                playbackPanel.add(pauseButton);
                playbackPanel.add(stopButton); 
                playbackPanel.add(playbackStatusLabel);
            
            // Pack everything in the received messages panel
            JPanel receivedPanel = new JPanel();           
            receivedPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Messages received"),
                BorderFactory.createEmptyBorder(5,5,5,5)));
            receivedPanel.setLayout(new GridLayout(0, 1));
            receivedPanel.add(receivedLabel);
            receivedPanel.add(rawMessagesLabel);            
                
            // Add the settings, received messages, playback and copyright parts
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(settingsPanel,c);
            c.gridx = 0;
            c.gridy = 1;
            // The messages and playback rows split extra vertical space equally at 2.0 each, while
            // the settings row, added before weighty was raised, gets none.
            c.weighty = 2.0;
            mainPanel.add(receivedPanel,c);
            c.gridx = 0;
            c.gridy = 2;
            c.weighty = 2.0;
            mainPanel.add(playbackPanel,c);
            c.gridx = 0;
            c.gridy = 3;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.PAGE_END;
            mainPanel.add(copyrightLabel,c);           
 
           // And finalize, pack, set up window listener and show the frame
            mainFrame.setPreferredSize(new Dimension(windowWidth,windowHeight));
            mainFrame.setLocation(windowX,windowY);            
            mainFrame.getContentPane().add(mainPanel);
            mainFrame.pack(); 
            mainFrame.addWindowListener(new WindowCloseListener(app));           
            mainFrame.setVisible(true);
	
            // Register a shutdown hook
            Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(app));
            
        } catch (Exception e) {
            // If something goes wrong identify error
            e.printStackTrace();        
        }
       
       
    } // main
    
    // Function used by other classes to send messages to PSX
    static synchronized void sendCommand(String command) {
    	// Both checks make this a silent no-op before any connection or for a null command;
    	// because it is static synchronized, calls from the playback thread and the event thread
    	// run one at a time on the DFDR class, so their lines do not interleave.
    	if (psxClient != null) {
    		if (command != null) {
    			psxClient.sendLine(command);
    		}
    	}
    }
}
