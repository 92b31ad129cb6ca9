/*
 * Contract for a store of loaded projects: callers add and remove top-level projects by project
 * file, refresh to get the projects that appeared and disappeared, and register listeners for the
 * events the store fires.
 */
package com.mathworks.toolbox.slproject.project.controlset.store;

import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;
import java.util.Collection;

public interface ProjectStore
{
    LoadedProject addTopLevelProject(File projectFile) throws ProjectException;

    LoadedProject removeTopLevelProject(File projectFile) throws ProjectException;

    Collection<LoadedProject> getTopLevelProjects();

    Change<LoadedProject> refresh() throws ProjectException;

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * LifeCycleManagingProjectStore calls these during a refresh in the order refreshStarting,
     * removed, added, refreshStarted, refreshCompleted, skipping removed and added when their
     * collections are empty.
     */
    public interface Listener
    {
        void addingTopLevelProject(File projectFile);

        void removingTopLevelProject(File projectFile);

        void topLevelProjectAdded(LoadedProject projectControlSet);

        void failedToLoadTopLevelProject(LoadedProject projectControlSet);

        void topLevelProjectRemoved(ProjectControlSet topLevel);

        void refreshStarting();

        void added(Collection<LoadedProject> added);

        void removed(Collection<LoadedProject> removed);

        void refreshStarted();

        void refreshCompleted();

        void cacheUpdated();

        boolean isHighPriority();
    }
}
