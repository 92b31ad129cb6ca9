/*
 * A mouse listener that moves focus to the clicked component and shows a popup menu at the cursor
 * when the event is the platform's popup trigger.
 */
package com.mathworks.wizard.ui.components;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

final class ContextMenuListener extends MouseAdapter {
    private final JPopupMenu contextMenu;

    ContextMenuListener(final JPopupMenu menu) {
        contextMenu = menu;
    }

    public void mousePressed(final MouseEvent event) {
        // Both press and release are checked because platforms differ on which of the two reports
        // isPopupTrigger.
        mouseReleased(event);
    }

    public void mouseReleased(final MouseEvent event) {
        if (event.isPopupTrigger()) {
            final Component component = event.getComponent();
            component.requestFocus();
            final int x = event.getX();
            final int y = event.getY();
            contextMenu.show(component, x, y);
        }
    }
}
