/*
 * Paints a navigation bar and its buttons. The background is a vertical gradient with a one-pixel
 * border line along the bottom row. A button that is selected or pressed gets three nested
 * gradient rims and a flat fill. Hover (except on Macintosh), selection and pressing add a light
 * rounded outline. The icon and name are then drawn at fixed vertical offsets. paintButton shrinks
 * the caller's componentBounds in place and restores only the antialiasing hint; paint, color and
 * font stay changed on the Graphics2D.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

/**
 * Default implementation for {@link NavigationBarPainter}.
 */
public final class DefaultNavigationBarPainter implements NavigationBarPainter
{
    private static final Color WINDOWS_BACKGROUND_TOP = new Color(228, 228, 228);
    private static final Color WINDOWS_BACKGROUND_BOTTOM = new Color(189, 189, 189);
    private static final Color WINDOWS_BORDER_COLOR = new Color(138, 138, 138);
    private static final Color WINDOWS_HOVER_BORDER_COLOR = new Color(248, 248, 248);
    /**
     * Each rim has a top and bottom color used as the two ends of a vertical gradient.
     */
    private static final Color WINDOWS_SELECTED_RIM_1_TOP = new Color(96, 96, 96);
    private static final Color WINDOWS_SELECTED_RIM_1_BOTTOM = new Color(180, 180, 180);
    private static final Color WINDOWS_SELECTED_RIM_2_TOP = new Color(132, 132, 132);
    private static final Color WINDOWS_SELECTED_RIM_2_BOTTOM = new Color(168, 168, 168);
    private static final Color WINDOWS_SELECTED_RIM_3_TOP = new Color(150, 150, 150);
    private static final Color WINDOWS_SELECTED_RIM_3_BOTTOM = new Color(229, 229, 229);
    private static final Color WINDOWS_SELECTED_BACKGROUND = new Color(192, 192, 192);

    public void paintBackground(final Graphics2D g, final Rectangle2D bounds, final boolean enabled)
    {
        // The gradient runs from y 0 to height minus 1. The fill covers rows 0 to height minus 2,
        // leaving the last row for the border line; for height 40, rows 0 to 38 are filled and the
        // line is at y 39.
        final GradientPaint gradient = new GradientPaint(0f,
                                                         0f,
                                                         WINDOWS_BACKGROUND_TOP,
                                                         0f,
                                                         (int) bounds.getHeight() - 1,
                                                         WINDOWS_BACKGROUND_BOTTOM);
        g.setPaint(gradient);
        g.fillRect(0, 0, (int) bounds.getWidth(), (int) bounds.getHeight() - 1);

        g.setColor(WINDOWS_BORDER_COLOR);
        g.drawLine(0, (int) bounds.getHeight() - 1, (int) bounds.getWidth(), (int) bounds.getHeight() - 1);
    }

    public void paintButton(final Graphics2D g, final String name, final Icon icon, final Icon selectedIcon, final int iconX, final Rectangle2D componentBounds, final int labelWidth, final boolean enabled, final boolean selected, final boolean mouseOver, final boolean pressed)
    {
        // Mutates the caller's rectangle: for example, (0, 0, 100, 60) becomes (3, 2, 94, 54), and
        // every shape below uses the inset values.
        componentBounds.setRect(componentBounds.getX() + 3.0, componentBounds.getY() + 2.0, componentBounds.getWidth() - 6.0, componentBounds.getHeight() - 6.0);

        // Saved so the caller's antialiasing setting can be put back at the end.
        final Object previousAntiAliasingSetting = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if(PlatformInfo.isMacintosh())
        {
            g.setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        }
        else
        {
            g.setFont(FontUtils.getSystemUIFont());
        }

        if(selected || pressed)
        {
            // Each rim is inset one more pixel on each side than the last and starts one pixel
            // lower. All three gradients span the same vertical range, so their shading lines up.
            // The final fill is inset 3 pixels on each side and starts 4 pixels down.
            final RoundRectangle2D.Double rim1 = new RoundRectangle2D.Double(componentBounds.getX(), componentBounds.getY() + 1.0, componentBounds.getWidth(), componentBounds.getHeight() - 1.0, 5.0, 5.0);
            g.setPaint(new GradientPaint((float) componentBounds.getX(), (float) componentBounds.getY(), WINDOWS_SELECTED_RIM_1_TOP, (float) componentBounds.getX(), (float) (componentBounds.getY() + componentBounds.getHeight()), WINDOWS_SELECTED_RIM_1_BOTTOM));
            g.fill(rim1);

            final RoundRectangle2D.Double rim2 = new RoundRectangle2D.Double(componentBounds.getX() + 1.0, componentBounds.getY() + 2.0, componentBounds.getWidth() - 2.0, componentBounds.getHeight() - 2.0, 5.0, 5.0);
            g.setPaint(new GradientPaint((float) componentBounds.getX(), (float) componentBounds.getY(), WINDOWS_SELECTED_RIM_2_TOP, (float) componentBounds.getX(), (float) (componentBounds.getY() + componentBounds.getHeight()), WINDOWS_SELECTED_RIM_2_BOTTOM));
            g.fill(rim2);

            final RoundRectangle2D.Double rim3 = new RoundRectangle2D.Double(componentBounds.getX() + 2.0, componentBounds.getY() + 3.0, componentBounds.getWidth() - 4.0, componentBounds.getHeight() - 4.0, 5.0, 5.0);
            g.setPaint(new GradientPaint((float) componentBounds.getX(), (float) componentBounds.getY(), WINDOWS_SELECTED_RIM_3_TOP, (float) componentBounds.getX(), (float) (componentBounds.getY() + componentBounds.getHeight()), WINDOWS_SELECTED_RIM_3_BOTTOM));
            g.fill(rim3);

            final RoundRectangle2D.Double selection = new RoundRectangle2D.Double(componentBounds.getX() + 3.0, componentBounds.getY() + 4.0, componentBounds.getWidth() - 6.0, componentBounds.getHeight() - 6.0, 5.0, 5.0);
            g.setColor(WINDOWS_SELECTED_BACKGROUND);
            g.fill(selection);
        }

        // Hover alone draws the outline only off Macintosh; selected or pressed buttons always get
        // it.
        if((mouseOver && !PlatformInfo.isMacintosh()) || selected || pressed)
        {
            final RoundRectangle2D.Double border = new RoundRectangle2D.Double(componentBounds.getX(), componentBounds.getY(), componentBounds.getWidth(), componentBounds.getHeight(), 5.0, 5.0);
            g.setColor(WINDOWS_HOVER_BORDER_COLOR);
            g.draw(border);
        }

        // The icon's top edge is fixed at y 16 rather than taken from the bounds.
        final int topPadding = 16;
        // The dark icon is made from the pressed button's icon, so only that button draws it.
        final Icon paintedIcon = pressed && selectedIcon != null ? selectedIcon : icon;
        paintedIcon.paintIcon(null, g, iconX, topPadding);
        final FontMetrics fontMetrics = g.getFontMetrics();
        g.setColor(Color.BLACK);
        // The x position is the inset left edge plus half the label width minus 2. The baseline
        // sits 4 pixels below the unselected icon's height plus the 16 top padding, plus the font
        // ascent; for a 24-pixel icon and ascent 11, y is 55.
        g.drawString(name, (int) componentBounds.getX() + labelWidth / 2 - 2, 4 + icon.getIconHeight() + topPadding + fontMetrics.getAscent());

        // Restores only the antialiasing hint saved above.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAntiAliasingSetting);
    }
}
