package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * A file-scoped {@link TreeModel}.  A file-scoped tree model is a tree model in which
 * subtrees may be associated with particular files.
 */
public final class FileScopedTreeModel implements TreeModel {

    private final Collection<TreeModelListener> fListeners;
    private final Collection<TreeModelListener> fWillChangeListeners;
    private final Collection<Predicate<FileScopedNode>> fFilters;
    private final Predicate<FileScopedNode> fProxyFilter;

    private final List<FileScopedNode> fSingletonLeafList;

    /**
     * Resolved children per node, already filtered. A node mapped to fSingletonLeafList has been
     * resolved and has no children. A node that is absent has not been resolved yet.
     */
    private final Map<FileScopedNode, List<FileScopedNode>> fNodes;
    /**
     * The first node populated for a file keeps the entry. Later nodes bound to the same file do
     * not replace it until reset() clears the map.
     */
    private final Map<File, FileScopedNode> fFileNodes;
    private final TreeModelListener fDispatcher;

    private Converter<FileScopedNode, Collection<FileScopedNode>> fNodeProvider;
    private Converter<FileScopedNode, File> fNodeToFileBinder;
    private final boolean fLazy;
    private FileScopedNode fRoot;

    /**
     * Create a new model with the supplied root node.
     *
     * @param rootNode     The root node, or null to leave the model without a root.
     * @param nodeProvider A custom node provider.
     * @param lazy         Whether tree nodes should be constructed lazily.
     *                     In lazy mode, {@link #populate()} will only resolve one level of the tree, rather
     *                     than attempting to completely populate the tree.
     */
    public FileScopedTreeModel(final FileScopedNode rootNode,
                               final Converter<FileScopedNode, Collection<FileScopedNode>> nodeProvider,
                               final boolean lazy) {
        fLazy = lazy;
        fNodes = new HashMap<>();
        fListeners = new LinkedList<>();
        fWillChangeListeners = new LinkedList<>();
        fFileNodes = new HashMap<>();
        // A shared, unmodifiable empty list that marks resolved leaves. It must never be mutated.
        fSingletonLeafList = Collections.unmodifiableList(new LinkedList<FileScopedNode>());
        fFilters = new LinkedList<>();

        final TreeModelListener listenerDispatcher = createDispatcher(fListeners);
        final TreeModelListener willChangeDispatcher = createDispatcher(fWillChangeListeners);
        // For every event, will-change listeners are notified before ordinary listeners, so they
        // can act before views react.
        fDispatcher = new TreeModelListener() {

            public void treeNodesChanged(final TreeModelEvent e) {
                willChangeDispatcher.treeNodesChanged(e);
                listenerDispatcher.treeNodesChanged(e);
            }

            public void treeNodesInserted(final TreeModelEvent e) {
                willChangeDispatcher.treeNodesInserted(e);
                listenerDispatcher.treeNodesInserted(e);
            }

            public void treeNodesRemoved(final TreeModelEvent e) {
                willChangeDispatcher.treeNodesRemoved(e);
                listenerDispatcher.treeNodesRemoved(e);
            }

            public void treeStructureChanged(final TreeModelEvent e) {
                willChangeDispatcher.treeStructureChanged(e);
                listenerDispatcher.treeStructureChanged(e);
            }
        };

        // A node passes only if every registered filter accepts it. With no filters registered,
        // every node passes.
        fProxyFilter = new Predicate<FileScopedNode>() {
            public boolean accept(final FileScopedNode node) {
                for (final Predicate<FileScopedNode> filter : fFilters) {
                    if (!filter.accept(node)) {
                        return false;
                    }
                }
                return true;
            }
        };

        // The provider is set first. Its reset() populates nothing while fRoot is still null, and
        // setRoot() then does the first population.
        setNodeProvider(nodeProvider);
        setRoot(rootNode);
    }

    /**
     * Create a new, empty model, with the selected integration context.
     *
     * @param integrationContext The integration context.
     * @param nodeProvider       A custom node provider.
     * @param lazy               Whether tree nodes should be constructed lazily.
     *                           In lazy mode, {@link #populate()} will only resolve one level of the tree, rather
     *                           than attempting to completely populate the tree.
     */
    public FileScopedTreeModel(final FileSetIntegrationContext integrationContext,
                               final Converter<FileScopedNode, Collection<FileScopedNode>> nodeProvider,
                               final boolean lazy) {
        this(new FileScopedNode(integrationContext), nodeProvider, lazy);
    }

    /**
     * Create a new, empty model, with the selected integration context.
     *
     * @param integrationContext The integration context.
     */
    public FileScopedTreeModel(final FileSetIntegrationContext integrationContext) {
        this(integrationContext, null, false);
    }

    /**
     * Create a new model without a root.
     *
     * @param lazy Whether tree nodes should be constructed lazily.  In lazy mode, {@link #populate()}
     *             will only resolve one level of the tree, rather than attempting to completely populate the tree.
     */
    public FileScopedTreeModel(final boolean lazy) {
        this((FileScopedNode) null, null, lazy);
    }

    /**
     * A null root is ignored, so once a root is set it cannot be cleared. This fires one structure
     * change here and another from populate().
     */
    public void setRoot(final FileScopedNode root) {
        if (root == null) {
            return;
        }

        fRoot = root;
        fDispatcher.treeStructureChanged(new TreeModelEvent(this, new Object[]{fRoot}));
        populate();
    }

    /**
     * A null provider becomes one that yields no children, so populate() never sees a null
     * provider.
     */
    public void setNodeProvider(Converter<FileScopedNode, Collection<FileScopedNode>> nodeProvider) {
        if (nodeProvider == null) {
            nodeProvider = new Converter<FileScopedNode, Collection<FileScopedNode>>() {
                public Collection<FileScopedNode> convert(final FileScopedNode value) {
                    // By default the tree has no nodes.
                    return Collections.emptyList();
                }
            };
        }

        fNodeProvider = nodeProvider;
        reset();
    }

    /**
     * File registrations depend on the binder, so both caches are rebuilt. With a null binder,
     * only a node's own associated file is used.
     */
    public void setNodeToFileBinder(final Converter<FileScopedNode, File> binder) {
        fNodeToFileBinder = binder;
        reset();
    }

    /**
     * Drops every resolved node and file registration, then repopulates from the root. This does
     * nothing while there is no root.
     */
    private void reset() {
        fNodes.clear();
        fFileNodes.clear();

        populate();
    }

    /**
     * Filters apply only when nodes are next populated. No event is fired and already cached
     * children are not pruned.
     */
    public void addNodeFilter(final Predicate<FileScopedNode> filter) {
        fFilters.add(filter);
    }

    public void removeNodeFilter(final Predicate<FileScopedNode> filter) {
        fFilters.remove(filter);
    }

    public boolean containsFile(final File f) {
        return fFileNodes.containsKey(f);
    }

    /**
     * Returns null for a file that no populated node is bound to.
     */
    public FileScopedNode getFileRoot(final File f) {
        return fFileNodes.get(f);
    }

    public int getFileCount() {
        return fFileNodes.size();
    }

    public void addWillChangeListener(final TreeModelListener l) {
        fWillChangeListeners.add(l);
    }

    /**
     * Iterates the live listener list. A listener that adds or removes listeners during dispatch
     * makes the LinkedList iterator throw ConcurrentModificationException.
     */
    private TreeModelListener createDispatcher(final Collection<TreeModelListener> listeners) {
        return new TreeModelListener() {
            public void treeNodesChanged(final TreeModelEvent e) {
                for (final TreeModelListener l : listeners) {
                    l.treeNodesChanged(e);
                }
            }

            public void treeNodesInserted(final TreeModelEvent e) {
                for (final TreeModelListener l : listeners) {
                    l.treeNodesInserted(e);
                }
            }

            public void treeNodesRemoved(final TreeModelEvent e) {
                for (final TreeModelListener l : listeners) {
                    l.treeNodesRemoved(e);
                }
            }

            public void treeStructureChanged(final TreeModelEvent e) {
                for (final TreeModelListener l : listeners) {
                    l.treeStructureChanged(e);
                }
            }
        };
    }

    /**
     * List expandable tree paths.
     *
     * @param root The node under which to list tree paths.
     * @return A collection of expandable tree paths.
     */
    public Collection<TreePath> getExpandablePaths(final FileScopedNode root) {
        // A null argument means the model root. With no root at all, the result is empty.
        final FileScopedNode pivot = root != null ? root : fRoot;
        final Collection<TreePath> paths = new LinkedList<>();
        if (pivot != null) {
            createExpandablePaths(pivot, paths);
        }
        return paths;
    }

    /**
     * Returns true when pivot is not a leaf. A path is added only for non-leaf nodes that have no
     * non-leaf child, so only the deepest expandable nodes are listed. For example, root -> {A ->
     * {a1}, B}, where a1 and B are leaves, yields just [root, A].
     */
    private boolean createExpandablePaths(final FileScopedNode pivot,
                                          final Collection<TreePath> paths) {
        if (isLeaf(pivot)) {
            // Leaves are not expandable...
            return false;
        }

        boolean hasExpandedChildren = false;
        for (final FileScopedNode child : getNodeChildren(pivot)) {
            // The non-short-circuit |= makes every child get visited, even after one returns true.
            hasExpandedChildren |= createExpandablePaths(child, paths);
        }

        if (!hasExpandedChildren) {
            paths.add(new TreePath(getPath(pivot, true)));
        }
        return true;
    }

    /**
     * Resolve the children of the supplied node.  If the node was not already present in the tree model,
     * this call will attempt to resolve it.  If the node has no children, an empty list is returned.
     *
     * @param node The parent node, or null for the root.
     * @return The list of child nodes.
     */
    public List<FileScopedNode> getNodeChildren(FileScopedNode node) {
        // Ensure we resolve a legit node...
        if (node == null) {
            node = fRoot;
        }

        // Returns a copy, so callers cannot change the cached list. An unresolved node is resolved
        // one level deep, which fires events.
        if (fNodes.containsKey(node)) {
            return new LinkedList<>(fNodes.get(node));
        } else {
            populate(node, false);

            if (fNodes.containsKey(node)) {
                return new LinkedList<>(fNodes.get(node));
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * In lazy mode only the root's direct children are resolved. A structure change for the whole
     * tree follows.
     */
    public void populate() {
        if (fRoot == null) {
            // Don't populate yet.
            return;
        }

        populate(fRoot, !fLazy);
        fDispatcher.treeStructureChanged(new TreeModelEvent(this, new Object[]{fRoot}));
    }

    /**
     * Breadth-first. With recurse false, only startingNode's direct children are resolved. Each
     * visit replaces the cached child list, so calling this again refreshes it.
     */
    public void populate(final FileScopedNode startingNode,
                         final boolean recurse) {
        final Queue<FileScopedNode> queue = new LinkedList<>();
        queue.add(startingNode);

        final Collection<Integer> tmpIndices = new LinkedList<>();
        final Collection<FileScopedNode> deletedChildren = new LinkedList<>();
        while (!queue.isEmpty()) {
            final FileScopedNode next = queue.poll();

            // Retrieve the current set of children.
            final List<FileScopedNode> newChildren = new ArrayList<>(fNodeProvider.convert(next));
            // The old children are captured before the cache entry is overwritten, for the diff
            // below.
            final List<FileScopedNode> children = fNodes.containsKey(next) ? fNodes.get(next) : fSingletonLeafList;
            final List<FileScopedNode> logicalChildren = newChildren != null ? newChildren : fSingletonLeafList;

            // Compute the file bound to the current node (if any).
            File nodeFile = null;
            // Priority: a FILE_NODE uses its own file, other nodes use the binder, and the node's
            // own file is the fallback when the binder is absent or returns null.
            if (next.getNodeType().equals(FileScopedNode.NodeType.FILE_NODE)) {
                nodeFile = next.getAssociatedFile();
            } else if (fNodeToFileBinder != null) {
                nodeFile = fNodeToFileBinder.convert(next);
            }
            if (nodeFile == null && next.getAssociatedFile() != null) {
                nodeFile = next.getAssociatedFile();
            }

            // Register the node under the provided file, if we haven't already done so.
            if (nodeFile != null && !fFileNodes.containsKey(nodeFile)) {
                fFileNodes.put(nodeFile, next);
            }


            // An empty result is cached as the shared leaf marker, and the filters are not run.
            if (logicalChildren.isEmpty()) {
                fNodes.put(next, fSingletonLeafList);
            } else {
                // Pruning happens before caching and queueing, so only accepted children are
                // stored, reported or recursed into.
                final Iterator<FileScopedNode> pruner = logicalChildren.iterator();
                while (pruner.hasNext()) {
                    if (!fProxyFilter.accept(pruner.next())) {
                        pruner.remove();
                    }
                }

                fNodes.put(next, new ArrayList<>(logicalChildren));
                if (recurse) {
                    queue.addAll(logicalChildren);
                }
            }

            // Diff the new children against the old ones...
            tmpIndices.clear();
            deletedChildren.clear();

            for (int i = 0; i < children.size(); ++i) {
                final FileScopedNode c = children.get(i);
                if (!logicalChildren.contains(c)) {
                    tmpIndices.add(i);
                    deletedChildren.add(c);
                }
            }

            if (!tmpIndices.isEmpty()) {
                fDispatcher.treeNodesRemoved(new TreeModelEvent(this, getPath(next, true), toIntArray(tmpIndices), deletedChildren.toArray()));
            }

            tmpIndices.clear();
            deletedChildren.clear();

            // Insertion indices are positions in the new list of children that were not cached
            // before. For example, old [A, B] and new [A, C, B] give indices {1} with children
            // {C}.
            for (int i = 0; i < logicalChildren.size(); ++i) {
                final FileScopedNode c = logicalChildren.get(i);
                if (!children.contains(c)) {
                    tmpIndices.add(i);
                    deletedChildren.add(c);
                }
            }

            // Fired on every visit, with empty arrays when nothing is new.
            fDispatcher.treeNodesInserted(new TreeModelEvent(this, getPath(next, true), toIntArray(tmpIndices), deletedChildren.toArray()));
        }
    }

    private static int[] toIntArray(final Collection<Integer> ints) {
        final int[] out = new int[ints.size()];
        int i = 0;
        for (final int v : ints) {
            out[i++] = v;
        }
        return out;
    }

    /**
     * Resolve the tree path for an arbitrary tree node.
     *
     * @param node           The tree node.
     * @param includeReceiver Whether to include the terminal node in the returned path.
     * @return The tree path for the provided node.
     */
    public static Object[] getPath(final FileScopedNode node,
                                   final boolean includeReceiver) {
        // Follows parent links to a node with no parent, then reverses so the top comes first. For
        // C under B under A, includeReceiver false gives [A, B]. This does not consult the model,
        // so the top need not be fRoot.
        final List<FileScopedNode> path = new LinkedList<>();
        FileScopedNode pivot = includeReceiver ? node : node.getParent();
        while (pivot != null) {
            path.add(pivot);
            pivot = pivot.getParent();
        }
        Collections.reverse(path);
        return path.toArray();
    }

    @Nullable
    public FileScopedNode getRoot() {
        return fRoot;
    }

    public FileScopedNode getChild(final Object parent,
                                   final int index) {
        // May resolve parent's children. An index out of range throws from List.get.
        return parent != null ? getNodeChildren((FileScopedNode) parent).get(index) : null;
    }

    public int getChildCount(final Object parent) {
        return parent != null ? getNodeChildren((FileScopedNode) parent).size() : 0;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isLeaf(final Object node) {
        // The root is never a leaf, even when it has no children.
        if (fRoot != null && fRoot.equals(node)) {
            return false;
        }

        // Other nodes are leaves when they have no children after filtering. Checking resolves an
        // unresolved node.
        if (getChildCount(node) == 0) {
            return true;
        }

        return false;
    }

    /**
     * Edits made through the tree are ignored.
     */
    public void valueForPathChanged(final TreePath path,
                                    final Object newValue) {
        // Do nothing...
    }

    public int getIndexOfChild(final Object parent,
                               final Object child) {
        // Returns -1 when parent is null or child is not among its filtered children.
        return parent != null ? getNodeChildren((FileScopedNode) parent).indexOf(child) : -1;
    }

    public void addTreeModelListener(final TreeModelListener l) {
        fListeners.add(l);
    }

    public void removeTreeModelListener(final TreeModelListener l) {
        fListeners.remove(l);
    }

}
