package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

public class XMLComparisonDifferenceChecker implements DifferenceChecker {
    /**
     * Check whether the results of the comparison contain differences, and return a boolean
     * accordingly.
     *
     * @param leftTree The Left tree.
     * @param rightTree The right tree.
     *
     * @return Whether or not the results are identical.
     */
    @Override
    public boolean areResultsIdentical(final Tree leftTree, final Tree rightTree) {
        // Identical only if neither tree shows any change.
        return !doesTreeContainChanges(leftTree) && !doesTreeContainChanges(rightTree);
    }

    private static boolean doesTreeContainChanges(final Tree tree) {
        final LightweightNode rootNode = tree.getRootNode();
        // Any child under the root counts as a change, whether or not that child is edited. A root
        // without children still counts as changed if it or one of its parameters is edited.
        return (rootNode.getChildren().size() > 0 ||
                rootNode.isEdited() ||
                LightweightNodeUtils.hasEditedParameters(rootNode));
    }

    /**
     * Get the message to display when the contents are identical.
     *
     * @return Message string
     */
    @Override
    public String getIdenticalMessage() {
        return ResourceManager.getString("xmlcomp.identicalcontents");
    }
}
