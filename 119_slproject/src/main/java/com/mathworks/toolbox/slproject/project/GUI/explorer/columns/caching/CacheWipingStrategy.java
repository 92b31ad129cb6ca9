package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import java.io.File;

/**
 * A strategy that wipes cache entries on certain triggers, like a project event.
 */
public interface CacheWipingStrategy {
    /**
     * Installs this strategy into the CachingFileSystemEntryConverter
     * and wipes cache entries upon a certain trigger.
     *
     * @param cache that can be wiped
     */
    void apply(Wipeable<File> cache);
}
