/*
 * Builds the canvas preferences page from a single navigation-panel choice, with labels taken from
 * its resource bundle. Its static methods share one descriptor array: createPrefsPanel builds the
 * widgets, initPrefsPanel loads the values, and commitPrefsChanges writes them back.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

public class CanvasConfig extends PrefsPanel {
	private static CanvasConfig sPrefsPanel = null;

	private static PrefsDescriptor[] sCanvasConfigDescriptor = {
		new EnumPrefsDescriptor("NavPanel",
				new FlowLayout(FlowLayout.LEFT, 2, 2)) };

	private static ResourceBundle sRes = ResourceBundle
			.getBundle("com.mathworks.toolbox.sl3d.preferences.resources.RES_CanvasConfig");

	public CanvasConfig() {
		setLayout(new MGridLayout(0, 1, 10, 10, 131072));
	}

	static public MJPanel createPrefsPanel() {
		sPrefsPanel = null;
		sPrefsPanel = new CanvasConfig();
		PrefsPanel.createPrefsPanel(sPrefsPanel, sRes, sCanvasConfigDescriptor);

		return sPrefsPanel;
	}

	static public void initPrefsPanel() {
		PrefsPanel.initPrefsPanel(sRes, sCanvasConfigDescriptor);
	}

	/**
	 * When apply is false, edits are dropped and no command is sent.
	 */
	static public void commitPrefsChanges(boolean apply) {
		if (apply) {
			PrefsPanel.commitPrefsChanges(sRes, sCanvasConfigDescriptor);
		}
	}

	public static void installPrefs() {
	}

}
