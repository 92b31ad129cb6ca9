/*
 * Conflict-marker predicate that asks for every file to be checked before loading, whatever its
 * source control status. Its description comes from the resource bundle, and its name is the class
 * name, which canStore allows to be saved as a preference.
 */
package com.mathworks.toolbox.slproject.project.conflictmarkers;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class CheckAllFilesForConflictMarkers implements PreLoadConflictMarkerDetectionPredicate {
    @Override
    public boolean checkForConflicts(File file, CmStatusCache statusCache) {
        return true;
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("file.extractConflictMarkers.checkAllFiles");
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
