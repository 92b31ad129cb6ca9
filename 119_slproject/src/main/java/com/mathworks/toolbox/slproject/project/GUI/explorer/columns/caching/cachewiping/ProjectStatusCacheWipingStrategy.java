package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping;

import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectEventBasedCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.Wipeable;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

/**
 * Implements a cache wiping strategy based on changes to the project's files, entry points,
 * metadata and references.  Whenever changes happen, the caches must be wiped.  The
 * invalidation may cause status updates for multiple files.
 */
public class ProjectStatusCacheWipingStrategy extends ProjectEventBasedCacheWipingStrategy {

    public ProjectStatusCacheWipingStrategy(ProjectManager project) {
        super(project);
    }

    protected ProjectEventsListener createCacheWipingStrategy(final Wipeable<File> cache) {
        return new AbstractProjectEventsListener() {
            // A targeted wipe: only files in the event lose their cached status.
            public void fileListUpdated(Collection<File> files) {
                cache.wipe(files);
            }

            // Entry points, metadata and references can change the status of many files at once,
            // and these events name none, so each clears the whole cache.
            public void entryPointsChanged() {
                cache.wipeAllEntries();
            }

            public void metadataChanged() {
                cache.wipeAllEntries();
            }

            public boolean isHighPriority() { return true; }

            public void referencesChanged() {
                cache.wipeAllEntries();
            }
        };
    }
}
