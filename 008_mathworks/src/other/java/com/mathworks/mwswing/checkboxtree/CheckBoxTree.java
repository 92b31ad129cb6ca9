package com.mathworks.mwswing.checkboxtree;

import com.mathworks.mwswing.MJTree;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A {@link CheckBoxTree} is a {@link MJTree} that displays check boxes
 * to the left of each node, and allows each such check box to be selected.
 * The check boxes can be in three states; {@link SelectionState#SELECTED}, &amp;
 * {@link SelectionState#NOT_SELECTED}, and {@link SelectionState#MIXED}. The
 * {@link SelectionState#MIXED} state is intended to be used in conjunction with
 * nodes that explicitly implement {@link Selectable}, as leaf nodes can only
 * ever be in either {@link SelectionState#SELECTED} or {@link SelectionState#NOT_SELECTED}
 * states.
 * <p>
 * A {@link CheckBoxTree} has an optional property
 * {@link CheckBoxTree#isParentsReflectChildren parentsReflectChildren}. If this
 * property is set to <code>true</code>, then this tree ensures that a parent node's
 * {@link SelectionState selection state} reflects the unity of the {@link
 * SelectionState selection state}s of its descendant nodes. This property is set
 * to <code>true</code> by default for situations where a user should only be
 * intersted in the {@link SelectionState selection state}s of root and leaf nodes,
 * rather than the {@link SelectionState selection state}s of intermediate nodes.
 * <p>
 * {@link CheckBoxTree}'s are created with a {@link TreeModel}. Only nodes of this
 * {@link TreeModel} that implement {@link Selectable} get a check box.
 * If the {@link TreeModel} is tampered with while it is attached to this tree, then the
 * {@link SelectionState}s of the tree will be left in an indeterminate state until a
 * new {@link TreeModel} is set.
 */
public class CheckBoxTree extends MJTree {
    /**
     * Fixed at construction. When true, a toggle pushes the new state down to the node's children
     * and recomputes its ancestors. When false, only the toggled node changes.
     */
    private final boolean fParentsReflectChildren;
    /**
     * Blocks both mouse and space-key toggling. setReadOnly also disables the check box in the
     * renderer.
     */
    private boolean fReadOnly;

	/**
	 * Constructs a tree with the specified model.
	 *
     * @param model The model to use.
	 */
	public CheckBoxTree(TreeModel model) {
        // Parent reflection is on by default.
        this(model, true);
	}

    /**
     * Constructs a tree with the specified model.
     *
     * @param model The model to use.
     * @param parentsReflectChildren See {@link CheckBoxTree#isParentsReflectChildren}
     */
    public CheckBoxTree(TreeModel model, boolean parentsReflectChildren) {
        this(model, parentsReflectChildren, new DefaultTreeCellRenderer());
    }

    /**
     * Constructs a tree with the specified model.
     *
     * @param model The model to use.
     * @param parentsReflectChildren See {@link CheckBoxTree#isParentsReflectChildren}
     * @param renderer A tree cell renderer.
     */
    public CheckBoxTree(TreeModel model, boolean parentsReflectChildren, TreeCellRenderer renderer) {
        this(model, parentsReflectChildren, renderer, null);
    }

    /**
     * Constructs a tree with the specified model.
     *
     * @param model The model to use.
     * @param parentsReflectChildren See {@link CheckBoxTree#isParentsReflectChildren}
     * @param renderer A tree cell renderer.
     */
    public CheckBoxTree(TreeModel model, boolean parentsReflectChildren, TreeCellRenderer renderer, TreeCellRenderer editorRenderer) {
        super(model);
        // Calls super directly so the given renderer is wrapped exactly once; the overridden
        // setCellRenderer would wrap it again.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(renderer));
        fParentsReflectChildren = parentsReflectChildren;
        if (parentsReflectChildren) {
            // Brings parents in line with the children the model starts with. Without this, a
            // parent could show a state its children contradict until the first toggle.
            CheckBoxTreeUtils.synchronizeNodes(getModel());
        }
        // Toggling goes through the mouse listener and the space-key action below, not through a
        // cell editor.
        setEditable(false);
        // this listens for a click on a selection checkbox and reverses the value
        // of the item
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (!fReadOnly) {
                    // Returns -1 when the click is outside every row. A click anywhere on a row's
                    // bounds, including the label, toggles that row.
                    final int row = getRowForLocation(e.getX(), e.getY());
                    if (row == -1) {
                        return;
                    }
                    toggleRowSelectionState(row);
                }
            }
        });
        // this ties the space key into the item ticking mechanism
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),"toggleCheckBox");
        // The action only acts when something is selected, and it toggles the row of the first
        // selected path.
        getActionMap().put("toggleCheckBox", new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!fReadOnly && getSelectionPath() != null) {
                    final int row = getRowForPath(getSelectionPath());

                    toggleRowSelectionState(row);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCellRenderer(final TreeCellRenderer x) {
        // Every later renderer is wrapped as well, so getCellRenderer always returns a
        // CheckBoxTreeCellRenderer. The casts in setReadOnly and setShowDefaultIcons rely on this.
        super.setCellRenderer(new CheckBoxTreeCellRenderer(x));
    }

    public void setReadOnly(final boolean readOnly) {
        // This cast relies on setCellRenderer always installing the wrapper.
        final CheckBoxTreeCellRenderer cellRenderer = (CheckBoxTreeCellRenderer) this.getCellRenderer();
        cellRenderer.setEnabled(!readOnly);
        fReadOnly = readOnly;
        this.repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel(final TreeModel model) {
        super.setModel(model);
        // A new model gets the same parent synchronization as the constructor's model.
        if (fParentsReflectChildren) {
            CheckBoxTreeUtils.synchronizeNodes(getModel());
        }
    }

    /**
     * Adds a {@link CheckBoxTreeListener} to handle changes in the check boxes.
     * @param listener The CheckBoxTreeListener to be added.
     */
    public void addCheckBoxListener(final CheckBoxTreeListener listener) {
        // listenerList is the tree's inherited listener list, shared with the other listener
        // types. Entries are keyed by class.
        listenerList.add(CheckBoxTreeListener.class, listener);
    }

    /**
     * Removes a {@link CheckBoxTreeListener}.
     * @param listener The CheckBoxTreeListener to be removed.
     */
    public void removeCheckBoxListener(final CheckBoxTreeListener listener) {
        listenerList.remove(CheckBoxTreeListener.class, listener);
    }

    /**
     * Notifies all listeners that have registered interest for notification
     * on this event type.
     *
     * @param items The items that have changed.
     */
    private void notifyCheckBoxListeners(final Set items) {
        final Object[] listeners = listenerList.getListenerList();
        // The list stores (class, listener) pairs, hence the step of 2. Walking backwards notifies
        // the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CheckBoxTreeListener.class) {
                ((CheckBoxTreeListener)listeners[i+1]).itemsChanged(items);
            }
        }
    }

    /**
     * Sets whether the tree displays default icons.
     *
     * @param flag To display default icons.
     */
    public void setShowDefaultIcons(final boolean flag) {
        ((CheckBoxTreeCellRenderer)getCellRenderer()).setShowDefaultIcons(flag);
        repaint();
    }

    // ====================
    // = Helper methods...=
    // ====================

    /**
     * Refreshes all nodes in the tree dependent on a given node. This occurs
     * by looking for Selectables higher up the tree and lower down the tree,
     * refer to the class documentation for the definitive rules.
     * @param node The node to use dependencies on.
     */
    void updateRelatives(final Selectable node) {
        // Only meaningful when parents reflect children; the assert fires only with assertions
        // enabled.
        assert(fParentsReflectChildren) : "wrong state";

        // Collects the toggled node and every node changed because of it, so listeners get one set
        // per toggle.
        final Set seen = new HashSet();

        seen.add(node);
        // Children must be updated before parents, because ancestors are recomputed from their
        // children's new states. Reversing the order would combine stale child states.
        updateChildren(node, seen);
        updateParents(node, seen);
        notifyCheckBoxListeners(seen);
        repaint();
    }

    /**
     * Updates all the children of the node.
     * @param node The node to update.
     * @param seen A set of the nodes that have been modified so far. This will
     * be updated with any nodes that are modified as a result of this operation.
     */
    private void updateChildren(final Object node, final Set<Selectable> seen) {
        assert(fParentsReflectChildren) : "wrong state";

        // Leaves have no children to push a state down to.
        if (!getModel().isLeaf(node)) {
            // If the parent has been explicitly set we should transfer the
            // explicitly set state to all children.
            if (
                node instanceof Selectable
                &&
                ((Selectable)node).getSelectionState() != SelectionState.MIXED
            ) {
                // A MIXED parent never overwrites its children, and non-Selectable children are
                // left alone.
                final Selectable selectableNode = (Selectable)node;
                for (int i = 0; i < getModel().getChildCount(node); i++) {
                    final Object child = getModel().getChild(node, i);

                    if (
                        child instanceof Selectable
                        &&
                        ((Selectable)child).getSelectionState() != selectableNode.getSelectionState()
                    ) {
                        final Selectable selectableChild = (Selectable)child;

                        selectableChild.setSelectionState(selectableNode.getSelectionState());

                        // Only children whose state actually changed are reported.
                        seen.add(selectableChild);
                    }
                }
            }

            // Each child then pushes its own state down. Below a non-Selectable child nothing is
            // pushed, since that child has no state to transfer.
            for (int i = 0; i < getModel().getChildCount(node); i++) {
                updateChildren(getModel().getChild(node, i), seen);
            }
        }
    }

    /**
     * Updates all the parents of the node.
     * @param node The node to update.
     * @param seen A set of the nodes that have been modified so far. This will
     * be updated with any nodes that are modified as a result of this operation.
     */
    private void updateParents(final Object node, final Set<Selectable> seen) {
        assert(fParentsReflectChildren) : "wrong state";

        // First find path to root, as we need to update from bottom to top
        final List<Object> path = new ArrayList<Object>();
        // Prime with initial path
        path.add(getModel().getRoot());
        // Leaves the ancestors of node in path, root first and without node itself. For root R > A
        // > B with B toggled, path is [R, A].
        computePathToRoot(path, node, getModel().getRoot());
        // Walks from the nearest ancestor up, so each parent is combined from children already
        // updated in this pass. In the example, A is updated before R.
        for (int i = path.size() - 1; i >= 0; i--) {
            final Object pathNode = path.get(i);

            if (pathNode instanceof Selectable) {
                // Non-Selectable ancestors are skipped. Only ancestors whose state changed are
                // added to seen.
                if (CheckBoxTreeUtils.updateParentBasedOnChildren(getModel(), pathNode)) {
                    seen.add((Selectable)pathNode);
                }
            }
        }
    }

    /**
     * Computes the path from a node to a given root node. This will modify the
     * <code>path</code> list that is passed in.
     * @param path The path to add to. This should be primed with at least the
     * root of the tree. When this method exits, <code>path</code> will contain
     * the ancestors of <code>nodeToFind</code>, from the root down, without
     * <code>nodeToFind</code> itself.
     * @param nodeToFind The node to find.
     * @param curRoot In order to compute the path, we must recursivly search
     * the tree model. This parameter is used to decide where to start searching
     * from.
     * @return Whether or not the node was found.
     */
    private boolean computePathToRoot(
        final List<Object> path,
        final Object nodeToFind,
        final Object curRoot
    ) {
        boolean foundNode = false;
        // Nodes are matched by identity, not equals.
        if (nodeToFind == curRoot) {
            // Drops the target itself, which the caller or the previous recursion level appended.
            path.remove(nodeToFind);
            foundNode = true;
        } else {
            if (getModel().isLeaf(curRoot)) {
                // A leaf cannot contain the target.
                return foundNode;
            }

            for (int i = 0; i < getModel().getChildCount(curRoot); i++) {
                final Object child = getModel().getChild(curRoot, i);
                // Backtracking: the child stays in path only if the target lies beneath it;
                // otherwise it is removed at the end of the loop body. This is a depth-first
                // search over the whole model.
                path.add(child);
                if (computePathToRoot(path, nodeToFind, child)) {
                    return true;
                }

                path.remove(child);
            }
        }

        return foundNode;
    }

    /**
     * Toggles the selection state of the check box item in a given row.
     */
    private void testClickRow(int row) {
        toggleRowSelectionState(row);
    }

    /**
     * Toggles the selection state of the check box item in a given row.
     */
    private void toggleRowSelectionState(int row) {
        final TreePath path = getPathForRow(row);

        if (path != null) {
            Object curRoot = path.getLastPathComponent();
            if (curRoot instanceof Selectable) {
                final Selectable sel = (Selectable)curRoot;
                final SelectionState oldState = sel.getSelectionState();
                // Only NOT_SELECTED becomes SELECTED; both SELECTED and MIXED become NOT_SELECTED.
                // A mixed box is therefore cleared by one click.
                final SelectionState newState = oldState == SelectionState.NOT_SELECTED ? SelectionState.SELECTED : SelectionState.NOT_SELECTED;
                ((Selectable)curRoot).setSelectionState(newState);
                // With reflection, listeners receive every node changed. Without it, they receive
                // a singleton holding just this node.
                if (fParentsReflectChildren) {
                    updateRelatives(sel);
                } else {
                    notifyCheckBoxListeners(Collections.singleton(curRoot));
                }

                repaint();
            }
        }
    }

    /**
     * @return Whether this {@link CheckBoxTree} ensures that its parents reflect
     * the combined {@link SelectionState} of their children.
     */
    public boolean isParentsReflectChildren() {
        return fParentsReflectChildren;
    }
}
