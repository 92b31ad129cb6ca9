package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * "Not" operator for filters.  Returns false if the filter provided to the constructor returns true, true otherwise
 */
public class NotOperator<T, S, E extends Exception> extends FilterOperator1Input<T, S, E> {
    /**
     * Constructor for the Not operator.  Returns false if the filter provided as an argument is true, true otherwise
     * @param operand the filter on which to apply the not
     */
    public NotOperator(Filter<T, S, E> operand) {
        super(operand);
    }

    @Override
    public boolean isApplicable(final T item, final S context) throws E {
        // Inverts the operand's result; any exception from the operand passes through unchanged.
        return !getRhs().isApplicable(item, context);
    }

    @Override
    public String getName() {
        // Used as a prefix, giving "NOT " followed by the operand's description.
        return "NOT";
    }
}
