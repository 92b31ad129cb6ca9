package com.mathworks.widgets.text.mcode;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Provides utilities for collecting data to create folding edit highlights.
 */
public class MFoldInfoCollector {
    private MFoldInfoCollector() {
    }

    /**
     * Returns the start and end 1-based line numbers for the help comments for the function-class represented by the
     * given node or <code>null</code> if there aren't any help comments.
     *
     * @param functionClassNode - the function-class node to process
     * @return the start and end 1-based line numbers for the help comments or <code>null</code> if the function or class
     *         doesn't have comments.
     */
    public static int[] findFunctionClassHelpBlock(final MTree.Node functionClassNode) {
        Validate.notNull(functionClassNode, "function node should not be null.");
        final MTree.NodeType type = functionClassNode.getType();
        Validate.isTrue(
                type.isClass() || type.isFunction(),
                "This method should only be used with function and classdef nodes.");

        // Other function or class node types that pass validation take their help from comments
        // above the node instead.
        if (MTreeUtils.isType(functionClassNode, MTree.NodeType.CLASSDEF, MTree.NodeType.FUNCTION)) {
            // Comments below any function or classdef
            return getCommentRangeBelow(functionClassNode);
        } else {
            // Comments above any other content
            return getCommentRangeAbove(functionClassNode);
        }
    }

    private static int[] getCommentRangeBelow(final MTree.Node functionClassNode) {
        final List<MTree.Node> bodyNodes = functionClassNode.getBody().getListOfNextNodes();
        int[] helpBlock = null;
        for (final MTree.Node oneNode : bodyNodes) {
            if (oneNode.getType().isComment()) {
                final int oneStartLine = oneNode.getStartLine();
                // Comments that lie on the declaring statement's own lines are skipped without
                // ending the search. The block starts only after the statement ends.
                if (helpBlock == null && (oneStartLine > findEndOfStatement(functionClassNode))) {
                    // The first comment must start after the end of the declaring statement
                    helpBlock = new int[]{oneStartLine, oneStartLine};
                } else if (helpBlock != null) {
                    if (oneStartLine > helpBlock[1] + 1) {
                        // there is no longer a contiguous block of comments
                        break;
                    } else {
                        helpBlock[1] = oneStartLine;
                    }
                }
            } else {
                // Any non-comment node ends the search, so help must come before the first
                // statement of the body.
                break;
            }
        }
        return helpBlock;
    }

    private static int[] getCommentRangeAbove(final MTree.Node functionClassNode) {
        MTree.Node previousNode = functionClassNode.getPrevious();
        int[] helpBlock = null;
        while (previousNode.getType().isComment()) {
            final int oneStartLine = previousNode.getStartLine();
            if (helpBlock == null && oneStartLine == functionClassNode.getStartLine() - 1) {
                helpBlock = new int[]{oneStartLine, oneStartLine};
            } else if (helpBlock != null && oneStartLine == helpBlock[0] - 1) {
                helpBlock[0] = oneStartLine;
            } else {
                // there is no longer a contiguous block of comments
                break;
            }
            // Prepare for next loop
            previousNode = previousNode.getPrevious();
        }
        return helpBlock;
    }

    /**
     * Whether the given try node has a catch node.
     *
     * @param tryNode the try node to be processed
     * @return true if the given try node has a catch node; false otherwise
     */
    public static boolean hasCatchNode(final MTree.Node tryNode) {
        assert tryNode.getType() == MTree.NodeType.TRY;
        final MTree.Node catchNodeOrNull = getCatchNode(tryNode);
        // The right child may exist without being a catch, so its type is checked as well as its
        // presence.
        return (catchNodeOrNull != null && catchNodeOrNull.getType() == MTree.NodeType.CATCH);
    }

    /**
     * Returns the catch node or <code>null</code> if the try node does not have a catch node. Note that the catch node is
     * represented as the RIGHT child of the (primary) try node.
     *
     * @param tryNode the try node to be processed
     * @return the catch node or <code>null</code> if the try node does not have a catch node
     */
    static MTree.Node getCatchNode(final MTree.Node tryNode) {
        return tryNode.getRight();
    }

    /**
     * Returns the last line number of the statement represented by the given node.
     */
    static int findEndOfStatement(final MTree.Node node) {
        return Math.max(node.getStartLine(), node.getLeft().getRightmostNode().getStartLine());
    }
}
