package com.mathworks.toolbox.distcomp.util;

/**
 * ADT to support keeping two different objects together
 *
 * @param <P1>Datatype for first member
 * @param <P2>Datatype for second member
 */
public class Pair <P1, P2> {
    private P1 f1;
    private P2 f2;
    
    /**
     * Nulls are rejected here, so hashCode and equals can call methods on both members without
     * checks.
     */
    public Pair(P1 first, P2 second) {
        if ((first != null) && (second != null)) {
            f1 = first;
            f2 = second;
        } else {
            throw new NullPointerException();
        }
    }
    
    public int hashCode() {
        // Equal pairs hash alike. Swapped members of the same values also collide, and two equal
        // members hash to 0 since x ^ x is 0.
        return (f1.hashCode() ^ f2.hashCode());
    }
    
    public boolean equals(Object obj) {
        // Raw type check: type parameters are not compared, only the member values.
        if (obj instanceof Pair) {
            Pair p = (Pair)obj;
            return f1.equals(p.f1) && f2.equals(p.f2);
        } else {
            return false;
        }
    }
    
    public P1 getFirst() { return f1; }
    public P2 getSecond() { return f2; }
}
