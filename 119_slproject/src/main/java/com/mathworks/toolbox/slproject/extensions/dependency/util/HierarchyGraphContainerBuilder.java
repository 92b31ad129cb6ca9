/*
 * Merges several graph containers into one. Each accumulate call adds a container's graph to a
 * shared DependencyGraphBuilder and folds its vertex-level and graph-level data into accumulators
 * keyed by data ID. build then produces a SimpleGraphContainer holding the combined graph plus one
 * MappedData per data ID. A data value is kept only when every contribution for its key agrees;
 * conflicting values drop that key. Graph-level data from all inputs is attached to the single
 * combined graph.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.shared.computils.collections.MapUtil;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.MappedData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HierarchyGraphContainerBuilder {

    private final DependencyGraphBuilder fGraphBuilder = new DependencyGraphBuilder();
    /**
     * One accumulator per transformer ID, created on first use; each maps vertices to their
     * transformed strings.
     */
    private final Map<String, VertexAccumulator> fVertexDataAccumulators = new HashMap<String, VertexAccumulator>();
    /**
     * Keyed by transformer ID rather than by graph, because all input graphs collapse into one
     * output graph.
     */
    private final GraphAccumulator fGraphDataAccumulators = new GraphAccumulator();

    /**
     * Takes in a {@link GraphContainer} and adds its {@link DependencyGraph} as well as any
     * {@link MappedData} in its {@link GraphContainer#getData(Class)} method to this Builder's
     * internal accumulated graph and its accumulated data for each {@link DependencyVertex}
     */
    public void accumulate(GraphContainer container) {
        DependencyGraph graph = container.getDependencyGraph();

        fGraphBuilder.addAll(graph);

        // Vertex transformers are applied only to this container's own vertices.
        for (DataTransformer<DependencyVertex> trans : container.getData(DependencyVertex.class))
            accumulateVertexData(trans, graph.getAllVertices());

        for (DataTransformer<DependencyGraph> trans : container.getData(DependencyGraph.class))
            accumulateGraphData(trans, graph);
    }

    /**
     * Simply accumulates the data in order to make sure that only one entry per key is added
     */
    private void accumulateVertexData(DataTransformer<DependencyVertex> trans,
                                      Collection<DependencyVertex> vertices) {
        // Transformers from different containers that share an ID feed the same accumulator. A
        // vertex present in two containers must therefore get equal strings from both, or its
        // entry is dropped.
        VertexAccumulator map = provideVertexDataAccumulatorFor(trans.getID());
        for (DependencyVertex vertex : vertices)
            map.accumulate(vertex, trans.transform(vertex));
    }

    private void accumulateGraphData(DataTransformer<DependencyGraph> trans,
                                     DependencyGraph graph) {
        String key = trans.getID();
        // Example: two containers whose transformers with ID x give graph values a and a keep a;
        // values a and b remove x entirely.
        String value = trans.transform(graph);

        fGraphDataAccumulators.accumulate(key, value);
    }

    private VertexAccumulator provideVertexDataAccumulatorFor(String key) {
        VertexAccumulator map = fVertexDataAccumulators.get(key);

        if (map == null) {
            map = new VertexAccumulator();
            fVertexDataAccumulators.put(key, map);
        }

        return map;
    }

    public GraphContainer build() {
        DependencyGraph graph = fGraphBuilder.build();
        SimpleGraphContainer gc = new SimpleGraphContainer(graph);

        for (Map.Entry<String, VertexAccumulator> entry : fVertexDataAccumulators.entrySet()) {
            String id = entry.getKey();
            VertexAccumulator acc = entry.getValue();

            Map<DependencyVertex, String> data = acc.getData();

            gc.addData(new MappedData<DependencyVertex>(id, DependencyVertex.class, data));
        }

        for (Map.Entry<String, String> entry : fGraphDataAccumulators.getData().entrySet()) {
            String id = entry.getKey();
            String data = entry.getValue();

            // MapUtil.mapFrom builds the map from the combined graph to the surviving value.
            Map<DependencyGraph, String> transformedData = MapUtil.mapFrom(graph, data);

            gc.addData(new MappedData<DependencyGraph>(id, DependencyGraph.class, transformedData));
        }

        return gc;
    }

    private static class VertexAccumulator extends ConsistentMapAccumulator<DependencyVertex, String> {

    }

    private static class GraphAccumulator extends ConsistentMapAccumulator<String, String> {

    }

    /**
     * Keeps a key only while all values offered for it are equal; once two values differ, the key
     * is removed and blacklisted for good.
     */
    public static class ConsistentMapAccumulator<K, V> {

        private final Map<K, V> fData = new HashMap<>();
        private final Set<K> fInvalidKeys = new HashSet<>();

        public ConsistentMapAccumulator() {

        }

        public Map<K, V> getData() {
            // Returns a copy, so callers cannot change the accumulator's state.
            return new HashMap<>(fData);
        }

        public void accumulate(K key, V value) {
            if (fInvalidKeys.contains(key)) return;

            // Example: (k,a) then (k,a) keeps a; a following (k,b) removes k, and any later (k,a)
            // is ignored. A null previous value never counts as a conflict.
            V oldValue = fData.put(key, value);

            if (oldValue != null && !oldValue.equals(value)) {
                fInvalidKeys.add(key);
                fData.remove(key);
            }
        }
    }
}
