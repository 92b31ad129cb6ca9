package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The spanning forest that the minimum spanning tree layout of the dependency graph view draws.
 */
class LayeredSpanningForestTest {

    @Test
    void aVertexWithoutEdgesStaysInTheForest() {
        Graph<String, String> graph = new DirectedSparseGraph<>();
        graph.addEdge("a-b", "a", "b");
        graph.addEdge("b-c", "b", "c");
        graph.addVertex("alone");

        Forest<String, String> forest = new LayeredSpanningForest<String, String>().transform(graph);

        assertEquals(Set.of("a", "b", "c", "alone"), Set.copyOf(forest.getVertices()));
        assertEquals(Set.of("a-b", "b-c"), Set.copyOf(forest.getEdges()));
    }
}
