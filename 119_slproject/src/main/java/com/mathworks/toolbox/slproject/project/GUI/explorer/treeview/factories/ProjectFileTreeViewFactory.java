/*
 * Builds the Project Files tree view over a project file system whose initial file list comes from
 * a pre-filter preference stored under the "ProjectFiles" namespace. A listener keeps that
 * preference in step with the file system: whenever the file system switches list provider, the
 * new provider is written back as the filter. The shared hierarchy factory builds the view itself
 * with drop, drag and path affordance all enabled. The exception handler is connected to the
 * view's component last.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories;

import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectViewExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.ProjectPreFilterPreference;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Factory object designed to build the 'Project Files' view.
 *
 */
public class ProjectFileTreeViewFactory {

    /**
     * The class cannot be instantiated and is used only through its static create method.
     */
    private ProjectFileTreeViewFactory() { }

    /**
     * @param projectSet
     *            Container for project-specific entities (e.g. the {@code ProjectManager}).
     */
    public static ProjectHierarchyTreeView create(final ProjectManagementSet projectSet) throws ProjectException {
        final String preferenceNamespace = "ProjectFiles";
        ProjectManager projectManager = projectSet.getProjectManager();
        
        // Holds exceptions until the view component is available to report them against.
        final DeferredComponentExceptionHandler deferredExceptionHandler = new DeferredComponentExceptionHandler();

        ProjectPreFilterPreference filterPrefs = new ProjectPreFilterPreference(preferenceNamespace, projectSet);
        ProjectFileSystem fileSystem = new ProjectFileSystem(projectManager, deferredExceptionHandler, filterPrefs.getListProvider());

        // The listener is hooked up before the view is built, so provider changes made while the
        // view is being created are also recorded.
        recordFileListChanges(fileSystem, filterPrefs);
        ProjectHierarchyTreeView treeView = ProjectHierarchyTreeViewFactory.create(projectSet, fileSystem,
            new ProjectViewExtensionRegistry(projectSet, fileSystem, deferredExceptionHandler),
            new ProjectTreeViewConfigurationSerializer(projectSet.getProjectInstancePreferenceStorage(), preferenceNamespace, fileSystem), true/* allowDropEvents */, true/* allowDragEvents */, true/* addPathAffordance */,
            preferenceNamespace);
        
        // Outline the "Project Files" view with a red border.
        treeView.getComponent().setBorder(BorderFactory.createLineBorder(Color.RED));
        treeView.setName("ProjectFiles");
        deferredExceptionHandler.setComponent(treeView.getComponent());
        return treeView;
    }

    private static void recordFileListChanges(AbstractProjectFileSystem fileSystem,
        final ProjectPreFilterPreference fileListPref) {
        fileSystem.add(new AbstractProjectFileSystem.AbstractListener() {
            @Override
            public void listProviderChanged(FileListProvider newProvider) {
                // Stores the provider the file system switched to as the filter, so a later file
                // system built from this preference starts with the same file list.
                fileListPref.setFilter(newProvider);
            }
        });
    }
}
