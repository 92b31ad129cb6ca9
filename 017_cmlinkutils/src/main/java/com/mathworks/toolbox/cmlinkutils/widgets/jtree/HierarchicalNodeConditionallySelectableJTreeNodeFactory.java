package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkRootNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Default factory for the creation of nodes for an HierarchicalNodeJTree.
 * Can be constructed to additionally add selection behavior to all generated nodes. 
 * Default behavior is to not include the selection behavior. 
 */
public class HierarchicalNodeConditionallySelectableJTreeNodeFactory<E extends Exception>
    implements HierarchicalNodeJTreeNodeFactory<E>
{
    private final boolean fSelectable;
    
    /**
     * Volatile so that caching switched on by withNodeCaching on one thread is seen by create
     * calls running on other threads.
     */
    private volatile boolean fNodeCachingActivated = false;
    /**
     * Keyed by hierarchical node. Entries are removed only when the cached network reports a
     * removal, and the map stays empty unless withNodeCaching was called.
     */
    Map<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>> fNodes
        = new ConcurrentHashMap<HierarchicalNode<?, E>, HierarchicalNodeJTreeNode<E>>();
    
    /**
     * The default selectable setting (currently false). Clients should separately handle
     * selection, as this implementation does not add selection to any nodes.
     */
    public HierarchicalNodeConditionallySelectableJTreeNodeFactory()
    {
        this(false);
    }
    
    /**
     * Enforces a selectable setting. If selectable is set to true, selection listeners must be
     * registered with the JTree containing the nodes made from this factory in order to receive
     * events when nodes are selected.
     * 
     * @param selectable
     */
    public HierarchicalNodeConditionallySelectableJTreeNodeFactory(boolean selectable)
    {
        this.fSelectable = selectable;
    }
    
    private HierarchicalNodeJTreeNode<E> getTreeNodeFromCache(HierarchicalNode<?,E> node)
    {
        // With caching off this returns null, so create always builds a new tree node.
        return fNodeCachingActivated ? fNodes.get(node) : null;
    }
    
    private void addNodeToCache(HierarchicalNode<?, E> node, HierarchicalNodeJTreeNode<E> treeNode)
    {
        if (!fNodeCachingActivated)
            return;
        
        fNodes.put(node, treeNode);
    }

    /**
     * Use this factory with added node caching. Nodes will be stored internally upon first creation.
     * Must be used in conjuction with a {@link CachedNetworkRootNode} object. The root
     * of this cached network should be supplied as an argument, so that the factory may be updated
     * when deletions occur in the network.
     * 
     * @param rootNode
     * @return factory
     */
    public HierarchicalNodeConditionallySelectableJTreeNodeFactory<E> withNodeCaching(
            CachedNetworkRootNode<?, ?, E> rootNode)
    {
        fNodeCachingActivated = true;
        
        // The listener drops entries for removed network nodes, so create never hands back a tree
        // node for a node that has left the network.
        rootNode.add(new CachedNetworkRootNode.Listener()
        {
            
            @Override
            public void nodeRemoved(CachedNetworkNode node)
            {
                fNodes.remove(node);
            }
        });
        
        return this;
    }

    @Override
    public HierarchicalNodeJTreeNode<E> create(HierarchicalNodeJTreeNode<E> parent, HierarchicalNode<?, E> node,
        AtomicReference<HierarchicalNodeJTreeModel> treeModel, ExceptionHandler exceptionHandler,
        Comparator<HierarchicalNode<?, E>> comparator)
    {
        // A cached tree node is returned as it is, and its children are not repopulated.
        HierarchicalNodeJTreeNode<E> cachedNode = getTreeNodeFromCache(node);
        if (cachedNode != null)
            return cachedNode;
        
        HierarchicalNodeJTreeNode<E> treeNode = null;
        
        if (fSelectable)
            treeNode = HierarchicalNodeSelectableJTreeNode.create(
                this, parent, node, treeModel, exceptionHandler, comparator);
        else
            treeNode = new HierarchicalNodeJTreeNode<E>(
                this, parent, node, treeModel, exceptionHandler, comparator);
        
        // The node is cached before its children are populated. A create call for the same node
        // made during that population then returns this instance instead of building another.
        addNodeToCache(node, treeNode);
        // Children are built eagerly, so creating one node builds its whole subtree by recursing
        // through this factory.
        treeNode.populateChildren();
        return treeNode;
    }
    
    @Override
    public boolean isSelectable()
    {
        return fSelectable;
    }
}
