package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;

import java.util.UUID;

/**
 * Utility class containing methods to calculate or determine properties of the underlying parameters
 * that make up TwoSourceDifferences.
 */
public class TwoSourceDifferenceUtils {
    /**
     * Holds static methods only and is never instantiated.
     */
    private TwoSourceDifferenceUtils() {
    }

    /**
     * Returns true if either snippet of the TwoSourceDifference is missing.
     *
     * @param diff Proposed inserted TwoSourceDifference
     * @return True only if the left or the right snippet is null.
     */
    public static boolean isInserted(TwoSourceDifference<LightweightNode> diff) {
        // Counts deletions as well as insertions: a missing snippet on either side returns true.
        LightweightNode leftNode = diff.getLeftSnippet();
        LightweightNode rightNode = diff.getRightSnippet();
        return (leftNode == null || rightNode == null);
    }

    /**
     * Takes each snippet of the difference out of its parent node's children.
     *
     * @param diff The TwoSourceDifference whose nodes leave their trees.
     */
    public static void removeFromHierarchy(TwoSourceDifference<LightweightNode> diff) {
        for (LightweightNode node : new LightweightNode[] {diff.getLeftSnippet(), diff.getRightSnippet()}) {
            if (node != null && node.getParent() != null) {
                node.getParent().removeChild(node);
            }
        }
    }

    /**
     * Returns true only if TwoSourceDifference is "changed", as opposed to "deleted", "inserted", or "same".
     *
     * @param diff Proposed changed TwoSourceDifference
     * @return True only if diff is "changed".
     */
    public static boolean isChanged(TwoSourceDifference<LightweightNode> diff) {
        LightweightNode leftNode = diff.getLeftSnippet();
        LightweightNode rightNode = diff.getRightSnippet();
        // Relies on edit flags already set on the nodes rather than comparing them. A pair with
        // either side missing is never "changed".
        return (null != leftNode && null != rightNode
                && (leftNode.isEdited()
                || LightweightNodeUtils.hasEditedParameters(leftNode)
                || rightNode.isEdited()
                || LightweightNodeUtils.hasEditedParameters(rightNode)));
    }

    /**
     * Returns true only if the given TwoSourceDifference's {@link LightweightNode} partnership is broken.
     *
     * @param diff The TwoSourceDifference to be considered.
     * @return True if the left LightweightNode is missing, has no partner, or its partner is not the
     * right LightweightNode.
     */
    public static boolean isPartnershipBroken(TwoSourceDifference<LightweightNode> diff) {
        LightweightNode leftNode = diff.getLeftSnippet();
        LightweightNode rightNode = diff.getRightSnippet();
        // Only the left node's partner is consulted. A null right node counts as broken whenever
        // the left node has a partner, because equals on null is false.
        return (leftNode == null || leftNode.getPartner() == null || !leftNode.getPartner().equals(rightNode));
    }

    /**
     * Method representing the transformation of a difference into an identifying "hash" value.
     * This method uses the hashCode of the left node and the ID of the right node, converted into strings
     * in a fixed order ("left" value comes first).
     *
     * @param difference TwoSourceDifference that needs to be turned into an identifying value.
     * @return The TwoSourceDifference's identifying "hash" value.
     */
    public static UUID getIDForComparison(TwoSourceDifference<LightweightNode> difference) {
        // Example: left hashCode 42 and right ID "abc" give "42abc". That string's int hashCode,
        // sign-extended, becomes the UUID's low bits, and the high bits are always 0. Only 32 bits
        // vary, so distinct differences can share an ID.
        StringBuilder sb = new StringBuilder();
        LightweightNode leftNode = difference.getLeftSnippet();
        if (null != leftNode) {
            sb.append(leftNode.hashCode());
        }
        LightweightNode rightNode = difference.getRightSnippet();
        if (null != rightNode) {
            sb.append(rightNode.getID().toString());
        }
        return new UUID(0, sb.toString().hashCode());
    }
}
