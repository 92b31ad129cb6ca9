package com.mathworks.toolstrip.accessories;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Interface that allows objects and tasks to contribute to the context menu
 * shown by the toolstrip in the event of standard actions on buttons and components.
 */
public interface TSContextMenuContributor {
    /**
     * Called with the menu being shown and the mouse event that opened it. Implementations add
     * their own items to that menu.
     */
    public void contributeToToolstripContextMenu(final JPopupMenu menu, final MouseEvent e);

    /**
     * Property key where we expect people to register their TSContextMenuContributor
     */
    public static final String PROPERTY_KEY = "toolstrip-context-menu-contributor";

    /**
     * Property key where we can indicate that in context menus, we want to keep the previous set of overlays.
     */
    public static final String RETAIN_OVERLAYS_PROPERTY = "retain-overlays";
}
