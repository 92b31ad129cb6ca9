/*
 * Gives the base argument factory the label data node customization and the label data merge
 * action generator, so two-source differences in label data files get label names and
 * label-specific merge actions.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.customizations;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.BasicArgumentFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.labelData.merge.LabelDataMergeActionGenerator;

public class LabelDataArgumentFactory extends BasicArgumentFactory<TwoSourceDifference<LightweightNode>, ComparisonSource> {
    public LabelDataArgumentFactory() {
        super(new LabelDataCustomization(), new LabelDataMergeActionGenerator());
    }
}
