package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJTree;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree that draws each Selectable node with a tri-state check box. When parents reflect children,
 * a click on one box also updates the node's descendants and ancestors, and listeners hear about
 * every node that changed.
 */
public class CheckBoxTree extends MJTree {
    private final boolean fParentsReflectChildren;

    public CheckBoxTree(TreeModel model) {
        this(model, true);
    }

    public CheckBoxTree(TreeModel model, boolean parentsReflectChildren) {
        this(model, parentsReflectChildren, new DefaultTreeCellRenderer(), new DefaultTreeCellRenderer());
    }

    public CheckBoxTree(TreeModel model, boolean parentsReflectChildren, TreeCellRenderer renderer, TreeCellRenderer editorRenderer) {
        super(model);

        // The super setters are called directly because the overrides below would wrap the
        // renderer twice and take the editor's renderer from the wrapped renderer.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(renderer));
        super.setCellEditor(new CheckBoxTreeCellEditor(this, editorRenderer, null));

        // Set after super(model), so the helpers that assert this flag can only run from here on.
        fParentsReflectChildren = parentsReflectChildren;
        if (parentsReflectChildren) {
            // Bottom-up pass so the starting states of parents agree with their children before
            // the tree is shown.
            initializeParents(getModel().getRoot());
        }

        // Clicks reach the check box only through the cell editor, so the tree must be editable.
        setEditable(true);
    }

    /**
     * Wraps the given renderer so that check box nodes are drawn with a check box.
     *
     * @see #setCellEditor(TreeCellEditor)
     */
    public void setCellRenderer(TreeCellRenderer renderer) {
        // Each call makes a new wrapper, which starts enabled, and leaves the editor alone; call
        // setCellEditor afterwards to rebuild the editor from this delegate.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(renderer));
    }

    /**
     * @param editor edits the rows that are no check box; a new check box editor is built around it and the
     *               delegate of the current cell renderer.
     *
     * @see #setCellRenderer(TreeCellRenderer)
     */
    public void setCellEditor(TreeCellEditor editor) {
        // This cast holds only while every renderer set on this tree goes through the wrapping
        // above.
        final TreeCellRenderer delegate = ((CheckBoxTreeCellRenderer) getCellRenderer()).getDelegate();
        super.setCellEditor(new CheckBoxTreeCellEditor(this, delegate, editor));
    }

    /**
     * Disables the check boxes both in the painted rows and in the live editor, then repaints so
     * every row shows it.
     */
    public void setReadOnly(final boolean readOnly) {
        ((CheckBoxTreeCellEditor) getCellEditor()).setEditable(!readOnly);
        ((CheckBoxTreeCellRenderer) getCellRenderer()).setEnabled(!readOnly);
        repaint();
    }

    public void addCheckBoxListener(CheckBoxTreeListener listener) {
        // Kept in JComponent's listenerList, tagged with CheckBoxTreeListener.class, apart from
        // other listener types.
        this.listenerList.add(CheckBoxTreeListener.class, listener);
    }

    public void removeCheckBoxListener(CheckBoxTreeListener listener) {
        this.listenerList.remove(CheckBoxTreeListener.class, listener);
    }

    private void notifyCheckBoxListeners(Set changedItems) {
        Object[] listeners = this.listenerList.getListenerList();

        // listenerList stores (class, listener) pairs, so the index steps by 2 and walks
        // backwards: the listener added last is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckBoxTreeListener.class) {
                ((CheckBoxTreeListener) listeners[i + 1]).itemsChanged(changedItems);
            }
        }
    }

    public void setShowDefaultIcons(boolean showDefaultIcons) {
        ((CheckBoxTreeCellEditor) getCellEditor()).setShowDefaultIcons(showDefaultIcons);
        ((CheckBoxTreeCellRenderer) getCellRenderer()).setShowDefaultIcons(showDefaultIcons);
        repaint();
    }

    /**
     * Post-order: children are settled before their parent is computed from them.
     */
    private void initializeParents(Object node) {
        // These helpers are only meant to run when parents reflect children.
        assert fParentsReflectChildren : "wrong state";

        if (getModel().isLeaf(node)) {
            return;
        }

        for (int i = 0; i < getModel().getChildCount(node); i++) {
            initializeParents(getModel().getChild(node, i));
        }
        updateParentBasedOnChildren(node);
    }

    /** @return whether a parent's check box shows the states of its children */
    public boolean isParentsReflectChildren() {
        return fParentsReflectChildren;
    }

    /**
     * When a node changes state due to user input, it could require that we modify the state of other nodes in the tree.
     */
    void updateRelatives(Object node) {
        assert fParentsReflectChildren : "wrong state";

        // The clicked node is always reported, even when no relative changes.
        final Set changed = new HashSet();
        changed.add(node);

        // Children go first: after a click the node is SELECTED or NOT_SELECTED, never MIXED, so
        // the choice goes down before the ancestors are computed from the result.
        updateChildren(node, changed);
        updateParents(node, changed);
        // Listeners hear once for the whole change, not once per node.
        notifyCheckBoxListeners(changed);

        repaint();
    }

    private void updateChildren(Object node, Set changed) {
        assert fParentsReflectChildren : "wrong state";

        if (getModel().isLeaf(node)) {
            return;
        }

        // A MIXED node or a non-Selectable node leaves its own children as they are, but the
        // recursion below still visits every subtree.
        if (node instanceof Selectable && ((Selectable) node).getSelectionState() != SelectionState.MIXED) {
            final Selectable selectableNode = (Selectable) node;
            for (int i = 0; i < getModel().getChildCount(node); i++) {
                final Object child = getModel().getChild(node, i);
                if (child instanceof Selectable && ((Selectable) child).getSelectionState() != selectableNode.getSelectionState()) {
                    ((Selectable) child).setSelectionState(selectableNode.getSelectionState());
                    changed.add(child);
                }
            }
        }
        
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            updateChildren(getModel().getChild(node, i), changed);
        }
    }

    private void updateParents(Object node, Set changed) {
        assert fParentsReflectChildren : "wrong state";

        final List path = new ArrayList();
        // The root is added first because computePathToRoot only adds nodes below it. Example: for
        // R > A > C the path ends up [R, A]. For the root itself it ends up empty.
        path.add(getModel().getRoot());
        computePathToRoot(path, node, getModel().getRoot());

        //start at the bottom of the tree and traverse upwards.  This ensures that when the parents trickle up any changes to each
        // parent are already factored in.
        for (int i = path.size() - 1; i >= 0; i--) {
            if (updateParentBasedOnChildren(path.get(i))) {
                changed.add(path.get(i));
            }
        }
    }

    /**
     * Returns true only if the node's state was actually changed.
     */
    private boolean updateParentBasedOnChildren(Object node) {
        assert fParentsReflectChildren : "wrong state";

        boolean changed = false;
        if (node instanceof Selectable) {
            final Selectable selectableNode = (Selectable) node;

            final SelectionState state = computeCombinedStateOfChildren(selectableNode);

            //a null state means there are no selectable children; leave the node as it is.
            if (state != null && selectableNode.getSelectionState() != state) {
                ((Selectable) node).setSelectionState(state);
                changed = true;
            }

        }
        return changed;
    }

    /**
     * Returns null when no child is Selectable, the shared state when all agree, and otherwise
     * MIXED. Example: SELECTED, SELECTED, NOT_SELECTED gives MIXED. States compare with == because
     * SelectionState has only its three constants.
     */
    private SelectionState computeCombinedStateOfChildren(Selectable parent) {
        SelectionState state = null;
        for (int i = 0; i < getModel().getChildCount(parent); i++) {
            final Object child = getModel().getChild(parent, i);

            if (child instanceof Selectable) {
                final Selectable selectableChild = (Selectable) child;
                if (state == null) {
                    //keep track of the state of the first child
                    state = selectableChild.getSelectionState();
                } else if (selectableChild.getSelectionState() != state) {
                    //we found two children with different states.  We are in a mixed state.
                    state = SelectionState.MIXED;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * Depth-first search that matches nodes by identity and backs out every child it adds. The
     * whole tree may be walked before the node is found.
     */
    private boolean computePathToRoot(List path, Object node, Object root) {
        boolean foundDest = false;

        if (node == root) {
            // The target is taken off the path, leaving only its ancestors.
            path.remove(node);
            foundDest = true;
        } else {
            if (!getModel().isLeaf(root)) {
                for (int i = 0; i < getModel().getChildCount(root); i++) {
                    final Object child = getModel().getChild(root, i);
                    path.add(child);
                    if (computePathToRoot(path, node, child)) {
                        foundDest = true;
                        break;
                    }
                    path.remove(child);
                }
            }
        }
        return foundDest;
    }

    private void testClickRow(int row) {
        final TreePath path = getPathForRow(row);
        final Object cur = path.getLastPathComponent();

        if (cur instanceof Selectable) {
            final SelectionState state = ((Selectable) cur).getSelectionState();
            ((Selectable) cur).setSelectionState(state == SelectionState.NOT_SELECTED ?
                                                 SelectionState.SELECTED :
                                                 SelectionState.NOT_SELECTED);

            if (fParentsReflectChildren) {
                updateRelatives(cur);
            }
        }
    }

    /**
     * Edits selectable nodes with a check box; other nodes are passed to a default tree editor around
     * the given editor (a text field when none is given).
     */
    private class CheckBoxTreeCellEditor implements TreeCellEditor {
        private final TreeCellEditor fEditor;
        private final CheckBoxTreeCellRenderer fRenderer;
        private Selectable fValue;

        public CheckBoxTreeCellEditor(JTree tree) {
            this(tree, new DefaultTreeCellRenderer(), null);
        }

        public CheckBoxTreeCellEditor(JTree tree, TreeCellRenderer renderer, TreeCellEditor editor) {
            fEditor = new DefaultTreeCellEditor(tree, new DefaultTreeCellRenderer(), editor);
            fRenderer = new CheckBoxTreeCellRenderer(renderer);

            // Toggling the box commits the edit at once, so one click (or space) changes the node.
            fRenderer.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    //only a change by the user, not one made while rendering, ends the edit
                    if (!fRenderer.isProgrammaticSelection()) {
                        stopCellEditing();
                    }
                }
            });
        }

        public void setShowDefaultIcons(boolean showDefaultIcons) {
            fRenderer.setShowDefaultIcons(showDefaultIcons);
        }

        public void setEditable(boolean editable) {
            fRenderer.setEnabled(editable);
        }

        public void addCellEditorListener(CellEditorListener cellEditorListener) {
            fEditor.addCellEditorListener(cellEditorListener);
        }

        public void removeCellEditorListener(CellEditorListener cellEditorListener) {
            fEditor.removeCellEditorListener(cellEditorListener);
        }

        public void cancelCellEditing() {
            fEditor.cancelCellEditing();
        }

        public boolean shouldSelectCell(EventObject event) {
            return fEditor.shouldSelectCell(event);
        }

        public boolean stopCellEditing() {
            if (fValue == null) {
                return fEditor.stopCellEditing();
            }
            // Only SELECTED or NOT_SELECTED come out of an edit. A MIXED node is drawn checked, so
            // a click on it makes it NOT_SELECTED. fValue is set by getTreeCellEditorComponent for
            // a check box row; other rows end in the default editor above.
            fValue.setSelectionState(fRenderer.isSelected() ? SelectionState.SELECTED : SelectionState.NOT_SELECTED);
            // Updates the property that TriStateButtonUI reads, so the mixed overlay goes away.
            fRenderer.updateClientProperty(fValue.getSelectionState());

            if (fParentsReflectChildren) {
                updateRelatives(fValue);
            }
            
            // The node now holds the edit, so the tree hears of its end as a cancel: it takes the
            // editor off the row and hands its model no value.
            fEditor.cancelCellEditing();
            return true;
        }

        public Object getCellEditorValue() {
            return fValue != null ? fValue : fEditor.getCellEditorValue();
        }

        public boolean isCellEditable(EventObject event) {
            final boolean result;
            // Any mouse event over a Selectable row starts editing at once. Null or non-mouse
            // events go to the default editor.
            if (onCheckBoxNode(event)) {
                result = true;
            }  else {
                //just pass the event on to the default editor
                result = fEditor.isCellEditable(event);
            }
            return result;
        }

        private boolean onCheckBoxNode(EventObject event) {
            boolean result = false;

            if (event != null && event.getSource() instanceof JTree && event instanceof MouseEvent) {
                final JTree tree = (JTree) event.getSource();
                final TreePath path = tree.getPathForLocation(((MouseEvent) event).getX(), ((MouseEvent) event).getY());

                if (path != null && path.getLastPathComponent() instanceof Selectable) {
                    result = true;
                }
            }

            return result;
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            Component result;
            fValue = null;
            if (value instanceof Selectable) {
                fValue = (Selectable) value;
                // hasFocus is passed as true, so the delegate draws the focus border around the label
                // of the edited row.
                result = fRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
            } else {
                result = fEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
            }

            return result;
        }

    }
}
