package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.AllPredicate), not served by any
 * registry: accepts what every given predicate accepts; a null predicate accepts everything.
 */
public class AllPredicate<T> implements Predicate<T> {
    private final Predicate<T>[] fPredicates;

    @SafeVarargs
    public AllPredicate(Predicate<T>... predicates) {
        fPredicates = predicates;
    }

    @Override
    public boolean accept(T value) {
        for (Predicate<T> p : fPredicates) {
            if (p != null && !p.accept(value)) {
                return false;
            }
        }
        return true;
    }
}
