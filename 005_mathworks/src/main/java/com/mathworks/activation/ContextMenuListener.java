/*
 * Shows the given popup menu at the spot of a popup-trigger mouse event, after moving keyboard
 * focus to the component that was clicked.
 */
package com.mathworks.activation;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ContextMenuListener
    extends MouseAdapter {
    private JPopupMenu fMenu;

    ContextMenuListener(JPopupMenu menu) {
        fMenu = menu;
    }

    /**
     * Popup triggers come on press on some platforms and on release on others, so both events go
     * through the same check.
     */
    public void mousePressed(MouseEvent e) {
        mouseReleased(e);
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            Component comp = e.getComponent();
            comp.requestFocus();
            int x = e.getX();
            int y = e.getY();
            fMenu.show(comp, x, y);
        }      
    }
}
