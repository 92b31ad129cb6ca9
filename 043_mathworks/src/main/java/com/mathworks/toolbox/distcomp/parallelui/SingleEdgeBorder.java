/*
 * A Swing border that draws a line on exactly one side, chosen by a SwingConstants edge value.
 * Under the Windows classic appearance the bottom and right edges are two pixels thick, drawn as a
 * light highlight outside a control-colored line. The top and left edges are always one pixel, in
 * controlShadow or inactiveCaption. getBorderInsets reserves the same thickness that paintBorder
 * draws. Any other edge value gives zero insets and paints nothing.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

class SingleEdgeBorder extends AbstractBorder
{
    private int fEdge;

    
    SingleEdgeBorder(int edge)
    {
        fEdge = edge;
    }
    
    public Insets getBorderInsets(Component c)
    {
        // Allocates new Insets each call; the two-argument form below fills a caller-supplied
        // object instead.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    
    public Insets getBorderInsets(Component c, Insets insets)
    {
       // Clears all four sides first, so a reused Insets carries no stale values from an earlier
       // call.
       insets.bottom = insets.top = insets.right = insets.left = 0;

       switch (fEdge)
       {
       case SwingConstants.TOP:
           insets.top = 1;
           break;

       case SwingConstants.LEFT:
           insets.left = 1;
           break;

       case SwingConstants.BOTTOM:
           // Two pixels here match the two lines painted for this edge in classic appearance.
           insets.bottom = PlatformInfo.isWindowsClassicAppearance() ? 2 : 1;
           break;

       case SwingConstants.RIGHT:
           insets.right = PlatformInfo.isWindowsClassicAppearance() ? 2 : 1;
           break;
       }
       
       return insets;
    }


    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Saves the graphics color so it can be restored at the end, leaving the caller's Graphics
        // state as it was.
        Color color = g.getColor();
        
        switch (fEdge)
        {
        case SwingConstants.TOP:
            g.setColor(UIManager.getColor(PlatformInfo.isWindowsClassicAppearance() ? "controlShadow" : //NO-NLS
                                                                                      "inactiveCaption")); //NO-NLS
       	    g.drawLine(x, y, x + width - 1, y);
        	break;

        case SwingConstants.LEFT:
            g.setColor(UIManager.getColor(PlatformInfo.isWindowsClassicAppearance() ? "controlShadow" : //NO-NLS
                                                                                      "inactiveCaption")); //NO-NLS
            g.drawLine(x, y, x, y + height - 1);
            break;
            
        case SwingConstants.BOTTOM:
            if (PlatformInfo.isWindowsClassicAppearance())
            {
                g.setColor(UIManager.getColor("controlLtHighlight")); //NO-NLS
                // The outermost row, height minus 1, gets the highlight, and the row inside it,
                // height minus 2, gets the control color.
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
                
                g.setColor(UIManager.getColor("control")); //NO-NLS
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
            }
            else
            {
                g.setColor(UIManager.getColor("inactiveCaption")); //NO-NLS
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            }
            break;
            
        case SwingConstants.RIGHT:
            if (PlatformInfo.isWindowsClassicAppearance())
            {
                g.setColor(UIManager.getColor("controlLtHighlight")); //NO-NLS
                // The same two-line pattern as the bottom edge, turned to columns width minus 1
                // and width minus 2.
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
                
                g.setColor(UIManager.getColor("control")); //NO-NLS
                g.drawLine(x + width - 2, y, x + width - 2, y + height - 1);
            }
            else
            {
                g.setColor(UIManager.getColor("inactiveCaption")); //NO-NLS
                g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
            }
            break;
        }

        g.setColor(color);
    }
}
