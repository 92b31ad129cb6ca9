/*
 * Operator factory that joins two filters of matching types into an OR filter, keeping lhs on the
 * left so it is evaluated first.
 */
package com.mathworks.toolbox.cmlinkutils.filtering.operators;

import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filterbuilding.OperatorFactory;

public class OrOperatorFactory implements OperatorFactory {
    @Override
    public <T, S, E extends Exception> Filter<T, S, E> build(Filter<T, S, E> lhs, Filter<T, S, E> rhs) {
        return new OrOperator<>(lhs, rhs);
    }
}
