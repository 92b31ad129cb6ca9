package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

// provide base class for GUI descriptions of
// preferences.  Provide a hook to easily add preferences GUI widgets & descriptive
// prompts to PrefsPanel as well as mechanisms to query values of dialog fields.
// NOTE:  THIS CLASS IS NOT THREADSAFE.
public class PrefsDescriptor
{

    // Parameter name coresponds to prefix of resource bundle
    protected String fParamName;

    // string to be displayed by widget as prompt
    protected String fPrompt;
    // Matlab string used to query the preference value in MATLAB.
    protected String fGetPrefsString;
    // Matlab string which is evaluated in MATLAB for preference commitment
    private String fSetPrefsString;

    /**
     * Key under which Prefs stores this preference, read from "parameter.<name>.key".
     */
    protected String fPrefsKey;

    // Default constructor doesn't do anything
    public PrefsDescriptor()
    {
    }

    // Loads the parameter fields from the resource bundle
    protected void loadResources(ResourceBundle rb)
    {
        // With no parameter name, nothing is looked up and every field keeps its previous value.
        if (fParamName != null)
        {
            getPrompt(rb);
            getGetPrefsString(rb);
            getSetPrefsString(rb);
            getPrefsKey(rb);
        }
    }

    public String getPrompt()
    {
        return fPrompt;
    }

    /**
     * Reads "parameter.<name>.prompt". A missing entry leaves the prompt null.
     */
    public String getPrompt(ResourceBundle rb)
    {
        if (fParamName != null)
        {
            try
            {
                fPrompt = rb.getString("parameter." + fParamName + ".prompt");
            }
            catch (MissingResourceException e)
            {
                fPrompt = null;
            }
        }
        return fPrompt;
    }

    public String getGetPrefsString()
    {
        return fGetPrefsString;
    }

    /**
     * A missing getPrefs entry falls back to "''". This descriptor still fills one slot in the
     * cell built by PrefsPanel.initPrefsPanel, so later results stay in position.
     */
    public String getGetPrefsString(ResourceBundle prefsProperties)
    {
        if (fParamName != null)
        {
            try
            {
                fGetPrefsString = prefsProperties.getString("parameter." + fParamName + ".getPrefs");
            }
            catch (MissingResourceException e)
            {
                // Puts a basic getPref string on the list.
                fGetPrefsString = "''";
            }
        }
        return fGetPrefsString;
    }

    public String getSetPrefsString()
    {
        return fSetPrefsString;
    }

    public void setSetPrefsString(String value)
    {
        fSetPrefsString = value;
    }

    /**
     * A missing setPrefs entry leaves null, which callers treat as nothing to set.
     */
    public String getSetPrefsString(ResourceBundle prefsProperties)
    {
        if (fParamName != null)
        {
            try
            {
                fSetPrefsString = prefsProperties.getString("parameter." + fParamName + ".setPrefs");
            }
            catch (MissingResourceException e)
            {
                fSetPrefsString = null;
            }
        }
        return fSetPrefsString;
    }

    /**
     * Once a key is found it is kept and later bundles are not consulted. A missing key stays
     * null, so the lookup is tried again on the next call.
     */
    public String getPrefsKey(ResourceBundle prefsProperties)
    {
        if (fPrefsKey == null)
        {
            try
            {
                fPrefsKey = prefsProperties.getString("parameter." + fParamName + ".key");
            }
            catch (MissingResourceException e)
            {
                fPrefsKey = null;
            }
        }
        return fPrefsKey;
    }

    // Although arguments are not used in base implementation, they allow us
    // to iterate through the set of MultiPrefs, and subclassed widgets.
    public void addPrefsWidget(MJPanel aPanel)
    {
    }
    
    /**
     * The base class adds no widget. Subclasses call this first so fPrompt and the prefs strings
     * are loaded before they build their widgets.
     */
    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        loadResources(rb);
    }

    public void configPrefsWidget(Object preValue)
    {
    }

    // Default load prefs is to load only the resource bundle properties,
    // as opposed to matlab prefs.
    // derived implementations may query Prefs for matlab preferences.
    public String loadPrefs(ResourceBundle rb)
    {
        loadResources(rb);
        return null;
    }

    public void savePrefs()
    {
    }

}
