/*
 * The outcome of comparing one aspect of two project snapshots: the changes recorded per path, and
 * a tree of those paths for display or walking.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public interface ProjectComparisonSection<T> {
    public PropertyRegistry<ProjectChange, T> getPropertyRegistry();
    public PathEntryTree<T> getPathTree();
}
