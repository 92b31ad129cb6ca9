/*
 * Supplies two-source difference arguments for Label nodes. It pairs a fresh
 * LabelNodeCustomization with a NullMergeActionGenerator, and MetadataCustomizationManager wraps
 * it in a BasicDifferenceCustomization.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.fileMetadata.customizations;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.BasicArgumentFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class LabelArgumentFactory extends BasicArgumentFactory<TwoSourceDifference<LightweightNode>, ComparisonSource> {
    public LabelArgumentFactory() {
        super(new LabelNodeCustomization(), new NullMergeActionGenerator());
    }
}
