package com.mathworks.hg.peer.utils;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.Icon;

/**
 * Icons of figure menus: the check mark of a checked menu item, drawn in the item's text colour.
 */
public class MatlabIconFactory {
    private MatlabIconFactory() {
    }

    private static final Icon sCheckBoxMenuItemIcon = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (c instanceof AbstractButton && !((AbstractButton) c).isSelected())
                return;
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(c.getForeground());
            g2.setStroke(new BasicStroke(2));
            g2.drawPolyline(new int[] { x + 1, x + 4, x + 9 }, new int[] { y + 5, y + 8, y + 1 }, 3);
            g2.dispose();
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    };

    public static Icon getCheckBoxMenuItemIcon() {
        return sCheckBoxMenuItemIcon;
    }
}
