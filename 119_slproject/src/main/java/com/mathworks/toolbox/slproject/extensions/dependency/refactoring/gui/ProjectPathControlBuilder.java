/*
 * Builds a scrollable checkbox tree with one row per AddProjectPathRefactoring child of a
 * ProjectPathRefactoring. Each row starts checked when the task currently enables that child, and
 * toggling a box writes the new state back through task.setEnabled. Rows show the folder path
 * relative to the project root with a folder icon. When the task fires started, the tree is
 * disabled on the EDT.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.gui;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.engine.NullEngineListener;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.path.AddProjectPathRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.path.ProjectPathRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ProjectPathControlBuilder implements ControlBuilder<ProjectPathRefactoring> {
    /**
     * Used as the tree's visible row count, so six rows show before scrolling.
     */
    private static final int NUM_VISIBLE_COLUMNS = 6;
    /**
     * Border width is scaled for screen resolution.
     */
    private static final int BORDER = ResolutionUtils.scaleSize(2);

    /**
     * {@inheritDoc}
     */
    public Class<ProjectPathRefactoring> getType() {
        return ProjectPathRefactoring.class;
    }

    /**
     * {@inheritDoc}
     */
    public JComponent build(Engine.Task task, ProjectPathRefactoring refactoring, Interactor interactor) {
        return createTreeControl(task, refactoring.getChildren(), interactor.getProjectRoot());
    }

    /**
     * Display names are computed once here, and the renderer only looks them up by refactoring
     * object.
     */
    private static JComponent createTreeControl(Engine.Task task, List<AddProjectPathRefactoring> children, File root) {
        final Map<Refactoring, String> nameMap = new HashMap<Refactoring, String>();

        // Add refactoring objects to tree
        final DefaultCheckBoxNode top = new DefaultCheckBoxNode();
        for (AddProjectPathRefactoring addProjectPath : children) {
            // The initial state comes from the task, so both the isRefactorable default and any
            // earlier override are shown.
            final SelectionState selectionState = (task.isEnabled(addProjectPath) ? SelectionState.SELECTED : SelectionState.NOT_SELECTED);
            top.add(new DefaultCheckBoxNode(addProjectPath, selectionState));
            nameMap.put(addProjectPath, DependencyPathUtils.removeProjectRoot(root, addProjectPath.getObject().getPath()));
        }

        // Create tree
        final CheckBoxTree tree = createTree(top, nameMap);

        // Update tasks as checkbox status changes
        addCheckBoxListener(task, tree);

        // Disable control for duration of task
        addTaskListener(task, tree);

        return new MJScrollPane(tree);
    }

    private static CheckBoxTree createTree(TreeNode rootNode, final Map<Refactoring, String> nameMap) {
        final CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(rootNode), false);
        // With the root hidden and no root handles, the children appear as a flat list of
        // checkboxes.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        tree.setVisibleRowCount(NUM_VISIBLE_COLUMNS);
        tree.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
        // The component name lets the tree be located by name.
        tree.setName("refactor.path");

        // Simplify the name using a custom cell renderer
        final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                final DefaultCheckBoxNode node = (DefaultCheckBoxNode) value;
                final AddProjectPathRefactoring refactoring = (AddProjectPathRefactoring) node.getUserObject();

                // The super call applies selection and focus styling before the text and icon are
                // replaced.
                final JLabel cellRenderer = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                cellRenderer.setText(nameMap.get(refactoring));
                cellRenderer.setIcon(FolderIcon.CLOSED.getIcon());
                // When the tree is disabled, the super call can set a disabled icon derived from
                // its own default icon. Clearing it makes JLabel derive the greyed icon from the
                // folder icon instead.
                cellRenderer.setDisabledIcon(null);

                return cellRenderer;
            }
        };
        tree.setCellRenderer(renderer);

        return tree;
    }

    private static void addCheckBoxListener(final Engine.Task task, CheckBoxTree tree) {
        final CheckBoxTreeListener checkBoxListener = new CheckBoxTreeListener() {
            // Each changed node's state is written to the task: SELECTED means enabled, and any
            // other state means disabled. setEnabled stores the value only for refactorings whose
            // subtree has an UPDATE.
            public void itemsChanged(Set items) {
                for (Object item : items) {
                    final DefaultCheckBoxNode node = (DefaultCheckBoxNode) item;
                    final AddProjectPathRefactoring refactoring = (AddProjectPathRefactoring) node.getUserObject();
                    task.setEnabled(refactoring, (node.getSelectionState() == SelectionState.SELECTED));
                }
            }
        };
        tree.addCheckBoxListener(checkBoxListener);
    }

    private static void addTaskListener(Engine.Task task, final JComponent component) {
        final Engine.Listener listener = new NullEngineListener() {
            // Only started is handled, so the tree stays disabled after the run finishes.
            public void started() {
                // Disable selection because the refactoring is running
                // Needs to be done on the EDT
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        component.setEnabled(false);
                    }
                });
            }
        };
        // The listener is never removed, so the task keeps a reference to this component.
        task.add(listener);
    }
}
