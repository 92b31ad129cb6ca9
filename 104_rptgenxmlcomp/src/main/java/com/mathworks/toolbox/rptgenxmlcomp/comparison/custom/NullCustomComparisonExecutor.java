/*
 * Default executor that turns down every custom comparison. Both canExecuteCustomComparison
 * overloads return false, so the inherited execute methods fail in their first check with
 * UnsupportedOperationException and never reach the required-parameter check or
 * executeCustomComparison. The executeCustomComparison overrides throw the same exception if
 * called directly, and no comparison ID is produced.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.custom;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.util.UUID;

/**
 * The {@code null} CustomComparisonExecutor.  This is the
 * default implementation used when there is no custom
 * comparison behavior required.
 */
public class NullCustomComparisonExecutor<T extends Difference<LightweightNode>> extends CustomComparisonExecutor<T> {
    /**
     * @return <code>false</code> Always.
     */
    @Override
    public boolean canExecuteCustomComparison(LightweightParameterDiff diff,
                                              ComparisonParameterSet params) {
        return false;
    }

    /**
     * Always throws {@link UnsupportedOperationException}.
     */
    @Override
    protected void executeCustomComparison(LightweightParameterDiff diff,
                                           ComparisonParameterSet params) throws XMLComparisonException {
        throw new UnsupportedOperationException();
    }

    /**
     * @return false
     */
    @Override
    public boolean canExecuteCustomComparison(T difference,
                                              ComparisonParameterSet params) {
        return false;
    }

    /**
     * Always throws {@link UnsupportedOperationException}.
     */
    @Override
    protected void executeCustomComparison(T difference,
                                           ComparisonParameterSet params) throws ComparisonException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected UUID generateIDForComparison(LightweightParameterDiff diff) {
        // No ID exists for a comparison that never runs, so the inherited getIDForComparison
        // returns null for parameter diffs.
        return null;
    }

    @Override
    protected UUID generateIDForComparison(T difference) {
        // Same null result for whole differences; a caller using the ID as a key must expect null
        // here.
        return null;
    }
}
