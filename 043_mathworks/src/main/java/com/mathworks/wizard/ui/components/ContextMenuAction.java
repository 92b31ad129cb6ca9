/*
 * An action that opens a popup menu at the top-left corner (0, 0) of the component that fired the
 * event; event sources that are not AWT components are ignored.
 */
package com.mathworks.wizard.ui.components;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
final class ContextMenuAction extends AbstractAction {
    private final JPopupMenu contextMenu;

    ContextMenuAction(final JPopupMenu menu) {
        contextMenu = menu;
    }

    public void actionPerformed(final ActionEvent event) {
        final Object eventSource = event.getSource();
        if (eventSource instanceof Component) {
            final Component component = (Component)eventSource;
            contextMenu.show(component, 0, 0);
        }
    }
}
