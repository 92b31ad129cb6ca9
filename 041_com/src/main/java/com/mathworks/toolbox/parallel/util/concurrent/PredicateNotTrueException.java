/*
 * Thrown when a predicate condition is signalled while its predicate is false.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

public final class PredicateNotTrueException extends IllegalStateException {
    PredicateNotTrueException(final String s) {
        super(s);
    }
}
