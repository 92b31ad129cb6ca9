package com.mathworks.toolbox.control.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.control.project.ProjectPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The explorer as the host opens it on its workspace and a project: selecting the project shows
 * the host's panel for it, a rename in the tree reaches the engine object, and the workspace,
 * which the engine marks not editable, refuses a rename.
 */
class ExplorerTest {
    @Test
    void projectIsShownAndRenamedInTheEngine() throws Exception {
        UDDObject ws = new UDDObject(Map.of("Label", "Workspace", "Description", "", "Status", "",
                "Editable", false, "AllowsChildren", true));
        UDDObject prj = new UDDObject(Map.of("Label", "Project - DC motor", "Description", "",
                "Status", "DC motor speed loop", "Editable", true, "AllowsChildren", true));
        ExplorerTreeNode root = new ExplorerTreeNode(ws);
        ExplorerTreeNode project = new ExplorerTreeNode(prj);
        root.add(project);
        project.addPropertyChangeListener(e -> prj.setPropertyValue("Label", e.getNewValue()));
        Explorer f = new Explorer(new ExplorerPanel(root));
        ProjectPanel panel = new ProjectPanel();
        f.getPanel().getSelector().addTreeActionListener(new TreeActionListener() {
            public void selectionChanged(TreeActionEvent e) {
                if (e.getPath().getLastPathComponent() == project)
                    f.setDialog(panel);
                f.postStatus(((ExplorerTreeNode) e.getPath().getLastPathComponent()).getStatus());
            }
            public void popupTriggered(TreeActionEvent e) { }
        });
        try {
            f.setVisible(true);
            f.setSelected(project);
            waitFor(() -> panel.isShowing());
            ExplorerTree tree = f.getPanel().getSelector().getTree();
            tree.startEditingAtPath(new TreePath(new Object[] {root, project}));
            waitFor(tree::isEditing);
            SwingUtilities.invokeAndWait(() -> {
                field(tree).setText("Motor speed");
                tree.stopEditing();
            });
            assertEquals("Motor speed", prj.getPropertyValue("Label"));

            f.setSelected(root);
            waitFor(() -> tree.getSelectionPath() != null && tree.getSelectionPath().getPathCount() == 1);
            tree.startEditingAtPath(new TreePath(root));
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(tree.isEditing());
            assertEquals("Workspace", root.getLabel());
        } finally {
            SwingUtilities.invokeAndWait(f::dispose);
        }
    }

    @Test
    void renameEndedByPickingAnotherNodeGoesToTheEditedNode() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ExplorerTreeNode root = new ExplorerTreeNode("Workspace", null, false, true, null);
            ExplorerTreeNode first = new ExplorerTreeNode("Project 1", null, true, true, null);
            ExplorerTreeNode second = new ExplorerTreeNode("Project 2", null, true, true, null);
            root.add(first);
            root.add(second);
            ExplorerTree tree = new ExplorerTree();
            tree.setModel(new DefaultTreeModel(root));
            TreePath firstPath = new TreePath(new Object[] {root, first});
            tree.setSelectionPath(firstPath);
            tree.startEditingAtPath(firstPath);
            assertTrue(tree.isEditing());
            field(tree).setText("Motor speed");
            tree.setSelectionPath(new TreePath(new Object[] {root, second}));
            assertFalse(tree.isEditing());
            assertEquals("Motor speed", first.getLabel());
            assertEquals("Project 2", second.getLabel());
        });
    }

    private static JTextField field(Container c) {
        for (Component child : c.getComponents()) {
            JTextField f = child instanceof JTextField ? (JTextField) child
                    : child instanceof Container ? field((Container) child) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
