/*
 * Keeps the input size but raises it to at least 12: size 10 becomes 12, and 14 stays 14.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class JapaneseFontSize implements FontSizeStrategy
{
    @Override
    public int getSize (Font input)
    {
        return Math.max(input.getSize(), 12);
    }
}
