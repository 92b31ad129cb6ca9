package com.mathworks.toolbox.rptgenxmlcomp.main;

import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalRegister;
import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversalType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;

/**
 * <p>NodeTypeManager</p>
 *
 * <p>This class analyzes a comparison document and sets the type of its nodes based on the comparison pattern and based
 * on any customizing done by the DOMNodeCustomizers passed in through ComparisonArguments.</p>
 *
 * <p>This analysis collects the following information during traversal of a ComparisonDocument:</p>
 *
 * <p>Collection of label objects (for processing through a later step)
 * Each DOM Node type through analysis of the comparison pattern</p>
 */
public class NodeTypeManager {

    //Collection of custom filters which modify the behavior of node type analysis when a node matches them
    private final Collection<DOMNodeCustomizer> fDOMNodeCustomizers;
    private final ComparisonPattern fPattern;

    /**
     * Customizers are built once here and reused by every analyzeTypes call. config is not
     * validated; it is only passed on to each factory.
     */
    public NodeTypeManager(final ComparisonArguments comparisonArguments,
                           final ComparisonConfiguration config,
                           final ComparisonPattern comparisonPattern) {
        Validate.notNull(comparisonArguments);
        Validate.notNull(comparisonPattern);
        // Create a customizer from each customizer factory passed in the comparison arguments
        final Collection customizerFactories = comparisonArguments.extractMultipleArgumentValues(
                            ComparisonArgumentType.DOM_NODE_CUSTOMIZER_FACTORY);

        // CopyOnWriteArrayList iterates over a snapshot, so iteration in customizeNode does not
        // fail if the list changes meanwhile.
        fDOMNodeCustomizers = new CopyOnWriteArrayList<DOMNodeCustomizer>();
        // The argument values come back as a raw collection. An element that is not a
        // DOMNodeCustomizerFactory fails here with ClassCastException.
        for (final DOMNodeCustomizerFactory factory : (Collection<DOMNodeCustomizerFactory>) customizerFactories) {
            final DOMNodeCustomizer domNodeCustomizer = factory.createCustomizer(config, comparisonArguments);
            fDOMNodeCustomizers.add(domNodeCustomizer);
        }

        fPattern = comparisonPattern;
    }

    /**
     * <p>analyzeTypes</p>
     *
     * <p>This method analyzes a comparison document in order to cache useful information about the document for later steps.</p>
     *
     * @param document The document to analyze.
     * @param side The side of the comparison which the document is on
     * @param nodeFactory additional node customization to be applied, not null.
     * @throws IllegalArgumentException if document is null.
     */
    public void analyzeTypes(final ComparisonDocument document, final Side side, final DOMNodeCustomizer nodeFactory) {
        // Labels are cached again on each run, so the previous cache is cleared first to avoid
        // stale or repeated entries.
        Validate.notNull(document);
        // Clear the cache to begin analysis.
        document.clearLabelNodes();

        // Create the tree traversal object for the comparison document.
        final TreeTraversal treeTraversal = createTreeTraversal(document, document.getDocumentElement());

        // First customize the nodes
        customizeNodes(treeTraversal, side);
        // Reset traversal for second traversal
        treeTraversal.reset();
        // Set the node types and cache labels
        setNodeTypes(treeTraversal, document, side, nodeFactory);
    }

    /**
     * <p>analyzeTypes</p>
     *
     * <p>This method analyzes a comparison document in order to cache useful information about the document for later steps.</p>
     *
     * @param document The document to analyze.
     * @param side The side of the comparison which the document is on
     * @throws IllegalArgumentException if document is null.
     */
    public void analyzeTypes(final ComparisonDocument document, final Side side) {
        // A customizer that never applies lets setNodeTypes call nodeFactory without a null check.
        analyzeTypes(document, side, new DOMNodeCustomizer() {
            public boolean canCustomizeNode(final ComparisonNode node) {
                return false;
            }
            public void customizeNode(final ComparisonNode node, final Side side) {
                // this will never be called as canCustomizeNode will never be true
            }
        });
    }

    /**
     * Creates a pre-order tree traversal over the elements of the specified document.
     *
     * @param source the comparison document
     * @param node   the node to set the root of the traversal at.
     *
     * @return a non-null tree traversal object
     */
    private static TreeTraversal createTreeTraversal(final DocumentTraversal source,
                                                     final Node node) {

        // No node filter is passed, so every element is visited, edited or not.
        return TreeTraversalRegister.getInstance(TreeTraversalType.PREORDER, source, node, NodeFilter.SHOW_ELEMENT, null);
    }

    /**
     * This method charges the domNodeCustomizers with customizing all the nodes in the document. The side that the document is
     * on is used by the implementors of this class to control the behavior of the customizer.
     *
     * @param tree a non-null tree traversal object to be used for the analysis.
     * @param side the side of the comparison on which this document is sitting.
     */
    private void customizeNodes(final TreeTraversal tree, final Side side) {
        ComparisonNode curNode;
        while ((curNode = (ComparisonNode) tree.getCurrentNode()) != null) {
            //Set the customization on the node
            customizeNode(curNode, side);
            tree.goToNextNode();
        }
    }

    /**
     * This method charges the domNodeCustomizers with customizing the specified node. The side that the document is
     * on is used by the implementors of this class to control the behavior of the customizer.
     *
     * @param node the node to be customized.
     * @param side the side of the comparison on which this document is sitting.
     */
    private void customizeNode(final ComparisonNode node, final Side side) {
        // Every customizer that accepts the node is applied, in the order the factories were
        // given. A later one can override an earlier one.
        for (DOMNodeCustomizer factory : fDOMNodeCustomizers) {
            if (factory.canCustomizeNode(node)) {
                factory.customizeNode(node, side);
            }
        }
    }

    /**
     * This method is used to set the node types based on this pattern. All nodes of the document traversed by the specified
     * Treetraversal are processed. After this method is called, the analysis is complete.
     *
     * @param tree the tree traversal object to traverse the tree with.
     */
    private void setNodeTypes(final TreeTraversal tree, final ComparisonDocument document, final Side side, final DOMNodeCustomizer nodeFactory) {
        ComparisonNode curNode;
        while ((curNode = (ComparisonNode) tree.getCurrentNode()) != null) {
            // The per-call customizer runs before the pattern sets the type, and the label check
            // runs after it.
            if (nodeFactory.canCustomizeNode(curNode)) {
                nodeFactory.customizeNode(curNode, side);
            }
            // Apply the node type (as specified by the pattern) on the current node.
            fPattern.setComparisonNodeType(curNode);

            // Check if the current node should be a label in a later step of the processing sequence. If it is, add the node
            // to the cache of label nodes.
            if (curNode.isInProcessingSequence()) {
                document.cacheLabelNode(curNode);
            }
            tree.goToNextNode();
        }
    }
}
