/*
 * Always names the MS UI Gothic family, whatever the input font.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class JapaneseFontFamily implements FontFamilyStrategy
{
    @Override
    public String getFamily (Font input)
    {
        return "MS UI Gothic";
    }
}
