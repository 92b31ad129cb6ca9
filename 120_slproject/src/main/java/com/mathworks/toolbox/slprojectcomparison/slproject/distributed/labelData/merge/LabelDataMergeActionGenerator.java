/*
 * Builds the merge action for a two-source label data difference. generateMergeNodeAction takes
 * the difference's snippets from the source and target sides and wraps the target comparison
 * source as a File. It passes the source-side node, that file and the current project to a new
 * LabelDataMergeAction. The base class is given a TrueNodeMergeEvaluator.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.TrueNodeMergeEvaluator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.TwoSourceMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ComparisonProjectProvider;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.ProjectProvider;
import com.mathworks.util.Pair;

import java.io.File;

public class LabelDataMergeActionGenerator extends TwoSourceMergeActionGenerator {
    /**
     * Each generator has one ComparisonProjectProvider, and getProject() is called again for every
     * action generated.
     */
    private final ProjectProvider fProjectProvider;

    public LabelDataMergeActionGenerator() {
        super(new TrueNodeMergeEvaluator());
        fProjectProvider = new ComparisonProjectProvider();
    }

    public MergeAction generateMergeNodeAction(MergeActionData<TwoSourceDifference<LightweightNode>> mergeActionData,
                                            DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> difference) {
        final LightweightNode leftNode = mergeActionData.getDifference().getSnippet(mergeActionData.getSourceComparisonSource());
        final LightweightNode rightNode = mergeActionData.getDifference().getSnippet(mergeActionData.getTargetComparisonSource());
        // The target side's file decides where the merge lands, because LabelDataMergeAction finds
        // the project file through this file's folder.
        final File fileOnTheRight = new ComparisonSourceFileWrapper(mergeActionData.getTargetComparisonSource());

        final Pair<LightweightNode, LightweightNode> nodes = new Pair<LightweightNode, LightweightNode>(leftNode, rightNode);
        // The first element, the source-side snippet, is chosen. rightNode is only carried in the
        // pair.
        final LightweightNode labelDataNode = getLabelDataNode(nodes);
        return new LabelDataMergeAction(fileOnTheRight, labelDataNode, fProjectProvider.getProject());
    }

    private static LightweightNode getLabelDataNode(Pair<LightweightNode, LightweightNode> nodes) {
        return nodes.getFirst();
    }
}
