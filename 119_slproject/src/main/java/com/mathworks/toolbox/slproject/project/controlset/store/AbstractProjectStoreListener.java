/*
 * Supplies an empty body for every ProjectStore.Listener callback, so a listener subclass
 * overrides only the store events it needs and ignores the rest.
 */
package com.mathworks.toolbox.slproject.project.controlset.store;

import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;

import java.io.File;
import java.util.Collection;

public class AbstractProjectStoreListener implements ProjectStore.Listener
{
    @Override
    public void refreshStarting()
    {

    }

    @Override
    public void addingTopLevelProject(File projectFile)
    {

    }

    @Override
    public void removingTopLevelProject(File projectFile)
    {

    }

    @Override
    public void topLevelProjectAdded(LoadedProject loadedProject)
    {

    }

    @Override
    public void failedToLoadTopLevelProject(LoadedProject loadedProject)
    {

    }

    @Override
    public void topLevelProjectRemoved(ProjectControlSet topLevel)
    {

    }

    @Override
    public void added(Collection<LoadedProject> added)
    {

    }

    @Override
    public void removed(Collection<LoadedProject> removed)
    {

    }

    @Override
    public void refreshStarted()
    {

    }

    @Override
    public void refreshCompleted()
    {

    }

    @Override
    public void cacheUpdated()
    {

    }

    /**
     * Returning false places a listener in the ordinary list of EventBroadCastingProjectStore, so
     * it receives each broadcast after every high-priority listener; override to return true to be
     * notified first.
     */
    @Override
    public boolean isHighPriority()
    {
        return false;
    }
}
