/*
 * Builds a left and right tree from two generic node maps with one shared tree builder, then links
 * partner nodes across the two trees. The left build's tree and map are read out before the right
 * build replaces them. Partner UUIDs come only from the left generic nodes, and each link is set
 * on both sides. Reset clears both trees and disposes the shared builder.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class XMLComparisonBuilder implements ComparisonBuilder<Map<UUID, LightweightGenericNode<UUID>>> {
    /**
     * A single builder serves both sides, so its results must be read between the two builds.
     */
    private final TreeBuilder<Map<UUID, LightweightGenericNode<UUID>>> fTreeBuilder;
    private Tree fLeftTree;
    private Tree fRightTree;

    public XMLComparisonBuilder(LightweightNodeFactory nodeFactory, CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler) {
        this.fTreeBuilder = new XMLCompTreeBuilder(nodeFactory, customizationHandler);
    }

    public void build(Map<UUID, LightweightGenericNode<UUID>> leftSourceNodeMap, Map<UUID, LightweightGenericNode<UUID>> rightSourceNodeMap) {
        CheckNullArgument.check(leftSourceNodeMap, "leftSourceNodeMap");
        CheckNullArgument.check(rightSourceNodeMap, "rightSourceNodeMap");
        this.fTreeBuilder.build(leftSourceNodeMap);
        Map<UUID, LightweightNode> idToNodeMapLeft = this.fTreeBuilder.getIdToNodeMap();
        this.fLeftTree = this.fTreeBuilder.getTree();
        this.fTreeBuilder.build(rightSourceNodeMap);
        Map<UUID, LightweightNode> idToNodeMapRight = this.fTreeBuilder.getIdToNodeMap();
        this.fRightTree = this.fTreeBuilder.getTree();
        // Partnering runs last, because it needs the node maps of both sides.
        partnerTreeNodes(leftSourceNodeMap, idToNodeMapLeft, idToNodeMapRight);
    }

    public Tree getLeftTree() {
        return this.fLeftTree;
    }

    public Tree getRightTree() {
        return this.fRightTree;
    }

    /**
     * Leaves the builder ready for another build call, with both getters returning null until
     * then.
     */
    public void reset() {
        this.fLeftTree = null;
        this.fRightTree = null;
        this.fTreeBuilder.dispose();
    }

    /**
     * For each left generic node that names a partner UUID, links the left node and the right node
     * with that UUID in both directions. If one side is missing, the other side still gets a null
     * partner. Example: when left node L names partner P and no right node has ID P, L is given a
     * null partner and nothing changes on the right.
     */
    private static void partnerTreeNodes(Map<UUID, LightweightGenericNode<UUID>> leftGenericNodeMap, Map<UUID, LightweightNode> leftNodes, Map<UUID, LightweightNode> rightNodes) {
        Iterator entryIterator = leftGenericNodeMap.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry<UUID, LightweightGenericNode<UUID>> entry = (Map.Entry)entryIterator.next();
            LightweightGenericNode<UUID> leftGenericNode = (LightweightGenericNode)entry.getValue();
            UUID keyID = entry.getKey();
            if (leftGenericNode.getPartner() != null) {
                UUID partnerID = leftGenericNode.getPartner();
                if (leftNodes.get(keyID) != null) {
                    leftNodes.get(keyID).setPartner(rightNodes.get(partnerID));
                }

                if (rightNodes.get(partnerID) != null) {
                    rightNodes.get(partnerID).setPartner(leftNodes.get(keyID));
                }
            }
        }

    }
}
