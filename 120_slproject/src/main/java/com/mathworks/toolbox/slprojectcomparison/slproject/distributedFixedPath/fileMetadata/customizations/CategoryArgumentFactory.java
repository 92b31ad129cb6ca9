/*
 * Builds difference arguments for Category nodes by pairing a new CategoryNodeCustomization with a
 * NullMergeActionGenerator. MetadataCustomizationManager adds it to its two-source difference
 * customizations. Each factory owns its own customization, so its UUID cache is separate.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.fileMetadata.customizations;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.BasicArgumentFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class CategoryArgumentFactory extends BasicArgumentFactory<TwoSourceDifference<LightweightNode>, ComparisonSource> {

    public CategoryArgumentFactory() {
        super(new CategoryNodeCustomization(), new NullMergeActionGenerator());
    }
}
