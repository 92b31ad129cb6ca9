/*
 * Adapts a HierarchicalNode to Swing's TreeNode so a JTree can show it. Child wrappers are kept in
 * a TreeMap ordered by the supplied comparator, so map order is the displayed child order. The
 * constructor only registers a change listener; the children are filled by populateChildren, which
 * the factory calls after construction. When the wrapped node reports changed children,
 * updateChildren runs later on the event thread and fires one removal or insertion event per
 * difference through the shared tree model. A contents change instead rebuilds all children and
 * fires one node-changed event.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * TreeNode wrapping of a hierarchical node.
 *
 * @param <E> the class of the exception the hierarchical node may throw
 */
public class HierarchicalNodeJTreeNode<E extends Exception> implements TreeNode, Disposable {

    /**
     * Keyed by the wrapped child and ordered by fComparator. Children that compare equal share one
     * entry, with the later one replacing the earlier.
     */
    private final TreeMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> fChildren;
    private final HierarchicalNode<?, E> fHierarchicalNode;
    private final Comparator<HierarchicalNode<?, E>> fComparator;
    /**
     * Passed unchanged to each child this node creates, so all nodes of one tree read the same
     * model. While it holds null, mutateModel makes no change and fires nothing.
     */
    private final AtomicReference<HierarchicalNodeJTreeModel> fTreeModel;
    private final ExceptionHandler fExceptionHandler;
    private final HierarchicalNodeJTreeNode<E> fParent;
    private final HierarchicalNodeJTreeNodeFactory<E> fFactory;

    /**
     * Constructor.
     *
     * @param parent            the parent of this node
     * @param hierarchicalNode  the {@link HierarchicalNode} this TreeNode represents.
     * @param exceptionHandler  Handler in case of an exception being thrown when interacting with hierarchical node heirachy
     * @param comparator        Comparator to use to order children
     */
    public HierarchicalNodeJTreeNode(final HierarchicalNodeJTreeNodeFactory<E> factory,
                                     final HierarchicalNodeJTreeNode<E> parent,
                                     final HierarchicalNode<?, E> hierarchicalNode,
                                     final AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                     final ExceptionHandler exceptionHandler,
                                     final Comparator<HierarchicalNode<?, E>> comparator) {
        this.fFactory = factory;
        this.fExceptionHandler = exceptionHandler;
        this.fParent = parent;
        this.fHierarchicalNode = hierarchicalNode;
        this.fTreeModel = treeModel;
        this.fComparator = comparator;
        this.fChildren = new TreeMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>>(comparator);
        // Both listener callbacks post their work to the event dispatch thread, so none of it runs
        // inside this constructor.
        handleStructureChanges();
    }

    /**
     * Discards the current child wrappers and builds a new one for each child, in comparator
     * order, without firing any model events. Callers must notify the model themselves, as
     * updateNode does.
     */
    synchronized void populateChildren() {
        fChildren.clear();
        for (HierarchicalNode<?, E> childHierarchicalNode : getChildList()) {
            fChildren.put(childHierarchicalNode, createHierarchicalNodeJTreeNodeFor(childHierarchicalNode));
        }
    }

    /**
     * Updates the children of this node
     */
    public synchronized void updateChildren() {
        final Collection<HierarchicalNode<?, E>> currentChildren = getChildList();
        final Collection<HierarchicalNode<?, E>> deleted = new ArrayList<HierarchicalNode<?, E>>();
        // Old keys minus current children. For example, old {A, B, C} and current {B, C, D} gives
        // deleted {A}, and the next step leaves current as {D}.
        deleted.addAll(fChildren.keySet());
        deleted.removeAll(currentChildren);
        currentChildren.removeAll(new ArrayList<HierarchicalNode<?, E>>(fChildren.keySet()));
        // Removals go first, so each insertion index below is computed against the map after the
        // deletions.
        deleteItems(deleted);
        addItems(currentChildren);
    }

    /**
     * Each removal fires with the child's index from before it leaves the map, which is the index
     * a JTree removal event refers to.
     */
    private void deleteItems(final Collection<HierarchicalNode<?, E>> items) {
        mutateModel(items, new ModelMutation<E>() {
            @Override
            public void preIndexMutation(HierarchicalNode<?, E> itemToRemove) {
                //Nothing to do - the item stays in place until its index has been computed
            }

            @Override
            public void postIndexMutation(HierarchicalNode<?, E> itemToRemove) {
                fChildren.remove(itemToRemove);
            }

            @Override
            public void update(HierarchicalNodeJTreeModel treeModel, HierarchicalNodeJTreeNode<E> childRemoved, int insertionIndex) {
                treeModel.fireTreeNodesRemoved(HierarchicalNodeJTreeNode.this, childRemoved, insertionIndex);
            }
        });
    }

    /**
     * @return The {@link HierarchicalNode} this tree node represents.
     */
    public HierarchicalNode<?, E> getNode() {
        return fHierarchicalNode;
    }

    private HierarchicalNodeJTreeNode<E> createHierarchicalNodeJTreeNodeFor(final HierarchicalNode<?, E> hierarchicalNode) {
        return fFactory.create(this, hierarchicalNode, fTreeModel, fExceptionHandler, fComparator);
    }

    /**
     * Each addition is put into the map before its index is taken, so the index is its final
     * position. For example, adding B to {A, C} gives index 1.
     */
    private void addItems(final Collection<HierarchicalNode<?, E>> items) {
        mutateModel(items, new ModelMutation<E>() {
            @Override
            public void preIndexMutation(HierarchicalNode<?, E> itemToAdd){
                fChildren.put(itemToAdd, createHierarchicalNodeJTreeNodeFor(itemToAdd));
            }

            @Override
            public void postIndexMutation(HierarchicalNode<?, E> itemToAdd) {
                //Nothing to do - the item was already added before its index was computed
            }

            @Override
            public void update(HierarchicalNodeJTreeModel treeModel, HierarchicalNodeJTreeNode<E> newChild, int insertionIndex) {
                treeModel.fireTreeNodesInserted(HierarchicalNodeJTreeNode.this, newChild, insertionIndex);
            }
        });
    }

    /**
     * For each item, the pre step, the index lookup, the post step and the event all run before
     * the next item starts, so each event's index reflects every earlier change. On an empty
     * collection, or while no model is set, the method returns without touching the map.
     */
    private synchronized void mutateModel(Collection<HierarchicalNode<?, E>> mutations, ModelMutation<E> mutation) {
        if (mutations.isEmpty()) {
            return;
        }
        HierarchicalNodeJTreeModel treeModel = fTreeModel.get();
        if (treeModel == null) {
            return;
        }
        for (final HierarchicalNode<?, E> hierarchicalNode : mutations) {
            mutation.preIndexMutation(hierarchicalNode);
            // The count of keys that sort strictly before this one, which equals its position in
            // the map.
            final int insertionIndex = fChildren.headMap(hierarchicalNode).size();
            final HierarchicalNodeJTreeNode<E> firstChild = fChildren.get(hierarchicalNode);
            mutation.postIndexMutation(hierarchicalNode);
            mutation.update(treeModel, firstChild, insertionIndex);
        }
    }

    @Override
    public TreeNode getChildAt(final int loc) {
        // Indexes into a fresh array of the keys in comparator order. A loc outside 0 to
        // getChildCount() - 1 throws ArrayIndexOutOfBoundsException.
        final HierarchicalNode<?, E> hierarchicalNode = fChildren.keySet().toArray(new HierarchicalNode[fChildren.size()])[loc];
        return fChildren.get(hierarchicalNode);
    }

    @Override
    public int getChildCount() {
        return fChildren.size();
    }

    @Override
    public TreeNode getParent() {
        return fParent;
    }

    @Override
    public void dispose() {
        fHierarchicalNode.dispose();
    }

    private List<HierarchicalNode<?, E>> getChildList() {
        List<HierarchicalNode<?, E>> childList = new ArrayList<HierarchicalNode<?, E>>();
        try {
            // Leaves are never asked for children. If isLeaf or getChildren throws, the handler
            // gets the exception and the node is treated as having no children.
            if (!fHierarchicalNode.isLeaf()) {
                childList = fHierarchicalNode.getChildren();
            }
        } catch (Exception e) {
            fExceptionHandler.handle(e);
        }
        Collections.sort(childList, fComparator);
        return childList;
    }

    /**
     * Handles adding and removing of child nodes and propagates this modification to the GUI model
     */
    private void handleStructureChanges() {
        fHierarchicalNode.addListener(new HierarchyChangeListener() {
            @Override
            public void childrenChanged() {
                // Posted to the event dispatch thread, so the structure comparison and the events
                // it fires run there whatever thread reported the change.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updateChildren();
                    }
                });
            }

            @Override
            public void contentsChanged() {
                updateNode();
            }
        });
    }

    /**
     * Notifies the GUI model that a change has occurred below this node.
     */
    public void updateNode() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Rebuilds every child wrapper, then reports only that this node changed rather
                // than individual insertions or removals.
                populateChildren();
                final HierarchicalNodeJTreeModel model = fTreeModel.get();
                if(null == model) {
                    return;
                }
                model.fireNodeChangedEvent(HierarchicalNodeJTreeNode.this);
            }
        });
    }

    @Override
    public String toString() {
        return fHierarchicalNode.getName();
    }

    @Override
    public int getIndex(TreeNode node) {
        final HierarchicalNodeJTreeNode hierarchicalNodeJTreeNode = (HierarchicalNodeJTreeNode) node;
        // The number of children that sort before node's wrapped hierarchical node. The argument
        // must be a HierarchicalNodeJTreeNode or the cast throws.
        return fChildren.headMap(hierarchicalNodeJTreeNode.fHierarchicalNode).size();
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return fHierarchicalNode.isLeaf();
    }

    @Override
    public Enumeration<? extends TreeNode> children() {

        // The enumeration walks this snapshot of the wrappers in comparator order, so later
        // changes to the map do not affect it.
        final List<?> children = new ArrayList<HierarchicalNodeJTreeNode<E>>(fChildren.values());

        return new Enumeration() {

            private int fCount = 0;

            @Override
            public boolean hasMoreElements() {
                return fCount < children.size();
            }

            @Override
            public Object nextElement() {
                return children.get(fCount++);
            }
        };
    }

    /**
     * The steps mutateModel runs for each item: preIndexMutation before the index is taken,
     * postIndexMutation after it, then update to fire the event with the wrapper and its index.
     */
    private static interface ModelMutation<E extends Exception> {
        public void preIndexMutation(final HierarchicalNode<?, E> variable);
        public void postIndexMutation(final HierarchicalNode<?, E> variable);
        public void update(final HierarchicalNodeJTreeModel treeModel, final HierarchicalNodeJTreeNode<E> child, final int insertionIndex);
    }
}
