/*
 * Decorator that refreshes the store whenever a loaded project reports that its references
 * changed. A store listener registered in the constructor attaches one shared
 * ReferenceChangeListener to the ProjectManager of each project as it is added. It detaches that
 * listener when the project is removed. On a change event the listener calls refresh on the
 * wrapped store and logs any ProjectException instead of letting it reach the code that fired the
 * event.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

import java.util.Collection;

public class ReferenceChangeAwareProjectStore extends ProjectStoreDecorator {
    /**
     * A single instance is shared by every project. That way removeListener is handed the
     * identical object that addListener registered.
     */
    private final ProjectEventsListener fNeedsRefreshListener = new ReferenceChangeListener();

    public ReferenceChangeAwareProjectStore(ProjectStoreManager projectStore) {
        super(projectStore);
        addListener(new AbstractProjectStoreListener() {
            public void added(Collection<LoadedProject> newEntries) {
                for (ProjectManager projectManager : getProjectManager(newEntries)) {
                    projectManager.addListener(fNeedsRefreshListener);
                }
            }

            public void removed(Collection<LoadedProject> oldEntries) {
                for (ProjectManager projectManager : getProjectManager(oldEntries)) {
                    projectManager.removeListener(fNeedsRefreshListener);
                }
            }

            private Collection<ProjectManager> getProjectManager(Collection<LoadedProject> entries) {
                return ListTransformer.transform(entries, new SafeTransformer<LoadedProject, ProjectManager>() {

                    @Override
                    public ProjectManager transform(LoadedProject element) {
                        // Projects that failed to load, or that have no control set, yield null
                        // instead of a manager.
                        if(!element.successfullyLoaded()) {
                            return null;
                        }
                        ProjectControlSet controlSet = element.getProjectControlSet();
                        return controlSet == null ? null : controlSet.getProjectManager();
                    }
                });
            }
        });
    }

    private class ReferenceChangeListener extends AbstractProjectEventsListener {
        @Override
        public void referencesChanged() {
            try {
                // This goes through ProjectStoreDecorator.refresh, so the refresh is served by the
                // wrapped store.
                ReferenceChangeAwareProjectStore.super.refresh();
            } catch (ProjectException e) {
                ProjectExceptionHandler.logException(e);
            }
        }
    }
}
