/*
 * Turns two lists of lightweight comparison nodes, one per side, into a two-sided collection of
 * edits nodes. Callers add nodes for each side and then call build. Build runs a subclass hook,
 * then asks the subclass to make one mutable edits node per lightweight node, keying each by its
 * source node in insertion-ordered maps. Those maps let the partner and parent links of the
 * lightweight nodes be copied onto the matching edits nodes, and the values are returned as lists
 * in the order the nodes were added.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.two.ImmutableTwoSrcCollection;
import com.mathworks.comparisons.matlab.edits.EditsNode;
import com.mathworks.comparisons.matlab.edits.MutableEditsNode;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EditsListBuilder
{
    /**
     * These lists grow across repeated add calls and are never cleared, so a second build sees
     * every node added so far.
     */
    protected final List<LightweightNode> fLeftLightweightNodes = new ArrayList<LightweightNode>();
    protected final List<LightweightNode> fRightLightweightNodes = new ArrayList<LightweightNode>();

    /**
     * Appends rather than replaces, and returns this builder so left and right additions can be
     * chained before build.
     */
    public EditsListBuilder addLeftNodes(List<LightweightNode> nodes)
    {
        fLeftLightweightNodes.addAll(nodes);
        return this;
    }

    public EditsListBuilder addRightNodes(List<LightweightNode> nodes)
    {
        fRightLightweightNodes.addAll(nodes);
        return this;
    }

    public ComparisonCollection<List<EditsNode>> build()
    {
        // Runs before any edits node is created, so state set up here is in place when
        // createEditsNode is called.
        preBuildHook();
        // LinkedHashMap keeps the add order, so the returned lists follow it. Because the map is
        // keyed by node, a node added twice on one side yields one entry, with the later edits
        // node replacing the earlier one.
        final Map<LightweightNode, MutableEditsNode> leftEditsNodes = new LinkedHashMap<LightweightNode, MutableEditsNode>();
        final Map<LightweightNode, MutableEditsNode> rightEditsNodes = new LinkedHashMap<LightweightNode, MutableEditsNode>();
        createEditsNodes(leftEditsNodes, fLeftLightweightNodes, Side.LEFT);
        createEditsNodes(rightEditsNodes, fRightLightweightNodes, Side.RIGHT);
        // Both maps are filled before any linking, since partner and parent lookups resolve
        // lightweight nodes to edits nodes through them.
        assignPartners(leftEditsNodes, rightEditsNodes);
        assignParents(leftEditsNodes);
        assignParents(rightEditsNodes);
        final List<EditsNode> leftNodes = new ArrayList<EditsNode>(leftEditsNodes.values());
        final List<EditsNode> rightNodes = new ArrayList<EditsNode>(rightEditsNodes.values());
        return new ImmutableTwoSrcCollection<List<EditsNode>>(leftNodes, rightNodes);
    }

    private void createEditsNodes(final Map<LightweightNode, MutableEditsNode> editsNodes, final List<LightweightNode> nodes, final Side side)
    {
        for (final LightweightNode node : nodes)
        {
            editsNodes.put(node, createEditsNode(node, side));
        }
    }

    protected void preBuildHook()
    {
    }

    protected abstract MutableEditsNode createEditsNode(final LightweightNode lightweightNode, final Side side);

    /**
     * Walks only the left map. Each left node that has a partner is paired with the right edits
     * node stored for that partner, and partnerNodes sets the link both ways, so the right side
     * needs no pass of its own.
     */
    private void assignPartners(final Map<LightweightNode, MutableEditsNode> leftNodes, final Map<LightweightNode, MutableEditsNode> rightNodes)
    {
        for (final Map.Entry<LightweightNode, MutableEditsNode> leftEntry : leftNodes.entrySet())
        {
            final MutableEditsNode leftEditsNode = leftEntry.getValue();
            final LightweightNode leftLightweightNode = leftEntry.getKey();
            final LightweightNode rightLightweightPartner = leftLightweightNode.getPartner();
            if (rightLightweightPartner == null)
            {
                continue;
            }
            final MutableEditsNode editsNodeToPartnerWith = rightNodes.get(rightLightweightPartner);
            partnerNodes(leftEditsNode, editsNodeToPartnerWith);
        }
    }

    /**
     * Parents are looked up only in the same side's map. If a node's parent was not added on that
     * side, get returns null and setParent receives null. Nodes with no parent are skipped and
     * keep the parent createEditsNode gave them.
     */
    private void assignParents(final Map<LightweightNode, MutableEditsNode> editsNodes)
    {
        for (final Map.Entry<LightweightNode, MutableEditsNode> entry : editsNodes.entrySet())
        {
            final LightweightNode parent = entry.getKey().getParent();
            if (parent == null)
            {
                continue;
            }
            final MutableEditsNode node = entry.getValue();
            final MutableEditsNode editsNodeForParent = editsNodes.get(parent);
            node.setParent(editsNodeForParent);
        }
    }

    private void partnerNodes(final MutableEditsNode leftNode, final MutableEditsNode rightNode)
    {
        rightNode.setPartner(leftNode);
        leftNode.setPartner(rightNode);
    }

}
