/*
 * Builds one shared preferences panel with a single checkbox for whether System objects display
 * fixed-point properties, and keeps it in step with the MATLAB preference
 * SystemObjects/DisplayFixedPointProperties. createPrefsPanel creates or reuses the static panel,
 * disables the checkbox and starts a worker. That worker reads the preference on the MATLAB
 * thread, then on the event dispatch thread puts the value into the checkbox and enables it again.
 * commitPrefsChanges starts a second worker that takes the checkbox state when it is built and
 * writes it back with setpref. Both workers reach the widget only through sPrefsPanel, so a commit
 * does nothing until createPrefsPanel has run.
 */
package com.mathworks.toolbox.shared.scomp;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class SystemObjectsPrefsPanel extends MJPanel {

    // ------------------------------------
    // Class (static) objects and functions
    // ------------------------------------
    private static SystemObjectsPrefsPanel sPrefsPanel;
    private static ResourceBundle sRes = ResourceBundle
                                             .getBundle("com.mathworks.toolbox.shared.scomp.resources.RES_systemobjects_prefs_localized");
    static MJPanel mSystemObjectPanel;

    /**
     * Plain snapshot of the panel state, so the value can pass between the MATLAB thread and the
     * event dispatch thread without reading the widget off the event thread.
     */
    private static class SystemObjectPrefs {
        boolean fixptPropsDisplay = false; // Default is to not display fixed point
                                                              // properties
    }

    // -------------------
    // Instances of class
    // -------------------
    private MJCheckBox mFixptPropsDisplayCheckBox;

    // -------------
    // Constructor
    // -------------

    private SystemObjectsPrefsPanel() {
        setName("SystemObjectsPrefsPanel");
        this.setLayout(new MGridLayout(0, 1, 10, 10, 131072));
        mSystemObjectPanel = new MJPanel(new MGridLayout(0, 1, 8, 8,
                                                         131072));
        mSystemObjectPanel.setBorder(BorderFactory
                                         .createTitledBorder(sRes
                                                                 .getString("systemobjects.title")));
        this.add(mSystemObjectPanel);

        mFixptPropsDisplayCheckBox = new MJCheckBox(sRes
                                                        .getString("systemobjects.fixptPropsDisp"));
        mSystemObjectPanel.add(mFixptPropsDisplayCheckBox);
        mFixptPropsDisplayCheckBox.setName("SystemObjectsFixptDisplayCheckbox");
        // keep widgets disabled at start
        this.setEnabled(false);
    }

    /**
     * Only the checkbox is enabled or disabled; super is not called, so the panel's own enabled
     * flag stays as it is.
     */
    public void setEnabled(boolean state) {
        mFixptPropsDisplayCheckBox.setEnabled(state);
    }

    // --------------------
    // Get / Set functions
    // --------------------

    private SystemObjectPrefs getPreferences() {
        // Get panel values
        SystemObjectPrefs prefs = new SystemObjectPrefs();
        if (mFixptPropsDisplayCheckBox.isSelected()) {
            prefs.fixptPropsDisplay = true;
        } else {
            prefs.fixptPropsDisplay = false;
        }
        return prefs;
    }

    private void setPreferences(SystemObjectPrefs prefs) {
        // Set panel values
        if (prefs.fixptPropsDisplay) {
            mFixptPropsDisplayCheckBox.setSelected(true);
        } else {
            mFixptPropsDisplayCheckBox.setSelected(false);
        }

    }

    // ------------------------------
    // Embedded Matlab worker classes
    // ------------------------------
    private static class SetprefWorker extends MatlabWorker {
        private SystemObjectPrefs prefs = new SystemObjectPrefs();

        /**
         * The checkbox is read here, not in runOnMatlabThread, so the value written is the one
         * shown when commitPrefsChanges is called; sPrefsPanel is non-null because
         * commitPrefsChanges checks it first.
         */
        SetprefWorker() {
            prefs = sPrefsPanel.getPreferences();
        }

        public Object runOnMatlabThread() {
            Object result;
            try {
                Object[] inValues = { "SystemObjects",
                        "DisplayFixedPointProperties", prefs.fixptPropsDisplay };
                // Asks setpref for zero return values; on failure the message, with newlines
                // turned into spaces, is printed and returned in place of a result.
                result = feval("setpref", inValues, 0, false);

            } catch (Exception e) {
                result = "Error " + e.getMessage().replaceAll("\n", " ");
                System.out.println(result);
            }
            return result;
        }

        /**
         * Nothing on screen changes after a write, so this step is empty.
         */
        public void runOnAWTEventDispatchThread(Object object) {
            return;
        }
    }

    private static class GetprefWorker extends MatlabWorker {
        private SystemObjectPrefs prefs = new SystemObjectPrefs();

        public Object runOnMatlabThread() {
            Object result;
            try {
                Object[] inValues = { "SystemObjects",
                        "DisplayFixedPointProperties", false };
                // The trailing false is passed to getpref as the default value. One return value
                // is requested and cast to boolean[], and its first element is used; a stored true
                // gives temp[0] true and a selected checkbox. If the call or the cast fails, prefs
                // keeps its false default.
                result = feval("getpref", inValues, 1, false);
                // process the returns
                boolean temp[] = (boolean[]) result;
                prefs.fixptPropsDisplay = temp[0];
            } catch (Exception e) {
                result = "Error " + e.getMessage();
                System.out.println(result);
            }
            return result;
        }

        /**
         * Copies the snapshot filled on the MATLAB thread into the checkbox and then enables it.
         * Because errors are caught there, a failed read leaves the checkbox enabled and cleared.
         */
        public void runOnAWTEventDispatchThread(Object value) {
            sPrefsPanel.setPreferences(prefs);
            sPrefsPanel.setEnabled(true);
            sPrefsPanel.validate();
            sPrefsPanel.repaint();
        }
    }

    // -------------------------------
    // Class interface functions
    // -------------------------------
    public static MJPanel createPrefsPanel() {
        // The panel is built once and reused. Each call disables the checkbox again and starts a
        // new read, so edits that were never committed are replaced by the stored value.
        if (sPrefsPanel == null) {
            sPrefsPanel = new SystemObjectsPrefsPanel();
        }
        sPrefsPanel.setEnabled(false);
        SystemObjectsPrefsPanel.GetprefWorker gpw = new SystemObjectsPrefsPanel.GetprefWorker();
        gpw.start();
        return (sPrefsPanel);
    }

    /**
     * No check is needed, so the panel always reports valid input.
     */
    public static boolean validatePrefsPanel() {
        return true;
    }

    public static void commitPrefsChanges(boolean doChanges) {
        // Writes only when doChanges is true and the panel exists; a cancel, or a commit before
        // createPrefsPanel, starts no worker.
        if ((doChanges) && (sPrefsPanel != null)) {
            SystemObjectsPrefsPanel.SetprefWorker spw = new SystemObjectsPrefsPanel.SetprefWorker();
            spw.start();
        }
    }

    /**
     * Pairs the "dsp" help map file with the topic key for this panel.
     */
    public static String[] getHelpInfo() {
        String[] helpInfo = { MLHelpServices.getMapfileName("dsp", "dsp"),
                "showFixptProp" };
        return helpInfo;
    }

}
