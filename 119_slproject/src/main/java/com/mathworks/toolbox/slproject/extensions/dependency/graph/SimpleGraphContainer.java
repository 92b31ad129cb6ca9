/*
 * Pairs one dependency graph with a set of data transformers keyed by ID. A transformer added
 * under an ID that is already present replaces the earlier one. The copy constructor takes the
 * other container's graph and then copies only its transformers whose type is DependencyGraph,
 * DependencyVertex or DependencyEdge. Lookups by class return a new list, filtered by exact type
 * and sorted by ID.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleGraphContainer implements GraphContainer {
    private final DependencyGraph fGraph;
    private final Map<String, DataTransformer<?>> fMetadata;

    public SimpleGraphContainer(DependencyGraph graph) {
        fGraph = graph;
        // A ConcurrentHashMap rejects null keys and values, so adding a transformer whose getID()
        // returns null throws NullPointerException.
        fMetadata = new ConcurrentHashMap<>();
    }

    public SimpleGraphContainer(GraphContainer container) {
        this(container.getDependencyGraph());
        // Any transformers in the source whose type is none of the three graph classes are not
        // carried over.
        addData(container);
    }

    public SimpleGraphContainer addData(final DataTransformer<?> data) {
        fMetadata.put(data.getID(), data);
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public SimpleGraphContainer addData(final Collection<? extends DataTransformer<?>> data) {
        for (DataTransformer<?> transformer : data) {
            addData(transformer);
        }
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public SimpleGraphContainer addData(final GraphContainer container) {
        addData(container.getData(DependencyGraph.class));
        addData(container.getData(DependencyVertex.class));
        addData(container.getData(DependencyEdge.class));
        return this;
    }

    @Override
    public DependencyGraph getDependencyGraph() {
        return fGraph;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataTransformer<T> getData(final String id) {
        return (DataTransformer<T>) fMetadata.get(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Collection<DataTransformer<T>> getData(final Class<T> clazz) {
        List<DataTransformer<T>> data = new LinkedList<>();
        for(DataTransformer<?> dt : fMetadata.values()) {
            // The type must equal the class exactly; a transformer typed with a subclass or
            // interface of clazz is not returned.
            if(dt.getType().equals(clazz)) {
                data.add((DataTransformer<T>)dt);
            }
        }
        // The map's iteration order is unspecified, so sorting by ID makes the result repeatable;
        // for example, IDs "b" then "a" come back as "a", "b".
        Collections.sort(data, new Comparator<DataTransformer<T>>() {
            @Override
            public int compare(DataTransformer<T> o1, DataTransformer<T> o2) {
                return o1.getID().compareTo(o2.getID());
            }
        });
        return data;
    }
}
