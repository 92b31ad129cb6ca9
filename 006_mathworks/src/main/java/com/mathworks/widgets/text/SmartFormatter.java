package com.mathworks.widgets.text;

import javax.swing.text.JTextComponent;

/**
 * A formatter that indents as the user types. The formatting type names the indenting mode
 * (for example "SmartIndent" or "BlockIndent").
 */
public interface SmartFormatter {

    public void setFormattingType(String formattingType);

    public String getFormattingType();

    /**
     * Returns the start and end offsets of the block to reformat after the text was typed, or
     * null when nothing needs reformatting.
     */
    public int[] getReformatBlock(JTextComponent target, String typedText);
}
