/*
 * Composite factory that asks its factories in iteration order and returns the first non-null
 * node, or null when every factory declines or the collection is empty.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.Collection;
import java.util.Collections;

public class NodeFactoryCollection<T> implements ComparisonNodeFactory<T> {
    
    private final Collection<ComparisonNodeFactory<T>> fNodeFactories;
    
    public NodeFactoryCollection(Collection<ComparisonNodeFactory<T>> nodeFactories){
        // A read-only view, so later changes to the caller's collection still change what is
        // searched.
        fNodeFactories = Collections.unmodifiableCollection(nodeFactories);
    }
    
    @Override
    public LightweightNode createNode(T source) {
        for(ComparisonNodeFactory<T> factory : fNodeFactories){
            LightweightNode node = factory.createNode(source);
            if(node != null){
                return node;
            }
        }
        return null;
    }
    
}
