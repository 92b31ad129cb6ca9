package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

// Provide feature to load multiple prefs descriptors from a single
// descriptor in the property file.
// NOTE:  THIS CLASS IS NOT THREADSAFE.
// Reasons why this class might be used:
// -- When two or more descriptors are given a single prompt
// -- When two or more descriptors are stacked vertically to create a
//    single groups box or larger multi line entity.
public class MultiPrefsDescriptor extends PrefsDescriptor
{

    /**
     * Child descriptors. Their order fixes the order of the joined get strings and of the values
     * handed out in configPrefsWidget.
     */
    protected PrefsDescriptor[] fMultiDesc;

    public MultiPrefsDescriptor(String paramName, PrefsDescriptor[] multiDesc)
    {
        super();
        fParamName = paramName;
        fMultiDesc = multiDesc;
    }

    // Add all multi descriptor widgets to the given panel.
    // Note that they all use the same resource bundle
    public void addPrefsWidget(MJPanel panel, ResourceBundle rb)
    {
        
        // Loads this descriptor's own prompt and prefs strings before the children add their
        // widgets.
        super.addPrefsWidget(panel, rb);

        for (int i = 0; i < fMultiDesc.length; i++)
        {
            fMultiDesc[i].addPrefsWidget(panel, rb);
        }
    }

    // Get the getPrefs strings from all "sub" prefs descriptors and
    // cat each matlab string into one composite getPrefsString surrounded by curly
    // braces, so it can be evaluated as a single cell array.
    public String getGetPrefsString()
    {
        String s = "";
        String separator = ", ";

        // Children returning null are skipped. For example, children returning "a" and "b" give "{
        // a, b }".
        for (int i = 0; i < fMultiDesc.length; i++)
        {
            String myString = fMultiDesc[i].getGetPrefsString();

            if (myString != null)
            {
                s += myString + separator;
            }
        }

        // remove the very last occurrence of separator, and add braces.
        if (s.length() >= separator.length())
        {
            s = s.substring(0, s.length() - separator.length());
        }
        s = "{ " + s + " }";
        return s;
    }

    // cat each matlab string into one composite setPrefsString.
    public String getSetPrefsString()
    {
        // Each non-empty child string is followed by "; ", e.g. "x; y; ". The result can be
        // appended directly to a longer command and is "" when no child reports a change.
        String s = "";
        String separator = "; ";

        for (int i = 0; i < fMultiDesc.length; i++)
        {
            String myString = fMultiDesc[i].getSetPrefsString();

            if (myString != null && myString.compareTo("") != 0)
            {
                s += myString + separator;
            }
        }

        return s;
    }

    public void configPrefsWidget(Object preValue)
    {
        // values[i] goes to child i, so the array must hold the children's values in fMultiDesc
        // order.
        Object[] values = (Object[])preValue;

        for (int i = 0; i < fMultiDesc.length; i++)
        {
            fMultiDesc[i].configPrefsWidget(values[i]);
        }
    }

    /**
     * Only the children load resources here. The result is their commands joined by "; ", or "" if
     * none returned one.
     */
    public String loadPrefs(ResourceBundle rb)
    {
        String s = "";
        String separator = "; ";
        for (int i = 0; i < fMultiDesc.length; i++)
        {
            String myString = fMultiDesc[i].loadPrefs(rb);

            if (myString != null)
            {
                s += myString + separator;
            }
        }
        return s;
    }

    public void savePrefs()
    {
        for (int i = 0; i < fMultiDesc.length; i++)
        {
            fMultiDesc[i].savePrefs();
        }
    }
}
