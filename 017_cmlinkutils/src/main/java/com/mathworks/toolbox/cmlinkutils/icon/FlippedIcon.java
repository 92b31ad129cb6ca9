/*
 * Wraps another icon and paints it mirrored about its own centre, either left to right or top to
 * bottom, as chosen by the Direction given at construction. Width and height come straight from
 * the wrapped icon, so the flipped icon fills exactly the same box as the original.
 */
package com.mathworks.toolbox.cmlinkutils.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class FlippedIcon implements Icon
{
    private final Icon fDelegateIcon;
    private final Direction fDirection;
    
    public FlippedIcon(final Icon pDelegateIcon, final Direction pDirection)
    {
        fDelegateIcon = pDelegateIcon;
        fDirection = pDirection;
    }
    
    @Override
    public void paintIcon(final Component component, final Graphics graphics, final int i, final int i2)
    {
        // Works on a copy of the graphics so that the transform and the final dispose never change
        // the caller's Graphics, which may go on to paint other things.
        final Graphics2D g2d = (Graphics2D) graphics.create();
        
        // Moving to the centre, scaling and moving back mirrors the box onto itself. For example,
        // with i = 10 and width 16 the centre is 18, so x = 10 maps to (10 - 18) * -1 + 18 = 26,
        // the right edge.
        g2d.translate(i + fDelegateIcon.getIconWidth() / 2.0, i2 + fDelegateIcon.getIconHeight() / 2.0);
        g2d.scale(fDirection.getXScale(), fDirection.getYScale());
        g2d.translate(-(i + fDelegateIcon.getIconWidth() / 2.0), -(i2 + fDelegateIcon.getIconHeight() / 2.0));
        
        fDelegateIcon.paintIcon(component, g2d, i, i2);
        g2d.dispose();
    }
    
    @Override
    public int getIconWidth()
    {
        return fDelegateIcon.getIconWidth();
    }
    
    @Override
    public int getIconHeight()
    {
        return fDelegateIcon.getIconHeight();
    }
    
    public static enum Direction
    {
        /**
         * HORIZONTAL negates x to swap left and right, and VERTICAL negates y to turn the icon
         * upside down. Each leaves the other axis at a scale of 1.
         */
        HORIZONTAL(-1.0, 1.0), 
        VERTICAL(1.0, -1.0);
        
        private final double fXScale;
        private final double fYScale;
        
        private Direction(final double pXScale, final double pYScale)
        {
            fXScale = pXScale;
            fYScale = pYScale;
        }
        
        private double getXScale()
        {
            return fXScale;
        }
        
        private double getYScale()
        {
            return fYScale;
        }
    }
}
