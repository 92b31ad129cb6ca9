/*
 * Combines two filters with logical AND and short-circuits, so the right filter is not evaluated
 * when the left one rejects. An AND nested directly in another AND prints without brackets,
 * because regrouping does not change its meaning.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.operators;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class AndOperator<T, S, E extends Exception> extends FilterOperator2Input<T, S, E> {
    public AndOperator(Filter<T, S, E> lhs, Filter<T, S, E> rhs) {
        super(lhs, rhs);
    }

    @Override
    public boolean isApplicable(T t, S s) throws E {
        return getLhs().isApplicable(t, s) && getRhs().isApplicable(t, s);
    }

    @Override
    protected boolean isCommutableWithParent(Filter<T, S, E> parent) {
        return (parent instanceof AndOperator);
    }

    @Override
    protected String getName() {
        return "AND";
    }
}
