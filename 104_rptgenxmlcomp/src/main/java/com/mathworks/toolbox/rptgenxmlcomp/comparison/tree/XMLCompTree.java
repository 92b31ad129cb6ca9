/*
 * Holds one tree of lightweight nodes and keeps its node list in pre-order, starting from the
 * root. The root is the first node with no parent. The list is rebuilt from the root's children at
 * construction and on every getNodesInTree call, so it follows later changes to the links between
 * nodes. Nodes that cannot be reached from the root are dropped from the list.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class XMLCompTree implements Tree {
    private final List<LightweightNode> fNodesInTree;
    private final LightweightNode fRootNode;

    /**
     * The collection can come in any order, such as a map's values. If it holds two parentless
     * nodes, only the subtree of the first one found is kept.
     */
    public XMLCompTree(Collection<LightweightNode> nodesInTree) {
        if (nodesInTree != null && !nodesInTree.isEmpty()) {
            this.fNodesInTree = new ArrayList<>(nodesInTree);
            this.generateOrderedList();
            // After generateOrderedList the root is the first list entry, so this finds the same
            // root that the ordering used.
            this.fRootNode = this.findRootNode();
        } else {
            throw new IllegalArgumentException("Node list cannot be null or empty");
        }
    }

    /**
     * The list starts with only the root, and any children already linked to it appear once
     * getNodesInTree reorders the list.
     */
    public XMLCompTree(LightweightNode rootNode) {
        CheckNullArgument.check(rootNode, "rootNode");
        if (rootNode.getParent() != null) {
            throw new IllegalArgumentException("Root node cannot have parent");
        } else {
            this.fRootNode = rootNode;
            this.fNodesInTree = new ArrayList<>(Collections.singletonList(rootNode));
        }
    }

    /**
     * The list is rebuilt before copying, so children added to the nodes since the last call are
     * included, and callers receive a copy they may change freely.
     */
    public List<LightweightNode> getNodesInTree() {
        this.generateOrderedList();
        return new ArrayList<>(this.fNodesInTree);
    }

    public LightweightNode getRootNode() {
        return this.fRootNode;
    }

    private void generateOrderedList() {
        List<LightweightNode> orderedList = new ArrayList<>();
        addNodes(this.findRootNode(), orderedList);
        this.fNodesInTree.clear();
        this.fNodesInTree.addAll(orderedList);
    }

    /**
     * Throws IllegalStateException if every node has a parent, for example when the nodes form a
     * cycle.
     */
    private LightweightNode findRootNode() {
        Iterator nodeListIterator = this.fNodesInTree.iterator();

        LightweightNode node;
        do {
            if (!nodeListIterator.hasNext()) {
                throw new IllegalStateException("A root node for this tree must exist");
            }

            node = (LightweightNode)nodeListIterator.next();
        } while(node.getParent() != null);

        return node;
    }

    /**
     * Adds the node before its children, in the order getChildren gives them, recursing
     * depth-first to produce a pre-order list.
     */
    private static void addNodes(LightweightNode currentRoot, List<LightweightNode> nodeList) {
        nodeList.add(currentRoot);

        LightweightNode node;
        for(Iterator currentChildIterator = currentRoot.getChildren().iterator(); currentChildIterator.hasNext(); addNodes(node, nodeList)) {
            node = (LightweightNode)currentChildIterator.next();
        }

    }
}
