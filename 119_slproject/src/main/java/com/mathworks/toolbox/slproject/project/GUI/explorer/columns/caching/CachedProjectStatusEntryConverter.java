package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping.ProjectStatusCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileStatusInfo;
import com.mathworks.toolbox.slproject.project.GUI.util.Updatable;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.util.Converter;

/**
 * A {@link CachingFileSystemEntryConverter} from a FileSystemEntry to a {@link ProjectNodeStatus} that is cached, and knows
 * how to wipe its caches when a project event happens.
 */
public class CachedProjectStatusEntryConverter extends CachingFileSystemEntryConverter<ProjectNodeStatus> {
    /**
     * Creates a ProjectNodeStatus converter.
     *
     * @param updater      used to trigger GUI updates.
     * @param projectManager used to get current project state.
     */
    public CachedProjectStatusEntryConverter(final Updatable updater, final ProjectManager projectManager) {
        // Until a status has been computed, entries show as NOT_IN_PROJECT. The wiping strategy is
        // applied inside the superclass constructor.
        super(updater, new ProjectStatusCacheWipingStrategy(projectManager), ProjectNodeStatus.NOT_IN_PROJECT, new StatusConverter(projectManager));
    }

    /**
     * Fetches the cached result of applying this converter to the specified entry,
     * or null if there is no cached value, WITHOUT triggering an update.
     * <p>
     * If a file is real but its status is missing, or it is not real but its status
     * shows that it is present, then the caching entry is deleted, so as to trigger an update.
     */
    @Override
    public ProjectNodeStatus convertWithoutTriggeringAnUpdate(final FileSystemEntry entry) {
        // A status that contradicts whether the file exists is treated as stale. That is a real
        // file marked MISSING, or a non-real file marked IN_PROJECT or ENTRY_POINT.
        final ProjectNodeStatus status = super.convertWithoutTriggeringAnUpdate(entry);
        final boolean fileIsReal = entry.isReal();
        if (fileIsReal && (status == ProjectNodeStatus.MISSING) ||
                !fileIsReal && ((status == ProjectNodeStatus.IN_PROJECT) || (status == ProjectNodeStatus.ENTRY_POINT))) {
            // Wiping drops both the cached value and the registered update task for this file's
            // absolute path.
            wipeEntry(entry.getLocation().toFile());
        }
        // The possibly stale status is still returned here; the wipe only affects later lookups.
        return status;
    }

    /**
     * A converter from a FileSystemEntry to a ProjectNodeStatus.
     */
    private static class StatusConverter implements Converter<FileSystemEntry, ProjectNodeStatus> {

        private final ProjectFileStatusInfo fFileStatusInfo;

        /**
         * Creates the converter.
         *
         * @param projectManager used to extract the status of a file from a ProjectManager.
         */
        private StatusConverter(final ProjectManager projectManager) {
            fFileStatusInfo = new ProjectFileStatusInfo(projectManager);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ProjectNodeStatus convert(final FileSystemEntry file) {
            // Called from the caching superclass on the ProjectCacheExecutor thread, not on the
            // thread that called convert().
            return fFileStatusInfo.getProjectNodeStatus(file);
        }
    }
}
