/*
 * Thrown by a predicate condition when it is signalled while its predicate is false.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

@SuppressWarnings("serial")
public final class PredicateNotTrueException extends IllegalStateException {
    PredicateNotTrueException(String message) {
        super(message);
    }
}
