package com.mathworks.toolbox.matlab.guide.lowidgets;

/**
 * A Button control that also demonstrates toggle behavior.
 */
public class LOToggleButton extends LOButton 
{
    // The constructor
    public LOToggleButton(String label) 
    {
        super(label);
        setBehavior(1);
        // A new toggle button starts with its state set to true.
        setState(true);
    }
}
