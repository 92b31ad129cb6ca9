/*
 * Pins a resizable icon to one width and height: the constructor rejects a null icon or
 * non-positive sizes, the reported icon size is the fixed one, and every paint first pushes that
 * size back onto the wrapped icon, so a size set on it elsewhere between paints does not show.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class FixedIcon extends ImageIcon
{
    private final ResizableIcon fIcon;
    private int fWidth;
    private int fHeight;
    
    public FixedIcon(ResizableIcon icon, int fixedWidth, int fixedHeight)
    {
        if (icon != null && fixedWidth > 0 && fixedHeight > 0)
        {
            fIcon = icon;
            fWidth = fixedWidth;
            fHeight = fixedHeight;
            setSize();
        }
        else
        {
            throw new IllegalArgumentException("Invalid Constructor Parameters");
        }
    }
    
    public int getIconHeight() 
    {
        return fHeight;
    }

    public int getIconWidth()
    {
        return fWidth;
    }
    
    private void setSize()
    {
        fIcon.setDimension(fWidth, fHeight);
    }
    
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) 
    {
        setSize();
        fIcon.paintIcon(c, g, x, y);
    }
}
