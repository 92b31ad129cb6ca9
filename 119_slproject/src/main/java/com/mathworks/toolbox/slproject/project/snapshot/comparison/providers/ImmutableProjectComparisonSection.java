/*
 * Holds the result of one comparison section: the registry of changes that a difference provider
 * produced, and a path tree built from the registry's paths. Both are computed once in the
 * constructor and never replaced afterwards.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public class ImmutableProjectComparisonSection<T> implements ProjectComparisonSection<T> {

    private final PathEntryTree<T> fPathEntryTree;
    private final PropertyRegistry<ProjectChange, T> fPropertyRegistry;

    public ImmutableProjectComparisonSection(ProjectDifferenceProvider<T> differenceProvider, PathEntry<T> root) throws ProjectException {
        // The provider has to run first, because the tree is built from the paths it registers. A
        // ProjectException thrown here stops the construction.
        fPropertyRegistry = differenceProvider.compare();
        // Each registered path is placed under the given root, which supplies the top of the tree.
        fPathEntryTree = PathEntryTree.generateFor(fPropertyRegistry.getPaths(), root);
    }

    @Override
    public PropertyRegistry<ProjectChange, T> getPropertyRegistry() {
        return fPropertyRegistry;
    }

    @Override
    public PathEntryTree<T> getPathTree() {
        return fPathEntryTree;
    }

}
