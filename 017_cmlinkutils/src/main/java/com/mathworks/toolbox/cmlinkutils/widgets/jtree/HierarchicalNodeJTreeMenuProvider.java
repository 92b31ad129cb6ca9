/*
 * Builds and shows a right-click popup for the selected model nodes. showMenu asks the
 * HierarchicalNodeMenuProvider for the items that apply and turns each into a JMenuItem through
 * createMenuEntry. It disables items whose canPerform check fails, then opens the menu at the
 * mouse position. Selecting an entry runs its action either on the Swing thread or on the shared
 * ExecutorService, and any failure goes to the ExceptionHandler.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class HierarchicalNodeJTreeMenuProvider<E extends Exception>
{
    private final HierarchicalNodeMenuProvider<E> fHierarchicalNodeMenuProvider;
    private final ExceptionHandler fExceptionHandler;
    private final ExecutorService fExecutorService;

    public HierarchicalNodeJTreeMenuProvider(
        HierarchicalNodeMenuProvider<E> hierarchyMenuProvider,
        ExceptionHandler exceptionHandler, ExecutorService executorService)
    {
        fHierarchicalNodeMenuProvider = hierarchyMenuProvider;
        fExceptionHandler = exceptionHandler;
        fExecutorService = executorService;
    }

    public void showMenu(
        final Collection<HierarchicalNode<?, E>> selectedNodes,
        MouseEvent event)
    {
        // All items the provider returns are shown. Items that cannot act on this selection are
        // still listed, but greyed out.
        Collection<HierarchicalNodeMenuItem<?, E>> menuItems = fHierarchicalNodeMenuProvider
            .selectMenuItems(selectedNodes);
        MJPopupMenu menu = new MJPopupMenu();
        for (HierarchicalNodeMenuItem<?, E> item : menuItems)
        {
            JMenuItem menuEntry = createMenuEntry(item, selectedNodes,
                                                  fExceptionHandler, fExecutorService);
            ((JPopupMenu) menu).add(menuEntry);
            menuEntry.setEnabled(item.canPerform(selectedNodes));
        }
        ((JPopupMenu) menu).show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Public and static so other menus can reuse the same entry wiring. The listener captures the
     * selected nodes as they were when the entry was built.
     */
    public static <E extends Exception> JMenuItem createMenuEntry(
        final HierarchicalNodeMenuItem<?, E> menuItem,
        final Collection<HierarchicalNode<?, E>> selectedNodes,
        final ExceptionHandler exceptionHandler,
        final ExecutorService executorService)
    {
        final String name = menuItem.getName();
        final JMenuItem menuEntry = new JMenuItem(name);
        // The item's ID becomes the Swing component name, so the entry can be found by ID rather
        // than by its display text.
        menuEntry.setName(menuItem.getID());
        final Icon icon = menuItem.getIcon();
        if (menuItem.getIcon() != null)
        {
            menuEntry.setIcon(icon);
            // A leading space is added only when there is an icon, to keep a gap between the icon
            // and the label.
            menuEntry.setText(" " + menuEntry.getText());
        }
        menuEntry.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Swing delivers actionPerformed on the event thread, so items that need Swing run
                // right there. All other items are handed to the executor so they do not block the
                // UI.
                if (menuItem.needsSwing())
                {
                    performAction(menuItem, selectedNodes, exceptionHandler);
                }
                else
                {
                    // The returned Future is dropped. Errors are reported through performAction's
                    // own catch, not through the future.
                    executorService.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            performAction(menuItem, selectedNodes, exceptionHandler);
                        }
                    });
                }

            }
        });
        return menuEntry;
    }

    /**
     * Shared by both execution paths, so an Exception from an item goes to the handler whichever
     * thread runs it.
     */
    private static <E extends Exception> void performAction(HierarchicalNodeMenuItem<?, E> menuItem,
                                                            Collection<HierarchicalNode<?, E>> selectedNodes, ExceptionHandler exceptionHandler)
    {
        try
        {
            menuItem.performAction(selectedNodes);
        }
        catch (Exception e)
        {
            exceptionHandler.handle(e);
        }
    }
}
