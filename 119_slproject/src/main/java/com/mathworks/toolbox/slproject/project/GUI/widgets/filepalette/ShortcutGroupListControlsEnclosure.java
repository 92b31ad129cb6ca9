/*
 * Builds a panel that puts a shortcut group palette above a row holding a create button and a
 * delete button. The buttons come from a NodeSelectionDependentButtonFactory bound to the palette,
 * so they act on the palette's tree selection. Errors from the create action are reported against
 * the palette component. GroupLayout stacks the palette over the button row and gives both buttons
 * the same size.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.NodeSelectionDependentButtonFactory;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.CreateEntryPointGroupMenu;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.menu.DeleteEntryPointGroupMenu;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ShortcutGroupListControlsEnclosure implements ComponentBuilder {

    private final JPanel fRoot;

    public ShortcutGroupListControlsEnclosure(ShortcutGroupPalette entryPointGroupPalette, ProjectManager projectManager) {
        // The handler is bound to the palette component at construction, because the palette
        // already exists here.
        final DeferredComponentExceptionHandler handler = new DeferredComponentExceptionHandler(
                entryPointGroupPalette.getComponent());

        // The factory is tied to the palette, so the buttons it makes depend on that palette's
        // node selection.
        final NodeSelectionDependentButtonFactory factory =
                NodeSelectionDependentButtonFactory.createInstance(entryPointGroupPalette, handler);

        // Both buttons wrap the same menu actions that the palette's own context menu offers.
        final JButton createButton = factory.createButtonFor(
                new CreateEntryPointGroupMenu(projectManager, handler));

        final JButton delete = factory.createButtonFor(
                new DeleteEntryPointGroupMenu(projectManager));

        // Called once both buttons have been created.
        factory.refresh();

        fRoot = new MJPanel();
        final GroupLayout panelLayout = new GroupLayout(fRoot);
        fRoot.setLayout(panelLayout);
        panelLayout.setAutoCreateGaps(true);
        panelLayout.setAutoCreateContainerGaps(true);
        // Horizontally, the palette spans the panel's width and the two buttons sit side by side
        // at their preferred size, so they do not stretch.
        panelLayout.setHorizontalGroup(
                panelLayout.createParallelGroup()
                        .addComponent(entryPointGroupPalette.getComponent())
                        .addGroup(panelLayout.createSequentialGroup()
                                        .addComponent(createButton, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(delete, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
        );
        // Vertically, the palette sits above the button row, and the buttons are centred against
        // each other.
        panelLayout.setVerticalGroup(
                panelLayout.createSequentialGroup()
                        .addComponent(entryPointGroupPalette.getComponent())
                        .addGroup(
                                panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(createButton)
                                        .addComponent(delete)
                        )
        );
        // Gives both buttons the same size even if their labels differ in length.
        panelLayout.linkSize(createButton, delete);
    }

    @Override
    public JComponent getComponent() {
        // Returns the panel built in the constructor, the same instance on every call.
        return fRoot;
    }
}
