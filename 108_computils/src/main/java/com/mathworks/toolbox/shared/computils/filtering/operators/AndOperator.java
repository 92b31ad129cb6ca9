package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * And operator for filters.  Returns true if both of the filters provided to the constructor return true, false otherwise
 */
public class AndOperator<T, S, E extends Exception> extends FilterOperator2Input<T, S, E> {
    /**
     * Constructor for the And operator.  Returns true is both of the filters provided as arguments return true
     * @param lhs the filter on the left hand side of the And.
     * @param rhs the filter on the right hand side of the And.
     */
    public AndOperator(final Filter<T, S, E> lhs, final Filter<T, S, E> rhs) {
        // Keeps the order given, so the left filter is always evaluated first.
        super(lhs, rhs);
    }

    @Override
    public boolean isApplicable(final T item, final S context) throws E {
        // Short-circuits: the right filter is not called, and cannot throw, when the left one
        // returns false.
        return getLhs().isApplicable(item, context) && getRhs().isApplicable(item, context);
    }

    @Override
    protected boolean isCommutableWithParent(final Filter<T, S, E> parent) {
        // An AND nested inside another AND is printed without brackets, e.g. "a AND b AND c".
        return parent instanceof AndOperator;
    }

    @Override
    protected String getName() {
        return "AND";
    }
}
