/*
 * Builds the general preferences page: the viewer and editor choices come first, then group boxes
 * for data-type mappings and communication limits, in that display order. The static methods share
 * these descriptor arrays, so the widgets built by createPrefsPanel are the same ones later loaded
 * and committed.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

public class GeneralConfig extends PrefsPanel {
    private static GeneralConfig sPrefsPanel = null;

    /**
     * Ports accept 1025 to 65535 inclusive, the buffer 1 to 400 and the timeout 1 to 3600. Text
     * outside the range is refused with a dialog and reset to its initial value.
     */
    private static PrefsDescriptor[] sCommunicationDescriptor = {
	new BoundIntPrefsDescriptor("HttpPort", 1025, 65535),
	new BoundIntPrefsDescriptor("VrPort", 1025, 65535),
	new BoundIntPrefsDescriptor("TransportBuffer", 1, 400),
	new BoundIntPrefsDescriptor("TransportTimeout", 1,
		3600) };
    /**
     * Group boxes built with the two-argument constructor get a titled border from their prompt
     * and a one-column grid.
     */
    private static PrefsDescriptor[] sDataTypesDescriptor = {
	new EnumPrefsDescriptor("DataTypeBool"),
	new EnumPrefsDescriptor("DataTypeInt32"),
	new EnumPrefsDescriptor("DataTypeFloat") };

    /*
     * The order of display in the prefs window.
     * 
     * First the primary prefs are shown followed by some GroupBox'd prefs.
     */

    private static PrefsDescriptor[] sGeneralConfigDescriptor = {
	    new EnumPrefsDescriptor("VrmlViewer"),
	    new EnumPrefsDescriptor("VrmlEditor"),
	    new GroupBoxPrefsDescriptor("DataTypes", sDataTypesDescriptor),
	    new GroupBoxPrefsDescriptor("Communication", sCommunicationDescriptor) };

    private static ResourceBundle sRes = ResourceBundle
	    .getBundle("com.mathworks.toolbox.sl3d.preferences.resources.RES_GeneralConfig");

	public GeneralConfig() {
		setLayout(new MGridLayout(0, 1, 10, 10, 131072));
	}

	static public MJPanel createPrefsPanel() {
		sPrefsPanel = null;
		sPrefsPanel = new GeneralConfig();
		PrefsPanel.createPrefsPanel(sPrefsPanel, sRes, sGeneralConfigDescriptor);

		return sPrefsPanel;
	}

	static public void initPrefsPanel() {
		PrefsPanel.initPrefsPanel(sRes, sGeneralConfigDescriptor);
	}

	static public void commitPrefsChanges(boolean apply) {
		if (apply) {
			PrefsPanel.commitPrefsChanges(sRes, sGeneralConfigDescriptor);
		}
	}
    public static void installPrefs() {}

    
}
