/*
 * Computes the differences for one aspect of a project comparison and returns them as a registry
 * of ProjectChange values keyed by path.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public interface ProjectDifferenceProvider<T> {
    public PropertyRegistry<ProjectChange, T> compare() throws ProjectException;
}
