package com.mathworks.mwswing.checkboxtree;

import javax.swing.tree.TreeModel;

/**
 * A utility class that can be used in conjunction with the {@link CheckBoxTree}
 * class.
 */
public class CheckBoxTreeUtils {
    private CheckBoxTreeUtils() {}

    /**
     * In some cases the tree will be in a bad state because it has been
     * instantiated with selected nodes, which alter the state of their parents.
     * By calling this method on the underlying model all the parent;child
     * relationships will be parsed, and brought in to line with the
     * {@link CheckBoxTree#isParentsReflectChildren parentReflectsChild}
     * property.
     * @param model
     */
    public static void synchronizeNodes(final TreeModel model) {
        // Synchronizes the whole model starting at its root.
        synchronizeParents(model, model.getRoot());
    }

    public static void synchronizeParents(TreeModel model, Object node) {
        // Leaves keep their own state, since there are no children to combine.
        if (!model.isLeaf(node)) {
            for (int i = 0; i < model.getChildCount(node); i++) {
                synchronizeParents(model, model.getChild(node, i));
            }

            // Post-order: children are synchronized first, so each parent combines already
            // synchronized children. This resolves deep trees in a single pass.
            updateParentBasedOnChildren(model, node);
        }
    }

    static boolean updateParentBasedOnChildren(final TreeModel model, final Object node) {
        boolean changed = false;
        if (node instanceof Selectable) {
            final Selectable nodeAsSelectable = (Selectable)node;
            // Now try to find the parent state
            final SelectionState state = computeCombinedStateOfChildren(model, nodeAsSelectable);

            // null means there are no Selectable children, and the node keeps its state. The
            // return value lets callers report only real changes.
            if (state != null && nodeAsSelectable.getSelectionState() != state) {
                nodeAsSelectable.setSelectionState(state);
                changed = true;
            }
        }

        return changed;
    }

    private static SelectionState computeCombinedStateOfChildren(
        final TreeModel model,
        final Selectable node
    ) {
        SelectionState state = null;
        for (int i = 0; i < model.getChildCount(node); i++) {
            final Object child = model.getChild(node, i);

            if (child instanceof Selectable) {
                final Selectable nodeChild = (Selectable)child;

                // The first Selectable child sets the reference state; any child that differs
                // gives MIXED at once. For example, SELECTED, SELECTED and a non-Selectable child
                // give SELECTED, while SELECTED and NOT_SELECTED give MIXED.
                if (state == null) {
                    state = nodeChild.getSelectionState();
                } else {
                    // Identity comparison is valid because SelectionState has only its three
                    // constant instances.
                    if (nodeChild.getSelectionState() != state) {
                        return SelectionState.MIXED;
                    }
                }
            }
        }

        return state;
    }
}
