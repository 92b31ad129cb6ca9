package com.mathworks.toolbox.rptgenxmlcomp.review;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;

/**
 * These are stateless static helpers for checking node customizations against both sides of a node
 * pair.
 */
public class NodeCustomizationUtils {

    /**
     * Helper method. Checks both the left-side and right-side node for whether or not the given
     *  NodeCustomization can handle them.
     *
     * @param left  The left-side node to check against.
     *
     * @param right The right-side node to check against.
     *
     * @param nodeCustomization The NodeCustomization to check whether or not it can handle the right and
     * left-sides.
     *
     * @return Whether or not the NodeCustomization can handle all non-null sides.
     */
    public static boolean nodeCustomizationCanHandle(LightweightNode left, LightweightNode right, NodeCustomization nodeCustomization) {
        //If either node is null return the result for the other one.
        if (nodeCustomization == null) {
            // Without a customization nothing can be handled, whatever the nodes are.
            return false;
        } else if (left == null && right == null) {
            // If both sides are absent, there is nothing to handle, so the result is false.
            return false;
        } else if (left == null) {
            return rightNodeCanBeHandledByCustomization(right, nodeCustomization);
        } else if (right == null) {
            return leftNodeCanBeHandledByCustomization(left, nodeCustomization);
        } else {
            // Both sides must be accepted. Because of short-circuiting, the right node is checked
            // only when the left one passes.
            return leftNodeCanBeHandledByCustomization(left, nodeCustomization) &&
                   rightNodeCanBeHandledByCustomization(right, nodeCustomization);
        }
    }

    private static boolean leftNodeCanBeHandledByCustomization(LightweightNode node, NodeCustomization nodeCustomization) {
        return nodeCustomization.canHandle(node);
    }

    private static boolean rightNodeCanBeHandledByCustomization(LightweightNode node, NodeCustomization nodeCustomization) {
        return nodeCustomization.canHandle(node);
    }
}
