/*
 * Builds one merged dependency graph container for the hierarchy of loaded projects reachable from
 * the given project's root. Each reachable project's dependency manager, taken from its
 * DependencyExtension, is accumulated in turn, and the builder's combined result is returned. Each
 * create call recomputes everything from scratch.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.io.File;
import java.util.Collection;

import org.apache.commons.collections15.Factory;

public class HierarchyGraphFactory implements Factory<GraphContainer> {

    private final ProjectManagementSet fRootSet;

    public HierarchyGraphFactory(ProjectManagementSet rootSet) {
        fRootSet = rootSet;
    }

    public GraphContainer create() {
        final File root = fRootSet.getProjectManager().getProjectRoot();
        // Includes the root project itself when it is loaded; nothing is added if the project
        // store is not a ProjectStoreManager.
        final Collection<ProjectManagementSet> controlSets = ProjectReferenceUtils.getAllProjectSetsInTheHierarchy(root);
        final HierarchyGraphContainerBuilder builder = new HierarchyGraphContainerBuilder();

        for (ProjectManagementSet controlSet : controlSets) {
            final GraphContainer manager = controlSet.getExtension(DependencyExtension.class)
                    .getDependencyManager();
            builder.accumulate(manager);
        }

        return builder.build();
    }
}
