/*
 * Binds a checkbox to a boolean preference stored through Prefs under the inherited fPrefsKey.
 * fInitialState holds the last value read or saved, and both getSetPrefsString and savePrefs act
 * only when the checkbox differs from it. Command strings come from the superclass template with
 * the "%<bool>" tag replaced by "on" or "off". addPrefsWidget must run before configPrefsWidget,
 * getSetPrefsString and savePrefs, which all use fCheckbox.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 *  Subclasses PrefsDescriptor to manipulate a checkbox preference.
 */

public class BooleanPrefsDescriptor extends PrefsDescriptor {

    private MJCheckBox fCheckbox = null;
    private boolean fInitialState;

    private static final String BOOL_TAG = "%<bool>";

    /**
     * Wraps setSelected in a Runnable so it can be queued on the Swing event thread.
     */
    private class SafeSetSelected implements Runnable {
        private boolean fBool;
        public SafeSetSelected(boolean b) {
            fBool = b;
        }
        public void run() {
            fCheckbox.setSelected(fBool);
        }
    }

    public BooleanPrefsDescriptor(String paramName) {
        fParamName = paramName;
    }

    /**
     * Add a checkbox to the container panel.
     */
    public void addPrefsWidget(MJPanel container, ResourceBundle rb) {

        super.addPrefsWidget(container, rb);

        MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        fCheckbox = new MJCheckBox(fPrompt);
        panel.add(fCheckbox);

        container.add(panel);
    }

    /**
     * Tell the PrefsWidget which toggle state we'd like to default.
     */
    public void configPrefsWidget(Object o) {
        boolean b = false;
        String buf = (String) o;

        // Only the exact string "on" gives a true default; any other string gives false, and o
        // must be a String.
        b = (buf.compareTo("on") == 0) ? true : false;
        // A stored preference wins over the default.
        fInitialState = Prefs.getBooleanPref(fPrefsKey, b);

        // fInitialState is already set here, but the checkbox changes only when the queued task
        // runs later.
        SwingUtilities.invokeLater(new SafeSetSelected(fInitialState));
    }

    private String getSetPrefsString(String fragment) {
        return null;
    }

    /**
     * Build or create a Set(Preference) command based on the current values of the
     * associated PrefsWidget.
     */
    public String getSetPrefsString() {
        String s = null;
        TaggedString ts;

        boolean buf = fCheckbox.isSelected();
        // An unchanged checkbox yields null, meaning no command.
        if (buf != fInitialState) {
            ts = new TaggedString(super.getSetPrefsString());
            String tmp = ((fCheckbox.isSelected()) ? "on" : "off");
            s = ts.replaceTag(BOOL_TAG, tmp);
        }
        return s;
    }

    /**
     * Load the associated PreferenceDescriptor state from Prefs.
     */
    public String loadPrefs(ResourceBundle rb) {
        String s = null;
        boolean buf;
        TaggedString ts;
        super.loadPrefs(rb);

        // With no stored value this returns null and keeps the previous fInitialState.
        if (Prefs.exists(fPrefsKey)) {
            ts = new TaggedString (super.getSetPrefsString());
            buf = Prefs.getBooleanPref(fPrefsKey);
            fInitialState = buf;
            String tmp = ((buf) ? "on" : "off");
            s = ts.replaceTag(BOOL_TAG, tmp);
        }
        return s;
    }

    /**
     * Save the state of the associated widget to Prefs 
     */
    public void savePrefs() {
        boolean buf = fCheckbox.isSelected();

        // Writes only on change and moves the baseline, so a second call with no edits writes
        // nothing.
        if (buf != fInitialState) {
            fInitialState = fCheckbox.isSelected();
            Prefs.setBooleanPref(fPrefsKey, fCheckbox.isSelected());
        }
    }

}
