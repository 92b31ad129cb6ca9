/*
 * Wipes every entry of a file-keyed cache whenever the project reports that its entry points or
 * its metadata have changed. The superclass is given the project, and createCacheWipingStrategy
 * supplies the listener that holds the cache and reacts to those two events.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping;

import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectEventBasedCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.Wipeable;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * Implements a cache wiping strategy based on changes to the entry point group.
 * All entries are wiped from the cache.
 */
public class EntryPointGroupCacheWipingStrategy extends ProjectEventBasedCacheWipingStrategy {

    public EntryPointGroupCacheWipingStrategy(ProjectManager project) {
        super(project);
    }

    /**
     * The returned listener keeps a reference to cache, so every wipe it performs lands on the
     * cache passed in here.
     */
    protected ProjectEventsListener createCacheWipingStrategy(final Wipeable<File> cache) {
        return new AbstractProjectEventsListener() {
            public void entryPointsChanged() {
                cache.wipeAllEntries();
            }

            public void metadataChanged() {
                cache.wipeAllEntries();
            }

            public boolean isHighPriority() { return true; }
        };
    }
}
