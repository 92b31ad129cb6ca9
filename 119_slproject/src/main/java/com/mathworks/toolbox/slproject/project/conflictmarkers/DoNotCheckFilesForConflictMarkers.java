/*
 * Conflict-marker predicate that turns the pre-load check off: it rejects every file. It can be
 * stored by its class name like the other predicates.
 */
package com.mathworks.toolbox.slproject.project.conflictmarkers;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class DoNotCheckFilesForConflictMarkers implements PreLoadConflictMarkerDetectionPredicate {
    @Override
    public boolean checkForConflicts(File file, CmStatusCache statusCache) {
        return false;
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("file.extractConflictMarkers.neverCheck");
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
