package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Font metrics for printed page components
 */
public class MWFontMetrics extends FontMetrics 
{
    /**
     * Font name
     */
    private String fName;

    /**
     * Font style
     */
    private int fStyle;

    /**
     * Font size
     */
    private int fSize;

    /**
     * Handle to device context
     */
    private long fHDC;

    /**
     * Font height
     */
    private int fHeight;

    /**
     * Font ascent
     */
    private int fAscent;

    /**
     * Font descent
     */
    private int fDescent;

    /**
     * Font leading
     */
    private int fLeading;

    /**
     * Font max advance
     */
    private int fMaxAdvance;

    /**
     * Create new font metrics object
     */
    MWFontMetrics(long hDC, Font font) 
    {
	super(font);
	fHDC = hDC;

	// Create concatenated font name
	String javaName = font.getName();
	String osName = MWPrintFontHandler.getOSFontName(javaName);
	String fontEncoding = MWPrintFontHandler.getOSFontEncoding(javaName);
	// Combined as OS name, comma, encoding. Every native call below receives this same name with
	// the same style and size.
	fName = osName + "," + fontEncoding;
	fStyle = font.getStyle();
	fSize = font.getSize();

	// The height, ascent, descent, leading and max advance fields are never assigned in Java code.
	// The getters return whatever this call leaves in them on this object, or 0.
	NativeJava.getFontMetrics(hDC, fName, fStyle, fSize, this);
    }

    /**
     * Get font height.
     */
    public int getHeight() 
    {
	return fHeight;
    }

    /**
     * Get font ascent.
     */
    public int getAscent() 
    {
	return fAscent;
    }

    /**
     * Get font descent.
     */
    public int getDescent() 
    {
	return fDescent;
    }

    /**
     * Get font leading.
     */
    public int getLeading() 
    {
	return fLeading;
    }

    /**
     * Get max advance.
     */
    public int getMaxAdvance() 
    {
	return fMaxAdvance;
    }

    /**
     * Calc advanced width for a character.
     */
    public int charWidth(char ch) 
    {
      char[] chars = new char[1];
      chars[0] = ch;
        // Widths are measured on the device context fHDC, not with screen metrics.
        return NativeJava.charsWidth(fHDC, fName, fStyle, fSize, chars, 0, 1);
    }

    /**
     * Calc advanced width for a sequence of characters.
     */
    public int charsWidth(char data[], int off, int len) 
    {
        return NativeJava.charsWidth(fHDC, fName, fStyle, fSize, data, off, len);
    }
}
