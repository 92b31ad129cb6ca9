package com.mathworks.toolstrip.accessories;

import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Helpers of the toolstrip's context menus.
 */
final class TSUtilities {
    private TSUtilities() {
    }

    /** Shows the menu where the mouse event happened, on the given component. */
    static void showPopupMenu(MouseEvent event, Component component, JPopupMenu menu) {
        java.awt.Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), component);
        menu.show(component, p.x, p.y);
    }
}
