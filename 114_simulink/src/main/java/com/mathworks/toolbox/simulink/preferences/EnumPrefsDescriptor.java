package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *  Subclasses PrefsDescriptor so that the associated field is a "drop down"
 * list of choices that are specified at registration time.
 *
 */
public class EnumPrefsDescriptor extends PrefsDescriptor {

	private MJComboBox fCombo = null;
    private String fInitialChoice = null;
    private static final String ENUM_TAG = "%<enum>";


    /**
     * Runs on the Swing event thread and needs fInitialChoice already set, as configPrefsWidget
     * does.
     */
    private class SafePopulateComboBox implements Runnable {
        private String [] fEntries;
        public SafePopulateComboBox(String[] entries) {
            fEntries = entries;
        }
        public void run() {

            // The last entry holds the default choice and is not listed
            for (int i=0; i < fEntries.length-1; i++) {
                fCombo.addItem(fEntries[i]);
                // If no entry equals the initial choice, the combo keeps its first added item,
                // which then differs from fInitialChoice.
                if ( (fEntries[i]).compareTo(fInitialChoice) == 0) {
                    fCombo.setSelectedItem(fEntries[i]);
                }
            }
        }
    }



    public EnumPrefsDescriptor(String paramName) {
        fParamName = paramName;
    }

    /**
	 * Add a "drop-down" item to container panel.
     *
     * @param container  Container panel
     */
    public void addPrefsWidget(MJPanel container, ResourceBundle rb) {

        super.addPrefsWidget(container, rb);

        MJPanel panel = new MJPanel(new BorderLayout(10,10));
        if (fPrompt != null) {
            panel.add(new MJLabel(fPrompt, SwingConstants.LEFT), BorderLayout.WEST);
        }

        fCombo = new MJComboBox();
        panel.add(fCombo, BorderLayout.CENTER);

        container.add(panel);
    }

    /**
     * Tell the PrefsWidget which enumeration choice we would like to default.
     */
    public void configPrefsWidget(Object o) {
        // The array needs at least one element: the last is the default, the rest are the choices.
        // {"A", "B", "A"} lists A and B with A as default. A stored preference overrides the
        // default.
        String [] initParams = (String []) o;
        fInitialChoice = Prefs.getStringPref(fPrefsKey, initParams[initParams.length-1]);

        SwingUtilities.invokeLater(new SafePopulateComboBox(initParams));
    }

    /**
     * Build or create a Set(Preference) command based on the current values of the
     * associated PrefsWidget.
     *
     */
    public String getSetPrefsString() {
        String s = null;
        String buf = null;

        // Requires the queued population to have run; an empty combo yields null here.
        buf = (String) fCombo.getSelectedItem();
        if (buf.compareTo(fInitialChoice) != 0) {
            TaggedString ts = new TaggedString(super.getSetPrefsString());
            s = ts.replaceTag(ENUM_TAG, buf);
        }
        return s;
    }

    /**
     * Load the associated PreferenceDescriptor state from Prefs.
     */
    public String loadPrefs(ResourceBundle rb) {
        String s = null;

        super.loadPrefs(rb);
        // With no stored value, returns null and keeps the baseline from configPrefsWidget.
        if (Prefs.exists(fPrefsKey)) {
            TaggedString ts = new TaggedString(super.getSetPrefsString());
            fInitialChoice = Prefs.getStringPref(fPrefsKey);
            s = ts.replaceTag(ENUM_TAG, fInitialChoice);
        }
        return s;
    }

    /**
     * Save the state of the associated widget to Prefs 
     */
    public void savePrefs() {
        String buf;

        buf = (String) fCombo.getSelectedItem();
        if (buf.compareTo(fInitialChoice) != 0) {
            fInitialChoice = buf;
            Prefs.setStringPref(fPrefsKey, fInitialChoice);
        }
    }

}
