package org.netbeans.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;
import javax.swing.JComponent;

/**
 * Stands in for the early NetBeans editor library's Coloring: a font and colours that can be
 * applied over another coloring (null members leave the other's value).
 */
public final class Coloring implements Serializable {

    public static final int FONT_MODE_APPLY_NAME = 1;
    public static final int FONT_MODE_APPLY_STYLE = 2;
    public static final int FONT_MODE_APPLY_SIZE = 4;
    public static final int FONT_MODE_DEFAULT = FONT_MODE_APPLY_NAME | FONT_MODE_APPLY_STYLE | FONT_MODE_APPLY_SIZE;

    private final Font font;
    private final int fontMode;
    private final Color foreColor;
    private final Color backColor;
    private final Color underlineColor;
    private final Color waveUnderlineColor;
    private final Color strikeThroughColor;
    private final Color topBorderLineColor;

    public Coloring() {
        this(null, null, null);
    }

    public Coloring(Font font, Color foreColor, Color backColor) {
        this(font, FONT_MODE_DEFAULT, foreColor, backColor);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor) {
        this(font, fontMode, foreColor, backColor, null, null, null, null);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor, Color underlineColor,
                    Color strikeThroughColor) {
        this(font, fontMode, foreColor, backColor, underlineColor, strikeThroughColor, null, null);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor, Color underlineColor,
                    Color strikeThroughColor, Color waveUnderlineColor) {
        this(font, fontMode, foreColor, backColor, underlineColor, strikeThroughColor, waveUnderlineColor, null);
    }

    public Coloring(Font font, int fontMode, Color foreColor, Color backColor, Color underlineColor,
                    Color strikeThroughColor, Color waveUnderlineColor, Color topBorderLineColor) {
        this.font = font;
        this.fontMode = (font == null) ? 0 : fontMode;
        this.foreColor = foreColor;
        this.backColor = backColor;
        this.underlineColor = underlineColor;
        this.strikeThroughColor = strikeThroughColor;
        this.waveUnderlineColor = waveUnderlineColor;
        this.topBorderLineColor = topBorderLineColor;
    }

    public Font getFont() { return font; }

    public int getFontMode() { return fontMode; }

    public Color getForeColor() { return foreColor; }

    public Color getBackColor() { return backColor; }

    public Color getUnderlineColor() { return underlineColor; }

    public Color getWaveUnderlineColor() { return waveUnderlineColor; }

    public Color getStrikeThroughColor() { return strikeThroughColor; }

    public Color getTopBorderLineColor() { return topBorderLineColor; }

    private Font applyFont(Font f) {
        if (font == null || f == null) return (f == null) ? font : f;
        if (fontMode == FONT_MODE_DEFAULT) return font;
        String name = ((fontMode & FONT_MODE_APPLY_NAME) != 0) ? font.getName() : f.getName();
        int style = ((fontMode & FONT_MODE_APPLY_STYLE) != 0) ? font.getStyle() : f.getStyle();
        int size = ((fontMode & FONT_MODE_APPLY_SIZE) != 0) ? font.getSize() : f.getSize();
        return new Font(name, style, size);
    }

    /** This coloring's non-null members over c's. */
    public Coloring apply(Coloring c) {
        if (c == null) return this;
        return new Coloring(applyFont(c.getFont()), FONT_MODE_DEFAULT,
            foreColor != null ? foreColor : c.foreColor,
            backColor != null ? backColor : c.backColor,
            underlineColor != null ? underlineColor : c.underlineColor,
            strikeThroughColor != null ? strikeThroughColor : c.strikeThroughColor,
            waveUnderlineColor != null ? waveUnderlineColor : c.waveUnderlineColor,
            topBorderLineColor != null ? topBorderLineColor : c.topBorderLineColor);
    }

    /** Sets the component's font and colours from this coloring's non-null members. */
    public void apply(JComponent c) {
        if (font != null) c.setFont(applyFont(c.getFont()));
        if (foreColor != null) c.setForeground(foreColor);
        if (backColor != null) c.setBackground(backColor);
    }

    /** Sets the draw context's font and colours from this coloring's non-null members. */
    public void apply(DrawContext ctx) {
        if (font != null) ctx.setFont(applyFont(ctx.getFont()));
        if (foreColor != null) ctx.setForeColor(foreColor);
        if (backColor != null) ctx.setBackColor(backColor);
        if (underlineColor != null) ctx.setUnderlineColor(underlineColor);
        if (strikeThroughColor != null) ctx.setStrikeThroughColor(strikeThroughColor);
        if (waveUnderlineColor != null) ctx.setWaveUnderlineColor(waveUnderlineColor);
        if (topBorderLineColor != null) ctx.setTopBorderLineColor(topBorderLineColor);
    }

    public void apply(Graphics g) {
        if (font != null) g.setFont(applyFont(g.getFont()));
        if (foreColor != null) g.setColor(foreColor);
    }

    public static Coloring changeFont(Coloring c, Font newFont) {
        return changeFont(c, newFont, FONT_MODE_DEFAULT);
    }

    public static Coloring changeFont(Coloring c, Font newFont, int newFontMode) {
        if (c == null) return new Coloring(newFont, newFontMode, null, null);
        return new Coloring(newFont, newFontMode, c.foreColor, c.backColor, c.underlineColor,
                            c.strikeThroughColor, c.waveUnderlineColor, c.topBorderLineColor);
    }

    public static Coloring changeForeColor(Coloring c, Color newForeColor) {
        if (c == null) return new Coloring(null, newForeColor, null);
        return new Coloring(c.font, c.fontMode, newForeColor, c.backColor, c.underlineColor,
                            c.strikeThroughColor, c.waveUnderlineColor, c.topBorderLineColor);
    }

    public static Coloring changeBackColor(Coloring c, Color newBackColor) {
        if (c == null) return new Coloring(null, null, newBackColor);
        return new Coloring(c.font, c.fontMode, c.foreColor, newBackColor, c.underlineColor,
                            c.strikeThroughColor, c.waveUnderlineColor, c.topBorderLineColor);
    }

    private static boolean eq(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Coloring)) return false;
        Coloring c = (Coloring) o;
        return eq(font, c.font) && fontMode == c.fontMode && eq(foreColor, c.foreColor)
            && eq(backColor, c.backColor) && eq(underlineColor, c.underlineColor)
            && eq(strikeThroughColor, c.strikeThroughColor) && eq(waveUnderlineColor, c.waveUnderlineColor)
            && eq(topBorderLineColor, c.topBorderLineColor);
    }

    public int hashCode() {
        return java.util.Objects.hash(font, foreColor, backColor);
    }

    public String toString() {
        return "Coloring[font=" + font + ", fore=" + foreColor + ", back=" + backColor + "]";
    }
}
