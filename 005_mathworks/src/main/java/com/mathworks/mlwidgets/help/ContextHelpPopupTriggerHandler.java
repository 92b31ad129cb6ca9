package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MouseLatch;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a popup menu with a context help command at a specific component
 * and point.  If help is not available at that point, a message is logged
 * to the console.
 *
 * @see com.mathworks.mlwidgets.help.ShowContextHelpAction
 */
public class ContextHelpPopupTriggerHandler extends MouseLatch
{
    /**
     * One handler is shared by every attached component. It is created lazily in a synchronized
     * getter, so concurrent first calls still create only one.
     */
    private static ContextHelpPopupTriggerHandler sSharedHandler;

    /**
     * Instantiates an empty instance--can only be invoked internally
     */
    private ContextHelpPopupTriggerHandler()
    {
        super(null);
        fWrappedListener = new WrappedListener();
    }

    private class WrappedListener extends MouseAdapter
    {
        /**
         * Shows the context menu if the event is a popup trigger.
         * @param mouseEvent the MouseEvent details
         */
        public void mousePressed(MouseEvent mouseEvent)
        {
            // Both press and release are checked because the popup trigger occurs on press on some
            // platforms and on release on others.
            if (mouseEvent.isPopupTrigger()) {
                showContextMenu(mouseEvent);
            }
        }

        /**
         * Shows the context menu if the event is a popup trigger.
         * @param mouseEvent the MouseEvent details
         */
        public void mouseReleased(MouseEvent mouseEvent)
        {
            if (mouseEvent.isPopupTrigger()) {
                showContextMenu(mouseEvent);
            }
        }
    }

    private void showContextMenu(MouseEvent trigger)
    {
        Component component = trigger.getComponent();
        int x = trigger.getX();
        int y = trigger.getY();

        // Just to be sure: make sure the position is within bounds.
        if (component.contains(x, y)) {
            ContextHelpProvider provider = ContextHelpDispatcher.getHelpProvider(component, x, y);
            if (provider == null) {
                String componentName = component.getName();
                // Unnamed components give the message without a name.
                String onComponent = (componentName == null) ? "" : (" on " + componentName);
                System.out.println("Context menu not shown" + onComponent + " because help topic map and key not found.");
            } else {
                MJPopupMenu menu = new MJPopupMenu();
                menu.add(new ShowContextHelpAction(component, x, y));
                menu.show(component, x, y);
                // The trigger is consumed only when a menu is actually shown.
                trigger.consume();
            }
        }
    }

    private static synchronized ContextHelpPopupTriggerHandler getSharedHandler()
    {
        if (sSharedHandler == null) {
            sSharedHandler = new ContextHelpPopupTriggerHandler();
        }
        return sSharedHandler;
    }

    public static void attachTo(final Component component)
    {
        component.addMouseListener(getSharedHandler());
    }
}
