/*
 * Holds a dependency graph with named data transformers, retrievable by key or by value type.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import java.util.Collection;

public interface GraphContainer {
    DependencyGraph getDependencyGraph();
    <T> DataTransformer<T> getData(String key);
    <T> Collection<DataTransformer<T>> getData(Class<T> type); 
}
