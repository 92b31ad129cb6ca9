// Stands in for the host's check-box tree (com.mathworks.mwswing.checkboxtree.CheckBoxTree; copies
// sit in 005_mathworks/008_mathworks, which are not built here): a JTree whose Selectable nodes
// show a check box; a click on a node that is not read-only flips its state and tells the
// listeners which nodes changed.
package com.mathworks.mwswing.checkboxtree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends JTree {

    private boolean fReadOnly = false;
    private List<CheckBoxTreeListener> fListeners = new ArrayList<CheckBoxTreeListener>();

    public CheckBoxTree(TreeModel model, boolean rootVisible) {
        super(model);
        setRootVisible(rootVisible);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null && !fReadOnly && path.getLastPathComponent() instanceof Selectable) {
                    Selectable node = (Selectable) path.getLastPathComponent();
                    node.setSelectionState(node.getSelectionState() == SelectionState.SELECTED
                            ? SelectionState.NOT_SELECTED : SelectionState.SELECTED);
                    repaint();
                    Set changed = Collections.singleton(node);
                    for (CheckBoxTreeListener l : new ArrayList<CheckBoxTreeListener>(fListeners))
                        l.itemsChanged(changed);
                }
            }
        });
    }

    public void setReadOnly(boolean readOnly) {
        fReadOnly = readOnly;
    }

    public void addCheckBoxListener(CheckBoxTreeListener l) {
        fListeners.add(l);
    }

    /** Puts a check box showing the node's state in front of what the given renderer draws. */
    public void setCellRenderer(final TreeCellRenderer renderer) {
        final JPanel cell = new JPanel(new BorderLayout());
        final JCheckBox box = new JCheckBox();
        cell.setOpaque(false);
        box.setOpaque(false);
        super.setCellRenderer(new TreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Component c = renderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (!(value instanceof Selectable))
                    return c;
                box.setSelected(((Selectable) value).getSelectionState() == SelectionState.SELECTED);
                box.setEnabled(c.isEnabled());
                cell.removeAll();
                cell.add(box, BorderLayout.WEST);
                cell.add(c, BorderLayout.CENTER);
                return cell;
            }
        });
    }
}
