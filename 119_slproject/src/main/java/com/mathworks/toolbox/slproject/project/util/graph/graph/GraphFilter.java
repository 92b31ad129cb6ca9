package com.mathworks.toolbox.slproject.project.util.graph.graph;

/**
 * Represents a filter on a graph. I.e. a smaller graph is produced representing a subset
 * of the original graph.
 */
public interface GraphFilter<G extends Graph<?, ?>>
{
    /**
     * Applies this filter to the given Graph. The result is the new Graph.
     * @param source the graph to filter
     * @return the filtered graph
     */
    G create(final G source);
}
