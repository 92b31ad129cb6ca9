/*
 * Callback interface told which dependency graph vertices may have a changed set of problems.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.util.Collection;

public interface ProblemListener
{
    void problemsChanged(Collection<DependencyVertex> vertices);
}
