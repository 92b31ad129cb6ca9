package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Provides context menus populated using the {@link HierarchicalNodeMenuProvider}.
 *
 * @param <E> the type of exceptions thrown by the tree nodes this handle provides for.
 */
public class HierarchicalNodeJTreeMenuProvider<E extends Exception> {

    private final HierarchicalNodeMenuProvider<E> fHierarchicalNodeMenuProvider;
    private final ExceptionHandler                fExceptionHandler;
    private final ExecutorService                 fExecutorService;

    public HierarchicalNodeJTreeMenuProvider(final HierarchicalNodeMenuProvider<E> hierarchicalNodeMenuProvider,
                                             final ExceptionHandler exceptionHandler,
                                             final ExecutorService executorService) {
        this.fHierarchicalNodeMenuProvider = hierarchicalNodeMenuProvider;
        this.fExceptionHandler = exceptionHandler;
        this.fExecutorService = executorService;
    }

    /**
     * Shows a contextual menu that can operate on the selected nodes.
     *
     * @param selectedNodes    the nodes to display a menu for
     * @param triggeringMouseEvent a mouse event that triggered the menu to be displayed.
     */
    public void showMenu(final Collection<HierarchicalNode<?, E>> selectedNodes, final MouseEvent triggeringMouseEvent) {
        // A new menu is built on every call, so it always reflects the current selection.
        final Collection<HierarchicalNodeMenuItem<?, E>> menuItemsToDisplay = fHierarchicalNodeMenuProvider.selectMenuItems(selectedNodes);
        final JPopupMenu menu = new MJPopupMenu();
        for (final HierarchicalNodeMenuItem<?, E> menuItem : menuItemsToDisplay) {
            JMenuItem menuEntry = createMenuEntry(menuItem, selectedNodes, fExceptionHandler, fExecutorService);
            menu.add(menuEntry);
            // Items that cannot run are shown disabled rather than left out.
            menuEntry.setEnabled(menuItem.canPerform(selectedNodes));
        }
        // Coordinates are relative to the component that received the mouse event.
        menu.show(triggeringMouseEvent.getComponent(), triggeringMouseEvent.getX(), triggeringMouseEvent.getY());
    }

    /**
     * Creates a menu entry for the specified menu item.
     *
     * @param menuItem          the menu item to display
     * @param selectedVariables the variable the menu item should operate on
     * @param exceptionHandler  exception handler to uses
     * @param executorService   service to send work off to if the menu item specifies it should run in a non swing thread
     * @param <E>               the type of exception thrown by any nodes that these selectedVariables represent
     * @return a menu entry
     */
    public static <E extends Exception> JMenuItem createMenuEntry(
            final HierarchicalNodeMenuItem<?, E> menuItem,
            final Collection<HierarchicalNode<?, E>> selectedVariables,
            final ExceptionHandler exceptionHandler,
            final ExecutorService executorService) {
        final String menuItemText = menuItem.getName();
        final JMenuItem menuEntry = new JMenuItem(menuItemText);
        // The component name carries the item ID, which stays the same whatever the display text
        // is.
        menuEntry.setName(menuItem.getID());
        final Icon icon = menuItem.getIcon();
        // Only entries with an icon get a leading space, which separates the text from the icon.
        if (menuItem.getIcon() != null) {
            menuEntry.setIcon(icon);
            menuEntry.setText(" " + menuEntry.getText());
        }
        menuEntry.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Action listeners run on the event dispatch thread. Swing items run there
                // directly; others go to the executor so the UI is not blocked. Both use the
                // selection captured when the menu was built, not the selection at click time.
                if (menuItem.needsSwing()) {
                    performAction(menuItem, selectedVariables, exceptionHandler);
                } else {
                    // The returned Future is discarded, so performAction must catch everything
                    // itself or failures would be lost.
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            performAction(menuItem, selectedVariables, exceptionHandler);
                        }
                    });
                }
            }
        });
        return menuEntry;
    }

    /**
     * Every Exception from the item goes to the handler, on whichever thread ran the action.
     */
    private static <E extends Exception> void performAction(final HierarchicalNodeMenuItem<?, E> menuItem,
                                                            final Collection<HierarchicalNode<?, E>> selectedVariables,
                                                            final ExceptionHandler exceptionHandler) {
        try {
            menuItem.performAction(selectedVariables);
        } catch (Exception e) {
            exceptionHandler.handle(e);
        }
    }
}
