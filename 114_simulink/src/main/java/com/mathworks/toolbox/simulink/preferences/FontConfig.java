/*
 * Builds the font preferences panel: three font descriptors for the default block, line and
 * annotation fonts sit inside one tab descriptor, and that tab is the only top-level entry. The
 * static methods pass the bundle and top-level array to the shared PrefsPanel helpers.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

/**
 *  PrefsPanel for "Font" Preferences.
 */
public class FontConfig extends PrefsPanel {
	
	private static FontConfig sPrefsPanel = null;
    private static PrefsDescriptor[] sFontDescriptor = {
        new FontPrefsDescriptor("DefaultBlockFont"),
        new FontPrefsDescriptor("DefaultLineFont"),
        new FontPrefsDescriptor("DefaultAnnotationFont")
    };
    private static PrefsDescriptor[] sFontConfigDescriptor = {
        new TabPrefsDescriptor("Fonts", sFontDescriptor)
    };
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.preferences.resources.RES_FontConfig");


    public FontConfig() {
        MGridLayout gbl = new MGridLayout(0, 1, 4, 4, 131072);
        setLayout(gbl);
    }

    public static MJPanel createPrefsPanel() {
        sPrefsPanel = null;

        sPrefsPanel = new FontConfig();
        createPrefsPanel(sPrefsPanel, sRes, sFontConfigDescriptor);

        return sPrefsPanel;
    }

    public static void initPrefsPanel() {
        PrefsPanel.initPrefsPanel(sRes, sFontConfigDescriptor);
    }

    /**
     * When okToCommit is false, nothing is committed.
     */
    public static void commitPrefsChanges(boolean okToCommit) {
        if (okToCommit) {
            commitPrefsChanges(sRes, sFontConfigDescriptor);
        }
    }

    public static void installPrefs() {
    	PrefsPanel.installPrefs(sRes, sFontConfigDescriptor);
    }

}
