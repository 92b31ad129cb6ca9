package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;

/**
 * Base for strategies that wipe on project events. Subclasses build a listener around the cache,
 * and apply registers it with the project manager.
 */
public abstract class ProjectEventBasedCacheWipingStrategy implements CacheWipingStrategy {

    private final ProjectManager fProjectManager;

    public ProjectEventBasedCacheWipingStrategy(ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    /**
     * Creates the project listener that wipes the cache.
     *
     * @param cache the cache to be wiped.
     * @return listener which can wipe the cache
     */
    protected abstract ProjectEventsListener createCacheWipingStrategy(Wipeable<File> cache);

    @Override
    public void apply(Wipeable<File> cache) {
        // Nothing here removes the listener once it is added.
        fProjectManager.addListener(createCacheWipingStrategy(cache));
    }
}
