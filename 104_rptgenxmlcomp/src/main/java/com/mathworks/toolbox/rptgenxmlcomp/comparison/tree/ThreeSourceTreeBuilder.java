/*
 * Combines the trees of three two-way comparisons into theirs, mine and base trees, each formed by
 * merging two trees that hold the same source. Merging copies the first tree's root, walks both
 * trees depth-first with a stack, and matches nodes across them by cross-comparison ID through one
 * map. A node missing from the map is copied under its already merged parent. A node already
 * present only contributes parameters whose names the merged node lacks. The three trees stay null
 * until build has run.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class ThreeSourceTreeBuilder {
    private Tree fBaseTree;
    private Tree fMineTree;
    private Tree fTheirsTree;

    public ThreeSourceTreeBuilder() {
    }

    /**
     * The theirs tree pairs the right trees of the theirs and common comparisons, the mine tree
     * pairs the mine comparison's right tree with the common left tree, and the base tree pairs
     * the left trees of the mine and theirs comparisons.
     */
    public void build(XMLComparison theirsComparison, XMLComparison mineComparison, XMLComparison commonComparison) {
        this.fTheirsTree = mergeTrees(theirsComparison.getRightTree(), commonComparison.getRightTree());
        this.fMineTree = mergeTrees(mineComparison.getRightTree(), commonComparison.getLeftTree());
        this.fBaseTree = mergeTrees(mineComparison.getLeftTree(), theirsComparison.getLeftTree());
    }

    /**
     * The map keyed by cross-comparison ID is both the duplicate check and the way a node finds
     * its merged parent. The result holds only copies, so neither input tree is changed.
     */
    private static Tree mergeTrees(Tree rootSourceTree, Tree sourceTreeToAppend) {
        LightweightNode copiedRootNode = rootSourceTree.getRootNode().copy();
        // The copy is given the source root's ID and cross-comparison ID explicitly, so that
        // children of either tree can find it in the map through their parent's cross-comparison
        // ID.
        copiedRootNode.setID(rootSourceTree.getRootNode().getID());
        copiedRootNode.setCrossComparisonID(rootSourceTree.getRootNode().getCrossComparisonID());
        copyParameters(sourceTreeToAppend.getRootNode(), copiedRootNode);
        Map<String, LightweightNode> combinedTreeNodes = new HashMap<>();
        combinedTreeNodes.put(copiedRootNode.getCrossComparisonID(), copiedRootNode);
        Stack<LightweightNode> nodesToCheck = new Stack<>();
        nodesToCheck.addAll(rootSourceTree.getRootNode().getChildren());
        // The stack is last-in, first-out, so the appended tree's children are popped first and
        // its whole subtree is merged before any child of the root tree. For a node found in both
        // trees, the appended tree's copy is the one inserted, and the root tree's node only adds
        // parameters missing by name.
        nodesToCheck.addAll(sourceTreeToAppend.getRootNode().getChildren());

        while(!nodesToCheck.isEmpty()) {
            LightweightNode nodeToMerge = nodesToCheck.pop();
            // A parent is always popped before its children are pushed, so its cross-comparison ID
            // is already in the map when a child is added. For top-level children of the appended
            // tree, this relies on its root sharing the copied root's cross-comparison ID.
            if (!existsInTree(combinedTreeNodes, nodeToMerge)) {
                addToCombinedTree(combinedTreeNodes, nodeToMerge.getParent(), nodeToMerge);
            } else {
                copyParameters(nodeToMerge, combinedTreeNodes.get(nodeToMerge.getCrossComparisonID()));
            }

            // The original children are pushed, not the copies, so the walk covers every node of
            // both source trees.
            nodesToCheck.addAll(nodeToMerge.getChildren());
        }

        return new XMLCompTree(combinedTreeNodes.values());
    }

    /**
     * Matching is by parameter name only. A destination parameter with the same name is kept
     * unchanged even if its value differs. Copied parameters keep the source parameter's ID.
     */
    private static void copyParameters(LightweightNode sourceNode, LightweightNode destinationNode) {
        Iterator node2ParamsIt = sourceNode.getParameters().iterator();

        while (node2ParamsIt.hasNext()) {
            LightweightParameter parameterToCollect = (LightweightParameter)node2ParamsIt.next();
            if (LightweightNodeUtils.getParameter(destinationNode, parameterToCollect.getName()) == null) {
                LightweightParameter baseParameter = parameterToCollect.copy();
                baseParameter.setID(parameterToCollect.getID());
                destinationNode.addParameter(baseParameter);
            }
        }
    }

    private static boolean existsInTree(Map<String, LightweightNode> mergedTreeNodes, LightweightNode node) {
        return mergedTreeNodes.containsKey(node.getCrossComparisonID());
    }

    /**
     * Copies the node with its IDs, marks it as not edited, and attaches it under the merged
     * parent. It then gives each parameter on the copy that matches by name the ID of the source
     * parameter. Example: a source parameter named Width with some ID lends that ID to the copy's
     * Width parameter. Names with no match on the copy are skipped.
     */
    private static void addToCombinedTree(Map<String, LightweightNode> mergedTreeNodes, LightweightNode theirsParent, LightweightNode theirsNode) {
        LightweightNode baseParent = mergedTreeNodes.get(theirsParent.getCrossComparisonID());
        LightweightNode copyOfBaseNode = theirsNode.copy();
        copyOfBaseNode.setEdited(false);
        copyOfBaseNode.setID(theirsNode.getID());
        copyOfBaseNode.setCrossComparisonID(theirsNode.getCrossComparisonID());
        copyOfBaseNode.setParent(baseParent);
        baseParent.addChild(copyOfBaseNode);
        Iterator theirsParameters = theirsNode.getParameters().iterator();

        while (theirsParameters.hasNext()) {
            LightweightParameter theirsParameter = (LightweightParameter)theirsParameters.next();
            LightweightParameter baseParameter = LightweightNodeUtils.getParameter(copyOfBaseNode, theirsParameter.getName());
            if (baseParameter != null) {
                baseParameter.setID(theirsParameter.getID());
            }
        }

        // Registering the copy lets its own children, popped later, find it as their parent.
        mergedTreeNodes.put(copyOfBaseNode.getCrossComparisonID(), copyOfBaseNode);
    }

    public Tree getTheirsTree() {
        return this.fTheirsTree;
    }

    public Tree getBaseTree() {
        return this.fBaseTree;
    }

    public Tree getMineTree() {
        return this.fMineTree;
    }
}
