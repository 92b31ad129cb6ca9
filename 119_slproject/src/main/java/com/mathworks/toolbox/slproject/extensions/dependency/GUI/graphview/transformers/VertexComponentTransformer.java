/*
 * Collects, for one vertex in a graph, the components that its edges refer to and returns them as
 * a sorted list. The comparator built in the constructor orders components by the label that the
 * supplied transformer gives them, and falls back to their paths when labels are equal. transform
 * gathers the upstream components of outgoing edges and the downstream components of incoming
 * edges into a set, so that each component appears once, and then sorts them.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

/**
 * Used to determine all of the neighbors of a given vertex in the dependency graph.
 * Given a vertex, this transformer returns all of the components that can be
 * reached via dependency edges along an incoming or outgoing edge.
 */
public class VertexComponentTransformer implements Transformer<Context<Graph<DependencyVertex, DependencyEdge>,DependencyVertex>, List<DependencyComponent>> {
    /**
     * A vertex with more incident edges than this gets an empty list, so degree 501 returns
     * nothing while degree 500 is still processed.
     */
    private static final int MAX_EDGES = 500;
    private final Comparator<DependencyComponent> fComponentComparator;
    
    public VertexComponentTransformer(final Transformer<DependencyComponent, String> componentLabelTransformer) {
        fComponentComparator = new Comparator<DependencyComponent>() {
            @Override
            public int compare(DependencyComponent component1, DependencyComponent component2) {
                String label1 = componentLabelTransformer.transform(component1);
                String label2 = componentLabelTransformer.transform(component2);
                int result = label1.compareTo(label2);
                // Two components that share one label are then ordered by path, which keeps the
                // sorted order the same from call to call.
                if (result == 0) {
                    result = component1.getPath().compareTo(component2.getPath());
                }
                return result;
            }
        };
    }
        
    @Override
    public List<DependencyComponent> transform(Context<Graph<DependencyVertex,DependencyEdge>, DependencyVertex> context) {
        if (context.graph.degree(context.element) > MAX_EDGES) {
            return new ArrayList<DependencyComponent>();
        }

        // The set drops a component that is reached through more than one edge; whether two
        // components count as the same depends on DependencyComponent's equals and hashCode.
        Set<DependencyComponent> components = new HashSet<DependencyComponent>();
        for (DependencyEdge edge : context.graph.getOutEdges(context.element)) {
            DependencyComponent component = edge.getUpstreamComponent();
            if (component != null) {
                components.add(component);
            }
        }
        
        for (DependencyEdge edge : context.graph.getInEdges(context.element)) {
            DependencyComponent component = edge.getDownstreamComponent();
            if (component != null) {
                components.add(component);
            }
        }

        // Copying into a list gives the comparator something to sort, because the set's own
        // iteration order is not used.
        List<DependencyComponent> result = new ArrayList<DependencyComponent>(components);
        Collections.sort(result, fComponentComparator);
        
        return result;
    }
}
