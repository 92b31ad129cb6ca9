/*
 * Flattens a finished comparison into a fixed, forward-only list of differences and walks it by
 * index. The constructor builds the list once. It first adds the difference for every node of the
 * left tree, in the tree's node order. It then adds the difference for each right-tree node
 * without a partner, because a partnered right node shares the difference already taken from the
 * left. Callers check hasMoreDifferences before getCurrentDifference and advance with
 * goToNextDifference. Stepping backward or jumping to a given difference throws
 * UnsupportedOperationException.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Traverses the differences in a comparison of LIGHTWEIGHT NODES, left tree first, then unmatched right nodes
 */
public class XMLComparisonLeftRightTraversal implements XMLComparisonTraversal {

    // Fields ----------------------------------------------------------------------------------------------------------

    private final XMLComparison fComparison;
    /**
     * Supplies the difference looked up for each node, and is read only while the list is built.
     */
    private final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> fComparisonResult;
    private final List<TwoSourceDifference<LightweightNode>> fEditList;
    /**
     * The index starts at 0, so the first entry is current without first calling
     * goToNextDifference.
     */
    private int fCurrentEditIndex = 0;


    // Init ------------------------------------------------------------------------------------------------------------

    public XMLComparisonLeftRightTraversal(XMLComparison comparison,
                                           DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> comparisonResult) {
        fComparison = comparison;
        fComparisonResult = comparisonResult;
        // This must run after both fields above are assigned, because building the list reads
        // them.
        fEditList = generateDiffList();
    }


    // Overridden Methods ----------------------------------------------------------------------------------------------

    @Override
    public TwoSourceDifference<LightweightNode> getCurrentDifference() {
        // Once the index reaches the list size, as it does after advancing past the last entry,
        // ArrayList.get throws IndexOutOfBoundsException.
        return fEditList.get(fCurrentEditIndex);
    }

    @Override
    public boolean hasMoreDifferences() {
        // This is true while the index still names an entry. With three entries it is true for
        // indices 0 to 2 and false after the third advance.
        return fCurrentEditIndex < fEditList.size();
    }

    @Override
    public void goToNextDifference() {
        fCurrentEditIndex++;
    }

    @Override
    public void goToPreviousDifference() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        // Moves back to the first entry but does not rebuild the list, so the list still reflects
        // the comparison as it was at construction.
        fCurrentEditIndex = 0;
    }

    @Override
    public void setCurrentDifference(TwoSourceDifference<LightweightNode> difference) {
        throw new UnsupportedOperationException();
    }


    // Private Utilities -----------------------------------------------------------------------------------------------

    private List<TwoSourceDifference<LightweightNode>> generateDiffList() {
        final List<TwoSourceDifference<LightweightNode>> differences = new ArrayList<TwoSourceDifference<LightweightNode>>();
        addLeftSideDifferences(fComparison.getLeftTree(), differences);
        addRightSideDifferences(fComparison.getRightTree(), differences);
        return differences;
    }

    private void addLeftSideDifferences(final Tree tree, final Collection<TwoSourceDifference<LightweightNode>> differences) {
        for (LightweightNode node : tree.getNodesInTree()) {
            differences.add(fComparisonResult.getDifferences().getDifferenceForSnippet(node));
        }
    }

    private void addRightSideDifferences(final Tree tree, final Collection<TwoSourceDifference<LightweightNode>> differences) {
        for (LightweightNode node : tree.getNodesInTree()) {
            // Nodes with a partner already had their difference added from the left side
            if (node.getPartner() == null) {
                differences.add(fComparisonResult.getDifferences().getDifferenceForSnippet(node));
            }
        }
    }
}
