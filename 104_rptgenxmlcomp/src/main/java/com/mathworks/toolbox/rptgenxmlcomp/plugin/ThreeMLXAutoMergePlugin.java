package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.register.ComparisonDataType;

/**
 * A comparison plugin which can perform auto merge operations and returns the result as a comparison object.
 */
public interface ThreeMLXAutoMergePlugin {

    /**
     * Perform the auto merge.
     *
     * @throws ComparisonException if the merge fails.
     */
    Comparison doAutoMerge(ComparisonData comparisonData, ComparisonDataType ancestorType) throws ComparisonException;

    /**
     * Takes no arguments and returns nothing; the interface does not tie it to an earlier
     * doAutoMerge call.
     */
    void dispose();
}
