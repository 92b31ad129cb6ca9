/*
 * Flattens the part-level results held by the assembly into one difference set. Each part
 * difference is added, followed by the differences of its sub-comparison. Before that, the
 * children of the sub-result's root snippets are reparented under the part difference's own left
 * and right snippets. The sub-result's root differences are then left out, since the part
 * difference takes their place. The reparenting changes the node trees of the collected
 * sub-results.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.google.common.collect.Lists;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.ReflectionMapBackedDifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Map;

/**
 * Creates a difference set holding the differences found in the results of every subcomparison
 * performed.
 */
public class TwoOPCDifferenceGenerator implements DifferenceGenerator<LightweightNode, TwoSourceDifference<LightweightNode>> {

    private final OPCComparisonAssembly fComparisonBuilder;

    public TwoOPCDifferenceGenerator(final OPCComparisonAssembly comparisonBuilder) {
        fComparisonBuilder = comparisonBuilder;
    }

    @Override
    public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> generateDifferences() {

        // The set is keyed by the TwoSourceDifference class.
        final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences =
                new ReflectionMapBackedDifferenceSet(TwoSourceDifference.class);

        for (final Map.Entry<TwoSourceDifference<LightweightNode>, DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> entry :
                fComparisonBuilder.getDifferenceToResultMap().entrySet()) {

            final TwoSourceDifference<LightweightNode> difference = entry.getKey();
            final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = entry.getValue();

            differences.add(difference);
            addChildComparisonDifferences(differences, difference, result);

        }

        return differences;
    }

    private static void addChildComparisonDifferences(
            final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences,
            final TwoSourceDifference<LightweightNode> partDifference,
            final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> partResult) {

        // A part with no sub-result adds only its own difference, which was already added by the
        // caller.
        if (partResult == null) {
            return;
        }

        // Reparenting runs before the copy loop, so the added differences already hang under the
        // part difference's nodes.
        parentRootNodes(partDifference, partResult);

        for (TwoSourceDifference<LightweightNode> diff : partResult.getDifferences()) {
            // A fresh list of the roots is built for each difference checked. Root differences are
            // skipped because their children now sit under the part difference.
            if (Lists.newArrayList(partResult.getDifferenceGraphModel().getRoots()).contains(diff)) {
                continue;
            }

            differences.add(diff);
        }
    }

    /**
     * Moves the children of the sub-result's root nodes under the nodes of the given difference.
     * @param rootDifference the root difference in this comparison.
     * @param subResult the DiffResult object that has already been collected.
     */
    private static void parentRootNodes(final TwoSourceDifference<LightweightNode> rootDifference,
                                        final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> subResult) {
        Iterable<TwoSourceDifference<LightweightNode>> subRoots =
                subResult.getDifferenceGraphModel().getRoots();

        for(TwoSourceDifference<LightweightNode> subDiff : subRoots) {
            // Left and right are reparented separately. A side with a missing snippet is skipped
            // by parentNodes, so a part present on one side only still moves the children on that
            // side.
            parentNodes(rootDifference.getSnippet(Side.LEFT), subDiff.getSnippet(Side.LEFT));
            parentNodes(rootDifference.getSnippet(Side.RIGHT), subDiff.getSnippet(Side.RIGHT));
        }
    }

    /**
     * Either node being null means that side has nothing to attach or nowhere to attach it.
     */
    private static void parentNodes(final LightweightNode parent, final LightweightNode subRoot) {
        if(parent == null || subRoot == null) {
            return;
        }
        // The child is added to the new parent and its parent pointer is updated. Both links are
        // needed for navigation in either direction.
        for (LightweightNode child : subRoot.getChildren()) {
            parent.addChild(child);
            child.setParent(parent);
        }
    }
}
