/*
 * A dependency graph that can also list the files of its vertices and find the vertex for a given
 * file.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.io.File;
import java.util.Collection;

public interface DependencyGraph extends Graph<DependencyVertex, DependencyEdge> {
    Collection<File> getAllFiles();
    DependencyVertex findVertex(File file);
}
