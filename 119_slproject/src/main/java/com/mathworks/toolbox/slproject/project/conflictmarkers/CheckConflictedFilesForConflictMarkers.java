/*
 * Conflict-marker predicate that selects only files whose status in the given source control cache
 * is CONFLICTED. Like the other predicates, it can be stored by class name.
 */
package com.mathworks.toolbox.slproject.project.conflictmarkers;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMStatus;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class CheckConflictedFilesForConflictMarkers implements PreLoadConflictMarkerDetectionPredicate {
    @Override
    public boolean checkForConflicts(File file, CmStatusCache statusCache) {
        // The cached file state is mapped to a LocalStatus by ProjectFileCMStatus and then
        // compared with CONFLICTED.
        return ProjectFileCMStatus.getStatus(statusCache.getFileState(file)).equals(LocalStatus.CONFLICTED);
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("file.extractConflictMarkers.checkConflictedFiles");
    }

    @Override
    public boolean canStore() {
        return true;
    }

    @Override
    public String getName() {
        return getClass().getName();
    }
}
