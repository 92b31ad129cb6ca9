/*
 * Pluggable rule that decides for each file, using the status cache, whether to scan it for
 * conflict markers before loading; it is also describable and storable.
 */
package com.mathworks.toolbox.slproject.project.conflictmarkers;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.project.prefs.Storable;
import com.mathworks.toolbox.slproject.project.util.DescribableObject;

import java.io.File;

public interface PreLoadConflictMarkerDetectionPredicate extends DescribableObject, Storable {
    boolean checkForConflicts(File file, CmStatusCache statusCache);
}
