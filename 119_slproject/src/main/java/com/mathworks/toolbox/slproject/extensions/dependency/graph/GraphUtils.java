/*
 * Static helpers that convert between file and vertex views of a dependency graph and order
 * vertices by path. They also forward transitive upstream and downstream searches to the generic
 * graph utilities. The file and vertex conversions return new HashSets, so duplicates collapse and
 * input order is not kept.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class GraphUtils {

    private GraphUtils() {}
    
    /**
     * Non-file vertices are skipped, so the result can be smaller than the input.
     */
    public static Collection<File> getFiles(final Collection<DependencyVertex> vertices) {
        final Collection<File> result = new HashSet<File>();
        for (DependencyVertex vertex : vertices) {
            if (vertex.isFile()) {
                result.add(vertex.getFile());
            }
        }
        return result;
    }
    
    /**
     * Files the graph has no vertex for are dropped rather than reported.
     */
    public static Collection<DependencyVertex> getVertices(final DependencyGraph graph, final Collection<File> files) {
        final Collection<DependencyVertex> result = new HashSet<DependencyVertex>();
        for (File file : files) {
            final DependencyVertex vertex = graph.findVertex(file);
            if (vertex != null) {
                result.add(vertex);
            }
        }
        return result;
    }
    
    /**
     * Returns a sorted list such that result.get(i).getPath().compareTo(result.get(j).getPath()) <= 0 for all i < j
     * 
     * @param vertices - the list of vertex to sort
     * @return the sorted list
     */
    public static List<DependencyVertex> sortVertices(final Collection<DependencyVertex> vertices) {
        // Sorting a copy leaves the caller's collection untouched. Collections.sort is stable, so
        // vertices with equal paths keep their input order.
        final List<DependencyVertex> result = new ArrayList<DependencyVertex>(vertices);
        Collections.sort(result, new Comparator<DependencyVertex>() {
            @Override
            public int compare(DependencyVertex vertex1, DependencyVertex vertex2) {
                return vertex1.getPath().compareTo(vertex2.getPath());
            }
        });
        return result;
    }
    public static Collection<DependencyVertex> getAllUpstreamVertices(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        return com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils.getAllUpstreamVertices(graph, vertices);
    }

    public static Collection<DependencyVertex> getAllDownstreamVertices(final DependencyGraph graph, final Collection<DependencyVertex> vertices) {
        return com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils.getAllDownstreamVertices(graph, vertices);
    }
}
