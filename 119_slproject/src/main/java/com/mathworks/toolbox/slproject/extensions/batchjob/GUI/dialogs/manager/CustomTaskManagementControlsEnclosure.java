/*
 * Builds the panel that shows a custom task tree above an "Add" dropdown button and a "Remove"
 * button. The "Add" button opens a popup with two entries: create a task from a new file, or from
 * an existing file. The "Remove" button comes from a factory tied to the tree's node selection and
 * the view. The constructor must set all three component fields before calling layout(), because
 * layout() places each of them. getComponent() returns the root panel, which then holds the tree
 * component, so callers add this panel and not the tree.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.NodeSelectionDependentButtonFactory;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.dialogs.DialogUtils;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.AddCustomTaskFromExistingFile;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.AddCustomTaskFromNewFile;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.menu.RemoveCustomTask;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class CustomTaskManagementControlsEnclosure implements ComponentBuilder {
    private final HierarchicalNodeTreeView<ProjectException> fListWidget;
    private final JButton fAddSplitButton;
    private final JButton fRemoveButton;
    private final JPanel fRoot = new MJPanel();
    
    public CustomTaskManagementControlsEnclosure(ProjectManager manager,
                                                 HierarchicalNodeTreeView<ProjectException> fileListWidget,
                                                 ViewContext view) {
        // The factory is created from the same tree and view that the remove button will depend
        // on. Only the remove button is built through it; the add button is built separately
        // below.
        NodeSelectionDependentButtonFactory selectionFlag =
                NodeSelectionDependentButtonFactory.createInstance(fileListWidget, view);
        
        fAddSplitButton = createSplitButtonFor(Arrays.<HierarchicalNodeMenuItem<? extends Unique, ProjectException>>asList(
                new AddCustomTaskFromNewFile(manager, view),
                new AddCustomTaskFromExistingFile(manager, view)));
        fRemoveButton = selectionFlag.createButtonFor(new RemoveCustomTask(manager, view));
        
        fListWidget = fileListWidget;
        // refresh() runs only after the remove button exists, so that button is included in the
        // factory's first update.
        selectionFlag.refresh();
        
        // Runs last because it reads fListWidget and both buttons, and all three are assigned only
        // above.
        layout();
    }
    
    private JButton createSplitButtonFor(
            final List<HierarchicalNodeMenuItem<? extends Unique, ProjectException>> hierarchicalNodeMenuItems) {
        final DropdownButton addButton = new DropdownButton() {{ setText(BatchJobResources.getString("interface.add")); }};
        addButton.setHorizontalTextPosition(SwingConstants.LEFT);
        addButton.setName("interface.add");
        
        // Replace the button's own listeners with the popup menu below.
        for (ActionListener actionListener : addButton.getActionListeners()) {
            addButton.removeActionListener(actionListener);
        }
        
        // The handler and the executor are created once and shared by every popup built later.
        // Errors from menu actions go to the handler, which is tied to the add button.
        final DeferredComponentExceptionHandler exceptionHandler =
                new DeferredComponentExceptionHandler(addButton);
        final WrappingExecutorService executorService = ProjectExecutor.getInstance();
        
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty collection stands in for the selected nodes, so the add actions run
                // without depending on any tree selection.
                final Collection<HierarchicalNode<?, ProjectException>> rootNode =
                        new ArrayList<HierarchicalNode<?, ProjectException>>();
                // A fresh popup is built on every click, so the menu entries never carry state
                // from an earlier click.
                final JPopupMenu menu = new MJPopupMenu();
                Collection<JMenuItem> menuItems = ListTransformer.transform(
                        hierarchicalNodeMenuItems,
                        new SafeTransformer<HierarchicalNodeMenuItem<? extends Unique, ProjectException>, JMenuItem>() {
                    @Override
                    public JMenuItem transform(HierarchicalNodeMenuItem<? extends Unique, ProjectException> menuItem) {
                        return HierarchicalNodeJTreeMenuProvider.createMenuEntry(menuItem, rootNode,
                                   exceptionHandler, (ExecutorService) executorService);
                    }
                });
                for (JMenuItem menuItem : menuItems) {
                    menu.add(menuItem);
                    // Enabled explicitly, because with no selected nodes the entry's default
                    // enabled state is not relied on.
                    menuItem.setEnabled(true);
                }
                
                // This first show gives the popup its size; until it has been shown, getHeight()
                // is zero, so the second call could not place it.
                menu.show(addButton, addButton.getX(), addButton.getY());
                
                // Show again, placed above the button and aligned to its right edge.
                menu.show(addButton, -menu.getPreferredSize().width + addButton.getWidth(), -menu.getHeight());
            }
        });
        
        return addButton;
    }
    
    private void layout() {
        GroupLayout groupLayout = new GroupLayout(fRoot);
        fRoot.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);
        // The tree spans the full width, with the buttons in a row below it. Each button can
        // shrink to DialogUtils.MINIMUM_BUTTON_SIZE but never grows past its preferred width. The
        // trailing gap can stretch up to Integer.MAX_VALUE, so it takes all the extra width and
        // keeps the buttons on the left.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
                .addComponent(fListWidget.getComponent())
                .addGroup(groupLayout.createSequentialGroup()
                        .addComponent(fAddSplitButton, DialogUtils.MINIMUM_BUTTON_SIZE,
                                      GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fRemoveButton, DialogUtils.MINIMUM_BUTTON_SIZE,
                                      GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
                                         GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)));
        
        // Vertically the tree comes first and the two buttons share a single row beneath it; only
        // the tree takes extra height.
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                .addComponent(fListWidget.getComponent())
                .addGroup(groupLayout.createParallelGroup()
                    .addComponent(fAddSplitButton)
                    .addComponent(fRemoveButton)));
        // Linking gives both buttons the size of the larger one in both directions, so "Add" and
        // "Remove" match even when their labels differ in length.
        groupLayout.linkSize(fAddSplitButton, fRemoveButton);
    }
    
    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}
