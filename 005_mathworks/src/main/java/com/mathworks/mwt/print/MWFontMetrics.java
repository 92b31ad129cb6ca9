/*
 * Font metrics for printing, taken from native code for the font as it resolves on a print device
 * handle. The constructor builds the same "native name,encoding" string that
 * MWPrintGraphics.setFont sends, and each width query passes that string, style and size with the
 * handle.
 */
package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;

import java.awt.Font;
import java.awt.FontMetrics;

public class MWFontMetrics extends FontMetrics
{

    private String fName;
    private int fSize;
    private int fStyle;
    private long fHDC;

    private int fHeight;
    private int fAscent;
    private int fDescent;
    private int fLeading;

    private int fMaxAdvance;


    /**
     * getFontMetrics receives this object; no Java statement in this class assigns the height,
     * ascent, descent, leading or max advance fields that the getters return.
     */
    MWFontMetrics(long HDC, Font f)
    {
        super(f);

        fHDC = HDC;
        String javaName = f.getName();
        String nativeName = MWPrintFontHandler.getOSFontName(javaName);
        String nativeEncoding = MWPrintFontHandler.getOSFontEncoding(javaName);
        fName = nativeName + "," + nativeEncoding;
        fStyle = f.getStyle();
        fSize = f.getSize();

        NativeJava.getFontMetrics(fHDC, fName, fStyle, fSize, this);
    }

    public int getHeight()
    {
        return fHeight;
    }
    public int getAscent()
    {
        return fAscent;
    }
    public int getDescent()
    {
        return fDescent;
    }
    public int getLeading()
    {
        return fLeading;
    }
    public int getMaxAdvance()
    {
        return fMaxAdvance;
    }

    public int charWidth(char c)
    {
        // Wrapped in a one-element array so that single characters use the same native width call
        // as charsWidth.
        char[] charBuf = new char[1];
        charBuf[0] = c;
        
        return NativeJava.charsWidth(fHDC, fName, fStyle, fSize, charBuf, 0, 1);
    }
    public int charsWidth(char[] buffer, int offset, int length)
    {
        return NativeJava.charsWidth(fHDC, fName, fStyle, fSize, buffer, offset, length);
    }
}
