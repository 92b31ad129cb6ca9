package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.NegationPredicate), not served by any
 * registry: accepts what the given predicate refuses.
 */
public class NegationPredicate<T> implements Predicate<T> {
    private final Predicate<T> fPredicate;

    public NegationPredicate(Predicate<T> predicate) {
        fPredicate = predicate;
    }

    @Override
    public boolean accept(T value) {
        return !fPredicate.accept(value);
    }
}
