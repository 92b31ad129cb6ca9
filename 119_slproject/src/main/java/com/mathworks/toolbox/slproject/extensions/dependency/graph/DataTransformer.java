/*
 * Turns values of type T into strings, carrying an identifier and the value class.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import org.apache.commons.collections15.Transformer;

public interface DataTransformer<T> extends Transformer<T, String> {
    
    public String getID();
    
    public Class<T> getType();
}
