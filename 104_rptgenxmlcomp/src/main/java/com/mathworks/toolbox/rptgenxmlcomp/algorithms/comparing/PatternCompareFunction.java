/*
 * Base class for compare functions that are set up from loose constructor arguments, which
 * subclasses pick out by type with getSingleValueByClass.
 */
package com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing;

import com.mathworks.comparisons.algorithms.CompareFunction;

import org.apache.commons.lang.Validate;

public abstract class PatternCompareFunction <T> implements CompareFunction<T> {

    /**
     * Returns the first argument that is an instance of type; null entries never match, and if no
     * argument matches an IllegalArgumentException is thrown.
     */
    protected static <U> U getSingleValueByClass(Class<U> type, Object... args) {
        Validate.notNull(args);

        Object result = null;
        for (Object arg : args) {
            if (type.isInstance(arg)) {
                result = arg;
                break;
            }
        }
        if (result == null) {
            throw new IllegalArgumentException("Argument of type " + type + " must exist");
        } else {
            return (U) result;
        }

    }
}
