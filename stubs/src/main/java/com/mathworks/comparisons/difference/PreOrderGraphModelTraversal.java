/*
 * Stand-in for the host comparison tool's walk of a graph of differences
 * (com.mathworks.comparisons.difference.PreOrderGraphModelTraversal): each root, then its children's
 * subtrees in order, each difference before its children.
 */
package com.mathworks.comparisons.difference;

import org.apache.commons.collections15.Closure;

public class PreOrderGraphModelTraversal<D> {
    private final GraphModel<D> fModel;

    public PreOrderGraphModelTraversal(GraphModel<D> model) {
        fModel = model;
    }

    public void traverse(Closure<D> visitor) {
        for (D root : fModel.getRoots()) {
            visit(root, visitor);
        }
    }

    private void visit(D difference, Closure<D> visitor) {
        visitor.execute(difference);
        for (D child : fModel.getChildren(difference)) {
            visit(child, visitor);
        }
    }
}
