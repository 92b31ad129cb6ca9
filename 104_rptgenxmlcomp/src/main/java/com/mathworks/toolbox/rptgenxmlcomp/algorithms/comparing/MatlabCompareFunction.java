/*
 * Decides equality of two non-null values by having the subclass build a serializable callable in
 * areEqual and running it through a CallableExecutor taken from the constructor arguments; any
 * exception from that run is rethrown wrapped in an IllegalStateException.
 */
package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.CallableExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.SerializableCallable;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

public abstract class MatlabCompareFunction<T extends Serializable> extends PatternCompareFunction<T> implements Serializable {
    
    private final CallableExecutor fCallableExecutor;

    /**
     * The first argument that is a CallableExecutor is used, and construction throws
     * IllegalArgumentException if there is none.
     */
    protected MatlabCompareFunction(Object... args) {
        fCallableExecutor = getSingleValueByClass(CallableExecutor.class, args);
    }

    protected abstract SerializableCallable<Boolean> areEqual(T left, T right);

    @Override
    public boolean equals(T left, T right) {
        Validate.notNull(left);
        Validate.notNull(right);

        try {
             return fCallableExecutor.execute(areEqual(left, right));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
