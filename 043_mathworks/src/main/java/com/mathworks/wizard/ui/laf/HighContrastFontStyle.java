/*
 * Yields the bold style for every derived font, whatever the input.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class HighContrastFontStyle implements FontStyleStrategy
{
    @Override
    public int getStyle ()
    {
        return Font.BOLD;
    }
}
