package com.mathworks.widgets.text;

/**
 * Interface to indicate that this component can format itself smartly.
 */
public interface SmartFormatter {
    /**
     * Set the formatting style.
     * @param style indicate how the text is to be smartly reformatted.
     */
    public void setFormattingType(IndentingStyle style);

    /**
     * Return style information for the formatter.
     * @return IndentingStyle
     */
    public IndentingStyle getFormattingType();
}
