package com.mathworks.hg.peer;

import java.awt.Font;

/** 
 * This is the FontConverter class. It provides static methods
 * for performing the conversion of a set of font proprieties 
 * specified in HandleGraphics into a Java Font object,
 * delegating to com.mathworks.hg.util.FontConverter.
 */
public final class FontConverter {
    
    /**
     * Overload without an anti-aliasing setting. All arguments are passed unchanged to the util
     * converter.
     */
    public static java.awt.Font convertToJavaFont(
    		final String   fontName,
            final double   fontSize,
            final int      fontStyle,
    		final int      fontUnits )
    {
    	return com.mathworks.hg.util.FontConverter.convertToJavaFont(fontName, fontSize, fontStyle, fontUnits);
    }
    
    /** 
     * Given a font name, a font size, some style bits, the units of measure
     * and an anti-aliasing setting, map these values into the java equivalent.
     * @param fontName The font name.
     * @param fontSize  The font size.
     * @param fontStyle  The style bits.
     * @param fontUnits The units of measure for the font.
     * @param antiAliasedText The anti-aliasing setting for the text.
     * @return The font whose properties have been specified.
     **/
    
    public static java.awt.Font convertToJavaFont(
    		final String   fontName,
            final double   fontSize,
            final int      fontStyle,
    		final int      fontUnits,
            final int      antiAliasedText)
    {
        // Passes all five arguments unchanged, including antiAliasedText.
        return com.mathworks.hg.util.FontConverter.convertToJavaFont(fontName, fontSize, fontStyle, fontUnits, antiAliasedText);
    }
    
}
