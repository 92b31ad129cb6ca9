/*
 * Positions a graph's vertices by laying out a spanning forest derived from it. The caller's
 * transformer turns that forest into the delegate layout, and this decorator passes work on to it.
 * Meanwhile it reports the original graph.
 */
package com.mathworks.toolbox.slproject.project.util.graph.layouts;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.LayeredSpanningForest;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.LayoutDecorator;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;

import org.apache.commons.collections15.Transformer;

public class MinimumSpanningTreeLayout<V, E> extends LayoutDecorator<V, E>
{
    /**
     * The full input graph. The delegate layout only sees the forest built from it.
     */
    private Graph<V, E> fGraph;
    
    public MinimumSpanningTreeLayout(Graph<V, E> graph, Transformer<Forest<V, E>, Layout<V, E>> transformer)
    {
        // A static helper builds the forest because nothing can run on the instance before the
        // superclass constructor.
        super(transformer.transform(MinimumSpanningTreeLayout.<V, E>createMinimumSpanningForest(graph)));
        fGraph = graph;
    }

    @Override
    public Graph<V, E> getGraph() {
        return fGraph;
    }

    @Override
    public void setGraph(Graph<V, E> graph) {
        // The delegate gets a newly computed forest, and fGraph is updated so getGraph still
        // returns the full graph.
        super.setGraph(createMinimumSpanningForest(graph));
        fGraph = graph;
    }

    private static <V, E> Forest<V, E> createMinimumSpanningForest(Graph<V, E> graph)
    {
        return new LayeredSpanningForest<V, E>().transform(graph);
    }
}
