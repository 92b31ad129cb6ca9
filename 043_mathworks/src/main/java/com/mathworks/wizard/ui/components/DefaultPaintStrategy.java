/*
 * Paints wizard backgrounds, a vertical gradient from white to pale blue for content areas and
 * solid dark blue for navigation areas.
 */
package com.mathworks.wizard.ui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

final class DefaultPaintStrategy implements PaintStrategy {
    public void paintBackground(final Graphics g, final Component component) {
        final float height = component.getHeight();
        final Color start = Color.WHITE;
        final Color end = new Color(202, 210, 233);
        // Both gradient points have x = 0, so the colour changes only with y, from white at the
        // top to the end colour at the component's height.
        paintComponent(g, component, new GradientPaint(0, 0, start, 0, height, end));
    }

    public void paintNavigationBackground(final Graphics g, final Component component) {
        paintComponent(g, component, new Color(50, 70, 120));
    }

    private static void paintComponent(final Graphics g, final Component component, final Paint paint) {
        final Graphics2D g2d = (Graphics2D)g;
        if (g2d != null) {
            // The previous paint is restored so later drawing on the same Graphics is unaffected.
            final Paint oldPaint = g2d.getPaint();
            g2d.setPaint(paint);
            g2d.fillRect(0, 0, component.getWidth(), component.getHeight());
            g2d.setPaint(oldPaint);
        }
    }
}
