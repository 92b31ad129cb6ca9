package com.mathworks.util;

import java.util.Objects;

/*
 * Stand-in for the host's util library (com.mathworks.util.Pair), not served by any registry.
 */
public class Pair<A, B> {
    private final A fFirst;
    private final B fSecond;

    public Pair(A first, B second) {
        fFirst = first;
        fSecond = second;
    }

    public A getFirst() {
        return fFirst;
    }

    public B getSecond() {
        return fSecond;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(fFirst, ((Pair<?, ?>) o).fFirst)
                && Objects.equals(fSecond, ((Pair<?, ?>) o).fSecond);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fFirst, fSecond);
    }
}
