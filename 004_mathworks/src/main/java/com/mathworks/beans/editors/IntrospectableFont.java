/*
 * Copies a Font's name, style bit mask and size into separate fields that can be read and changed
 * one by one, with bold and italic exposed as booleans over the style mask. fontValue then builds
 * a new Font from the current fields, so edits reach a Font only through that call.
 */
package com.mathworks.beans.editors;

import java.awt.Font;

/**
 * Local data structure used to represent a introspectable Font
 */
public class IntrospectableFont {
    private String      fName;
    private int         fStyle;
    private int         fSize;

    /**
     * Construct an introspectable font from a standard font
     */
    public IntrospectableFont(Font font) {
        fName   = font.getName();
        fStyle  = font.getStyle();
        fSize   = font.getSize();
    }

    /**
     * Return the font value
     */
    public Font fontValue(){
        // A new Font is built on every call, so later setter calls never change a Font returned
        // earlier.
        return new Font(fName, fStyle, fSize);
    }

    public String getName() {
        return fName;
    }

    public void setName(String v) {
        fName = v;
    }

    public int getSize() {
        return fSize;
    }

    public void setSize(int v) {
        fSize = v;
    }
    public boolean isBold() {
        return (fStyle & Font.BOLD) != 0;
    }
    public void setBold(boolean v) {
        // Clears the BOLD bit and then ORs it back only when v is true, leaving the other bits
        // alone; for example BOLD|ITALIC (3) with setBold(false) gives 3 & ~1 = 2, still italic.
        fStyle = (fStyle & ~Font.BOLD) | (v ? Font.BOLD : 0);
    }

    public boolean isItalic() {
        return (fStyle & Font.ITALIC) != 0;
    }
    public void setItalic(boolean v) {
        fStyle = (fStyle & ~Font.ITALIC) | (v ? Font.ITALIC : 0);
    }
}
