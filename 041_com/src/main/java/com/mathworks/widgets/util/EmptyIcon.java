package com.mathworks.widgets.util;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

/**
 * An icon that takes room and draws nothing.
 */
public class EmptyIcon implements Icon
{
    private final int fWidth;
    private final int fHeight;

    public EmptyIcon(int width, int height)
    {
        fWidth = width;
        fHeight = height;
    }

    public int getIconWidth()
    {
        return fWidth;
    }

    public int getIconHeight()
    {
        return fHeight;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
    }
}
