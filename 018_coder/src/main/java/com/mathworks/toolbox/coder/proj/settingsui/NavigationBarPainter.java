/*
 * Declares the drawing hooks the navigation bar calls: one for the background and one per button
 * with its text, icons, layout values and focused, selected, hovered and pressed flags. The bar
 * supplies all geometry, so an implementation only draws.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

public interface NavigationBarPainter {

    void paintBackground(final Graphics2D g2d, final Rectangle2D bounds, final boolean focused);

    void paintButton(final Graphics2D g2d,
                     final String text,
                     final Icon icon,
                     final Icon darkIcon,
                     final int iconX,
                     final Rectangle2D rect,
                     final int padding,
                     final boolean focused,
                     final boolean selected,
                     final boolean hovered,
                     final boolean down);
}
