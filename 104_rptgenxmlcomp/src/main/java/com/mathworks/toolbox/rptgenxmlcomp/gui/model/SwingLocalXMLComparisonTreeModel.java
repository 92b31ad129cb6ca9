/*
 * Presents a Tree of LightweightNodes as a Swing TreeModel whose queries answer only from
 * fNodeChildren, a per-node snapshot of children built on the EDT. setTree detaches old node
 * listeners, rebuilds that snapshot from the new tree, then attaches a SwingDispatchingListener to
 * every node. Node events raised on any thread are replayed synchronously on the EDT through
 * invokeAndWait into a NodeChangedListener, which patches the snapshot and then fires the matching
 * TreeModelEvent to the registered TreeModelListeners. In this way the view only sees structure
 * changes once it has been told about them.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.model;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.EventBroadcastingLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.apache.commons.collections15.Closure;
import org.apache.commons.lang.ArrayUtils;

/**
 * XMLComparisonTreeModel implementation which maintains change events on the EDT.
 * <p>
 * This is necessary, because the background thread may build a tree in one
 * data structure, whilst the view holds its own view of that structure. If the
 * structures change without the view knowing, then the view may arrive 'out of
 * date', with different node counts, etc.
 * </p>
 * <p>
 * To address this problem, changes are resent on the EDT.
 * </p>
 */
public class SwingLocalXMLComparisonTreeModel implements XMLComparisonTreeModel {
    /**
     * A copy-on-write list lets listeners be added or removed while an event is being dispatched,
     * without locking.
     */
    private final Collection<TreeModelListener> fListeners = new CopyOnWriteArrayList<TreeModelListener>();
    /**
     * Records each listener wrapper against the node it was attached to, so
     * removeListenersFromNodesInTree can detach exactly those; access is synchronized on the map
     * because childrenAdded can add entries from a background thread.
     */
    private final Map<EventBroadcastingLightweightNode, LightweightNodeListener> fNodeListeners = new HashMap<EventBroadcastingLightweightNode, LightweightNodeListener>();
    private final Logger fLogger;
    /**
     * EDT-side snapshot of each node's children; nodes missing from it are treated as childless by
     * the query methods.
     */
    private final Map<LightweightNode, List<LightweightNode>> fNodeChildren = new ConcurrentHashMap<LightweightNode, List<LightweightNode>>();
    private Tree fTree;

    /**
     * Construct a new SwingLocalXMLComparisonTreeModel for the given tree.
     * @param tree the tree for this model (not null).
     * @param logger the logger for this model (not null).
     */
    public SwingLocalXMLComparisonTreeModel(final Tree tree, final Logger logger) {
        // Assigned before setTree, because the listeners created there capture fLogger.
        fLogger = logger;
        setTree(tree);
    }

    private void attachListenerToNodesInTree() {
        for (LightweightNode currentNode : fTree.getNodesInTree()) {
            addListenerToNode(currentNode);
        }
    }

    private void addListenerToNode(LightweightNode currentNode) {
        // Reuses an existing EventBroadcastingLightweightNode decoration when present, otherwise
        // wraps the node in a new one.
        final EventBroadcastingLightweightNode eventBroadcastingNode = getEventBroadcastingNode(currentNode);
        // The closure lets the static wrapper register listeners on a newly added subtree before
        // that addition is replayed on the EDT.
        final SwingDispatchingListener nodeChangeListener = new SwingDispatchingListener(new NodeChangedListener(currentNode),fLogger, new Closure<LightweightNode>() {
            @Override
            public void execute(LightweightNode lightweightNode) {
                addListenerToSubtree(lightweightNode);
            }
        });
        // Attaching and recording happen under one lock so a concurrent
        // removeListenersFromNodesInTree cannot miss a listener that was just attached.
        synchronized (fNodeListeners) {
            eventBroadcastingNode.addListener(nodeChangeListener);
            fNodeListeners.put(eventBroadcastingNode, nodeChangeListener);
        }
    }

    /**
     * Depth-first; the recursion depth equals the depth of the subtree.
     */
    private void addListenerToSubtree(LightweightNode node) {
        addListenerToNode(node);
        for (LightweightNode child : node.getChildren()) {
            addListenerToSubtree(child);
        }
    }

    private void removeListenersFromNodesInTree() {
        synchronized (fNodeListeners) {
            for(Map.Entry<EventBroadcastingLightweightNode,LightweightNodeListener> nodeListener : fNodeListeners.entrySet()) {
                nodeListener.getKey().removeListener(nodeListener.getValue());
            }
            fNodeListeners.clear();
        }
    }


    /**
     * Returns null for a null node.
     */
    private static EventBroadcastingLightweightNode getEventBroadcastingNode(LightweightNode currentNode) {
        if(currentNode == null) {
            return null;
        } else if(NodeDecorator.isDecoratedBy(currentNode, EventBroadcastingLightweightNode.class)) {
            return NodeDecorator.getDecoratedNode(currentNode, EventBroadcastingLightweightNode.class);
        } else {
            return new EventBroadcastingLightweightNode(currentNode);
        }
    }

    @Override
    public void addTreeModelListener(final TreeModelListener treeModelListener) {
        fListeners.add(treeModelListener);
    }

    @Override
    public void reload() {
        // Rebuilds the snapshot and reports a structure change from the root; with a null root,
        // TreeModelUtils rejects the node through Validate.notNull.
        fireTreeStructureChanged(new TreeModelEvent(this, getTreePathForNode(getRoot())));
    }

    @Override
    public void setTree(final Tree tree) {
        // Old listeners go first so events from the previous tree cannot reach the new snapshot,
        // and the snapshot is built before new listeners attach so replayed events find their
        // parents cached.
        removeListenersFromNodesInTree();
        fTree = tree;
        setupSwingThreadLocalTreeModel();
        attachListenerToNodesInTree();
    }

    @Override
    public List<LightweightNode> getNodeList() {
        // Returns a copy, so callers can change the list without affecting the tree.
        return new ArrayList<LightweightNode>(fTree.getNodesInTree());
    }

    @Override
    public Object getRoot() {
        return fTree.getRootNode();
    }

    @Override
    public void removeTreeModelListener(final TreeModelListener treeModelListener) {
        if (treeModelListener != null) {
            fListeners.remove(treeModelListener);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void setupSwingThreadLocalTreeModel() {
        // Cleared first so nodes from a previous tree don't linger in the map.
        fNodeChildren.clear();

        final Tree tree = getTree();
        for (LightweightNode currentNode : tree.getNodesInTree()) {
            // Each child list is copied so later changes to the live tree stay invisible until
            // their event is replayed.
            fNodeChildren.put(currentNode, new ArrayList<LightweightNode>(currentNode.getChildren()));
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public int getChildCount(final Object parent) {
        assert parent instanceof LightweightNode;

        final List<LightweightNode> lightweightNodes = fNodeChildren.get(parent);
        return lightweightNodes == null ? 0 : lightweightNodes.size(); // Some nodes don't appear in the map of nodes.
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public Object getChild(final Object parent, final int index) {
        assert parent instanceof LightweightNode;
        // Asserts only run with assertions enabled; otherwise an unknown parent gives a
        // NullPointerException and a bad index an IndexOutOfBoundsException on the next line.
        assert index < getChildCount(parent);

        return fNodeChildren.get(parent).get(index);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public boolean isLeaf(final Object node) {
        assert node instanceof LightweightNode;
        // A node with no snapshot entry or an empty one counts as a leaf.
        return fNodeChildren.get(node) == null || fNodeChildren.get(node).isEmpty();
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public int getIndexOfChild(final Object parent, final Object child) {
        assert parent instanceof LightweightNode;
        assert child instanceof LightweightNode;

        final LightweightNode lightweightNodeChild = (LightweightNode) child;
        final LightweightNode lightweightNodeParent = (LightweightNode) parent;
        //Some nodes may not be known to this tree.
        if(fNodeChildren.get(lightweightNodeParent) == null) return -1;
        // Looks in the snapshot, not the live tree, so a child not yet replayed or already removed
        // gives -1.
        return fNodeChildren.get(lightweightNodeParent).indexOf(lightweightNodeChild);
    }

    public Tree getTree() {
        return fTree;
    }

    @Override
    public void valueForPathChanged(final TreePath treePath, final Object o) {
        //No-op.
    }

    private void fireTreeStructureChanged(final TreeModelEvent treeModelEvent) {
        //Reset our cache and signal.
        setupSwingThreadLocalTreeModel();

        // The snapshot is rebuilt above before this loop so listeners querying the model during
        // the callback see the new structure.
        for(TreeModelListener listener : fListeners) {
            listener.treeStructureChanged(treeModelEvent);
        }
    }

    private static TreePath getTreePathForNode(final Object node) {
        // Throws ClassCastException for any object that is not a LightweightNode.
        return TreeModelUtils.getTreePathForNode((LightweightNode) node);
    }

    /**
     * Mirrors changes of a node into the EDT-local child cache and notifies the tree model listeners.
     */
    private class NodeChangedListener extends LightweightNodeAdapter {
        /**
         * The node whose events this listener handles; its parent is looked up live each time an
         * event arrives.
         */
        private final LightweightNode fNode;

        protected NodeChangedListener(LightweightNode node) {
            fNode = node;
        }

        @Override
        public void nodeModified() {
            // A node with no parent is the root, so the event names only the root path with no
            // child indices.
            LightweightNode parentNode = fNode.getParent();
            if(parentNode == null) {
                fireTreeNodesChanged(new TreeModelEvent(this, getTreePathForNode(getRoot())));
            } else {
                final int index = getIndexOfChild(parentNode, fNode);
                // A node not present in its parent's snapshot gives no event, since Swing needs a
                // valid index.
                if(index < 0) return;
                fireTreeNodesChanged(new TreeModelEvent(this, getTreePathForNode(parentNode), new int[]{index}, new Object[]{fNode}));
            }
        }

        @Override
        public void childrenRemoved(final Map<Integer, LightweightNode> removedChildren) {
            final int childrenCount = removedChildren.size();
            // An empty removal fires nothing.
            if (childrenCount == 0) return;

            // Null when the parent was never cached; the removal is still reported.
            final List<LightweightNode> lightweightNodes = fNodeChildren.get(fNode);

            if (lightweightNodes != null) {
                lightweightNodes.removeAll(removedChildren.values());
            }

            for (LightweightNode lightweightNode : removedChildren.values()) {
                // Only the removed children's own entries are dropped here.
                fNodeChildren.remove(lightweightNode);
            }

            // Sorting by key puts indices in ascending order as TreeModelEvent expects; for
            // example {5:c, 2:a} yields indices [2, 5] with objects [a, c].
            Map<Integer, LightweightNode> treeMap = new TreeMap<Integer, LightweightNode>(removedChildren);

            Object[] removedObjects = treeMap.values().toArray();
            // Unboxes the sorted keys; the array length equals the number of removed children.
            int[] removedIndices = ArrayUtils.toPrimitive(treeMap.keySet().toArray(new Integer[childrenCount]));
            fireTreeNodesRemoved(new TreeModelEvent(this, getTreePathForNode(fNode), removedIndices, removedObjects));
        }

        @Override
        public void childrenAdded(final List<LightweightNode> addedChildren) {
            final int childrenCount = addedChildren.size();
            if (childrenCount == 0) return;

            // Added children are appended to the end of the cached list; this assumes the parent
            // already has a snapshot entry, otherwise get returns null and addAll throws.
            fNodeChildren.get(fNode).addAll(addedChildren);

            for (LightweightNode child : addedChildren) {
                // Caches each added child's whole subtree so its descendants can be queried at
                // once.
                cacheSubtree(child);
            }

            Object[] children = new Object[childrenCount];
            int[] indices = new int[childrenCount];

            int i = 0;
            for (LightweightNode child : addedChildren) {
                children[i] = child;
                // Indices are read after the append, so they reflect the end positions; a parent
                // with three cached children gaining two gets indices [3, 4].
                indices[i] = getIndexOfChild(fNode, child);
                i++;
            }
            fireTreeNodesInserted(new TreeModelEvent(this, getTreePathForNode(fNode), indices, children));
        }

        private void cacheSubtree(LightweightNode node) {
            fNodeChildren.put(node, new ArrayList<LightweightNode>(node.getChildren()));
            for (LightweightNode child : node.getChildren()) {
                cacheSubtree(child);
            }
        }

        private void dispatch(Closure<TreeModelListener> closure) {
            // Iterates the copy-on-write snapshot of listeners taken when the loop starts.
            for (TreeModelListener listener : fListeners) {
                closure.execute(listener);
            }
        }

        private void fireTreeNodesChanged(final TreeModelEvent e) {
            dispatch(new Closure<TreeModelListener>() {
                @Override
                public void execute(TreeModelListener treeModelListener) {
                    treeModelListener.treeNodesChanged(e);
                }
            });
        }
        private void fireTreeNodesInserted(final TreeModelEvent e) {
            dispatch(new Closure<TreeModelListener>() {
                @Override
                public void execute(TreeModelListener treeModelListener) {
                    treeModelListener.treeNodesInserted(e);
                }
            });
        }
        private void fireTreeNodesRemoved(final TreeModelEvent e) {
            dispatch(new Closure<TreeModelListener>() {
                @Override
                public void execute(TreeModelListener treeModelListener) {
                    treeModelListener.treeNodesRemoved(e);
                }
            });
        }
    }

    /**
     * Wraps a delegate listener and replays each node event on the EDT, blocking the notifying
     * thread until the delegate has finished.
     */
    private static class SwingDispatchingListener extends LightweightNodeAdapter {
        private final LightweightNodeListener fDelegate;
        private final Logger fLogger;
        private final Closure<LightweightNode> fAddListenerToNode;

        private SwingDispatchingListener(LightweightNodeListener delegate, Logger logger, Closure<LightweightNode> addListenerToNode) {
            fDelegate = delegate;
            fLogger = logger;
            fAddListenerToNode = addListenerToNode;
        }

        @Override
        public void nodeModified() {
            dispatch(new Runnable() {
                public void run() {
                    fDelegate.nodeModified();
                }
            });

        }
        @Override
        public void childrenRemoved(final Map<Integer,LightweightNode> removedChildren) {
            dispatch(new Runnable() {
                public void run() {
                    fDelegate.childrenRemoved(removedChildren);
                }
            });
        }

        @Override
        public void childrenAdded(final List<LightweightNode> addedChildren) {
            // Through the closure every node in each added child's subtree gets a listener on the
            // notifying thread.
            for (LightweightNode child : addedChildren) {
                //Hook listener to children first.
                fAddListenerToNode.execute(child);
            }

            dispatch(new Runnable() {
                public void run() {
                    fDelegate.childrenAdded(addedChildren);
                }
            });
        }

        /**
         * invokeAndWait blocks so the snapshot is updated before the background thread changes the
         * tree further; it throws an Error when called from the EDT itself, so events must be
         * raised off the EDT.
         */
        private void dispatch(final Runnable r) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        r.run();
                    }
                });
            } catch (InvocationTargetException e) {
                // An exception thrown by the delegate arrives wrapped here and is only logged, so
                // the caller continues.
                fLogger.log(Level.WARNING, e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which was cleared when the exception was thrown, so
                // callers higher up can still see the interruption.
                Thread.currentThread().interrupt();
                fLogger.log(Level.WARNING, e);
            }
        }
    }
}
