package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

/**
 * Interface for evaluating whether the nodes in a difference are mergeable.
 * 
 * @param <T> the node type
 */
public interface MergeEvaluator<T> {

    /**
     * Return true if the node can be deleted.
     */
    boolean canDelete(T node);
    
    /**
     * Return true if the node can be inserted.
     */
    boolean canInsert(T node);
    
    /**
     * Return true if the two nodes can be merged.
     */
    boolean canMerge(T node1, T node2);
}
