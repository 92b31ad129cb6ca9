package com.mathworks.util.tree;

/** Stand-in for the host's tree helpers (Visitor): called once for each node a walk reaches. */
public interface Visitor<T> {
    void visit(T node);
}
