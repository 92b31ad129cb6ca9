/*
 * Copies a graph into a fresh builder, passing each vertex and then each edge through overridable
 * hooks that subclasses use to keep or drop elements.
 */
package com.mathworks.toolbox.slproject.project.util.graph.graph;

public abstract class AbstractGraphFilter<B extends GraphBuilder<G, V, E>, G extends Graph<V, E>, V, E> implements GraphFilter<G>
{
    @SuppressWarnings("unchecked")
    public G create(final G graph)
    {
        final B builder = createBuilder();

        // Vertices are offered before edges, so a vertex the hooks keep is present even if no edge
        // reaches it.
        for (final V vertex : graph.getAllVertices())
        {
            addVertex(builder, graph, vertex);
        }
        for (final E edge : graph.getAllEdges())
        {
            addEdge(builder, graph, edge);
        }

        return builder.build();
    }

    protected abstract B createBuilder();

    public void addVertex(final B builder, final G source, final V vertex)
    {
        builder .addVertex(vertex);
    }

    public void addEdge(final B builder, final G source, final E edge)
    {
        builder.addEdge(source, edge);
    }
}
