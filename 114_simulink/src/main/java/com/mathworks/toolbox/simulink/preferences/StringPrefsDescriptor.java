package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

// Encapsulates a text field preference.
public class StringPrefsDescriptor extends PrefsDescriptor
{
    private MJTextField fText;
    private String fInitialText;

    /**
     * Placeholder in the setPrefs template, replaced by the field's text.
     */
    private static final String STRING_TAG = "%<string>";

    // Sets the text field on the event dispatch thread.
    private class SafeSetText implements Runnable
    {
        /**
         * Posted with invokeLater because configPrefsWidget can be called from the MATLAB
         * completion callback rather than the event dispatch thread. Setting the caret to 0 shows
         * the start of long values.
         */
        public void run()            
        {
                    fText.setText(fInitialText);
                    fText.setCaretPosition(0);
        }
    }

    public StringPrefsDescriptor(String paramName)
    {
        super();
        fParamName = paramName;
    }

    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        super.addPrefsWidget(panel, rb);

        MJPanel myPanel = new MJPanel(new MGridLayout(1, 2));
        myPanel.add(new MJLabel(fPrompt, MJLabel.LEFT));

        fText = new MJTextField();
        myPanel.add(fText);

        panel.add(myPanel);
    }

    public void configPrefsWidget(Object preValue)
    {
        // A value stored in Prefs under fPrefsKey takes precedence. The value from MATLAB is used
        // only as the default.
        fInitialText = Prefs.getStringPref(fPrefsKey, (String)preValue);
        SwingUtilities.invokeLater(new SafeSetText());
    }

    // The setPrefsString from the resource properties file will normally have a variable value.
    // Here we replace the embedded tags with the value represented by this widget.
    // If no change is detected, return null.
    public String getSetPrefsString()
    {
        // Holds null when the bundle has no setPrefs entry, and then there is nothing to set.
        TaggedString s = new TaggedString(super.getSetPrefsString());
        
        if (s.toString() == null)
        {
            return null;
        }

        String result = null;
        // Unchanged text gives null, so commitPrefsChanges skips this preference.
        if (!fText.getText().equals(fInitialText))
        {
            // set preference only if it has changed.
            result = s.replaceTag(STRING_TAG, fText.getText());
        }

        return result;
    }

    // If the key exists, load the preference and set the setPrefs string
    public String loadPrefs(ResourceBundle rb)
    {
        String result = null;
        TaggedString s;
        
        super.loadPrefs(rb);
        
        // With no stored preference this returns null, installPrefs sends nothing for this entry,
        // and fInitialText is left as it was.
        if (Prefs.exists(fPrefsKey))
        {
            s = new TaggedString(super.getSetPrefsString());
            fInitialText = Prefs.getStringPref(fPrefsKey);
            result = s.replaceTag(STRING_TAG, fInitialText);
        }
        return result;
    }

    public void savePrefs()
    {
        // Stores only on change. Updating fInitialText makes later getSetPrefsString calls report
        // no change.
        if (!fText.getText().equals(fInitialText))
        {
            // set preference only if it has been changed
            // Update Default information.
            fInitialText = fText.getText();
            
            // To save a preference, store it under its unique key:
            Prefs.setStringPref(fPrefsKey, fText.getText());
        }
    }
}
