/*
 * Declares a factory contract that builds a JUNG layout for a graph, given each vertex's
 * dimensions as input.
 */
package com.mathworks.toolbox.slproject.project.util.graph.layouts;

import com.mathworks.toolbox.shared.computils.util.Unique;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.util.Map;

public interface LayoutFactory extends Unique
{
    <V, E> Layout<V, E> create(Graph<V, E> graph, Map<V, Dimension> vertexSizes);
}
