/*
 * Describes how a run of text is drawn: style flag bits, a foreground and a background Color, and
 * whether the foreground is automatic. Equality and hashing ignore colours when a style is
 * auto-coloured, and then compare only the flag bits inside the 0x3FF mask. clone copies all
 * fields into a new object, while morph overwrites this style in place from another one.
 */
package com.mathworks.mwt.text;

import java.awt.Color;

public class MWStyle implements Cloneable {
// bit fields for fKey
    public static final int BOLD = 128;
    public static final int ITALIC = 64;
    /**
     * This is the highest flag, at bit 9, so every flag fits inside the 0x3FF mask used by
     * getStyle and by the colour constructor.
     */
    public static final int BK_HILITE  = 0x200;
    public static final int UNDERLINE  = 8;
    public static final int STRIKETHRU = 4;
    public static final int HIDDEN = 2;
    public static final int LINK = 1;

// The following 3 fields describe the style in a compressed form.
    private int fKey;
    private Color fColor;
    private Color fBkColor;

    private boolean fIsAutoColor;

    public MWStyle() {
        fIsAutoColor = true;
    }

    public MWStyle(boolean isAutoColor) {
        fIsAutoColor = isAutoColor;
    }

    public MWStyle(Color color) {
        fColor = color;
        fIsAutoColor = (fColor == null);
    }

    public MWStyle(Color fgcolor, Color bkcolor, int style)
    {
        fIsAutoColor = (fgcolor == null);
        fColor = fgcolor;
        fBkColor = bkcolor;
        // With a foreground colour, style bits above 0x3FF are dropped before they are stored;
        // with no colour they are kept, though getStyle masks them anyway. For example, 0x480
        // gives fKey 0x080 with a colour and 0x480 without one.
        fKey |= (fIsAutoColor ? style : (style & 0x3FF));
    }


    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException u) {
            throw new InternalError();
        }
    }

    /**
     * Copies every field, sharing the same Color references; a null argument leaves this style
     * unchanged.
     */
    void morph(MWStyle style) {
        if (style != null) {
            this.fKey = style.fKey;
            this.fColor = style.fColor;
            this.fBkColor = style.fBkColor;
            this.fIsAutoColor = style.fIsAutoColor;
        }
    }

    public int getStyle()
    {
        return fKey & 0x3FF;
    }

    public Color getBackground()
    {
        return fBkColor;
    }

    public Color getForeground()
    {
        return fColor;
    }

    public boolean equals(Object style) {
        if (style == null || !(style instanceof MWStyle))
            return false;
        MWStyle astyle = (MWStyle) style;
        if (getStyle() != astyle.getStyle())
            return false;

        // Colours count only when neither side is auto-coloured, and a null colour compares as RGB
        // 0. If exactly one side is auto-coloured the result is false, and two auto-coloured
        // styles are equal whatever colours they hold.
        if (!(fIsAutoColor || astyle.isAutoColor())) {
            int myFG, myBG, otherFG, otherBG;

            myFG = (fColor != null) ? fColor.getRGB() : 0;
            myBG = (fBkColor != null) ? fBkColor.getRGB() : 0;
            otherFG = (astyle.getForeground() != null) ? astyle.getForeground().getRGB() : 0;
            otherBG = (astyle.getBackground() != null) ? astyle.getBackground().getRGB() : 0;

            return ((myFG == otherFG) && (myBG == otherBG));
        }

        return (fIsAutoColor && astyle.isAutoColor());
    }

    public int hashCode()
    {
        // An auto-colour style hashes on its style bits alone, so its colours do not change the result.
        if (fIsAutoColor)
            return (getStyle());
        else {
            int bkColor = (fBkColor != null) ? fBkColor.getRGB() : 0;
            int fgColor = (fColor != null) ? fColor.getRGB() : 0;

            return (fgColor ^ bkColor ^ fKey);
        }
    }

    public String toString()
    {
        String str = "<" + "MWStyle" + '@' + Integer.toHexString(hashCode());
        if (fIsAutoColor)
            str = str + "(AutoColor)>";
        else
            str = str + "(" + fColor + ")>";
        return str;
    }

    public boolean isAutoColor()
    {
        return fIsAutoColor;
    }

    public void setAutoColor(boolean f)
    {
        fIsAutoColor = f;
    }


// Modification methods

    public Color getColor() {
        return fColor;
    }

    public void setColor(Color color) {
        fColor = color;
    }
}
