/*
 * Paints a compact rounded button with a vertical gradient fill, a semi-transparent outline and
 * centered text, with an optional icon placed after the text. Every size, margin and corner arc is
 * derived from the font size through getScale, so the button grows with its font. getPreferredSize
 * sets the shape that both paintBorder and paintComponent draw through IntegerRoundRect, so the
 * painted shape follows the preferred size rather than the component's actual bounds.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.LineMetrics;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.UIManager;

public class LightButton extends MJButton {
    public LightButton() {
        super();
        initializeButton();
    }

    public LightButton(Action a) {
        super(a);
        initializeButton();
    }

    public LightButton(Icon i) {
        super(i);
        initializeButton();
    }

    public LightButton(String s) {
        super(s);
        initializeButton();
    }

    public LightButton(String s, Icon i) {
        super(s, i);
        initializeButton();
    }

    /**
     * The margin is 4% of the scale, truncated to an int: a 12pt font gives scale 20 and a margin
     * of 0, while 15pt gives scale 25 and a margin of 1. The button is made non-opaque so the
     * rounded corners outside the shape show the parent's background.
     */
    private void initializeButton() {
        final float scale = getScale();
        int buttonMarginAmount = (int) (0.04f * scale);
        setMargin(new Insets(buttonMarginAmount, buttonMarginAmount, buttonMarginAmount, buttonMarginAmount));
        this.setOpaque(false);
    }

    private boolean hasIcon() {
        return getIcon() != null;
    }

    private IntegerRoundRect getButtonShape() {
        Dimension d = getPreferredSize();
        int width = d.width;
        int height = d.height;
        // The corner arc is 60% of the font size, rounded down; for example, 12pt gives 7.
        int arc = (int) Math.floor(getFont().getSize() * 0.6f);
        return new IntegerRoundRect(0, 0, width, height, arc, arc);
    }

    protected void paintBorder(Graphics graphics) {
        final Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(isEnabled() ? ENABLED_BORDER_COLOR : DISABLED_BORDER_COLOR);
        final IntegerRoundRect r = getButtonShape();
        r.drawBorder(g);
    }

    /**
     * The width comes from the string bounds, and the height is ascent minus descent.
     * paintComponent uses this height to place the text baseline so that the text sits vertically
     * centered.
     */
    private Dimension getTextSize(final Graphics g) {
        final String text = getText();
        final int textWidth = (int) getFontMetrics(getFont()).getStringBounds(text, g).getWidth();
        final LineMetrics metrics = g.getFontMetrics().getLineMetrics(text, g);
        final int textHeight = (int) (metrics.getAscent() - metrics.getDescent());
        return new Dimension(textWidth, textHeight);
    }

    public Dimension getPreferredSize() {
        float scale = getScale();

        FontMetrics fontMetrics = getFontMetrics(getFont());
        fontMetrics.stringWidth(getText());

        // Extra width is 70% of the scale, truncated; a 12pt font gives scale 20, so 14 pixels are
        // added to the text width.
        int width = fontMetrics.stringWidth(getText()) + (int)(0.7f * scale);

        //Keep the width odd by removing a pixel if it is even.
        width -= (width - 1) % 2;
      
        // Extra height is 0.8% of the scale, so it stays 0 until the scale reaches 125, which is a
        // font of 75pt.
        int height = fontMetrics.getHeight() + (int)(0.008f * scale);

        //Keep the height odd by removing a pixel if it is even.
        height -= (height - 1) % 2;

        // The icon width is added after the odd adjustment, so a button with an icon can end up
        // with an even width.
        if (hasIcon())
            width += getIcon().getIconWidth();
        return new Dimension(width, height);
    }

    /**
     * Five thirds of the font size in points; for example, 12pt gives 20.
     */
    private float getScale() {
        return 5.0f / 3.0f *  getFont().getSize2D();
    }

    protected void paintComponent(Graphics g1) {
        // A copy of the graphics is painted on so that the antialiasing hint and gradient paint do
        // not leak to other painting; it is disposed at the end.
        final Graphics2D g = (Graphics2D)g1.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final boolean pressed = getModel().isPressed();
        final Color baseColor = UIManager.getColor("ToolTip.background");
        final Dimension d = getPreferredSize();
        final int width = d.width, height = d.height;
        Color topColor = baseColor.brighter();
        Color bottomColor = baseColor.darker();
        // Pressing swaps the brighter and darker ends, so the gradient appears to sink.
        if (pressed) {
            topColor = baseColor.darker();
            bottomColor = baseColor.brighter();
        }
        // A disabled button is painted in a flat color at 80% of each channel of the tooltip
        // background, with no gradient.
        if (!isEnabled()) {
            final double toolTipMultiplier = 0.8;
            topColor = new Color(Math.max((int)(baseColor.getRed() * toolTipMultiplier), 0), 
                                 Math.max((int)(baseColor.getGreen() * toolTipMultiplier), 0), 
                                 Math.max((int)(baseColor.getBlue() * toolTipMultiplier), 0));
            bottomColor = topColor;
        }
        GradientPaint gradientPaint = new GradientPaint(new Point(0, 0), topColor,
                new Point(0, height), bottomColor);
        g.setPaint(gradientPaint);
        final IntegerRoundRect r = getButtonShape();
        r.fill(g);
        final String text = getText();
        final Dimension textSize = getTextSize(g);
        final int textWidth = textSize.width;
        final int textHeight = textSize.height;
        // Text is centered horizontally with a one pixel shift right, and its baseline is half the
        // text height below the vertical middle.
        final int textLeftOffset = ((width - textWidth) / 2) + 1;
        final int textBottomOffset = ((height + textHeight) / 2);
        int xOffset = textLeftOffset;
        if (hasIcon()) {
            final int iconWidth = getIcon().getIconWidth();
            // Text and icon are centered as a pair: the text moves left by half the icon width,
            // and the icon is drawn right after the text's end, vertically centered and never
            // above y 0.
            xOffset -= (iconWidth / 2);
            final Icon icon;
            if (isEnabled())
                icon = getIcon();
            else
                icon = getDisabledIcon();
            icon.paintIcon(this, g, xOffset + textWidth, Math.max(0, height / 2 - getIcon().getIconHeight() / 2));
        }
        final Color disabledButtonTextColor;
        if (UIManager.getColor("Button.disabledForeground") != null) {
            disabledButtonTextColor = UIManager.getColor("Button.disabledForeground");
        } else {
            disabledButtonTextColor = DISABLED_BORDER_COLOR;
        }
        g.setColor(isEnabled() ? UIManager.getColor("Button.foreground") : disabledButtonTextColor);
        g.drawString(text, xOffset, textBottomOffset);
        g.dispose();
    }

    private static class IntegerRoundRect {
        private int fX, fY, fWidth, fHeight, fArcWidth, fArchHeight;

        private IntegerRoundRect(final int x, final int y, final int width, final int height,
                                 final int arcWidth, final int archHeight) {
            fX = x;
            fY = y;
            fWidth = width;
            fHeight = height;
            fArcWidth = arcWidth;
            fArchHeight = archHeight;
        }

        public void drawBorder(final Graphics2D g) {
            // The outline uses width and height minus one so the stroke stays inside the shape
            // that fill covers in full.
            g.drawRoundRect(fX, fY, fWidth - 1, fHeight - 1, fArcWidth, fArchHeight);
        }

        public void fill(final Graphics2D g) {
            g.fillRoundRect(fX, fY, fWidth, fHeight, fArcWidth, fArchHeight);
        }
    }

    /**
     * Both border colors have alpha 150, so the outline partly shows what is underneath.
     */
    final static private Color ENABLED_BORDER_COLOR = new Color(0, 0, 0, 150);
    final static private Color DISABLED_BORDER_COLOR = new Color(100, 100, 100, 150);
}
