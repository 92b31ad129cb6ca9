/*
 * Takes over differences between the root nodes of template contained files. A difference is
 * handled when each side either has no snippet or has the tag fsroot/. For such a difference the
 * executor is replaced with a TemplateCustomComparisonExecutor, the merge action generator with a
 * NullMergeActionGenerator, and the comparator with a FalseDifferenceComparator. The difference
 * itself passes through unchanged.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseDifferenceComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class TemplateTwoSourceDifferenceCustomization implements DifferenceCustomization<TwoSourceDifference<LightweightNode>> {

    /**
     * One executor is created per customization and returned on every call, whatever executor was
     * passed in.
     */
    private final CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> fExecutor = new TemplateCustomComparisonExecutor();
    private final MergeActionGenerator<TwoSourceDifference<LightweightNode>> fMergeActionGenerator =
            new NullMergeActionGenerator<TwoSourceDifference<LightweightNode>>();

    @Override
    public boolean canHandle(TwoSourceDifference<LightweightNode> difference) {
        LightweightNode left = difference.getSnippet(Side.LEFT);
        LightweightNode right = difference.getSnippet(Side.RIGHT);
        String rootElementTag = "fsroot/"; //$NON-NLS-1$
        // If both snippets are null, the difference is still handled, since each side passes its
        // null check.
        return ((left == null) || (left.getTagName().equals(rootElementTag))) && ((right == null) || (right.getTagName().equals(rootElementTag)));
    }

    @Override
    public TwoSourceDifference<LightweightNode> decorate(TwoSourceDifference<LightweightNode> difference) {
        return difference;
    }

    @Override
    public CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> decorate(CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> customComparisonExecutor) {
        return fExecutor;
    }

    @Override
    public MergeActionGenerator<TwoSourceDifference<LightweightNode>> decorate(MergeActionGenerator<TwoSourceDifference<LightweightNode>> mergeActionGenerator) {
        return fMergeActionGenerator;
    }

    @Override
    public DifferenceComparator<TwoSourceDifference<LightweightNode>> decorate(DifferenceComparator<TwoSourceDifference<LightweightNode>> comparator) {
        // The incoming comparator is discarded, and a new FalseDifferenceComparator is created
        // on each call.
        return new FalseDifferenceComparator<LightweightNode, TwoSourceDifference<LightweightNode>>();
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
