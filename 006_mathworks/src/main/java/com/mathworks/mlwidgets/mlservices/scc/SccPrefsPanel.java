package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * This class creates the source control preferences panel.
 */

public class SccPrefsPanel extends MJPanel{
    //  Resources
    private static final ResourceBundle sResources;
    static {
        sResources = ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");
    }


    // The one and only instance of this preference panel
    private static MJPanel sPrefsPanel = null;

    //  The list of known source code control systems
    private static MJComboBox sSourceControlChoice = null;

    // Display names of the source control systems
    private static String CLEARCASE = "IBM Rational ClearCase";
    private static String CHANGEMAN = "ChangeMan (Serena)";
    private static String RCS = "RCS";
	private static String CVS = "CVS";
    private static String sDefaultSystem = "None";

    /**
     * Order must match the Unix combo box order (None, ClearCase, CVS, ChangeMan, RCS, custom),
     * because the selected index is looked up here. For example, index 3 is stored as "pvcs".
     */
    private static String[] sInternalUnixChoices = {
        "none",
        "clearcase",
        "cvs",
        "pvcs",
        "rcs",
        "customverctrl"};

    /**
     * Builds a new panel and combo box on every call and replaces the static references. On
     * Windows the choices arrive through the MATLAB callback; on Unix they are a fixed list
     * selected from the stored preference.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null)
            sPrefsPanel = null;

        sSourceControlChoice = new MJComboBox();
        sSourceControlChoice.setName("SourceControlCombo");
        sPrefsPanel = new SccPrefsPanel();
        sPrefsPanel.setLayout(new GridBagLayout());

        //  Source code control system choices differ between Windows and Unix.
        if (PlatformInfo.isWindows()) {
            // Ask MATLAB for the available systems.
            Matlab mtlb = new Matlab();
            MatlabListener listener = new MatlabListener () {
                public void matlabEvent(MatlabEvent evt) {
                    // A status of 0 means the call succeeded; a null result means no systems, so
                    // only None is offered.
                    if (Matlab.getExecutionStatus(evt.getStatus()) == 0) {
                        if (evt.getResult() == null) {
                            // No systems were returned.
                            sSourceControlChoice.addItem(sDefaultSystem);
                            sSourceControlChoice.setSelectedItem(sDefaultSystem);
                            return;
                        }
                        String[] displayStrings = (String[]) evt.getResult();

                        // Fill up the combo box
                        for (int i=0; i< displayStrings.length; i++)
                            sSourceControlChoice.addItem(displayStrings[i]);

                        // None is always the last choice on Windows, but the first on Unix.
                        sSourceControlChoice.addItem(sDefaultSystem);

                        // Called after the items are added, so the stored preference can match one
                        // of them.
                        setSelectionForWindows();
                    } else {
                        // Execution failed
                        sSourceControlChoice.addItem(sDefaultSystem);
                        sSourceControlChoice.setSelectedItem(sDefaultSystem);
                    }
                }
            };

            // One output is requested; the list of system names comes back in the listener, not as
            // a return value.
            mtlb.feval("verctrl", new Object[] {"all_systems"}, 1, listener);
        }
        else {
            // Unix
            sSourceControlChoice.addItem(sDefaultSystem);
            sSourceControlChoice.addItem(CLEARCASE);
            sSourceControlChoice.addItem(CVS);
            sSourceControlChoice.addItem(CHANGEMAN);
            sSourceControlChoice.addItem(RCS);
            sSourceControlChoice.addItem(sResources.getString("prefs.customsystem"));

            // On Unix the preference holds an internal name, for example "pvcs", which is shown as
            // ChangeMan.
            String sccPref = Prefs.getStringPref("SourceControlSystem",
                                                 sDefaultSystem);
            sSourceControlChoice.setSelectedItem(translateInternalToDisplayString
                                                 (sccPref));
        }

        //
        // Build and layout the panel
        //

        // Label
        MJLabel label = new MJLabel(sResources.getString("prefs.system.label"));
        label.setName("SourceControlLabel");
        addComponent(sPrefsPanel, label, 0, 0, 0.0, 0.0, 1, 1,
                     GridBagConstraints.BOTH, new Insets(2, 2, 2, 2));
        // Combo box
        addComponent(sPrefsPanel, sSourceControlChoice, 1, 0, 1.0, 0.0, 1, 1,
                     GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0));
        // Blank filler panel below combo box.
        addComponent(sPrefsPanel, new MJPanel(), 1, 1, 1.0, 1.0, 1, 1,
                     GridBagConstraints.BOTH, new Insets(2, 2, 2, 0));

        return sPrefsPanel;
    }

    /**
     * Only a true argument writes the preference. Unix stores the internal name for the selected
     * index, and Windows stores the display string itself.
     */
    public static void commitPrefsChanges(boolean b) {
        if (b) {
            if (PlatformInfo.isUnix())
                // Preference value is currently selected index on Unix. Need to
                // translate it to a string
                Prefs.setStringPref("SourceControlSystem",
                                    translateDisplayToInternalString(
                                            sSourceControlChoice.getSelectedIndex()));
            else {
                // Preference value is the current string on Windows.
                String current = (String) sSourceControlChoice.getSelectedItem();
                // Nothing is selected until the engine's callback has filled the list; keep the
                // stored value.
                if (current == null)
                    return;
                if (current.equals(sDefaultSystem))
                    Prefs.setStringPref("SourceControlSystem", sDefaultSystem);
                else
                    Prefs.setStringPref("SourceControlSystem", current);
            }
        }
    }

    private static void setSelectionForWindows()
    {

        // Get the selected source control system
        String currentPrefs = Prefs.getStringPref("SourceControlSystem", sDefaultSystem);

        if (currentPrefs.equals(sDefaultSystem))
            sSourceControlChoice.setSelectedItem(sDefaultSystem);
        else {
            // A non-editable combo box ignores an item it does not contain, so the check below
            // falls back to None when the stored system is not offered.
            sSourceControlChoice.setSelectedItem(currentPrefs);
            if (!sSourceControlChoice.getSelectedItem().equals(currentPrefs))
                sSourceControlChoice.setSelectedItem(sDefaultSystem);
        }
    }


    /**
     * Add a component to the container using a GridBagConstraints constraint.
     *
     * @param container The container to add the component to. The
     *                  layout manager of the container must be a GridBagLayout.
     * @param component The component to add.
     * @param x         The x grid position.
     * @param y         The y grid position.
     * @param weightx   The x weight.
     * @param weighty   The y weight.
     * @param colCount  The column count.
     * @param rowCount  The row count.
     * @param fillMode  The fill style.
     * @param margins   Extra space around the component.
     */

    private static void addComponent(Container container,
                                     Component component,
                                     int x, int y,
                                     double weightx,
                                     double weighty,
                                     int colCount,
                                     int rowCount,
                                     int fillMode,
                                     Insets margins)
    {
        GridBagConstraints gbConstraints = new GridBagConstraints();
        gbConstraints.gridx = x;
        gbConstraints.gridy = y;
        gbConstraints.gridwidth = colCount;
        gbConstraints.gridheight = rowCount;
        gbConstraints.weightx = weightx;
        gbConstraints.weighty = weighty;
        gbConstraints.fill = fillMode;
        gbConstraints.insets = margins;
        // CENTER keeps components that do not fill their cell in the cell's middle.
        gbConstraints.anchor = GridBagConstraints.CENTER;
        container.add(component, gbConstraints);
    }

    /**
     * Any index outside 0 to 5, including -1 for no selection, maps to "none".
     */
    private static String translateDisplayToInternalString(int i) {
        switch(i) {
        case 0: return sInternalUnixChoices[0];
        case 1: return sInternalUnixChoices[1];
        case 2: return sInternalUnixChoices[2];
        case 3: return sInternalUnixChoices[3];
        case 4: return sInternalUnixChoices[4];
        case 5: return sInternalUnixChoices[5];
        default: return sInternalUnixChoices[0];
        }
    }

    // Give external callers access to the Unix choices
    public static String[] returnUnixDisplayStrings()
    {
        // Returns the internal names in combo box order, the same array used for index
        // translation.
        return sInternalUnixChoices;
    }


    /**
     * Comparison is exact and case-sensitive; any unknown name shows as None.
     */
    private static String translateInternalToDisplayString(String s) {
        if (s.compareTo("none") == 0)
            return sDefaultSystem;
        else if (s.compareTo("clearcase") == 0)
            return CLEARCASE;
        else if (s.compareTo("pvcs") == 0)
            return CHANGEMAN;
        else if (s.compareTo("rcs") == 0)
            return RCS;
        else if (s.compareTo("customverctrl") == 0)
            return sResources.getString("prefs.customsystem");
        else if (s.compareTo("cvs") == 0)
            return CVS;
        else
            return sDefaultSystem;
    }

    /**
     * Help map file and topic id for this preferences page.
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
                             "matlab_env_sourcecontrol_prefs"};
    }
}
