/*
 * LOCheckbox variant that sets appearance 1 and starts in the selected state.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

public class LORadioButton extends LOCheckbox {

    public LORadioButton(String label) {
        super(label);
        // Radio button appearance
        setAppearance(1);
        setState(true);
    }
}
