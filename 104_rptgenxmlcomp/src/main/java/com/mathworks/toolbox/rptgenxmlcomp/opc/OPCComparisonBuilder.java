/*
 * Builds the combined OPC comparison and adjusts the assembled part trees. The modifyTrees
 * override runs the same consolidation on the left root and on the right root. Each side is
 * handled on its own, so one side may be merged while the other has nothing to merge.
 * Consolidation collects the property containers directly under the root, keeps one, moves the
 * others' children and parameters into it, and detaches them.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightBasicParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

import org.apache.commons.io.FilenameUtils;

/**
 * Builds a comparison of the sub-comparison results.
 */
public class OPCComparisonBuilder extends OPCComparisonAssembly {

    /**
     * Takes the left and right sources from the handler and delegates to the constructor below.
     */
    public OPCComparisonBuilder(final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler,
                                final Collection<PartComparison> partComparisons,
                                final ComparisonParameterSet comparisonParameters,
                                final OPCSourceHandler sourceHandler,
                                final ComparisonServiceSet comparisonServiceSet){
        this(customizationHandler, partComparisons, comparisonParameters,
                sourceHandler.getLeftSource(), sourceHandler.getRightSource(),
                comparisonServiceSet);
    }

    public OPCComparisonBuilder(final CustomizationHandler<TwoSourceDifference<LightweightNode>> customizationHandler,
                                final Collection<PartComparison> partComparisons,
                                final ComparisonParameterSet comparisonParameters,
                                final ComparisonSource leftSource, final ComparisonSource rightSource,
                                final ComparisonServiceSet comparisonServiceSet) {

        super(customizationHandler, partComparisons, comparisonParameters, leftSource, rightSource, comparisonServiceSet);
    }
    /**
     * Only the root's direct children are examined, and each tree's merge changes only its own
     * nodes.
     */
    @Override
    protected void modifyTrees() {
            // Consolidate the model properties containers into one container.
            consolidateModelPropertyNodes(getLeftTree().getRootNode());
            consolidateModelPropertyNodes(getRightTree().getRootNode());
    }

    /**
     * Tags cp:coreProperties nodes at the front of the deque and mwcoreProperties nodes at the
     * back. A core properties node, when present, becomes the container and every other match is
     * merged into it. With two mwcoreProperties nodes and no core node, the first one found is
     * kept.
     */
    private void consolidateModelPropertyNodes(LightweightNode rootNode) {
        Deque<LightweightNode> findMold = new ArrayDeque<>();
        for (LightweightNode parentNode : rootNode.getChildren()) {

            switch(parentNode.getTagName()) {
                case "cp:coreProperties":
                    findMold.addFirst(parentNode);
                    break;
                case "mwcoreProperties":
                    findMold.addLast(parentNode);
                    break;
                default:
                    break;
            }
        }

        // No property containers under this root, so the tree is left unchanged.
        if(findMold.isEmpty()) {
            return;
        }
        // With a single match the loop below visits nothing, so the tree keeps its shape.
        final LightweightNode container = findMold.removeFirst();

        for (LightweightNode retiring : findMold) {
            moveValuesToNode(retiring, container);
            // Runs only after the node has been emptied and detached from the root.
            removeSubComparisonEntry(retiring);
        }
    }

    /**
     * Moves every child of from under to, copies from's parameters onto to, and finally unlinks
     * from from its parent.
     */
    private static void moveValuesToNode(final LightweightNode from,
                                         final LightweightNode to) {
        for (LightweightNode node : from.getChildren()) {
            node.setParent(to);
            to.addChild(node);
        }

        // A parameter named xmlns is copied under a new name: the base file name of the part's
        // cross-comparison ID is appended. This keeps the namespace declarations of the merged
        // containers from sharing one name. For an ID of parts/a.xml the copy is named xmlns_a.
        from.anyAllParameter(input -> {
            LightweightParameter toAdd = input;
            if (input.getName().equals("xmlns")) {
                String comparisonID = from.getCrossComparisonID();
                String partName = FilenameUtils.getBaseName(comparisonID);
                toAdd = new LightweightBasicParameter(toAdd.getName() + "_" + partName, toAdd.getValue(), toAdd.isEdited(), toAdd.isVisible());
            }
            to.addParameter(toAdd);
            return false;
        });

        // Done last, after the children and parameters have been taken. It clears both links: the
        // node's parent pointer and the parent's child entry.
        LightweightNode oldParent = from.getParent();
        from.setParent(null);
        oldParent.removeChild(from);
    }
}
