/*
 * Lets the user switch the project tree view between a folder tree and a flat list through a
 * two-entry combo box, and keeps that combo box in step with the view. Choosing an entry calls its
 * ViewMode, which makes folders visible and then flattens or unflattens the view only if it is not
 * already in that state. A listener on the view reacts to flatten, unflatten and folder show or
 * hide events by calling refresh, which selects the entry matching isFlat. The class is marked for
 * use on the event dispatch thread only.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Main control for determining the appearance of the tree.
 */
@ThreadCheck(access = OnlyEDT.class)
public class TreeFlattenControl implements ComponentBuilder
{
    /**
     * Component name given to the mode combo box.
     */
    public static final String NAME = "TreeLayout";
    
    /** Internal interface defining an appearance-- a list or a tree, for example.
     */
    private static interface ViewMode
    {
        /**
         * Puts the tree view into this mode.
         */
        void setView();
    }

    private final ProjectHierarchyTreeView fProjectTreeView;
    private final JComponent fRoot;

    /**
     * Holds exactly fTreeMode and fListMode; refresh selects these same instances, so the model
     * always finds a matching entry.
     */
    private final JComboBox<ViewMode> fComboBox;
    private final ViewMode fTreeMode = new TreeMode();
    private final ViewMode fListMode = new ListMode();

    public TreeFlattenControl(final ProjectHierarchyTreeView projectTreeView)
    {
        // Store object state
        fProjectTreeView = projectTreeView;
        // Must run before layoutWidget, which places fComboBox, and after the mode fields are set
        // by their initializers. The selector's action listener also reads this field.
        fComboBox = createSelector();

        // Generate GUI and listen for events to sync with the tree view
        fRoot = layoutWidget();
        // Registered before refresh, so later changes made to the view from elsewhere update the
        // selection.
        syncToTreeView();

        // Update GUI state
        // Sets the first selection from the view's current state.
        refresh();
    }

    private JComponent layoutWidget()
    {
        final JPanel innards = new MJPanel();
        final GroupLayout layoutManager = new GroupLayout(innards);
        innards.setLayout(layoutManager);
        // The label is padded with two spaces on each side, which separates it from the
        // neighbouring toolbar items and from the combo box.
        final MJLabel label = new MJLabel("  " + SlProjectResources.getString("ui.projectFileTreeControl.label") + "  ");
        // Label and combo box sit side by side and are vertically centred.
        layoutManager.setHorizontalGroup(layoutManager.createSequentialGroup().addComponent(label).addComponent(fComboBox));
        layoutManager.setVerticalGroup(layoutManager.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(label).addComponent(fComboBox));
        return innards;
    }

    private JComboBox<ViewMode> createSelector()
    {
        final JComboBox<ViewMode> comboBox = new MJComboBox(new ViewMode[] { fTreeMode, fListMode });
        comboBox.setName(NAME);
        comboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                // The cast cannot fail because the model contains only ViewMode objects.
                final ViewMode selection = (ViewMode)fComboBox.getSelectedItem();
                selection.setView();
            }          
        });
        return comboBox;
    }

    private void syncToTreeView()
    {
        // Folder events also call refresh. Because refresh looks only at isFlat, such an event
        // re-selects the entry that matches the flat state.
        fProjectTreeView.addListener(new ProjectHierarchyTreeView.Listener() {
            @Override
            public void flattened()
            {
                refresh();
            }

            @Override
            public void unFlattened()
            {
                refresh();
            }

            /**
             * Busy status does not affect the selector.
             */
            @Override
            public void busyStatusChanged()
            {

            }

            @Override
            public void showFolders()
            {
                refresh();
            }

            @Override
            public void hideFolders()
            {
                refresh();
            }
        });
    }

    /**
     * The guard makes this a no-op when the view is already a tree, so choosing the mode already
     * shown does not unflatten the view again.
     */
    private void showTree()
    {
        if (fProjectTreeView.isFlat()) {
            fProjectTreeView.unflatten();
        }
    }

    /**
     * As with showTree, nothing happens if the view is already flat.
     */
    private void showList()
    {
        if (!fProjectTreeView.isFlat()) {
            fProjectTreeView.flatten();
        }
    }

    /**
     * Both modes call this first, so folders are visible after any mode is chosen.
     */
    private void showFolders()
    {
        if (!fProjectTreeView.areFoldersVisible()) {
            fProjectTreeView.showFolders();
        }
    }

    private void hideFolders()
    {
        if (fProjectTreeView.areFoldersVisible()) {
            fProjectTreeView.hideFolders();
        }
    }

    /**
     * Example: after the view is flattened from elsewhere, isFlat is true and the list entry
     * becomes selected; folder visibility never affects the choice.
     */
    private void refresh()
    {
        if (fProjectTreeView.isFlat()) {
            fComboBox.getModel().setSelectedItem(fListMode);
        }
        else {
            fComboBox.getModel().setSelectedItem(fTreeMode);
        }
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    // Nested classes

    private class TreeMode implements ViewMode
    {
        @Override
        public void setView()
        {
            // Folders are made visible before the view is unflattened.
            showFolders();
            showTree();
        }

        @Override
        public String toString()
        {
            // The combo box shows this localized label for the entry.
            return SlProjectResources.getString("ui.projectFileTreeControl.label.treeView");
        }
    }

    private class ListMode implements ViewMode {

        @Override
        public void setView()
        {
            // List mode differs from tree mode only in flattening; folders are still shown first.
            showFolders();
            showList();           
        }

        @Override
        public String toString()
        {
            return SlProjectResources.getString("ui.projectFileTreeControl.label.flatView");
        }
    }
}
