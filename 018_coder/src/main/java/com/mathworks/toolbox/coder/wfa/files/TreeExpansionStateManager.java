package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for tree node expansion state management. This class maintains and restores a save point
 * for expansion states and provides utilities for both subtree and full-tree expansion.
 */
public final class TreeExpansionStateManager {

    /**
     * Paths the manager believes are expanded. Expansion events and reset() update it only while
     * tracking is enabled.
     */
    private final Set<TreePath> fExpanded;
    /**
     * Snapshot taken by save() and reapplied by restore(). It is empty until the first save().
     */
    private final Set<TreePath> fRestorePoint;

    private final JTree fTree;
    private final Predicate<TreePath> fPathValidator;

    /**
     * Written by save() only while isRestoreSelections() is true, so it may still hold the
     * selection from an earlier save.
     */
    private TreePath[] fSelectedPaths;

    private boolean fEnabled;
    private boolean fRestoreSelections;


    /**
     * Construct the manager for the specified tree.
     *
     * @param tree The tree.
     */
    public TreeExpansionStateManager(@NotNull final JTree tree) {
        this(tree, null);
    }

    /**
     * Construct the manager for the specified tree using the specified path-validation predicate.
     * <br>
     * When restoring paths, the predicate is used to verify each path. Paths which yield a false
     * result from the predicate accept method will be rejected.
     *
     * @param tree The tree.
     * @param pathValidator The path-validation predicate, or null to accept every path.
     */
    public TreeExpansionStateManager(@NotNull final JTree tree, @Nullable final Predicate<TreePath> pathValidator) {
        fTree = tree;
        fPathValidator = pathValidator;
        fRestorePoint = new HashSet<TreePath>();
        fExpanded = new HashSet<TreePath>();

        final TreeModelListener modelListener = new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                // On a structure change, snapshot the tracked expansion state and then reapply it.
                // Expansions lost when the structure is rebuilt come back. This overwrites any
                // restore point saved earlier.
                save();
                restore();
            }
        };

        // The tree may have no model yet. The "model" property listener attaches the listener once
        // one is set.
        if (tree.getModel() != null) {
            tree.getModel().addTreeModelListener(modelListener);
        }

        tree.addPropertyChangeListener("model", new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {
                    final TreeModel oldModel = (TreeModel) event.getOldValue();

                    if (oldModel != null) {
                        oldModel.removeTreeModelListener(modelListener);
                    }

                    // Move the listener to the new model, then rebuild the tracked set from what
                    // the tree shows as expanded for that model.
                    if (fTree.getModel() != null) {
                        fTree.getModel().addTreeModelListener(modelListener);
                    }
                    reset();
                }
            });

        tree.addTreeExpansionListener(new TreeExpansionListener() {
                @Override
                public void treeExpanded(final TreeExpansionEvent event) {
                    addPath(event.getPath());
                    revalidateComponents();
                }

                @Override
                public void treeCollapsed(final TreeExpansionEvent event) {
                    removePath(event.getPath());
                    revalidateComponents();
                }
            });

        // Tracking must be enabled before reset(), or addPath() would drop every path reset()
        // finds.
        setEnabled(true);
        reset();
    }

    private void revalidateComponents() {
        fTree.revalidate();
        fTree.repaint();

        // Also revalidate the parent, such as a scroll pane viewport, so it notices the tree's new
        // size.
        if (fTree.getParent() != null) {
            fTree.getParent().revalidate();
        }
    }

    /**
     * Expand all tree nodes
     */
    public void expandAll() {
        if (fTree.getModel() != null && fTree.getModel().getRoot() != null) {
            expandAll(new TreePath(fTree.getModel().getRoot()));
        }
    }

    /**
     * Expand all nodes in the specified sub-tree.
     *
     * @param treePath The path specifying the sub-tree root.
     */
    public void expandAll(@NotNull final TreePath treePath) {
        runOnSubTree(treePath, new ParameterRunnable<TreePath>() {
            @Override
            public void run(final TreePath treePath) {
                fTree.expandPath(treePath);
            }
        });
    }

    /**
     * Collapse all tree nodes
     */
    public void collapseAll() {
        if (fTree.getModel() != null && fTree.getModel().getRoot() != null) {
            collapseAll(new TreePath(fTree.getModel().getRoot()));
        }
    }

    /**
     * Collapse all nodes in the specified sub-tree.
     *
     * @param treePath The path specifying the sub-tree root.
     */
    public void collapseAll(@NotNull final TreePath treePath) {
        runOnSubTree(treePath, new ParameterRunnable<TreePath>() {
            @Override
            public void run(final TreePath treePath) {
                fTree.collapsePath(treePath);
            }
        });
    }


    /**
     * Private utility to run a given runnable on every node in a given sub-tree.
     *
     * @param subtreePath The path specifying the sub-tree root.
     * @param runnable    The runnable to be run on each sub-tree node.
     */
    private void runOnSubTree(@NotNull final TreePath subtreePath,
            @NotNull final ParameterRunnable<TreePath> runnable) {
        TreeModel model = fTree.getModel();
        // Stop on a missing model or a null node, which also ends the recursion.
        if (model == null || subtreePath.getLastPathComponent() == null) {
            return;
        }

        // Post-order: each node is handled after its children. The child count is read again on
        // every loop pass.
        for (int i = 0; i < model.getChildCount(subtreePath.getLastPathComponent()); i++) {
            runOnSubTree(subtreePath.pathByAddingChild(model.getChild(subtreePath.getLastPathComponent(), i)),
                runnable);
        }
        runnable.run(subtreePath);
    }

    /**
     * Method used to enable or disable the tracking of expansions/collapses.
     *
     * @param enabled Set whether or not the tracker is enabled.
     */
    public void setEnabled(final boolean enabled) {
        fEnabled = enabled;
    }

    public boolean isRestoreSelections() {
        return fRestoreSelections;
    }

    public void setRestoreSelections(final boolean restoreSelections) {
        fRestoreSelections = restoreSelections;
    }

    /**
     * Reset the states being captured.
     */
    public void reset() {
        fExpanded.clear();

        Enumeration<TreePath> expanded = null;
        if (fTree.getModel() != null && fTree.getModel().getRoot() != null) {
            expanded = fTree.getExpandedDescendants(new TreePath(
                        fTree.getModel().getRoot()));
        }

        if (expanded != null) {
            // Copy the enumeration into a list before adding its paths.
            for (final TreePath treePath : Collections.list(expanded)) {
                addPath(treePath);
            }
        }
    }

    /**
     * Marks a path as expanded. TreePaths in the expanded state but not in the restore point will be
     * removed if and when restore is called.
     *
     * @param treePath A tree path. Should not be null.
     */
    public void addPath(final TreePath treePath) {
        // While disabled, expansion changes are not recorded, including those found by reset().
        if (fEnabled) {
            fExpanded.add(treePath);
        }
    }

    /**
     * Marks a path as collapsed. Collapsed TreePaths in the restore point will be added back if and
     * when restore is called.
     *
     * @param treePath A tree path. Should not be null.
     */
    public void removePath(final TreePath treePath) {
        if (fEnabled) {
            fExpanded.remove(treePath);
        }
    }

    /**
     * Save the expansion state of each tree node.
     */
    public void save() {
        // Replaces any previous restore point.
        fRestorePoint.clear();
        fRestorePoint.addAll(fExpanded);

        if (isRestoreSelections()) {
            fSelectedPaths = fTree.getSelectionPaths();
        }
    }

    /**
     * Load all previously saved expand states. Currently expanded nodes that are not in the saved
     * state are collapsed and the saved nodes are expanded again.
     */
    public void restore() {

        // Reset the tracked expansion state to the restore point
        fExpanded.clear();
        // The tracked set is reset right away. The deferred collapse and expand below fire
        // expansion events that update it again while tracking is enabled.
        fExpanded.addAll(fRestorePoint);

        // Create data sets which will drive the collapse and expand process
        final Set<TreePath> toBeExpanded = new HashSet<TreePath>(fRestorePoint);
        Set<TreePath> toBeCollapsed = new HashSet<TreePath>();
        final Enumeration<TreePath> expandedDescendants = fTree.getModel().getRoot() != null
            ? fTree.getExpandedDescendants(new TreePath(fTree.getModel().getRoot()))
            : null;

        if (expandedDescendants != null) {
            while (expandedDescendants.hasMoreElements()) {
                TreePath treePath = expandedDescendants.nextElement();
                // Expanded now but not saved: collapse it. Expanded now and saved: already
                // correct, so drop it from the expand set.
                if (!toBeExpanded.contains(treePath)) {
                    toBeCollapsed.add(treePath);
                } else {
                    toBeExpanded.remove(treePath);
                }
            }
        }

        // Clean up the items that will be expanded; avoid collapsing parents and remove any paths that
        // do not pass the validation predicate.
        Set<TreePath> parentSet = new HashSet<TreePath>();

        // Only paths to be expanded are checked by the validator. Rejected paths are dropped;
        // collapses are never checked.
        for (Iterator<TreePath> iter = toBeExpanded.iterator(); iter.hasNext();) {
            TreePath treePath = iter.next();
            if (fPathValidator == null || fPathValidator.accept(treePath)) {

                // Add all parent paths to remove from expansion set.
                do {
                    treePath = treePath.getParentPath();
                    if (treePath != null) {
                        parentSet.add(treePath);
                    }
                } while (treePath != null);
            } else {
                iter.remove();
            }
        }

        toBeExpanded.removeAll(parentSet);

        // Take a copy now, so a later save() cannot change which selection this restore applies.
        final TreePath[] toBeSelected = isRestoreSelections() && fSelectedPaths != null
            ? Arrays.copyOf(fSelectedPaths, fSelectedPaths.length) : null;

        // Defer the tree changes to the event thread, after the current event, such as a model
        // structure change, has been handled.
        MJUtilities.invokeLater(new Runnable() {
            public void run() {

                // Actual collapse operation.
                for (TreePath treePath : toBeCollapsed) {
                    fTree.collapsePath(treePath);
                }

                // Actual expansion operation.

                // If we have a leaf, expand the parent path.  If we expand the leaf, the view collapses its parent.
                for (TreePath treePath : toBeExpanded) {
                    if (fTree.getModel().isLeaf(treePath.getLastPathComponent())) {
                        fTree.expandPath(treePath.getParentPath());
                    } else {
                        fTree.expandPath(treePath);
                    }
                }

                if (toBeSelected != null) {
                    fTree.setSelectionPaths(toBeSelected);
                }
            }
        });
    }
}
