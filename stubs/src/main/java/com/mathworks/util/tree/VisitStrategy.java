package com.mathworks.util.tree;

import com.mathworks.util.Predicate;

/**
 * Stand-in for the host's tree walk rule: which nodes the walk descends into, and which it
 * collects. Called members only.
 */
public class VisitStrategy<T> {
    private final Predicate<T> fDescend;
    private final Predicate<T> fCollect;

    public VisitStrategy(Predicate<T> descend, Predicate<T> collect) {
        fDescend = descend;
        fCollect = collect;
    }

    /** Descends into every node and collects those the predicate accepts. */
    public VisitStrategy(Predicate<T> collect) {
        this(TreeUtils.<T>yes(), collect);
    }

    public boolean descendInto(T node) {
        return fDescend.accept(node);
    }

    public boolean collect(T node) {
        return fCollect.accept(node);
    }
}
