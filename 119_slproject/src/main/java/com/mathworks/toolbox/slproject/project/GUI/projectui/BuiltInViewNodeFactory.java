/*
 * Supplies the built-in child view-node factories for the project UI. The list holds one factory,
 * which builds the project files view from a management set and a notifier.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.fileviews.ProjectFilesView;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class BuiltInViewNodeFactory {

    private BuiltInViewNodeFactory() {
        // Util class should not be instantiated
    }

    static Collection<ProjectViewNodeFactory> createChildFactories(final ProjectUI projectUI) {
        ProjectViewNodeFactory[] childFactory = {
            createProjectFileViewNodeFactory(),
        };
        // Arrays.asList gives a fixed-size list backed by the array.
        List<ProjectViewNodeFactory> factoryList = Arrays.asList(childFactory);
        // The identity transform passes each factory through unchanged, so the result has the same
        // factories in the same order.
        return ListTransformer.transform(factoryList, new SafeTransformer<ProjectViewNodeFactory, ProjectViewNodeFactory>() {
            public ProjectViewNodeFactory transform(ProjectViewNodeFactory value) {
                return value;
            }
        });
    }

    private static ProjectViewNodeFactory createProjectFileViewNodeFactory() {
        return new ProjectViewNodeFactory() {
            public ProjectViewNode createView(ProjectManagementSet managementSet, final ProjectViewNode.Notifier notifier) throws ProjectException {
                // Each createView call builds a new files view, and it may throw ProjectException.
                return new ProjectFilesView(managementSet, notifier);
            }
        };
    }
}
