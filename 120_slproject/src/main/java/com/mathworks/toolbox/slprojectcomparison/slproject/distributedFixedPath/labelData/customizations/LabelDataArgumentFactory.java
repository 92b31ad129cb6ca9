/*
 * Gives BasicArgumentFactory a LabelDataCustomization, which names label nodes, and a
 * LabelDataMergeActionGenerator, which builds merges. Two-source label differences therefore get
 * label-aware names and label-specific merge actions.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.customizations;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.BasicArgumentFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.merge.LabelDataMergeActionGenerator;

/**
 * ArgumentFactory for Label Data.  Associates the arguments with the proper merge action generator
 * and node customization.
 */
public class LabelDataArgumentFactory extends BasicArgumentFactory<TwoSourceDifference<LightweightNode>, ComparisonSource>
{
    public LabelDataArgumentFactory()
    {
        // Each factory builds its own customization, so each one holds a separate label name
        // cache.
        super(new LabelDataCustomization(), new LabelDataMergeActionGenerator());
    }
}
