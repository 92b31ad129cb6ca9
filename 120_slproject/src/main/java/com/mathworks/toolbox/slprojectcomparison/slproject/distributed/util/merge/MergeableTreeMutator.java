package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A Mutator for our comparison tree, specific for allowing actions related to Metadata.
 */
public class MergeableTreeMutator
{
    /**
     * Sets a child to the given node. This will also set the parent of the child to the <code>parent</code>.
     */
    public void setChild(LightweightNode parent, LightweightNode child)
    {
        // Both links are set so that parent and child agree. The child is attached as given, not
        // copied.
        child.setParent(parent);
        parent.addChild(child);
    }

    /**
     * Removes the given child from the <code>parent</code>.
     * Also sets the parent of the <code>child</code> to null.
     */
    public void removeChild(LightweightNode parent, LightweightNode child)
    {
        // Clears the child's parent link before detaching it from the parent.
        child.setParent(null);
        parent.removeChild(child);
    }

    /**
     * Filters out children of the node if two of its children share the same key. 
     * The key is given by the <code>identifier</code>.
     */
    public void removeDuplicateChildren(LightweightNode node, NodeIdentifier identifier)
    {
        // The first child for each key stays, and later children with an equal key are removed.
        // Keys are the strings returned by identifier, compared with equals.
        Collection<LightweightNode> children = node.getChildren();
        Collection<IdentifiableNode> alreadyKnownChildren = new ArrayList<IdentifiableNode>();
        for (LightweightNode child : children)
        {
            IdentifiableNode identifiable = new IdentifiableNode(child, identifier);
            // contains relies on IdentifiableNode.equals, so each lookup scans all the children
            // kept so far.
            if (!alreadyKnownChildren.contains(identifiable))
            {
                alreadyKnownChildren.add(identifiable);
            }
            else
            {
                removeChild(node, child);
            }
        }
    }

    /**
     * An interface that can identify a {@link LightweightNode}
     *
     */
    public interface NodeIdentifier
    {
        /**
         * Designates a unique identifier to be used on a node.
         */
        public abstract String identify(LightweightNode node);
    }

    /**
     * A node that has an associated {@link NodeIdentifier} to identify the actual node.
     *
     */
    private static class IdentifiableNode
    {
        private final LightweightNode fLightweightNode;
        private final NodeIdentifier fIdentifier;

        private IdentifiableNode(LightweightNode node, NodeIdentifier identifier)
        {
            this.fLightweightNode = node;
            this.fIdentifier = identifier;
        }

        @Override
        public boolean equals(Object object)
        {
            if (!(object instanceof IdentifiableNode))
            {
                return false;
            }
            IdentifiableNode that = (IdentifiableNode) object;
            // Both nodes are keyed with this node's identifier. A null key for the other node
            // throws NullPointerException.
            return this.fIdentifier.identify(that.fLightweightNode)
                                   .equals(this.fIdentifier.identify(this.fLightweightNode));
        }
    }

    /**
     * Merges copies of all the children of the given <code>node</code> into its partner node.
     * <p>
     * If the partner does not exist, then a copy of <code>node</code> is added to the parent
     * of <code>node</code> and the children are merged into that copy.
     *
     * @param node the node that is merged.
     */
    public LightweightNode mergeNode(LightweightNode node)
    {
        // Children are copied, so the source node keeps its own children and the target receives
        // fresh nodes.
        LightweightNode mergedNode = provideTargetNode(node);
        for (LightweightNode child : node.getChildren())
        {
            // Set the copy of the child.
            setChild(mergedNode, child.copy());
        }
        return mergedNode;
    }

    /**
     * This either provides the partner of <code>node</code>, or returns a copy of the
     * <code>node</code> that has been added to the parent of <code>node</code>.
     */
    private LightweightNode provideTargetNode(LightweightNode node)
    {
        // The existing partner is reused. Otherwise a copy of the node is added under the node's
        // own parent.
        LightweightNode mergedNode = node.getPartner();
        if (mergedNode != null)
        {
            return mergedNode;
        }
        else
        {
            LightweightNode parent = node.getParent();
            mergedNode = node.copy();
            setChild(parent, mergedNode);
            return mergedNode;
        }
    }

    /**
     * Sets the <code>node</code> recursively as merged. If the
     * node is a {@link MergeAwareLightweightNode}, then merged will be set
     * to true. The node will also set all its children as merged.
     */
    public static void setAsMerged(LightweightNode node)
    {
        // Only merge-aware decorations carry a merged flag. Other nodes are skipped, but their
        // children are still visited.
        if (NodeDecorator.isDecoratedBy(node, MergeAwareLightweightNode.class))
        {
            MergeAwareLightweightNode mergeAwareLightweightNode
                    = NodeDecorator.getDecoratedNode(node, MergeAwareLightweightNode.class);
            mergeAwareLightweightNode.setMerged(true);
        }
        // Recursion depth equals the depth of the tree below node.
        for (LightweightNode child : node.getChildren())
        {
            setAsMerged(child);
        }
    }

}
