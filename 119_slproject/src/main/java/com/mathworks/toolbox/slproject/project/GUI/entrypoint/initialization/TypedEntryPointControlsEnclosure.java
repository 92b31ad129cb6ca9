/*
 * Places a startup or shutdown list beside Move Up and Move Down icon buttons, with Add and Remove
 * buttons below it. All four buttons come from one selection-dependent button factory bound to the
 * list widget. The buttons' enabled state follows the list's node selection, and refresh sets it
 * once all the buttons exist. Add, Move Up and Move Down act on the list's entry point type. Every
 * action edits the shared command specification, not the list directly.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.NodeSelectionDependentButtonFactory;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.AddFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.MoveDownFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.MoveUpFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.RemoveFileInitializationAction;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Encloses a list widget listing startup or shutdown files (and appropriate commands).
 *
 * @see TypedEntryPointListWidget
 */
public class TypedEntryPointControlsEnclosure implements ComponentBuilder {
    private final JPanel fRoot;

    private final JButton fAddButton;
    private final JButton fRemoveButton;
    private final TypedEntryPointListWidget fListWidget;
    private final JButton fMoveUpButton;
    private final JButton fMoveDownButton;

    /**
     * Packages the list widget and its control buttons into one component.
     *
     * @param listWidget the list widget to enclose.
     */
    TypedEntryPointControlsEnclosure(TypedEntryPointListWidget listWidget, EntryPointCommandSpecification specification, ViewContext viewContext, ProjectManager projectManager) {
        fRoot = new MJPanel();
        // Names the panel after the list's type followed by "_listWidget", so startup and shutdown
        // enclosures get distinct names.
        fRoot.setName(listWidget.getType().toString() + "_listWidget");

        /* Define buttons. */
        NodeSelectionDependentButtonFactory buttonFactory = NodeSelectionDependentButtonFactory.createInstance(listWidget, viewContext);
        fAddButton = buttonFactory.createButtonFor(new AddFileInitializationAction(projectManager, viewContext, specification, listWidget.getType()));
        // Remove takes only the specification, not the list's type.
        fRemoveButton = buttonFactory.createButtonFor(new RemoveFileInitializationAction(specification));

        fMoveUpButton = buttonFactory.createButtonFor(new MoveUpFileInitializationAction(specification, listWidget.getType()));
        // The icon buttons are iconified after creation, so their text comes from the action first
        // and is then replaced by the icon.
        iconifyButton(fMoveUpButton, SlProjectIcons.getIcon("icon.up"));
        fMoveDownButton = buttonFactory.createButtonFor(new MoveDownFileInitializationAction(specification, listWidget.getType()));
        iconifyButton(fMoveDownButton, SlProjectIcons.getIcon("icon.down"));

        // Must be set before layout is called, because layout reads the list's component.
        fListWidget = listWidget;

        /* Set button state suitably. */
        buttonFactory.refresh();

        /* Layout components. */
        layout();
    }

    /**
     * Strip the button text, add the given icon.
     *
     * @param button the button to iconify
     * @param icon   the icon to apply
     */
    private void iconifyButton(JButton button, Icon icon) {
        button.setText("");
        button.setIcon(icon);
    }

    /**
     * Layout components. Arranges the up/down buttons next to the list.
     * All others are aligned on the bottom of the panel.
     */
    private void layout() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);

        // The trailing unrelated gap may grow without limit, which pushes Add and Remove to the
        // left edge while the list row takes the full width.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addComponent(fListWidget.getComponent())
                                        .addGroup(
                                                layout.createParallelGroup()
                                                        .addComponent(fMoveUpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(fMoveDownButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(
                                layout.createSequentialGroup()
                                        .addComponent(fAddButton)
                                        .addComponent(fRemoveButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        )
        );

        // The list and the up/down column share one row, so the buttons sit at the list's top; the
        // Add and Remove row follows below.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(
                                layout.createParallelGroup()
                                        .addComponent(fListWidget.getComponent())
                                        .addGroup(
                                                layout.createSequentialGroup()
                                                        .addComponent(fMoveUpButton)
                                                        .addComponent(fMoveDownButton)))
                        .addGroup(
                                layout.createParallelGroup()
                                        .addComponent(fAddButton)
                                        .addComponent(fRemoveButton)
                        )
        );

        // Add and Remove are given the same size on both axes, so buttons with labels of different
        // lengths match.
        layout.linkSize(new Component[]{fAddButton, fRemoveButton});
    }

    /**
     * {@inheritDoc} Implementation returns the panel.
     */
    public JComponent getComponent() {
        return fRoot;
    }
}
