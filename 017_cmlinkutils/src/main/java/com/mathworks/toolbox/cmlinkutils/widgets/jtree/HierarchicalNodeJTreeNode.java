/*
 * Wraps a HierarchicalNode as a Swing TreeNode and keeps its children in a map sorted by the
 * supplied comparator. A child's index is the number of keys that sort before it. Children are
 * built through the factory, which calls populateChildren on each new node, so building a node
 * builds its whole subtree. When the model node reports a change, the update is queued on the
 * Swing thread. A children change runs a diff in updateChildren that fires one insert or remove
 * event per child. A contents change rebuilds all the children and fires a node-changed event. Any
 * update still queued when the node is disposed or replaced does nothing.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.ModelMutationIntegrityChecker;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class HierarchicalNodeJTreeNode<E extends Exception> implements TreeNode, Disposable
{

    /**
     * Kept sorted so headMap(child).size() gives the child's row index. A synchronized wrapper is
     * used because rebuilds and reads can happen from different threads.
     */
    private final SortedMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> fChildren;
    private final HierarchicalNode<?, E> fHierarchicalNode;
    private final HierarchicalNodeJTreeNode<E> fParent;
    /**
     * Shared by reference across the whole tree. Until a model is set, updates still change the
     * maps but fire no events, and diff updates are skipped entirely.
     */
    private final AtomicReference<HierarchicalNodeJTreeModel> fTreeModel;
    private final Comparator<HierarchicalNode<?, E>> fComparator;
    private final ExceptionHandler fExceptionHandler;
    private final HierarchicalNodeJTreeNodeFactory<E> fFactory;
    /**
     * Set by dispose, or by the parent when a rebuild replaces this tree node. Queued updates
     * check it and do nothing afterwards.
     */
    private boolean fDisposed = false;

    /**
     * Static and shared by every tree node. It checks after each change that the map holds exactly
     * the inserted children or no longer holds the deleted ones.
     */
    private static ModelMutationIntegrityChecker sModelMutationIntegrityChecker = new ModelMutationIntegrityChecker<Exception>();

    public HierarchicalNodeJTreeNode(HierarchicalNodeJTreeNodeFactory<E> factory,
            HierarchicalNodeJTreeNode<E> parent,
            HierarchicalNode<?, E> node,
            AtomicReference<HierarchicalNodeJTreeModel> treeModel,
            ExceptionHandler exceptionHandler,
            Comparator<HierarchicalNode<?, E>> comparator)
    {
        this.fFactory = factory;
        this.fExceptionHandler = exceptionHandler;
        this.fParent = parent;
        this.fHierarchicalNode = node;
        this.fTreeModel = treeModel;
        this.fComparator = comparator;
        fChildren = Collections.synchronizedSortedMap(new TreeMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>>(
                comparator));
        // Only the listener is set up here. The children are filled in by the factory, which calls
        // populateChildren after construction.
        handleStructureChanges();

    }

    /**
     * Rebuilds every child from scratch and fires no tree events. Callers such as updateNode have
     * to notify the model afterwards.
     */
    synchronized void populateChildren()
    {
        // The old child tree nodes are retired so their queued updates do nothing. Their
        // hierarchical nodes are not disposed, as the rebuild below wraps them again.
        for (HierarchicalNodeJTreeNode<E> oldChild : new ArrayList<HierarchicalNodeJTreeNode<E>>(fChildren.values()))
        {
            oldChild.fDisposed = true;
        }
        // Each child built below comes from the factory, so it populates its own subtree before it
        // is stored.
        fChildren.clear();

        Collection<HierarchicalNode<?, E>> childList = getChildList();
        for (HierarchicalNode<?, E> child : childList)
        {
            fChildren.put(child, createHierarchicalNodeJTreeNodeFor(child));
        }

        sModelMutationIntegrityChecker.checkInsertion(fChildren, childList);
    }

    /**
     * Applies only the difference between the stored and freshly fetched children. For example,
     * stored A,B,C and fetched B,C,D delete A and then add D, so rows that are kept stay intact.
     */
    public synchronized void updateChildren()
    {
        ArrayList<HierarchicalNode<?, E>> existingChildren = new ArrayList<HierarchicalNode<?, E>>(fChildren.keySet());
        Collection<HierarchicalNode<?, E>> fetchedChildren = getChildList();

        Collection<HierarchicalNode<?, E>> childrenToDelete = new ArrayList<HierarchicalNode<?, E>>();
        childrenToDelete.addAll(existingChildren);
        childrenToDelete.removeAll(fetchedChildren);
        // fetchedChildren is the list from getChildList and is changed in place, leaving only the
        // new children.
        fetchedChildren.removeAll(existingChildren);

        deleteItems(childrenToDelete);
        addItems(fetchedChildren);
    }

    /**
     * The index is read while the node is still in the map, so it is the row it held before
     * removal. The event fires next, and then the old tree node and its model node are disposed.
     */
    private void deleteItems(Collection<HierarchicalNode<?, E>> childrenToDelete)
    {
        mutateModel(childrenToDelete,
                new ModelMutation<E>()
                {

                    @Override
                    public void preIndexMutation(HierarchicalNode<?, E> node)
                    {
                        sModelMutationIntegrityChecker
                                .checkDeletion(fChildren,
                                        Collections.<HierarchicalNode<?, E>> singleton(node));  
                    }

                    @Override
                    public void postIndexMutation(HierarchicalNode<?, E> node)
                    {
                        fChildren.remove(node);
                    }

                    @Override
                    public void update(HierarchicalNodeJTreeModel model,
                                       HierarchicalNodeJTreeNode<E> cachedNode,
                                       int index)
                    {
                        model.fireTreeNodesRemoved(HierarchicalNodeJTreeNode.this, cachedNode, index);
                        cachedNode.dispose();
                    }
                });
    }

    public HierarchicalNode<?, E> getNode()
    {
        return fHierarchicalNode;
    }

    private HierarchicalNodeJTreeNode<E> createHierarchicalNodeJTreeNodeFor(HierarchicalNode<?, E> child)
    {
        return fFactory.create(this, child, fTreeModel, fExceptionHandler, fComparator);
    }

    /**
     * The node is put into the map before the index is read, so the index is its new row. For
     * example, adding B to A,C gives headMap(B) = {A}, so the index is 1.
     */
    private void addItems(Collection<HierarchicalNode<?, E>> childrenToAdd)
    {
        mutateModel(childrenToAdd,
                new ModelMutation<E>()
                {

                    @Override
                    public void preIndexMutation(HierarchicalNode<?, E> node)
                    {
                        fChildren.put(node, createHierarchicalNodeJTreeNodeFor(node));
                        sModelMutationIntegrityChecker
                                .checkInsertion(fChildren,
                                        Collections.<HierarchicalNode<?, E>> singleton(node));
                    }

                    @Override
                    public void postIndexMutation(HierarchicalNode<?, E> node)
                    {
                    }

                    @Override
                    public void update(HierarchicalNodeJTreeModel model,
                                       HierarchicalNodeJTreeNode<E> cachedNode,
                                       int index)
                    {
                        model.fireTreeNodesInserted(HierarchicalNodeJTreeNode.this, cachedNode, index);
                    }
                });
    }

    /**
     * Items are handled one at a time, and each event uses the map as it stands at that moment.
     * Deleting A and C from A,B,C fires index 0 and then index 1. An empty set or a missing model
     * returns before anything is changed.
     */
    private synchronized void mutateModel(Collection<HierarchicalNode<?, E>> itemsToMutate,
                                          ModelMutation<E> mutation)
    {
        if (itemsToMutate.isEmpty())
            return;

        HierarchicalNodeJTreeModel model = fTreeModel.get();

        if (model == null)
            return;

        SortedMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> children = fChildren;

        for (HierarchicalNode<?, E> node : itemsToMutate)
        {
            mutation.preIndexMutation(node);
            // Every item must be comparable by fComparator. headMap throws if the key cannot be
            // compared.
            int index = children.headMap(node).size();

            HierarchicalNodeJTreeNode<E> cachedNode = children.get(node);

            mutation.postIndexMutation(node);
            mutation.update(model, cachedNode, index);
        }
    }

    @Override
    public TreeNode getChildAt(int index)
    {
        Map<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> children = fChildren;
        // Copies the entries in sorted order on every call, so the cost grows with the number of
        // children.
        return new ArrayList<Map.Entry<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>>>(children.entrySet()).get(
            index).getValue();
    }

    @Override
    public int getChildCount()
    {
        return fChildren.size();
    }

    @Override
    public TreeNode getParent()
    {
        return fParent;
    }

    /**
     * Marks this node so queued updates are skipped, and also disposes the wrapped model node. A
     * rebuild in populateChildren only sets the flag.
     */
    @Override
    public void dispose()
    {
        fDisposed = true;
        fHierarchicalNode.dispose();
    }

    /**
     * Leaves get an empty list. If fetching fails, the error goes to the handler and an empty list
     * is returned, so every child is treated as gone. The list from getChildren is sorted here and
     * pruned in updateChildren, so it has to be mutable.
     */
    private List<HierarchicalNode<?, E>> getChildList()
    {
        List<HierarchicalNode<?, E>> childList = new ArrayList<HierarchicalNode<?, E>>();
        try
        {
            if (!fHierarchicalNode.isLeaf())
                childList = fHierarchicalNode.getChildren();
        }
        catch (Exception e)
        {
            fExceptionHandler.handle(e);
        }
        Collections.sort(childList, fComparator);
        return childList;
    }

    private void handleStructureChanges()
    {
        fHierarchicalNode.addListener(new HierarchyChangeListener()
            {

                @Override
                public void childrenChanged()
                {
                    // Model events can come from any thread, so the update is moved onto the Swing
                    // thread, where the tree is read.
                    SwingUtilities.invokeLater(new RunIfNotDisposed()
                    {

                        @Override
                        public void performAction()
                        {
                            if (fDisposed)
                                return;
                            updateChildren();
                        }
                    });
                }

                @Override
                public void contentsChanged()
                {
                    // A contents change goes through updateNode, which rebuilds all the children
                    // rather than running a diff.
                    updateNode();
                }
            });
    }

    /**
     * Queued on the Swing thread: rebuild the children, then tell the model this node changed so
     * the tree redraws it and its subtree.
     */
    public void updateNode()
    {

        SwingUtilities.invokeLater(new RunIfNotDisposed()
            {

                @Override
                protected void performAction()
                {
                    populateChildren();
                    HierarchicalNodeJTreeModel model = fTreeModel.get();
                    if (model == null)
                        return;
                    model.fireNodeChangedEvent(HierarchicalNodeJTreeNode.this);
                }
            });
    }

    /**
     * The disposed flag is checked when the task runs, not when it is queued, so an update queued
     * just before disposal or a rebuild is dropped.
     */
    private abstract class RunIfNotDisposed implements Runnable
    {

        @Override
        public void run()
        {
            if (fDisposed)
                return;
            performAction();
        }

        protected abstract void performAction();
    }

    /**
     * The three steps are called in order for each item: preIndexMutation before the index is
     * read, postIndexMutation after, then update with the model, the tree node and that index.
     */
    private interface ModelMutation<E extends Exception>
    {
        public void preIndexMutation(HierarchicalNode<?, E> node);
        public void postIndexMutation(HierarchicalNode<?, E> node);
        void update(HierarchicalNodeJTreeModel model, HierarchicalNodeJTreeNode<E> cachedNode, int index);
    }

    @Override
    public String toString()
    {
        // The default Swing renderer shows this as the row's text.
        return fHierarchicalNode.getName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getIndex(TreeNode node)
    {
        HierarchicalNodeJTreeNode<E> treeNode = (HierarchicalNodeJTreeNode) node;
        // The index counts the keys that sort before the given node's model node, matching
        // getChildAt.
        return fChildren.headMap(treeNode.fHierarchicalNode).size();
    }

    @Override
    public boolean getAllowsChildren()
    {
        // Always true, so any node may show children. Whether it is drawn as a leaf comes from
        // isLeaf.
        return true;
    }

    @Override
    public boolean isLeaf()
    {
        return fHierarchicalNode.isLeaf();
    }

    @Override
    public Enumeration<? extends TreeNode> children()
    {
        // Enumerates a snapshot, so later changes to the children do not affect an enumeration in
        // progress.
        final List<HierarchicalNodeJTreeNode<E>> children = 
                new ArrayList<HierarchicalNodeJTreeNode<E>>(fChildren.values());
        return new Enumeration()
            {
                private int fCount = 0;

                @Override
                public boolean hasMoreElements()
                {
                    return fCount < children.size();
                }

                @Override
                public Object nextElement()
                {
                    return children.get(fCount++);
                }
            };
    }
}
