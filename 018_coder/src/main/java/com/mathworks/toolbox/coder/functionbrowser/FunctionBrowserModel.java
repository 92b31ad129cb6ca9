/*
 * Keeps a tree flattened into the list of visible rows, in display order. Each category is a
 * level-0 row, and each expanded node's children follow it directly. A category row gets its
 * children from listRoots, and an artifact row gets them from the category's TreePerspective.
 * Expansion state is a set of nodes matched by equality, so a rebuilt node with the same category,
 * parent chain and artifact counts as the same node. Listeners receive a change after each public
 * mutation, and when a perspective changes, that category's subtree is rebuilt while its expanded
 * nodes stay expanded.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.util.MulticastChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FunctionBrowserModel {

    private final List<FunctionBrowserNode> fRoots;
    private final Map<FunctionBrowserCategory, TreePerspective> fTreePerspectives;
    private final Map<FunctionBrowserCategory, ChangeListener> fTreePerspectiveListeners;
    /**
     * Caches whether createChildren is non-empty for a node. Entries are dropped when the node, or
     * an ancestor of it, collapses, so the next query rebuilds them.
     */
    private final Map<FunctionBrowserNode, Boolean> fExpandableCache;
    /**
     * Visible rows: every row directly after a node that has a greater level is one of that node's
     * descendants.
     */
    private final List<FunctionBrowserNode> fRows;
    private final Set<FunctionBrowserNode> fExpanded;
    private final MulticastChangeListener fChangeListeners;

    public FunctionBrowserModel() {
        fRoots = new ArrayList<>();
        fTreePerspectives = new HashMap<>();
        fTreePerspectiveListeners = new HashMap<>();
        fExpandableCache = new HashMap<>();
        fRows = new ArrayList<>();
        fExpanded = new HashSet<>();
        fChangeListeners = new MulticastChangeListener();
    }

    public void addChangeListener(final ChangeListener changeListener) {
        fChangeListeners.addChangeListener(changeListener);
    }

    public void removeChangeListener(final ChangeListener changeListener) {
        fChangeListeners.removeChangeListener(changeListener);
    }

    private void fireChange() {
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Appends the header row at the end and expands it at once, which calls listRoots and fires a
     * change.
     */
    public void addCategory(final FunctionBrowserCategory category) {
        final FunctionBrowserNode node = new FunctionBrowserNode(category);
        fRoots.add(node);
        fRows.add(node);
        setExpanded(node, true);
    }

    public void setTreePerspective(final FunctionBrowserCategory category,
                                   final TreePerspective tree) {
        // Remove any previously-specified perspective.
        final ChangeListener previousListener = fTreePerspectiveListeners.get(category);
        // On the first call for a category there is no listener to detach.
        if (previousListener != null) {
            final TreePerspective previouslyRegisteredTree =
                fTreePerspectives.get(category);
            previouslyRegisteredTree.removeChangeListener(previousListener);
        }

        // Connect to the new tree perspective.
        final ChangeListener treeListener = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                regenerateTree(category);
            }
        };
        tree.addChangeListener(treeListener);
        fTreePerspectiveListeners.put(category, treeListener);
        fTreePerspectives.put(category, tree);

        // Try to preserve the expansion state of the outgoing tree nodes,
        // but delete and rebuild their children.
        final FunctionBrowserNode categoryNode = new FunctionBrowserNode(category);
        // The snapshot is taken before collapsing, because collapsing removes descendants from
        // fExpanded.
        final Set<FunctionBrowserNode> expandedNodes = new HashSet<>(fExpanded);
        // Events are suppressed here, so the collapse and the re-expansion together produce the
        // single change fired below.
        setExpanded(categoryNode, false, false);
        restoreExpansion(expandedNodes, categoryNode);
        fireChange();
    }

    public int getRowCount() {
        return fRows.size();
    }

    public FunctionBrowserNode getNode(final int row) {
        return fRows.get(row);
    }

    public boolean isExpanded(final FunctionBrowserNode node) {
        return fExpanded.contains(node);
    }

    public void setExpanded(final FunctionBrowserNode node, final boolean expanded) {
        setExpanded(node, expanded, true);
    }

    public FunctionBrowserNode get(final int index) {
        return fRows.get(index);
    }

    /**
     * Builds the children once to decide expandability, then caches the answer. For example, an
     * artifact in a category with no perspective yields no children, so it is cached as false.
     */
    public boolean isExpandable(final FunctionBrowserNode node) {
        if (!fExpandableCache.containsKey(node)) {
            fExpandableCache.put(node, !createChildren(node).isEmpty());
        }

        return fExpandableCache.get(node);
    }

    /**
     * Returns the inserted children only when a collapsed node is expanded; every other case
     * returns null. restoreExpansion relies on this list to recurse.
     */
    private List<FunctionBrowserNode> setExpanded(final FunctionBrowserNode node,
                                                  final boolean expand,
                                                  final boolean fireEvents) {
        if (expand && !fExpanded.contains(node)) {
            // Find the record's place in the rows.
            final int nodeRow = fRows.indexOf(node);

            // Create child nodes and insert them into the rows.
            final List<FunctionBrowserNode> children = createChildren(node);
            fExpanded.add(node);
            // Inserting right after the node keeps the rule that descendants follow their parent.
            fRows.addAll(nodeRow + 1, children);
            if (fireEvents) {
                fireChange();
            }

            return children;
        } else if (!expand && fExpanded.contains(node)) {
            // Find the record's place in the rows.
            final int nodeRow = fRows.indexOf(node);

            // Eliminate expansion state for nodes below this one, and all
            // records for the descendant nodes.
            fExpanded.remove(node);
            // Removes the whole visible subtree, stopping at the first row that is not deeper. For
            // example, with a level-1 node at row 3, rows at levels 2 and 3 are removed, and the
            // loop stops at the next level-1 row.
            while (nodeRow + 1 < fRows.size() &&
                fRows.get(nodeRow + 1).getLevel() > node.getLevel()) {
                final FunctionBrowserNode child = fRows.remove(nodeRow + 1);
                fExpanded.remove(child);
                fExpandableCache.remove(child);
            }
            fExpandableCache.remove(node);

            if (fireEvents) {
                fireChange();
            }
        }

        return null;
    }

    /**
     * Runs when a perspective fires. It rebuilds the category's rows with the same
     * collapse-and-restore steps as setTreePerspective.
     */
    private void regenerateTree(final FunctionBrowserCategory category) {
        final FunctionBrowserNode rootNode = new FunctionBrowserNode(category);
        final Set<FunctionBrowserNode> expandedNodes = new HashSet<>(fExpanded);
        setExpanded(rootNode, false, false);
        restoreExpansion(expandedNodes, rootNode);
        fireChange();
    }

    /**
     * Depth-first: a node is re-expanded only if it was expanded before, and then each new child
     * is checked in turn.
     */
    private void restoreExpansion(final Set<FunctionBrowserNode> expandedNodes,
                                  final FunctionBrowserNode record) {
        if (expandedNodes.contains(record)) {
            for (final FunctionBrowserNode child : setExpanded(record, true, false)) {
                restoreExpansion(expandedNodes, child);
            }
        }
    }

    /**
     * Returns fresh nodes on every call. The iteration order of the returned artifact set decides
     * the row order.
     */
    private List<FunctionBrowserNode> createChildren(final FunctionBrowserNode node) {
        final List<FunctionBrowserNode> childNodes = new LinkedList<>();

        if (node.getArtifact() == null) {
            // Root category.
            for (final Artifact child : node.getCategory().listRoots()) {
                childNodes.add(new FunctionBrowserNode(node, child));
            }
        } else {
            final TreePerspective tree = fTreePerspectives.get(node.getCategory());
            if (tree != null) {
                for (final Artifact child : tree.getChildren(node.getArtifact())) {
                    childNodes.add(new FunctionBrowserNode(node, child));
                }
            }
        }

        return childNodes;
    }
}
