/*
 * Windows combo box UI that changes two layout details of its parent class. A custom layout
 * manager runs the default layout and then moves the arrow button into a fixed 15-pixel-wide
 * strip. paintCurrentValue grows the rectangle for the shown value before it delegates to the
 * superclass.
 */
package com.mathworks.hg.peer.types;

import com.mathworks.mwswing.plaf.MWindowsComboBoxUI;
import com.mathworks.util.PlatformInfo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class HGWindowsComboBoxUI extends MWindowsComboBoxUI
{
    protected LayoutManager createLayoutManager()
    {
        return new BasicComboBoxUI.ComboBoxLayoutManager()
        {

            public void layoutContainer(Container parent)
            {
                super.layoutContainer(parent);

                if (arrowButton != null)
                {
                    // reposition the arrow button after the default layout.
                    Dimension size = parent.getSize();
                    Insets insets = getInsets();
                    int width = 15;
                    // In left-to-right layout the top inset also serves as the button's right-hand
                    // margin. For example, width 100, right inset 2 and top inset 2 give newx =
                    // 100 - 2 - 15 - 2 = 81. In right-to-left layout the button sits flush at the
                    // left inset.
                    int x = insets.top;
                    int newx;
                    if (parent.getComponentOrientation().isLeftToRight())
                        newx = size.width - insets.right - width - x;
                    else
                        newx = insets.left;
                    // The button's height fills the space between the top and bottom insets.
                    arrowButton.setBounds(newx, insets.top, width, (size.height - insets.top) - insets.bottom);
                }
            }
        };
    }

    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
    {
        // enlarge the painted area of the current value
        if (PlatformInfo.useWindowsXPAppearance())
        {
            // This changes the caller's Rectangle itself. For example, (5, 5, 50, 20) becomes (3,
            // 3, 53, 24) under XP appearance.
            bounds.x -= 2;
            bounds.y -= 2;
            bounds.width += 3;
            bounds.height += 4;
        }
        else
        {
            bounds.x -= 1;
            bounds.y -= 1;
            bounds.width += 2;
            bounds.height += 2;
        }
        super.paintCurrentValue(g, bounds, hasFocus);
    }
}
