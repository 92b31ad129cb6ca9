/*
 * Inverts a single filter's result, so an object passes exactly when the wrapped filter rejects it
 * in the same context.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.operators;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;

public class NotOperator<T, S, E extends Exception> extends FilterOperator1Input<T, S, E> {
    public NotOperator(Filter<T, S, E> rhs) {
        super(rhs);
    }

    @Override
    public boolean isApplicable(T t, S s) throws E {
        return !getRhs().isApplicable(t, s);
    }

    @Override
    public String getName() {
        return "NOT";
    }
}
