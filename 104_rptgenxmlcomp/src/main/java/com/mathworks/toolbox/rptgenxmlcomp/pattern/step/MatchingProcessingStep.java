package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchedPairs;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.build.util.AlgorithmManager;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.impl.ComparisonPatternUsageImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Node;

/**
 * A base class for processing steps that perform matching work.
 */
public abstract class MatchingProcessingStep implements ProcessingStep
{
    private final String fName;
    /**
     * Fetched by name for every instance. These are used when the builder leaves an algorithm
     * null, and always for non-label children.
     */
    private final MatchingAlgorithm<ComparisonNode> fDefaultPrimaryMatchingAlgorithm = AlgorithmManager.getMatchingAlgorithm("LCS1");
    private final MatchingAlgorithm<ComparisonNode> fDefaultSecondaryMatchingAlgorithm = AlgorithmManager.getMatchingAlgorithm("KeepFirstMatch");
    private final MatchingAlgorithm<ComparisonNode> fPrimaryMatchingAlgorithm;
    private final MatchingAlgorithm<ComparisonNode> fSecondaryMatchingAlgorithm;
    private final CompareFunction<ComparisonNode> fCompareFunctionForLabelNodes;
    private final ComparisonPattern fComparisonPattern;

    /**
     * Construct a new matching processiung step
     * @param name The name given to the processing step
     * @param builder Builder for the construction of a Matching Processing Step
     */
    protected MatchingProcessingStep(final String name, final MatchingProcessingStepBuilder builder) {
        // Validate.notNull throws IllegalArgumentException, so a missing name or builder fails at
        // construction.
        Validate.notNull(name);
        Validate.notNull(builder);

        fName = name;
        // A builder value wins; null falls back to the default.
        fPrimaryMatchingAlgorithm = (builder.getPrimaryMatchingAlgorithm() != null) ?
                                        builder.getPrimaryMatchingAlgorithm() :
                                        fDefaultPrimaryMatchingAlgorithm;
        fSecondaryMatchingAlgorithm = (builder.getSecondaryMatchingAlgorithm() != null) ?
                                        builder.getSecondaryMatchingAlgorithm() :
                                        fDefaultSecondaryMatchingAlgorithm;
        fComparisonPattern = builder.getComparisonPattern();
        // The pattern is required. It is checked before the default compare function is built,
        // because that function wraps the pattern.
        Validate.notNull(fComparisonPattern);
        // A builder compare function replaces the pattern-based default completely.
        fCompareFunctionForLabelNodes = (builder.getCompareFunction() != null) ?
                builder.getCompareFunction() :
                AlgorithmManager.getCompareFunction("CompareLabelNodes", new ComparisonPatternUsageImpl(fComparisonPattern));
    }

    /**
     * @see ProcessingStep#getName()
     */
    public String getName() {
        return fName;
    }

    /**
     * Get the comparison pattern used by this processing step
     * @return The ComparisonPattern used by this processing step.
     */
    protected ComparisonPattern getComparisonPattern() {
        return fComparisonPattern;
    }

    /**
     * Get the compare function used by this prcessing step
     * @return The CompareFunction used by this processing step.
     */
    protected CompareFunction<ComparisonNode> getCompareFunctionForLabelNodes() {
        return fCompareFunctionForLabelNodes;
    }

    /**
     * @param document the document to find the nodes in
     * @param currentNode the node to check's parent
     * @param subTypeID the requested subtype ID
     * @return a list of all the nodes with the subtype ID
     */
    protected static List<ComparisonNode> getSubTypeList(final ComparisonDocument document,
                                                         final ComparisonNode currentNode,
                                                         final SubTypeID subTypeID) {
        // Copied into a new ArrayList so the returned list is separate from the collection the
        // document returns.
        final List<ComparisonNode> listResult = new ArrayList<ComparisonNode>();
        listResult.addAll(document.getNodesBySubTypeID(subTypeID, currentNode));
        return listResult;
    }

    /**
     * Set two nodes as partners and match their non-labelled children.
     * @param leftNode One node to set
     * @param rightNode The other node to set
     * @param nodeType The node type whose cache is updated
     */
    protected void setPartners(final ComparisonNode leftNode, final ComparisonNode rightNode, final ComparisonNodeType nodeType) {
        // Links are set both ways, so either node can reach its partner.
        leftNode.setPartner(rightNode);
        rightNode.setPartner(leftNode);

        // This recurses: each matched child pair comes back here, so the whole non-label element
        // subtree below the pair gets matched.
        matchNonLabelNodeChildren(leftNode, rightNode, nodeType);
        // Removed only after the children are matched, since their matching can also touch this
        // node type's cache.
        nodeType.removeFromCache(leftNode, rightNode);
    }

    /**
     * Set node partners from the result.
     * @param result The matching result.
     */
    private void setPartners(final MatchingResult<ComparisonNode> result, final ComparisonNodeType nodeType) {

        final MatchedPairs<ComparisonNode> mPairs = result.getMatchedPairs();

        // The pairs are read through a cursor, so it is rewound before walking every pair.
        mPairs.reset();

        ComparisonNode currentLeft;
        // The walk stops at the first null left node. Each left node is expected to have a right
        // partner.
        while ((currentLeft = mPairs.getCurrent(Side.LEFT)) != null) {
            setPartners(currentLeft, mPairs.getCurrent(Side.RIGHT), nodeType);
            mPairs.goToNext();
        }
    }

    /**
     * Match nodes using the predefined algorithm
     * @param leftList The list of left nodes
     * @param rightList The list of right nodes
     * @param nodeType The nodetype used to set nodes
     * @return The number of nodes matched
     */
    protected int matchLists(final List<ComparisonNode> leftList, final List<ComparisonNode> rightList, final ComparisonNodeType nodeType) {
        // Uses the algorithms chosen at construction, unlike matchNonLabelNodeChildren.
        return matchLists(leftList, rightList, fPrimaryMatchingAlgorithm, fSecondaryMatchingAlgorithm, nodeType);
    }

    /**
     * Match nodes using the given algorithms
     * @param leftList The list of left nodes
     * @param rightList The list of right nodes
     * @param primaryAlgorithm The primary matching algorithm
     * @param secondaryAlgorithm The secondary matching algorithm
     * @param nodeType The nodetype used to set nodes
     * @return The number of nodes matched
     */
    private int matchLists(final List<ComparisonNode> leftList,
                           final List<ComparisonNode> rightList,
                           final MatchingAlgorithm<ComparisonNode> primaryAlgorithm,
                           final MatchingAlgorithm<ComparisonNode> secondaryAlgorithm,
                           final ComparisonNodeType nodeType) {
        int matchedNodes = 0;
        // An empty list on either side returns 0 and runs no algorithm.
        if (!leftList.isEmpty() && !rightList.isEmpty()) {
            final MatchingResult<ComparisonNode> result =
                                primaryAlgorithm.match(leftList,
                                                       rightList,
                                                       fCompareFunctionForLabelNodes);
            // Partners from the primary pass, with their subtrees, are set before the secondary
            // pass runs.
            setPartners(result, nodeType);
            matchedNodes += result.getNumberOfMatchedPairs();
            // A null secondary algorithm skips the second pass.
            if (secondaryAlgorithm != null) {

                final List<ComparisonNode> fLeftRemainingNodes = result.getUnmatched(Side.LEFT);
                final List<ComparisonNode> fRightRemainingNodes = result.getUnmatched(Side.RIGHT);

                // The second pass sees only nodes the primary pass left unmatched, and uses the
                // same compare function.
                if (fLeftRemainingNodes != null && fRightRemainingNodes != null) {
                    final MatchingResult<ComparisonNode> mKeepFirst = secondaryAlgorithm.match(
                            fLeftRemainingNodes,
                            fRightRemainingNodes,
                            fCompareFunctionForLabelNodes);

                    setPartners(mKeepFirst, nodeType);
                    // Example: 3 primary pairs plus 1 secondary pair returns 4.
                    matchedNodes += mKeepFirst.getNumberOfMatchedPairs();
                }
            }
        }
        return matchedNodes;
    }

    /**
     * Match the non-labelled child nodes using the default algorithms
     * @param leftNode the Node to take non labels based on
     * @param rightNode the Node to take non labels based on
     * @param nodeType The node type that was used to set partners
     */
    private void matchNonLabelNodeChildren(final Node leftNode, final Node rightNode, final ComparisonNodeType nodeType) {
        // Always uses the default algorithms, whatever the builder supplied.
        final List<ComparisonNode> leftNodes = getNonLabelNodeChildren(leftNode);
        final List<ComparisonNode> rightNodes = getNonLabelNodeChildren(rightNode);

        if (!leftNodes.isEmpty() && !rightNodes.isEmpty()) {
            matchLists(leftNodes,
                       rightNodes,
                       fDefaultPrimaryMatchingAlgorithm,
                       fDefaultSecondaryMatchingAlgorithm,
                       nodeType);
        }
    }

    /**
     * @param baseNode The node to find the children from
     * @return a list of the child elements that are not in a processing sequence
     */
    private static List<ComparisonNode> getNonLabelNodeChildren(final Node baseNode) {
        final List<ComparisonNode> list = new ArrayList<ComparisonNode>();

        if (baseNode.hasChildNodes()) {
            for (Node child = baseNode.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Only element children are considered; text and comment nodes are skipped. Every
                // element child is cast to ComparisonNode.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    final ComparisonNode childNode = (ComparisonNode)child;
                    // Nodes in a processing sequence are left out of this child matching.
                    if (!childNode.isInProcessingSequence()) {
                        list.add(childNode);
                    }
                }
            }
        }
        return list;
    }
}
