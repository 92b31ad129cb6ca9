/*
 * Builds a LabelDataMergeAction for each label-data difference being merged. The action receives
 * the source-side label node, the target comparison source as its metadata file, and the project
 * from a ComparisonProjectProvider. The action then writes the source value into the project and
 * onto the target partner node.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.merge;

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

/**
 * Generates the merge actions for label data nodes.
 */
public class LabelDataMergeActionGenerator extends TwoSourceMergeActionGenerator
{
    /**
     * One provider serves each generator, and getProject() is called again for every merge.
     */
    final private ProjectProvider fProjectProvider = new ComparisonProjectProvider();
    
    public LabelDataMergeActionGenerator()
    {
        super(new TrueNodeMergeEvaluator());
    }

    public MergeAction generateMergeNodeAction(MergeActionData<TwoSourceDifference<LightweightNode>> data,
                                               DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result)
    {
        final LightweightNode sourceNode = data.getDifference().getSnippet(data.getSourceComparisonSource());
        final LightweightNode targetNode = data.getDifference().getSnippet(data.getTargetComparisonSource());
        
        // Get the metadata file.
        // Assumption: metadata comparisons always will match the names, so either works here.
        final ComparisonSourceFileWrapper comparisonSource_wrapper = 
            new ComparisonSourceFileWrapper(data.getTargetComparisonSource());
        
        // The target source is wrapped as a file; the action checks the project from that file's
        // parent directory.
        return new LabelDataMergeAction(comparisonSource_wrapper, 
                                        getLabelDataNode(new Pair<LightweightNode, LightweightNode>(sourceNode, targetNode)),
                                        fProjectProvider.getProject());
    }

    /**
     * Returns the pair's first element, the source node, whose UUID and Value drive the merge. The
     * action later reaches the target node through the source node's partner.
     */
    private static LightweightNode getLabelDataNode(Pair<LightweightNode, LightweightNode> argNodePair)
    {
        // The label is taken from the source node
        return argNodePair.getFirst();
    }
}
