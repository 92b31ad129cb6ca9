/*
 * Yields the plain style for every derived font, whatever the input.
 */
package com.mathworks.wizard.ui.laf;

import java.awt.Font;

final class DefaultFontStyle implements FontStyleStrategy
{
    @Override
    public int getStyle ()
    {
        return Font.PLAIN;
    }
}
