/*
 * Supplies the filter-building code with an AND combinator that joins two filters into one.
 */
package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.filterbuilding.OperatorFactory;

public class AndOperatorFactory implements OperatorFactory {
    @Override
    public <T, S, E extends Exception> Filter<T, S, E> build(Filter<T, S, E> lhs, Filter<T, S, E> rhs) {
        // The left filter runs first, and the right filter runs only when the left returns true.
        return new AndOperator<T, S, E>(lhs, rhs);
    }
}
