package com.mathworks.toolbox.coder.util;

import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.Converter;

import java.util.Collection;

/**
 * Data structure for organizing expressions by their locations for
 * efficient location lookups and range queries.
 */
public final class ExpressionTree extends IntervalTree<Expression> {
    /**
     * Each expression is placed by the Interval its getKey() returns.
     */
    public ExpressionTree(final Collection<Expression> expressions) {
        super(expressions, new Converter<Expression,Interval>() {
            @Override
            public Interval convert(final Expression expression) {
                return expression.getKey();
            }
        });
    }
}
