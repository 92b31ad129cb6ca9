package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWChoice;

import java.util.Vector;

/**
 * A combo box control for setting enumerable properties.
 */
public final class ChoiceControl extends MWChoice implements PropertyControl
{
    /**
     * Name of the property.
     */
    private final String name;
    
    /**
     * List of choices.
     */
    private final Vector choices;
    
    /**
     * Initial value.
     */
    private final String defaultValue;
    
    /**
     * Constructor.
     */
    public ChoiceControl(String name, String defaultVal, Vector choices)
    {
        this.name = name;
        this.choices = choices;
        int n = choices.size();
        for (int i = 0; i < n; ++i)
        {
            // Items appear in vector order. Every choice must be a String, or the cast throws
            // ClassCastException.
            add((String) choices.elementAt(i));
        }
        this.defaultValue = defaultVal;
        // This must run after the items are added, so that the default can be selected among them.
        setValue(defaultVal);
    }

    public Object getNNValue()
    {
        // The value is wrapped with this control's type code.
        return new NNValue(getType(), getValue());
    }
    
    /**
     * Returns the name of the property.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the selected choice.
     */
    public String getValue()
    {
        // Returns the text of the currently selected item.
        return getItem(getSelectedIndex());
    }

    /**
     * Returns the initial value.
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Sets the edit panel to the given choice String.
     */
    public void setValue(String s)
    {
        select(s);
    }
    
    /**
     * Returns the value type.
     */
    public int getType()
    {
        // Always 0 for this control. getNNValue uses it to wrap the selection.
        return 0;
    }
}
