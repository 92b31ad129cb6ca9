package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Attaches, detaches and copies nodes in a lightweight tree, always updating both the child's
 * parent link and the parent's child list so the two stay consistent.
 */
public class MergeableTreeMutator {

    public MergeableTreeMutator() {

    }

    /**
     * Sets the given member node as a child of the root node.
     *
     * @param memberNode the node which represents the metadata member
     */
    public void setChild(LightweightNode root, LightweightNode memberNode) {
        // update the parent
        memberNode.setParent(root);

        // update the child
        root.addChild(memberNode);
    }



    /**
     * Remove the given member from the root node
     */
    public void removeChild(LightweightNode root, LightweightNode memberNode) {
        // remove reference to self in child
        memberNode.setParent(null);

        // remove reference to the child
        root.removeChild(memberNode);
    }

    /**
     * Keeps the first child for each identifier and detaches every later child with an identifier
     * already seen. For example, children identified "a", "b", "a" leave "a", "b". Each child is
     * searched linearly against those kept, so the work grows with the square of the child count.
     */
    public void removeDuplicateChildren(LightweightNode root, NodeIdentifier identifier) {
        Collection<LightweightNode> children = (Collection<LightweightNode>) (Collection) root.getChildren();
        Collection<IdentifiableNode> identifiableChildren = new ArrayList<IdentifiableNode>();

        for (LightweightNode child : children ) {
            IdentifiableNode identifiableChild = new IdentifiableNode(child, identifier);

            if (!identifiableChildren.contains(identifiableChild)) {
                identifiableChildren.add(identifiableChild);
            } else {
                removeChild(root, child);
            }
        }
    }

    /**
     * Equality depends only on the identifier strings of the wrapped nodes, so two distinct node
     * objects with the same identifier are equal. This is what lets contains find duplicates.
     */
    private static class IdentifiableNode {
        private final LightweightNode fLightweightNode;
        private final NodeIdentifier fIdentifier;

        private IdentifiableNode(LightweightNode lightweightNode, NodeIdentifier identifier) {
            fLightweightNode = lightweightNode;
            fIdentifier = identifier;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof IdentifiableNode)) {
                return false;
            }

            IdentifiableNode that = (IdentifiableNode) other;
            // identify must return a non-null string for every child, because its result is
            // dereferenced here.
            return this.fIdentifier.identify(that.fLightweightNode).equals(fIdentifier.identify(this.fLightweightNode));
        }
    }
    /*
     * Provides a string identifying a node; nodes with equal identifiers are treated as duplicates.
     * */
    public interface NodeIdentifier {
        String identify(LightweightNode node);
    }

    /**
     * Copies the children of the given node onto its target node in the merged tree.
     *
     * @param node The node that corresponds to a parsed metadata member
     */
    public LightweightNode mergeNode(LightweightNode node) {
        // The target is either the node's partner or a new copy under the node's parent.
        LightweightNode targetNode = provideTargetNode(node);

        // add copies of the children
        for (LightweightNode child : (List<LightweightNode>) (List) node.getChildren()) {
            // Copies are attached rather than the children themselves, so the source node keeps
            // its own children.
            setChild(targetNode, child.copy());
        }

        return targetNode;
    }

    /*
        * Returns the node's partner if it has one; otherwise adds a copy of the node
        * to the node's parent and returns the copy.
        * */
    private LightweightNode provideTargetNode(LightweightNode node) {
        LightweightNode partnerNode = node.getPartner();
        if (partnerNode != null) {
            return partnerNode;
        } else {
            // A node without a partner must have a parent, because the copy is attached under it.
            LightweightNode parentNode = node.getParent();

            LightweightNode copiedNode = node.copy();

            setChild(parentNode, copiedNode);

            return copiedNode;
        }
    }

    /*
        * Recursively marks the node and all of its descendants as merged.
        * */
    public static void setAsMerged(LightweightNode node) {
        // Only merge-aware nodes carry the flag. Other nodes are skipped, but their children are
        // still visited.
        if (NodeDecorator.isDecoratedBy(node, MergeAwareLightweightNode.class)) {
            ((MergeAwareLightweightNode) (Object) NodeDecorator.getDecoratedNode(node, MergeAwareLightweightNode.class)).setMerged(true);
        }

        for (LightweightNode child : (List<LightweightNode>) (List) node.getChildren()) {
            setAsMerged(child);
        }
    }
}
