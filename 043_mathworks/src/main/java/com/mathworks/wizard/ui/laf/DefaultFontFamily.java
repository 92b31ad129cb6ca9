/*
 * Keeps the input font's own family name unchanged for the derived font.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class DefaultFontFamily implements FontFamilyStrategy
{
    @Override
    public String getFamily (Font font)
    {
        return font.getFamily();
    }
}
