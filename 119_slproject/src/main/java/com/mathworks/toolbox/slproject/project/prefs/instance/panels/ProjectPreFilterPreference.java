/*
 * Remembers which file list provider filters the project view by storing the provider's class name
 * in a ProjectTreeViewPreference and mapping it back to one of a set of provider instances built
 * at construction. The set holds a project provider and an all-files provider, plus a changeset
 * provider only when a CM status cache exists and reports CM in use. A missing stored name, or one
 * that matches no provider in the set, yields the default project provider.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance.panels;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset.ChangesetFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.AllFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectTreeViewPreference;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectPreFilterPreference {

    private final ProjectTreeViewPreference fProjectTreeViewPreference;
    private final FileListProvider fDefault;
    private final Collection<FileListProvider> fAvailableListProviders;

    public ProjectPreFilterPreference(String name, ProjectManagementSet projectManagementSet) {
        // The default is its own ProjectFileListProvider instance, separate from the one placed in
        // the available list.
        fDefault = new ProjectFileListProvider(projectManagementSet.getProjectManager());
        fAvailableListProviders = createAvailableProvidersFor(projectManagementSet);

        fProjectTreeViewPreference = new ProjectTreeViewPreference(
                projectManagementSet.getProjectInstancePreferenceStorage(),
                name,
                "preFilter",
                convertToEntryForm(fDefault)
        );
    }

    private Collection<FileListProvider> createAvailableProvidersFor(ProjectManagementSet projectManagementSet) {
        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        final CmStatusCache projectCMStatusCache = projectManagementSet.getProjectCMStatusCache();

        final Collection<FileListProvider> listProviders = new ArrayList<FileListProvider>();
        listProviders.add(new ProjectFileListProvider(projectManager));
        listProviders.add(new AllFileListProvider(projectManager));
        // A null cache or no CM in use leaves out the changeset provider, so a stored changeset
        // choice then falls back to the default.
        if (projectCMStatusCache != null && projectCMStatusCache.usingCM()) {
            listProviders.add(new ChangesetFileListProvider(projectCMStatusCache, projectManager));
        }
        return listProviders;
    }

    public static String convertToEntryForm(FileListProvider listProvider) {
        if (listProvider == null) {
            return null;
        }
        // The entry form is the fully qualified class name, so matching is by class only and two
        // instances of one class are interchangeable.
        return listProvider.getClass().getName();
    }

    public FileListProvider getListProvider() {
        String entry = fProjectTreeViewPreference.getString();
        if (entry == null) {
            return fDefault;
        } else {
            for (FileListProvider provider : fAvailableListProviders) {
                // Example: an entry naming the AllFileListProvider class returns the
                // AllFileListProvider from the list, and the ProjectFileListProvider entry returns
                // the list's instance rather than fDefault.
                if (convertToEntryForm(provider).equals(entry)) {
                    return provider;
                }
            }
            return fDefault;
        }
    }

    public boolean isStored() {
        return fProjectTreeViewPreference.isStored();
    }

    public void setFilter(FileListProvider listProvider) {
        fProjectTreeViewPreference.setString(convertToEntryForm(listProvider));
    }
}
