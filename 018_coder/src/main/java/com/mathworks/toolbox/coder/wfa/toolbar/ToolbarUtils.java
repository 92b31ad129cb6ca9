/*
 * Static helpers shared by toolbar buttons and their icons. configure strips a button's border and
 * opacity once and keeps its cursor in step with its enabled state. paint draws a button's content
 * in white, or gray when disabled, on a copy of the graphics context. The remaining helpers
 * measure and vertically center text in the app font, pick the test button's tooltip, and render
 * an anti-aliased transparent image into an Icon.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Static helper functions for default implementation methods of {@link ToolbarButton}s.
 */
public final class ToolbarUtils {
    private ToolbarUtils() {
    }

    /**
     * Light gray used for disabled button content in place of white.
     */
    public static final Color DISABLED_COLOR = new Color(200, 200, 200);

    /**
     * Marker client property that keeps configure from adding a second listener to the same
     * button.
     */
    private static final String CONFIGURED_PROPERTY = "_ToolbarUtils_configured";

    /**
     * Perform default initialization of a {@link ToolbarButton}.
     */
    public static void configure(final ToolbarButton button) {
        // Every ToolbarButton passed in must also be a JComponent, or this cast throws.
        JComponent component = (JComponent) button;
        if (component.getClientProperty(CONFIGURED_PROPERTY) == null) {
            component.setBorder(null);
            component.setOpaque(false);
            button.setCursor(Cursor.getPredefinedCursor(button.isEnabled() ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
            // Any property change recomputes the cursor, so enabling or disabling the button
            // switches between the hand and default cursors.
            button.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    button.setCursor(Cursor.getPredefinedCursor(button.isEnabled() ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
                }
            });
            component.putClientProperty(CONFIGURED_PROPERTY, true);
        }
    }

    /**
     * Perform default rendering of a {@link ToolbarButton}.
     */
    public static void paint(ToolbarButton button, Graphics g) {
        // Works on a copy so the anti-aliasing hint and color do not leak into the caller's
        // graphics, which is why the copy is disposed.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(new Color(0, 0, 0, 0));
        g2.fillRect(0, 0, button.getWidth(), button.getHeight());

        // The color is set before paintContent, so content drawn with the current color follows
        // the enabled state.
        g2.setColor(button.isEnabled() ? Color.WHITE : DISABLED_COLOR);
        button.paintContent(g2);

        g2.dispose();
    }

    public static int getTextWidth(String text) {
        // A 1 by 1 scratch image supplies a graphics context for measuring, so no visible
        // component is needed.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(CoderApp.getFont());
        double width = g.getFontMetrics().getStringBounds(text, g).getWidth();
        g.dispose();
        // Rounds up so the text is never clipped: a width of 41.2 becomes 42.
        return (int) Math.ceil(width);
    }

    public static void drawString(Component parent, Graphics2D g, String text, double x) {
        g.setFont(CoderApp.getFont());
        FontMetrics fm = g.getFontMetrics();
        // Centers the text line vertically. With parent height 24, font height 16 and ascent 12,
        // the baseline is 12 - 8 + 12 = 16.
        g.drawString(text, (float) x, parent.getHeight() / 2 - fm.getHeight() / 2
                + fm.getAscent());
    }

    /**
     * The tool tip of the app's test button, as TestAction gives it: the fixed-point one when the
     * app converts to fixed point only.
     */
    public static String getTestButtonToolTip(CoderApp app) {
        return CoderResources.getString(app.isFixedPointOnly() ? "wfa.test.tooltip.fixedpoint" : "wfa.test.tooltip");
    }

    public static Icon createIcon(final int width, final int height, ParameterRunnable<Graphics2D> renderAction) {
        // An ARGB image starts fully transparent, so only what renderAction draws appears in the
        // icon.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D param = img.createGraphics();
        param.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The renderer draws with anti-aliasing on; the context is disposed here once it returns.
        renderAction.run(param);
        param.dispose();
        return new ImageIcon(img);
    }
}
