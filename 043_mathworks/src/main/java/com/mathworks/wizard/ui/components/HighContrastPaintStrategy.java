/*
 * Paints nothing for either background, so only the component's standard painting shows.
 */
package com.mathworks.wizard.ui.components;

import java.awt.Component;
import java.awt.Graphics;

final class HighContrastPaintStrategy implements PaintStrategy {
    public void paintBackground(final Graphics g, final Component component) { }

    public void paintNavigationBackground(final Graphics g, final Component component) { }
}
