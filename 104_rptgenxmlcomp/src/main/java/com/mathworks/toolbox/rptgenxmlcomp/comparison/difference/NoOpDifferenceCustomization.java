package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Customization that performs no customization to the difference-based object it is given.
 */

public class NoOpDifferenceCustomization<D extends Difference<LightweightNode>, S extends ComparisonSource> implements DifferenceCustomization<D> {
    /**
     * Never claims a difference, so the decorate methods below run only when called directly.
     */
    public boolean canHandle(D difference) {
        return false;
    }

    /**
     * Returns the same instance; nothing is wrapped or copied.
     */
    public D decorate(D difference) {
        return difference;
    }

    public CustomComparisonExecutor<D> decorate(CustomComparisonExecutor<D> customComparisonExecutor) {
        // There is no processing to do here, so just return the object unchanged.
        return customComparisonExecutor;
    }

    public MergeActionGenerator<D> decorate(MergeActionGenerator<D> mergeActionGenerator) {
        // There is no processing to do here, so just return the object unchanged.
        return mergeActionGenerator;
    }

    /**
     * Constant 0. How it ranks against other customizations depends on how the caller orders
     * priorities.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Returns the given comparator untouched, like the other decorate methods.
     */
    public DifferenceComparator<D> decorate(DifferenceComparator<D> differenceComparator) {
        return differenceComparator;
    }
}
