/*
 * Paints a button's narrow border sunken while its model reports pressed and raised otherwise, so
 * the border follows the press state at each repaint.
 */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.BevelBorder;

public class NarrowButtonBorder extends NarrowBevelBorder
{
    public NarrowButtonBorder() {
        super(BevelBorder.RAISED);
    }

    public NarrowButtonBorder(Color highlight, Color shadow) {
        super(BevelBorder.RAISED, highlight, shadow);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Components that are not AbstractButtons get no border drawn, though the one-pixel insets
        // still apply.
        if (c instanceof AbstractButton)
        {
            ButtonModel model = ((AbstractButton)c).getModel();
            if(model.isPressed())
            {
                paintLoweredBevel(c, g, x, y, width, height);
            }
            else
            {
                paintRaisedBevel(c, g, x, y, width, height);
            }
        }
    }
}
