package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;

/**
 * Or operator for filters.  Returns true if one or both of the filters provided to the constructor return true, false otherwise
 */
public class OrOperator<T, S, E extends Exception> extends FilterOperator2Input<T, S, E> {
    /**
     * Constructor for the Or operator.  Returns true is one or both of the filters provided as arguments return true
     * @param lhs the filter on the left hand side of the Or.
     * @param rhs the filter on the right hand side of the Or.
     */
    public OrOperator(final Filter<T, S, E> lhs, final Filter<T, S, E> rhs) {
        super(lhs, rhs);
    }

    @Override
    public boolean isApplicable(final T item, final S context) throws E {
        // Short-circuits: the right filter is not called, and cannot throw, when the left one
        // returns true.
        return getLhs().isApplicable(item, context) || getRhs().isApplicable(item, context);
    }

    @Override
    protected boolean isCommutableWithParent(final Filter<T, S, E> parent) {
        // An OR inside an OR needs no brackets. An AND inside an OR keeps them, as in "a OR (b AND
        // c)".
        return parent instanceof OrOperator;
    }

    @Override
    protected String getName() {
        return "OR";
    }
}
