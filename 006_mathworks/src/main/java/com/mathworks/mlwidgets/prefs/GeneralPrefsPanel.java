/*
 * Builds the general preferences panel with three sections: toolbox path cache options, a
 * Windows-only figure print color choice, and whether deleted functions are recycled or removed
 * permanently. At class load the static initializer reads the saved print color choice and sends
 * it to MATLAB. createPrefsPanel builds a new panel and stores it in a static slot, which
 * commitPrefsChanges and setToolboxCache then act on. Saving writes the control states back to
 * Prefs and evaluates MATLAB commands only when the print color or recycle choice has changed. The
 * inner listener enables the cache sub-options, starts the asynchronous cache rehash, and on
 * completion restores the cursor and reports a failure.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class GeneralPrefsPanel extends MJPanel {

    //
    // Private data fields.
    //
    private MJCheckBox fUsePathCache;
    private MJCheckBox fUsePathCacheDiag;
    private MJButton fUpdatePathCache;
    private static final boolean DEFAULT_TOOLBOX_CACHE = true;
    private static final boolean DEFAULT_TOOLBOX_CACHE_DIAG = false;
    private MJRadioButton fUseDefaultCheckbox;
    private MJRadioButton fUseBlackAndWhiteCheckbox;
    private MJRadioButton fUseColorCheckbox;
    /**
     * Last print color choice applied to MATLAB; savePrefs compares against these to decide
     * whether to re-send it. On non-Windows platforms they keep their true initial values.
     */
    private static boolean sUseDefault = true;
    private static boolean sUseBlackAndWhite = true;
    private MJRadioButton fRecycle, fPermanent;
    private static final boolean DEFAULT_RECYCLE = false;
    private static final String RECYCLE_KEY = "DeleteFunctionRecycles";
    private static Matlab sMatlab = new Matlab();
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Most recently created panel, null until createPrefsPanel runs; the static commit and cache
     * methods do nothing to the UI while it is null.
     */
    private static GeneralPrefsPanel sPrefsPanel = null;
    private GPListener fGPListener;

    /**
     * Loads the print color preferences and applies them (Windows only).
     */
    static {
        // Runs once per class load, so MATLAB receives the saved choice before any panel is shown.
        if (PlatformInfo.isWindows()) {
            sUseDefault = Prefs.getBooleanPref("GeneralUseDefaultColors", true);
            sUseBlackAndWhite = Prefs.getBooleanPref("GeneralUseBlackAndWhite", true);
            setPrintColorChoice();
        }
    }

    private static void setPrintColorChoice() {
        if (PlatformInfo.isWindows()) {
            // Maps the two flags to a code: -1 when defaults are used (sUseBlackAndWhite is then
            // ignored), 0 for black and white, 1 for color; e.g. sUseDefault false with
            // sUseBlackAndWhite false gives 1.
            int i = -1;
            if (!sUseDefault) {
                if (sUseBlackAndWhite) {
                    i = 0;
                } else { // sUseColor
                    i = 1;
                }
            }
            sMatlab.evalNoOutput("system_dependent('setprintcolorchoice', " + i + ")");
        }
    }

    /**
     * Returns 0 when caching is off whatever the diagnostic pref says, 2 when caching and
     * diagnostics are both on, otherwise 1; with both defaults this yields 1.
     */
    public static int getToolboxCacheLevel() {
        if (!Prefs.getBooleanPref("GeneralUseToolboxCache", DEFAULT_TOOLBOX_CACHE)) {
            return 0;
        } else if (Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", DEFAULT_TOOLBOX_CACHE_DIAG)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Writes only the caching pref, not the diagnostic one. The explicit enable call keeps the
     * dependent controls in step even when the selection is unchanged and no item event fires.
     */
    public static void setToolboxCache(boolean caching) {
        Prefs.setBooleanPref("GeneralUseToolboxCache", caching);
        if (sPrefsPanel != null) {
            sPrefsPanel.fUsePathCache.setSelected(caching);
            sPrefsPanel.enablePathCacheItems();
        }
    }

    /**
     * Creates the panel.
     */
    private GeneralPrefsPanel() {
        // Create the border.
        EmptyBorder emptyBorder = new EmptyBorder(0, 0, 10, 0);
        // Used only for the cache section title; the empty border adds 10 pixels of padding at the
        // bottom inside the etched frame.
        CompoundBorder comp = BorderFactory.createCompoundBorder(new EtchedBorder(), emptyBorder);

        // Set Panel name
        setName("GeneralPrefsPanel");

        //
        // Create the path caching section.
        //
        fUsePathCache = new MJCheckBox(sRes.getString("gtlp.usetoolboxcache"));
        fUsePathCache.setName("gtlp.usetoolboxcache");
        fUsePathCacheDiag = new MJCheckBox(sRes.getString("gtlp.usetoolboxcachediag"));
        fUsePathCacheDiag.setName("gtlp.usetoolboxcachediag");
        fUpdatePathCache = new MJButton(sRes.getString("gtlp.updatetoolboxcache"));
        fUpdatePathCache.setName("gtlp.updatetoolboxcache");
        // Matched by GPListener.actionPerformed, which ignores any other command.
        fUpdatePathCache.setActionCommand("UpdateCache");
        //
        // Add a set of listeners.
        //
        fGPListener = new GPListener();
        fUpdatePathCache.addActionListener(fGPListener);
        //
        // Set the state of the path cache check boxes.
        //
        fUsePathCache.setSelected(Prefs.getBooleanPref("GeneralUseToolboxCache", DEFAULT_TOOLBOX_CACHE));
        fUsePathCacheDiag.setSelected(Prefs.getBooleanPref("GeneralUseToolboxCacheDiag", DEFAULT_TOOLBOX_CACHE_DIAG));
        // Set explicitly because the item listener is attached only after the initial selection,
        // so the setup calls above do not reach it.
        enablePathCacheItems();

        // Add an item listener to the check box.
        fUsePathCache.addItemListener(fGPListener);

        // Create a subpanel, add the elements.
        MJPanel cachePanel = new MJPanel();
        cachePanel.setBorder(BorderFactory.createTitledBorder(comp, sRes.getString("gtlp.toolboxcachepanel")));

        MJPanel cachePanelIn = new MJPanel();
        // The 18-pixel left inset indents the diagnostic box and update button under the caching
        // check box they depend on.
        cachePanelIn.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));

        MJPanel cachePanelUpdate = new MJPanel(new BorderLayout());
        cachePanelUpdate.add(fUpdatePathCache, BorderLayout.WEST);

        cachePanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
        cachePanelIn.setLayout(new MGridLayout(0, 1, 4, 2, 196608));

        cachePanel.add(fUsePathCache);
        cachePanelIn.add(fUsePathCacheDiag);
        cachePanelIn.add(cachePanelUpdate);
        cachePanel.add(cachePanelIn);

        //
        // Create the FigWin section.
        //
        MJPanel printPanel = new MJPanel();
        printPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                                                              sRes.getString("gtlp.figwinprinting")));
        // On other platforms the three radio fields stay null and printPanel is never added, which
        // is why savePrefs repeats this platform check before reading them.
        if (PlatformInfo.isWindows()) {
            //
            // Create the radio buttons.
            //
            ButtonGroup printColorGroup = new ButtonGroup();
            fUseDefaultCheckbox = new MJRadioButton(sRes.getString("gtlp.usedefaults"), sUseDefault);
            fUseDefaultCheckbox.setName("gtlp.usedefaults");
            // The three initial selections are mutually exclusive, so exactly one is true; e.g.
            // sUseDefault false and sUseBlackAndWhite true selects only this button.
            fUseBlackAndWhiteCheckbox = new MJRadioButton(sRes.getString("gtlp.alwaysbw"),
                                                          !sUseDefault && sUseBlackAndWhite);
            fUseBlackAndWhiteCheckbox.setName("gtlp.alwaysbw");
            fUseColorCheckbox = new MJRadioButton(sRes.getString("gtlp.alwayscolor"),
                                                  !sUseDefault && !sUseBlackAndWhite);
            fUseColorCheckbox.setName("gtlp.alwayscolor");
            // Add the buttons to the group.
            printColorGroup.add(fUseDefaultCheckbox);
            printColorGroup.add(fUseBlackAndWhiteCheckbox);
            printColorGroup.add(fUseColorCheckbox);
            //
            // Create the panel. Add a label and the check boxes.
            // Using a single column grid layout and an empty border.
            //
            printPanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));
            printPanel.add(new MJLabel(sRes.getString("gtlp.bworcolor")));
            printPanel.add(fUseDefaultCheckbox);
            printPanel.add(fUseBlackAndWhiteCheckbox);
            printPanel.add(fUseColorCheckbox);
        }
        // Create the delete section.
        MJPanel deletePanel = new MJPanel(new BorderLayout());
        deletePanel.setLayout(new MGridLayout(0, 1, 4, 2, 196608));

        deletePanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                                                               sRes.getString("gtlp.deletepanel")));
        String labelKey = "";

        // The recycle label depends on the platform.
        if (PlatformInfo.isWindows()) {
            // The final else branch covers every platform that is neither Windows nor Macintosh.
            labelKey = sRes.getString("gtlp.recycle" + ".windows");
        } else if (PlatformInfo.isMacintosh()) {
            labelKey = sRes.getString("gtlp.recycle" + ".macintosh");
        } else {
            labelKey = sRes.getString("gtlp.recycle" + ".unix");
        }

        fRecycle = new MJRadioButton(labelKey);
        fRecycle.setName("gtlp.recycle.platform");
        fPermanent = new MJRadioButton(sRes.getString("gtlp.recycle.permanent"));
        fPermanent.setName("gtlp.recycle.permanent");
        deletePanel.add(fRecycle);
        deletePanel.add(fPermanent);
        ButtonGroup deleteGroup = new ButtonGroup();
        deleteGroup.add(fRecycle);
        deleteGroup.add(fPermanent);
        // The button group keeps the two choices exclusive, so exactly one is selected from the
        // start.
        if (Prefs.getBooleanPref("GeneralDeleteFunctionRecycles", DEFAULT_RECYCLE)) {
            fRecycle.setSelected(true);
        } else {
            fPermanent.setSelected(true);
        }

        /* Layout the panel. */
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(cachePanel);
        // The print section is added only on Windows, matching the platform check that populated
        // it.
        if (PlatformInfo.isWindows()) {
            add(printPanel);
        }
        add(deletePanel);
    }


    /**
     * Creates a panel for the preferences GUIs.
     * @return MJPanel the prefs panel for general prefs.
     */
    public static MJPanel createPrefsPanel() {
        // Each call discards the previous panel reference and builds a new panel, which becomes
        // the one that commits and setToolboxCache act on.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GeneralPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Makes the changes to the preferences as set on this panel.
     * @param ok boolean indicating save prefs if true.
     */
    public static void commitPrefsChanges(boolean ok) {
        // Nothing is saved when ok is false or no panel exists, so cancelling leaves the stored
        // prefs untouched.
        if (ok && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }


    /**
     * Saves the path cache, print color and delete preferences.
     */
    private void savePrefs() {
        // The cache prefs are written on every save; no MATLAB command is issued for them here.
        Prefs.setBooleanPref("GeneralUseToolboxCache", fUsePathCache.isSelected());
        Prefs.setBooleanPref("GeneralUseToolboxCacheDiag", fUsePathCacheDiag.isSelected());
        if (PlatformInfo.isWindows()) {
            boolean useDefault = fUseDefaultCheckbox.isSelected();
            // Color has no pref of its own: it is stored as both flags false.
            boolean useBlackAndWhite = fUseBlackAndWhiteCheckbox.isSelected();

            Prefs.setBooleanPref("GeneralUseDefaultColors", useDefault);
            Prefs.setBooleanPref("GeneralUseBlackAndWhite", useBlackAndWhite);
            // MATLAB is updated only when the choice differs from the last applied one. The
            // statics are assigned first because setPrintColorChoice reads them.
            if (useDefault != sUseDefault || useBlackAndWhite != sUseBlackAndWhite) {
                sUseDefault = useDefault;
                sUseBlackAndWhite = useBlackAndWhite;
                setPrintColorChoice();
            }
        }
        // The recycle command and pref are changed only when the radio state differs from the
        // stored pref, so an unchanged setting is not re-sent to MATLAB.
        if (Prefs.getBooleanPref("GeneralDeleteFunctionRecycles", DEFAULT_RECYCLE) != fRecycle.isSelected()) {
            if (fRecycle.isSelected()) {
                sMatlab.evalNoOutput("recycle on");
            } else {
                sMatlab.evalNoOutput("recycle off");
            }
            Prefs.setBooleanPref("GeneralDeleteFunctionRecycles", fRecycle.isSelected());
        
        }
    }

    private void rehashToolboxCache() {
        // The wait cursor stays until GPListener.completed restores it. The eval runs
        // asynchronously and reports back to that observer.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        sMatlab.eval("rehash toolboxcache;", fGPListener);
    }

    /**
     * A single instance serves as item listener for the caching box, action listener for the
     * update button and completion observer for the rehash eval.
     */
    private class GPListener implements ItemListener, CompletionObserver, ActionListener {
        // ItemListener, signalled when the fUsePathCache check box is ticked:
        public void itemStateChanged(ItemEvent ie) {
            enablePathCacheItems();
        }

        // CompletionObserver, signalled when rehash toolbox cache completes:
        public void completed(int id, Object result) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // The cursor is reset first in every case; a nonzero execution status for this eval id
            // then shows a warning dialog anchored to the caching check box.
            if (Matlab.getExecutionStatus(id) != 0) {
                MJOptionPane.showMessageDialog(fUsePathCache,
                                               sRes.getString("gtlpcd.createfailed"),
                                               sRes.getString("gtlpcd.title"),                                 // title
                                               MJOptionPane.WARNING_MESSAGE);
            }
        }

        public void actionPerformed(ActionEvent ae) {
            if (ae.getActionCommand().equals("UpdateCache")) {
                rehashToolboxCache();
            }
        }
    }

    /**
     * The diagnostic option and update button are usable only while caching is selected.
     */
    private void enablePathCacheItems() {
        fUsePathCacheDiag.setEnabled(fUsePathCache.isSelected());
        fUpdatePathCache.setEnabled(fUsePathCache.isSelected());
    }

    /**
     * Return the map file name and context sensitive help string which provides the right
     * context sensitive help for this prefs dialog
     * @return String array: [mapfilename, context-sensitive-help-id]
     */
    public static String[] getHelpInfo() {
        // Returns a two-element array: the help map file for the matlab_env set, followed by this
        // panel's help topic id.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
					   "matlab_env_general_prefs" };
    }

}
