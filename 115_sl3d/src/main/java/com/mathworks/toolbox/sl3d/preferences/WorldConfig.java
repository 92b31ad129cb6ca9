package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridLayout;
import java.util.ResourceBundle;

/**
 * Preferences panel implementation.
 *
 */
public class WorldConfig extends PrefsPanel {

	/** The panel to be displayed containing all of the preferences */
	private static WorldConfig sPrefsPanel = null;

	/**
	 * The file name uses two rows, with the label placed above the text field.
	 */
	private static PrefsDescriptor[] sRecordingDescriptor = new PrefsDescriptor[] {
		new StringPrefsDescriptor("RecordFileName", new GridLayout(2,1)),
	 	new EnumPrefsDescriptor("RecordMode"),
	 	new StringPrefsDescriptor("RecordInterval")
	 };

	/** PrefsDescriptor for the time placeholder */
	private static PrefsDescriptor[] sTimeDescriptor = new PrefsDescriptor[] {
		new EnumPrefsDescriptor("TimeSource")
	};

	/** Array for all of the preference descriptions */
	private static PrefsDescriptor [] sWorldConfigDescriptor = new PrefsDescriptor[] {
		new GroupBoxPrefsDescriptor("Recording",sRecordingDescriptor),
		new GroupBoxPrefsDescriptor("Time",sTimeDescriptor),
		new BooleanPrefsDescriptor("RemoteView")
};

	/** Resource bundle containing all of the strings */
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.sl3d.preferences.resources.RES_WorldConfig");

	/**
	 * Construct the panel.
	 */
	public WorldConfig() {
		/* Set up general layout for the preference panel */
        this.setLayout(new MGridLayout(0, 1, 10, 10, 131072));

	}

	/**
	 * Create the preference panel.
	 *
	 * @return the newly create preference panel
	 */
	public static MJPanel createPrefsPanel() {
		// Descriptors are static and shared. Building a new panel repoints their widget fields to
		// the newest panel's components.
		sPrefsPanel = null;
		sPrefsPanel = new WorldConfig();
	    MJPanel mainPanel = PrefsPanel.createPrefsPanel(sPrefsPanel,sRes,sWorldConfigDescriptor);
	    return mainPanel;
	}

	/**
	 * Initializes the preference panel based on the current preferences
	 * as obtained from the M-code application
	 *
	 */
	public static void initPrefsPanel() {
	    // Must follow createPrefsPanel, because configPrefsWidget writes into widgets created
	    // there.
	    PrefsPanel.initPrefsPanel(sRes, sWorldConfigDescriptor);
	}

	/**
	 * Commits any changes made to the preference panel
	 *
	 * @param okChoice user selected the OK button in the dialog
	 */
	public static void commitPrefsChanges(boolean okChoice) {
		// Cancel sends nothing to MATLAB.
		if (okChoice) {
	        PrefsPanel.commitPrefsChanges(sRes, sWorldConfigDescriptor);
	    }
	}    

    public static void installPrefs() {
    }
}
