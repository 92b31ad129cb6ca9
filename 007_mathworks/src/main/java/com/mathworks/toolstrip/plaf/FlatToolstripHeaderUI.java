/*
 * Replaces the header background with a flat fill of one fixed color.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class FlatToolstripHeaderUI extends ToolstripHeaderUI
{
    public FlatToolstripHeaderUI(ToolstripHeaderPanel target)
    {
        super(target);
    }

    @Override
    public void update(Graphics g, JComponent c)
    {
        // Always paint our own background
        Graphics2D g2d = (Graphics2D) g;
        // super.update is not called, so inherited background painting is skipped and the full
        // panel bounds are filled.
        g2d.setColor(new Color(0x4073));
        g2d.fillRect(0, 0, c.getWidth(), c.getHeight());
    }

    public static FlatToolstripHeaderUI createUI(final JComponent c)
    {
        // Requires the component to be a ToolstripHeaderPanel; any other type throws
        // ClassCastException.
        return new FlatToolstripHeaderUI((ToolstripHeaderPanel) c);
    }
}
