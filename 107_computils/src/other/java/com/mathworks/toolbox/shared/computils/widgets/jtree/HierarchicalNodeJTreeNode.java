/*
 * Adapts a HierarchicalNode to Swing's TreeNode so a JTree can show it. Children are kept in a map
 * sorted by the given comparator, and a child's index is the number of keys that sort before it. A
 * listener on the wrapped node schedules work on the event thread. A change to the children
 * compares the old and new child lists and fires one event for each removal or insertion, while a
 * change to the contents rebuilds all children and fires a node-changed event. Events go through a
 * shared tree model reference, which may be empty.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.ModelMutationIntegrityChecker;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class HierarchicalNodeJTreeNode<E extends Exception>
                implements TreeNode, Disposable
{
    /**
     * Sorted by fComparator, so two children that compare equal share one entry and the later put
     * replaces the earlier.
     */
    private final SortedMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> fChildren;
    private final HierarchicalNode<?, E> fHierarchicalNode;
    private final HierarchicalNodeJTreeNode<E> fParent;
    /**
     * Handed to the factory for each child, so nodes built that way share one reference and all
     * see the model once it is set.
     */
    private final AtomicReference<HierarchicalNodeJTreeModel> fTreeModel;
    private final Comparator<HierarchicalNode<?, E>> fComparator;
    private final ExceptionHandler fExceptionHandler;
    private final HierarchicalNodeJTreeNodeFactory<E> fFactory;

    private static ModelMutationIntegrityChecker sModelMutationIntegrityChecker = new ModelMutationIntegrityChecker();


    public HierarchicalNodeJTreeNode(final HierarchicalNodeJTreeNodeFactory<E> factory,
                        final HierarchicalNodeJTreeNode<E> parent,
                        final HierarchicalNode<?, E> hierarchicalNode,
                        final AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                        final ExceptionHandler exceptionHandler,
                        final Comparator<HierarchicalNode<?, E>> comparator)
    {
        fFactory = factory;
        fExceptionHandler = exceptionHandler;
        fParent = parent;
        fHierarchicalNode = hierarchicalNode;
        fTreeModel = treeModel;
        fComparator = comparator;

        fChildren = Collections.synchronizedSortedMap(new TreeMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>>(comparator));

        // Registers the change listener on the wrapped node during construction, before any
        // children exist.
        handleStructureChanges();
    }

    synchronized void populateChildren()
    {
        // Rebuilds the children from scratch and fires no tree events, so the caller has to report
        // the change, as updateNode does with a node-changed event.
        fChildren.clear();
        final Collection<HierarchicalNode<?, E>> childList = getChildList();
        for (HierarchicalNode<?, E> hierarchicalNode : childList)
        {
            fChildren.put(hierarchicalNode, createHierarchicalNodeJTreeNodeFor(hierarchicalNode));
        }

        sModelMutationIntegrityChecker.checkInsertion(fChildren, childList);
    }

    public synchronized void updateChildren()
    {
        final Collection<HierarchicalNode<?, E>> nodesToAdd = getChildList();
        final Collection<HierarchicalNode<?, E>> nodesToRemove = new ArrayList<HierarchicalNode<?, E>>();

        // Worked diff: with children A, B, C and a new list B, C, D, nodesToRemove ends as A and
        // nodesToAdd as D, while B and C keep their tree nodes.
        nodesToRemove.addAll(fChildren.keySet());

        nodesToRemove.removeAll(nodesToAdd);

        nodesToAdd.removeAll(new ArrayList<HierarchicalNode<?, E>>(fChildren.keySet()));

        // remove first, then add
        deleteItems(nodesToRemove);
        // Each removal and each insertion fires its own event with the index it has at that
        // moment, so JTree sees a consistent series of single-child changes.
        addItems(nodesToAdd);
    }

    private void deleteItems(final Collection<HierarchicalNode<?, E>> nodesToRemove)
    {
        this.mutateModel(nodesToRemove, new ModelMutation<E>()
        {
            @SuppressWarnings("SuspiciousMethodCalls")
            public void preIndexMutation(HierarchicalNode<?, E> n)
            {
                // Runs while the node is still in the map, so the index and tree node looked up
                // next belong to the child being removed, and the event can report its old index.
                sModelMutationIntegrityChecker.checkDeletion(fChildren, Collections.singleton(n));
            }

            public void postIndexMutation(HierarchicalNode<?, E> n)
            {
                fChildren.remove(n);
            }

            public void update(HierarchicalNodeJTreeModel tm, HierarchicalNodeJTreeNode<E> removedNode, int removedIndex)
            {
                tm.fireTreeNodesRemoved(HierarchicalNodeJTreeNode.this, removedNode, removedIndex);
            }
        });
    }

    public HierarchicalNode<?, E> getNode()
    {
        return fHierarchicalNode;
    }

    private HierarchicalNodeJTreeNode<E> createHierarchicalNodeJTreeNodeFor(final HierarchicalNode<?, E> hierarchicalNode)
    {
        return fFactory.create(this, hierarchicalNode, fTreeModel, fExceptionHandler, fComparator);
    }

    private void addItems(final Collection<HierarchicalNode<?, E>> nodesToAdd)
    {

        this.mutateModel(nodesToAdd, new ModelMutation<E>()
        {
            public void preIndexMutation(HierarchicalNode<?, E> n)
            {
                // The child tree node is built through the factory and put into the map before the
                // lookup, so the index reported is its sorted position.
                fChildren.put(n, createHierarchicalNodeJTreeNodeFor(n));
                sModelMutationIntegrityChecker.checkInsertion(fChildren, Collections.singleton(n));
            }

            public void postIndexMutation(HierarchicalNode<?, E> n)
            {
            }

            public void update(HierarchicalNodeJTreeModel tm, HierarchicalNodeJTreeNode<E> n, int i)
            {
                tm.fireTreeNodesInserted(HierarchicalNodeJTreeNode.this, n, i);
            }

        });
    }

    private interface ModelMutation<E extends Exception>
    {
        void preIndexMutation(HierarchicalNode<?, E> n);
        void postIndexMutation(HierarchicalNode<?,E> n);
        void update(HierarchicalNodeJTreeModel tm, HierarchicalNodeJTreeNode<E> n, int i);
    }

    /**
     * Applies a mutation to each node in turn. The pre-index step runs before the node's index and tree node
     * are looked up, the post-index step runs after, and then the tree model is notified with that node and index.
     * A deletion therefore still finds the node and its index before it is removed; an insertion adds the node
     * first so its new index is reported.
     * @param nodesToModify the nodes we are going to modify
     * @param modifier tells us what we are going to do
     */
    private synchronized void mutateModel(final Collection<HierarchicalNode<?, E>> nodesToModify, final ModelMutation<E> modifier)
    {
        if (nodesToModify.isEmpty()) return;
        final HierarchicalNodeJTreeModel treeModel = fTreeModel.get();
        // With an empty list or no tree model set, nothing changes at all: the map is left as it
        // was, as well as no events being fired.
        if (treeModel == null) return;
        for (HierarchicalNode<?, E> node : nodesToModify)
        {
            modifier.preIndexMutation(node);
            // headMap(node) holds the keys that sort strictly before node, so its size is node's
            // index: with keys A, B, D and node D it is 2.
            int removeIndex = fChildren.headMap(node).size();
            HierarchicalNodeJTreeNode<E> removedNode = fChildren.get(node);
            modifier.postIndexMutation(node);
            modifier.update(treeModel, removedNode, removeIndex);
        }
    }

    public TreeNode getChildAt(final int childIndex)
    {
        // Copies the keys into an array in sorted order on each call; an index outside 0 to
        // getChildCount() - 1 throws from the array access.
        final HierarchicalNode[] childNodes = fChildren.keySet().toArray(new HierarchicalNode[fChildren.size()]);
        return fChildren.get(childNodes[childIndex]);
    }

    public int getChildCount()
    {
        return fChildren.size();
    }

    public TreeNode getParent()
    {
        return fParent;
    }

    public int getIndex(final TreeNode node)
    {
        // The argument must be a HierarchicalNodeJTreeNode or the cast fails; there is no
        // membership check, so the result is the count of children that sort before its wrapped
        // node.
        final HierarchicalNodeJTreeNode hierarchicalNodeTreeNode = (HierarchicalNodeJTreeNode) node;
        return fChildren.headMap(hierarchicalNodeTreeNode.fHierarchicalNode).size();
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public boolean isLeaf()
    {
        return fHierarchicalNode.isLeaf();
    }

    public Enumeration<?> children()
    {
        // The values are copied first, so the enumeration walks a fixed snapshot in sorted order
        // even if the children change meanwhile.
        final ArrayList<HierarchicalNodeJTreeNode<E>> children = new ArrayList<HierarchicalNodeJTreeNode<E>>(fChildren.values());
        return new Enumeration()
        {
            private int fCount = 0;

            public boolean hasMoreElements()
            {
                return fCount < children.size();
            }

            public Object nextElement()
            {
                return children.get(fCount++);
            }
        };
    }

    public void dispose()
    {
        // Only the wrapped node is disposed; the child tree nodes are left as they are.
        fHierarchicalNode.dispose();
    }

    private List<HierarchicalNode<?, E>> getChildList()
    {
        List<HierarchicalNode<?, E>> childList = new ArrayList<HierarchicalNode<?, E>>();
        try
        {
            // A leaf gives the empty list without asking for children.
            if (!fHierarchicalNode.isLeaf())
            {
                childList = fHierarchicalNode.getChildren();
            }
        }
        catch (Exception e)
        {
            // If the check or the fetch throws, the handler gets the exception and the empty list
            // is returned, so the node shows no children.
            fExceptionHandler.handle(e);
        }
        // Sorting with the map's comparator keeps this list in the same order as fChildren.
        Collections.sort(childList, fComparator);
        return childList;
    }

    private void handleStructureChanges()
    {
        fHierarchicalNode.addListener(new HierarchyChangeListener()
        {
            public void childrenChanged()
            {
                // Deferred to the Swing event thread, where the diff and its tree events run.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        updateChildren();
                    }
                });
            }
            public void contentsChanged()
            {
                updateNode();
            }
        });
    }

    public void updateNode()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The rebuild runs even with no tree model; only the node-changed event needs one.
                populateChildren();

                HierarchicalNodeJTreeModel treeModel = fTreeModel.get();
                if (treeModel == null)
                {
                    return;
                }
                treeModel.fireNodeChangedEvent(HierarchicalNodeJTreeNode.this);
            }
        });
    }

    @Override
    public String toString()
    {
        return fHierarchicalNode.getName();
    }
}
