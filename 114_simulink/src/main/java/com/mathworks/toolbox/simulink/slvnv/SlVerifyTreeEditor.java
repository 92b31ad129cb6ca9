package com.mathworks.toolbox.simulink.slvnv;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits the check box of a verification tree node: a click on a node with a check box shows the
 * renderer's panel, whose box sets the node's checked state when it is clicked. Nodes with no check
 * box are not editable.
 */
public class SlVerifyTreeEditor extends AbstractCellEditor implements TreeCellEditor {
    private final SlVerifyTree tree;
    private final SlVerifyTreeRenderer renderer;
    private SlVerifyNode node;

    public SlVerifyTreeEditor(SlVerifyTree tree) {
        this.tree = tree;
        renderer = new SlVerifyTreeRenderer(tree);
        renderer.check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (node != null) {
                    node.setChecked(renderer.check.isSelected());
                }
                stopCellEditing();
                SlVerifyTreeEditor.this.tree.repaint();
            }
        });
    }

    public boolean isCellEditable(EventObject e) {
        if (!(e instanceof MouseEvent)) {
            return false;
        }
        MouseEvent me = (MouseEvent) e;
        TreePath path = tree.getPathForLocation(me.getX(), me.getY());
        return path != null && path.getLastPathComponent() instanceof SlVerifyNode
                && ((SlVerifyNode) path.getLastPathComponent()).hasCheckbox();
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row) {
        node = (SlVerifyNode) value;
        return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }

    public Object getCellEditorValue() {
        return node;
    }
}
