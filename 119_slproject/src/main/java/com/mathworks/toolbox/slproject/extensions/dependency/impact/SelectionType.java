/*
 * Source of an initial set of vertices, recomputed each time getSelected is called by the
 * implementations here.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Collection;

public interface SelectionType {

    Collection<DependencyVertex> getSelected();
}
