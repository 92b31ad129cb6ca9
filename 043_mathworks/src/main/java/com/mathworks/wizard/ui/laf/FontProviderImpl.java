/*
 * Builds a new font by asking three strategies for family, style and size. Family and size may
 * depend on the input font, while style does not.
 */
package com.mathworks.wizard.ui.laf;

import com.google.inject.Inject;

import java.awt.Font;

final class FontProviderImpl implements FontProvider
{
    private final FontFamilyStrategy family;
    private final FontStyleStrategy style;
    private final FontSizeStrategy size;

    @Inject
    FontProviderImpl (FontFamilyStrategy family, FontStyleStrategy style, FontSizeStrategy size)
    {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    @Override
    public Font getFont (Font input)
    {
        final String returnFamily = family.getFamily(input);
        final int returnStyle = style.getStyle();
        final int returnSize = size.getSize(input);
        // For example, input Dialog at size 11 with the Japanese family and size strategies and
        // bold style gives MS UI Gothic, bold, size 12.
        return new Font(returnFamily, returnStyle, returnSize);
    }

}
