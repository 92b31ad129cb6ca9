/*
 * Keeps the input font's point size unchanged for the derived font.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class DefaultFontSize implements FontSizeStrategy
{
    @Override
    public int getSize (Font font)
    {
        return font.getSize();
    }
}
