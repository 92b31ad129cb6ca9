/*
 * Holds font metrics for a Java font, filled in by a native call when one is possible. The
 * constructor turns the font into an OS font name with its encoding, then passes that string, the
 * style, the size and this object to NativeJava, which writes the private fields. The getters only
 * read those fields back, so construction is the only point where values are set.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Font;

/**
 * WindowsTextMetric   Helper Class for NativeJava  
 */
public class WindowsTextMetric {

    // filled in by NativeJava.getWindowsTextMetric
    private int fHeight, fAscent, fDescent, fInternalLeading, fExternalLeading;
    private int fAveCharWidth, fMaxCharWidth, fWeight, fOverhang, fDigitizedAspectX, fDigitizedAspectY;
    private int fFirstChar, fLastChar, fDefaultChar, fBreakChar, fItalic, fUnderlined;
    private int fStruckOut, fPitchAndFamily, fCharSet;

    public WindowsTextMetric(long DevContext, java.awt.Font font) { 
        String reallyAJavaString = MJUtilities.getOSFontName(font.getName());
        // The native call receives the OS font name and its encoding joined by a comma in one
        // string, for example "name,encoding".
        reallyAJavaString = reallyAJavaString + "," + MJUtilities.getOSFontEncoding(font.getName());
        int style = font.getStyle();
        int size = font.getSize();
        // Off Windows, or without the native library, the call is skipped and every metric keeps
        // its default of 0.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            NativeJava.getWindowsTextMetric(DevContext, reallyAJavaString, style, size, this);
        }
    }

    public int tmHeight() {
        return fHeight;
    }

    public int tmAscent() {
        return fAscent;
    }

    public int tmDescent() {
        return fDescent;
    }

    public int tmInternalLeading() {
        return fInternalLeading;
    }
    
    public int tmExternalLeading() {
        return fExternalLeading;
    }

    public int tmAveCharWidth() {
        return fAveCharWidth;
    }

    public int tmMaxCharWidth() {
        return fMaxCharWidth;
    }

    public int tmWeight() {
        return fWeight;
    }

    public int tmOverhang() {
        return fOverhang;
    }

    public int tmDigitizedAspectX() {
        return fDigitizedAspectX;
    }

    public int tmDigitizedAspectY() {
        return fDigitizedAspectY;
    }

    /**
     * These four getters narrow the stored int to a char with a cast, keeping only its low 16
     * bits.
     */
    public char tmFirstChar() {
        return (char) fFirstChar;
    }

    public char tmLastChar() {
        return (char) fLastChar;
    }

    public char tmDefaultChar() {
        return (char) fDefaultChar;
    }

    public char tmBreakChar() {
        return (char) fBreakChar;
    }

    public int tmItalic() { 
        return fItalic;
    }

    public int tmUnderlined() {
        return fUnderlined;
    }

    public int tmStruckOut() {
        return fStruckOut;
    }
    
    public int tmPitchAndFamily() {
        return fPitchAndFamily;
    }
    
    public int tmCharSet() {
        return fCharSet;
    }
}
