/*
 * Saves and restores the per-vertex expansion heights held by a graph manager. On save, the
 * factory's create() fetches the heights map once, and the resulting transformer writes each
 * vertex's height as a decimal string, or null for vertices without one. On load, every vertex in
 * the container's graph is looked up, its string parsed back to an integer, and the collected map
 * replaces the manager's heights. Missing or unparseable values are skipped, so those vertices
 * simply have no height entry.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.DelegatingData;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;

/**
 * Data manager responsible for managing the current expansion on the
 * {@link GraphManager}.
 */
public class ExpansionData implements DataManager  {
    /**
     * Source of the heights when saving and target when loading.
     */
    private final GraphManager<DependencyVertex, ?> fGraphManager;

    public ExpansionData(GraphManager<DependencyVertex, ?> aGraphManager) {
        fGraphManager = aGraphManager;
    }

    @Override
    public Collection<Factory<DataTransformer<?>>> createData() {
        return Arrays.asList(new Factory<DataTransformer<?>>() {
            @Override
            public DataTransformer<?> create() {
                return createDataTransformer();
            }
        });
    }

    @Override
    public void readData(GraphContainer aContainer) {
        final Map<DependencyVertex, Integer> data = read(aContainer);
        // Called even when nothing was stored, in which case the map is empty.
        fGraphManager.setExpansionHeights(data);
    }

    private DataTransformer<?> createDataTransformer() {
        // The map is fetched once per create() call and consulted for every vertex the transformer
        // is later asked about.
        final Map<DependencyVertex, Integer> data = fGraphManager.getExpansionHeights();

        return new DelegatingData<DependencyVertex>(DataConstants.EXPAND_HEIGHT,
                                                    DependencyVertex.class,
                                                    new Transformer<DependencyVertex, String>() {
                                                        @Override
                                                        public String transform(DependencyVertex aVertex) {
                                                            // Vertices without a height give null, which read
                                                            // skips when loading.
                                                            if (data.containsKey(aVertex)) {
                                                                final int height = data.get(aVertex);
                                                                // For example, a height of 3 is written as "3".
                                                                return String.format("%d", height);
                                                            }

                                                            return null;
                                                        }
                                                    });
    }

    private static Map<DependencyVertex, Integer> read(GraphContainer aContainer) {
        // Per-vertex data stored under the expansion-height key; without it the returned map stays
        // empty.
        DataTransformer t = aContainer.getData(DataConstants.EXPAND_HEIGHT);
        Map<DependencyVertex, Integer> data = new HashMap<DependencyVertex, Integer>();
        DependencyGraph g = aContainer.getDependencyGraph();

        if (t != null) {
            // Only vertices present in the container's graph are looked up, so stored heights for
            // other vertices are never read.
            for (DependencyVertex vertex : g.getAllVertices()) {
                String value = (String) t.transform(vertex);

                if (value != null) {
                    try {
                        // "3" becomes 3, while a value such as "2.5" or "abc" throws and that
                        // vertex is left out of the map.
                        int parsed = Integer.parseInt(value);
                        data.put(vertex, parsed);
                    } catch (NumberFormatException x) {
                    }
                }
            }
        }

        return data;
    }
}
