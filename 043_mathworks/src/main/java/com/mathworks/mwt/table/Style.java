package com.mathworks.mwt.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * The look of table cells: font, colors, grid lines, margins, alignment, editability and custom
 * highlighting. A style made with a mask owns only the attributes whose bits the mask holds; it
 * reads every other attribute from its base style (set by the table when it chains row, column
 * and cell styles), or from the defaults when it has none. A style made with no mask owns all.
 * Setting an attribute makes it the style's own.
 */
public class Style implements Cloneable {
    public static final int FONT = 1;
    public static final int FOREGROUND = 2;
    public static final int BACKGROUND = 4;
    public static final int HGRID_VISIBLE = 8;
    public static final int HGRID_COLOR = 16;
    public static final int VGRID_VISIBLE = 32;
    public static final int VGRID_COLOR = 64;
    public static final int MARGINS = 128;
    public static final int HALIGNMENT = 256;
    public static final int VALIGNMENT = 512;
    public static final int EDITABLE = 1024;
    public static final int CUSTOM_HILITE = 2048;
    public static final int ALL = 4095;

    /** Alignment values: left or top (0), center (1), right or bottom (2). */
    public static final int LEFT = 0;
    public static final int TOP = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 2;

    private int fMask;
    private Style fBase;
    private Font fFont = new Font("Dialog", Font.PLAIN, 12);
    private Color fForeground = Color.black;
    private Color fBackground = Color.white;
    private boolean fHGridVisible = true;
    private Color fHGridColor = Color.lightGray;
    private boolean fVGridVisible = true;
    private Color fVGridColor = Color.lightGray;
    private Insets fMargins = new Insets(1, 3, 1, 3);
    private int fHAlignment = LEFT;
    private int fVAlignment = CENTER;
    private boolean fEditable;
    private boolean fCustomHilite;

    public Style() {
        this(ALL);
    }

    public Style(int mask) {
        fMask = mask;
    }

    public int getMask() {
        return fMask;
    }

    public void setBaseStyle(Style base) {
        fBase = base == this ? null : base;
    }

    public Style getBaseStyle() {
        return fBase;
    }

    /** The style that supplies attribute bit: this one when it owns it, else its base's. */
    private Style from(int bit) {
        Style s = this;
        while ((s.fMask & bit) == 0 && s.fBase != null) s = s.fBase;
        return s;
    }

    public Font getFont() {
        return from(FONT).fFont;
    }

    public void setFont(Font font) {
        fFont = font;
        fMask |= FONT;
    }

    public Color getForeground() {
        return from(FOREGROUND).fForeground;
    }

    public void setForeground(Color c) {
        fForeground = c;
        fMask |= FOREGROUND;
    }

    public Color getBackground() {
        return from(BACKGROUND).fBackground;
    }

    public void setBackground(Color c) {
        fBackground = c;
        fMask |= BACKGROUND;
    }

    public boolean isHGridVisible() {
        return from(HGRID_VISIBLE).fHGridVisible;
    }

    public void setHGridVisible(boolean visible) {
        fHGridVisible = visible;
        fMask |= HGRID_VISIBLE;
    }

    public Color getHGridColor() {
        return from(HGRID_COLOR).fHGridColor;
    }

    public void setHGridColor(Color c) {
        fHGridColor = c;
        fMask |= HGRID_COLOR;
    }

    public boolean isVGridVisible() {
        return from(VGRID_VISIBLE).fVGridVisible;
    }

    public void setVGridVisible(boolean visible) {
        fVGridVisible = visible;
        fMask |= VGRID_VISIBLE;
    }

    public Color getVGridColor() {
        return from(VGRID_COLOR).fVGridColor;
    }

    public void setVGridColor(Color c) {
        fVGridColor = c;
        fMask |= VGRID_COLOR;
    }

    public Insets getMargins() {
        return from(MARGINS).fMargins;
    }

    public void setMargins(Insets margins) {
        fMargins = margins;
        fMask |= MARGINS;
    }

    public int getHAlignment() {
        return from(HALIGNMENT).fHAlignment;
    }

    public void setHAlignment(int alignment) {
        fHAlignment = alignment;
        fMask |= HALIGNMENT;
    }

    public int getVAlignment() {
        return from(VALIGNMENT).fVAlignment;
    }

    public void setVAlignment(int alignment) {
        fVAlignment = alignment;
        fMask |= VALIGNMENT;
    }

    public boolean isEditable() {
        return from(EDITABLE).fEditable;
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
        fMask |= EDITABLE;
    }

    public boolean getCustomHilite() {
        return from(CUSTOM_HILITE).fCustomHilite;
    }

    public void setCustomHilite(boolean custom) {
        fCustomHilite = custom;
        fMask |= CUSTOM_HILITE;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
