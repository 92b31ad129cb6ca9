/*
 * Supplies the filter-building code with an OR combinator that joins two filters into one.
 */
package com.mathworks.toolbox.shared.computils.filtering.operators;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.filterbuilding.OperatorFactory;

public class OrOperatorFactory implements OperatorFactory {
    @Override
    public <T, S, E extends Exception> Filter<T, S, E> build(final Filter<T, S, E> lhs, final Filter<T, S, E> rhs) {
        // The diamond infers T, S and E from the arguments; the right filter runs only when the
        // left returns false.
        return new OrOperator<>(lhs, rhs);
    }
}
