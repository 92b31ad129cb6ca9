package com.mathworks.toolbox.rptgenxmlcomp.comparison.custom;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ChildComparisonComparisonParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.apache.commons.lang.Validate;

/**
 * Extension point for executing custom comparisons.
 */
public abstract class CustomComparisonExecutor<T extends Difference<LightweightNode>> {
    /**
     * Parameters that every execute call must find in the supplied set. They are checked in
     * insertion order, so the first missing one is the one reported.
     */
    private final Collection<ComparisonParameter> fRequiredParameters;

    protected CustomComparisonExecutor() {
        fRequiredParameters = new ArrayList<ComparisonParameter>();
        // Every executor requires the child-comparison parameter. Subclasses can only add to this
        // list through addRequiredParameter, never remove from it.
        fRequiredParameters.add(ChildComparisonComparisonParameter.getInstance());
    }

    /**
     * @param diff
     * @param params
     * @return true if the comparison can be executed with the specified parameters
     */
    public abstract boolean canExecuteCustomComparison(LightweightParameterDiff diff, ComparisonParameterSet params);

    /**
     * @param difference
     * @param params
     * @return true if the comparison can be executed with the specified parameters
     */
    public abstract boolean canExecuteCustomComparison(T difference, ComparisonParameterSet params);


    /**
     * Executes the custom comparison.
     *
     * @param difference
     * @throws ComparisonException when the custom comparison cannot be performed.
     */
    public void execute(T difference,
                        ComparisonParameterSet params) throws ComparisonException {
        // The capability check runs before the parameter check, so an executor that cannot handle
        // the difference fails there even when parameters are also missing. The abstract hook runs
        // only after both checks pass.
        checkCanExecuteComparison(difference, params);
        checkRequiredParametersSupplied(params);
        executeCustomComparison(difference, params);
    }

    /**
     * Executes the custom comparison on the {@link LightweightParameterDiff}.
     *
     * @param diff
     * @throws ComparisonException when the custom comparison cannot be performed.
     */
    public void execute(LightweightParameterDiff diff,
                        ComparisonParameterSet params) throws ComparisonException {
        // Same order as the other overload, but a refused parameter diff throws
        // UnsupportedOperationException with no message.
        checkCanExecuteComparison(diff, params);
        checkRequiredParametersSupplied(params);
        executeCustomComparison(diff, params);
    }

    /**
     * @return a {@link UUID} for this comparison.
     */
    public UUID getIDForComparison(LightweightParameterDiff diff) {
        return generateIDForComparison(diff);
    }

    /**
     * @return a {@link UUID} for this comparison.
     */
    public UUID getIDForComparison(T difference) {
        return generateIDForComparison(difference);
    }

    /**
     * Adds a required parameter to this custom comparison.
     *
     * @param parameter The parameter to add.
     */
    protected void addRequiredParameter(ComparisonParameter parameter) {
        // Rejecting null here means checkRequiredParametersSupplied never calls getName on a null
        // entry.
        Validate.notNull(parameter);
        fRequiredParameters.add(parameter);
    }

    protected abstract void executeCustomComparison(LightweightParameterDiff diff,
                                                    ComparisonParameterSet params) throws ComparisonException;

    protected abstract void executeCustomComparison(T difference,
                                                    ComparisonParameterSet params) throws ComparisonException;


    /**
     * Generates an UUID for the difference.
     *
     * @return a unique ID for this comparison
     */
    protected abstract UUID generateIDForComparison(LightweightParameterDiff diff);


    /**
     * Generates an UUID for the difference.
     *
     * @return a unique ID for this comparison
     */
    protected abstract UUID generateIDForComparison(T difference);

    /**
     * @return True if the custom comparison supports merging.  Returns <code>false</code>
     * by default.
     */
    public boolean supportsMerge() {
        // Subclasses override this to advertise merging.
        return false;
    }

    private void checkCanExecuteComparison(T difference,
                                           ComparisonParameterSet params) {
        if (!canExecuteCustomComparison(difference, params)) {
            throw new UnsupportedOperationException(
                "Always make sure canExecuteCustomComparison() returns true before calling this method");
        }
    }

    private void checkCanExecuteComparison(LightweightParameterDiff diff,
                                           ComparisonParameterSet params) {
        if (!canExecuteCustomComparison(diff, params)) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Params must be non-null. This throws on the first required parameter that is absent and
     * stops there.
     */
    private void checkRequiredParametersSupplied(ComparisonParameterSet params) {
        for (ComparisonParameter param : fRequiredParameters) {
            if (!params.hasParameter(param)) {
                throw new UnsupportedOperationException(param.getName() + " must have been " +
                    "provided to the custom comparison");
            }
        }
    }
}
