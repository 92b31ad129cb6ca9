package com.mathworks.mwswing.border;

import com.mathworks.mwswing.MacAppearanceUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Focus Border.
 * Paints a focus indicator when the component or one of its
 * descendants owns the keyboard focus.
 */
public class FocusBorderFactory 
{
    /**
     * Gets the border based on the platform.
     * @return the focus border for the current platform
     */
    public static Border create()
    {
        // Each call returns a new border instance chosen for the running platform.
        return PlatformInfo.isMacintosh() ? 
               new MacFocusBorder() : new BasicFocusBorder();
    }
    
    /**
     * True when c itself, or any component inside it, owns the keyboard focus. A null focus owner
     * counts as no focus.
     */
    private static boolean containsFocus(Component c)
    {
        boolean hasFocus = false;
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner == c || 
            (focusOwner != null && SwingUtilities.isDescendingFrom(focusOwner, c))) {
            hasFocus = true;
        }  
        return hasFocus;
    }
    
    /**
     * Basic focus border implementation.
     */
    private static class BasicFocusBorder extends AbstractBorder
    {
        /**
         * Returns a Insets object with values of 2.
         * @param c component
         * @return Insets object
         */
        public Insets getBorderInsets(Component c) 
        {
            // Fixed 2-pixel insets on every side reserve room for the focus indicator whether or
            // not it is painted, so layout does not shift when focus moves.
            return new Insets(2,2,2,2);
        }

        /**
         * Returns the border insets of 2.
         * @param c component
         * @param insets Insets object
         * @return Insets object
         */
        public Insets getBorderInsets(Component c, Insets insets) 
        {
            // Fills the passed Insets in place and returns that same object, so callers can reuse
            // one instance.
            insets.bottom = 2;
            insets.right = 2;
            insets.top = 2;
            insets.left = 2;
            return insets;
        }

        /**
         * Paints the rectangular border with the size of the specified width
         * and height at the position specified by (x, y).
         * 
         * @param c component
         * @param g the paint graphics
         * @param x the x position of the border
         * @param y the y position of the border
         * @param width the width of the border
         * @param height the height of the border
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
        {
            // Without focus nothing is painted, and the 2-pixel insets stay blank.
            if (containsFocus(c)) {
                BasicGraphicsUtils.drawDashedRect(g, x, y, width, height);
            }
        }
    }
    
    /**
     * Mac focus border implementation.
     */
    private static class MacFocusBorder extends AbstractBorder
    {
        public Insets getBorderInsets(Component c) 
        {
            return new Insets(2,2,2,2);
        }

        public Insets getBorderInsets(Component c, Insets insets) 
        {
            insets.bottom = 2;
            insets.right = 2;
            insets.top = 2;
            insets.left = 2;
            return insets;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
        {
            if (containsFocus(c)) {
                // Falls back to a light blue when the platform supplies no focus indicator color.
                Color color = MacAppearanceUtils.getColor(MacAppearanceUtils.ColorType.FOCUS_INDICATOR);
                if (color == null) {
                    color = Color.blue.brighter();                                    
                }
                g.setColor(color);
                // Relies on Swing passing a Graphics2D when painting; anything else fails this
                // cast.
                Graphics2D g2 = (Graphics2D) g;
                Stroke oldStroke = g2.getStroke();
                g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, 
                                BasicStroke.JOIN_ROUND));
                // Antialiasing is switched on only for this rectangle, and the previous hint is
                // put back afterwards.
                Object oldRenderingHint = g2.getRenderingHint(
                        RenderingHints.KEY_ANTIALIASING);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                    RenderingHints.VALUE_ANTIALIAS_ON);
                // Slightly reduce the width & height of the drawn rectangle
                // so the stroke stays inside the border area.
                g.drawRect(x+1, y+1, width-2, height-2);
                // Restoring the hint keeps later painting with this Graphics unaffected by this
                // border.
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                    oldRenderingHint);
                g2.setStroke(oldStroke);
            }
        }
    }
}
