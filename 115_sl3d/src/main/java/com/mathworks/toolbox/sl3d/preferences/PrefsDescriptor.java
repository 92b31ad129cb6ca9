package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Abstract base class describing a prefs panel component. 
 *
 */
public abstract class PrefsDescriptor {
    /**
     * When this is null, addPrefsWidget reads no resources, so the prompt and the getPrefs and
     * setPrefs strings all stay null.
     */
    protected String fParamName = null;

    /* prompt used to label the preference */
    private String fPrompt;

    /* M-file string for getting a current parameter preference */
    private String fGetPrefsString;

    /* M-file string for setting a parameter preference */
    private String fSetPrefsString;

    protected PrefsDescriptor(String name) {
        fParamName = name;
    }

    public String getPrompt() {
        return fPrompt;
    }

    public String getGetPrefsString() {
        return fGetPrefsString;
    }

    public String getSetPrefsString() {
        return fSetPrefsString;
    }

    /* Sets up the preference panel component */
    public abstract void configPrefsWidget(Object value);

    /**
     * Reads the resource strings of the preference panel component.
     */
    public void addPrefsWidget(MJPanel displayPanel, ResourceBundle res){
        if (fParamName != null) {
            /* get the prompt */
            try {
                // Keys follow "parameter.<name>.<kind>". For example, name "Foo" reads
                // "parameter.Foo.prompt".
                String promptString = "parameter." + fParamName + ".prompt";
                fPrompt = res.getString(promptString);
            } catch (MissingResourceException e) {
                fPrompt = null;
            }

            /* get the getPrefs string */
            try {
                String getPrefsString = "parameter." + fParamName + ".getPrefs";
                fGetPrefsString = res.getString(getPrefsString);
            } catch (MissingResourceException e) {
                // A missing getPrefs falls back to the M-code literal '' rather than null.
                // initPrefsPanel then still gives this descriptor a slot in the cell array, and
                // results stay aligned with descriptors by index.
                fGetPrefsString = new String("''");
            }

            /* get the setPrefs string */
            try {
                String setPrefsString = "parameter." + fParamName + ".setPrefs";
                fSetPrefsString = res.getString(setPrefsString);
            } catch (MissingResourceException e) {
                // Null means this parameter contributes nothing at commit time.
                fSetPrefsString = null;
            }
        }
    }
}
