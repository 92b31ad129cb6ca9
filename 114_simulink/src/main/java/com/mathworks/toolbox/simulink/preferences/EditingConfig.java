/*
 * Builds the Model Editor preferences panel from a static descriptor tree: a window reuse choice,
 * two group boxes of boolean preferences, and a callback tracing boolean. Each static method hands
 * the same resource bundle and top-level descriptor array to the matching PrefsPanel helper for
 * creating, initialising, committing or installing. Because the descriptors are static, every
 * createPrefsPanel call builds new widgets into the same descriptor objects, so they then refer to
 * the newest panel.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

/**
 *  PrefsPanel for "Model Editor" Preferences.
 */
public class EditingConfig extends PrefsPanel {

	private static EditingConfig sPrefsPanel = null;
    private static PrefsDescriptor[] sModelBrowserDescriptor = {
        new BooleanPrefsDescriptor("BrowserLookUnderMasks"),
        new BooleanPrefsDescriptor("BrowserShowLibraryLinks"),
        new BooleanPrefsDescriptor("ModelBrowserVisibility"),
    };
    private static PrefsDescriptor[] sDisplayDescriptor = {
        new BooleanPrefsDescriptor("WideVectorLines"),
        new BooleanPrefsDescriptor("ShowPortDataTypes")
    };
    private static PrefsDescriptor[] sEditConfigDescriptor = {
        new EnumPrefsDescriptor("WindowReuse"),
        new GroupBoxPrefsDescriptor("ModelBrowser", sModelBrowserDescriptor),
        new GroupBoxPrefsDescriptor("Display", sDisplayDescriptor),
        new BooleanPrefsDescriptor("CallbackTracing")
    };
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.preferences.resources.RES_EditingConfig");


    public EditingConfig() {
        MGridLayout gbl = new MGridLayout(0, 1, 4, 4, 131072);
        setLayout(gbl);
    }

    public static MJPanel createPrefsPanel() {
        sPrefsPanel = null;
        sPrefsPanel = new EditingConfig();
        createPrefsPanel(sPrefsPanel, sRes, sEditConfigDescriptor);

        return sPrefsPanel;
    }

    public static void initPrefsPanel() {
        PrefsPanel.initPrefsPanel(sRes, sEditConfigDescriptor);
    }

    /**
     * When okToCommit is false, nothing is committed.
     */
    public static void commitPrefsChanges(boolean okToCommit) {
        if (okToCommit) {
            commitPrefsChanges(sRes, sEditConfigDescriptor);
        }
    }

    public static void installPrefs() {
        installPrefs(sRes, sEditConfigDescriptor);
    }

}
