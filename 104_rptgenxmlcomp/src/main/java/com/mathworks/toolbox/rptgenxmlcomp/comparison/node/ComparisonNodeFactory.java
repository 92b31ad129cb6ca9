/*
 * Turns one source object of type T into a LightweightNode.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

public interface ComparisonNodeFactory<T> {

    LightweightNode createNode(T source);

}
