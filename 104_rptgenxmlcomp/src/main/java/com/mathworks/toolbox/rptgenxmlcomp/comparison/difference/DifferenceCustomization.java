/*
 * Contract for a customization that decides whether it handles a difference and may replace or
 * wrap that difference, its comparator, its custom comparison executor and its merge action
 * generator; getPriority returns an int ranking.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public interface DifferenceCustomization<T extends Difference<LightweightNode>> {
    boolean canHandle(T difference);

    T decorate(T difference);

    DifferenceComparator<T> decorate(DifferenceComparator<T> comparator);

    CustomComparisonExecutor<T> decorate(CustomComparisonExecutor<T> customComparisonExecutor);

    MergeActionGenerator<T> decorate(MergeActionGenerator<T> mergeActionGenerator);

    int getPriority();
}
