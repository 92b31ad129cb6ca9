/*
 * Builds the editor preferences page from four entries in display order: window position text, a
 * triad choice and two on/off settings. The static createPrefsPanel, initPrefsPanel and
 * commitPrefsChanges all use the same shared descriptor array. Each descriptor's widgets and
 * remembered initial values therefore carry over between these calls.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

public class EditorConfig extends PrefsPanel {
    private static EditorConfig sPrefsPanel = null;



    private static PrefsDescriptor[] sEditorConfigDescriptor = { 
		new StringPrefsDescriptor("Position"), 
		new EnumPrefsDescriptor("Triad"),
		new BooleanPrefsDescriptor("SavePosition"),
		new BooleanPrefsDescriptor("PreserveLayout")};
                
    private static ResourceBundle sRes = ResourceBundle
	    .getBundle("com.mathworks.toolbox.sl3d.preferences.resources.RES_EditorConfig");


	public EditorConfig() {
		setLayout(new MGridLayout(0, 1, 10, 10, 131072));
	}

	static public MJPanel createPrefsPanel() {
		sPrefsPanel = null;
		sPrefsPanel = new EditorConfig();
		PrefsPanel.createPrefsPanel(sPrefsPanel, sRes, sEditorConfigDescriptor);

		return sPrefsPanel;
	}

	static public void initPrefsPanel() {
		PrefsPanel.initPrefsPanel(sRes, sEditorConfigDescriptor);
	}

	/**
	 * A false apply discards pending edits, and nothing is written back.
	 */
	static public void commitPrefsChanges(boolean apply) {
		if (apply) {
			PrefsPanel.commitPrefsChanges(sRes, sEditorConfigDescriptor);
		}
	}
    public static void installPrefs() {}
}
