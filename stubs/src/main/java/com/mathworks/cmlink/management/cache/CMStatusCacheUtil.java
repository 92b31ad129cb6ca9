package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): reading a file's status from a cache; a file whose state can't be read counts as unknown. */
public final class CMStatusCacheUtil {

    private CMStatusCacheUtil() {
    }

    public static LocalStatus getLocalStatusForFile(File file, CmStatusCache cache) {
        InternalFileState state = getState(file, cache);
        return state == null ? LocalStatus.UNKNOWN : state.getLocalStatus();
    }

    /** Checked out: the repository holds a lock on the file for this sandbox. */
    public static boolean isCheckedOut(File file, CmStatusCache cache) {
        InternalFileState state = getState(file, cache);
        return state != null && state.hasLock();
    }

    /** A file property differs from the repository's: the adapter lists the properties changed in the sandbox. */
    public static boolean hasModifiedProperty(File file, CmStatusCache cache) {
        InternalFileState state = getState(file, cache);
        return state != null && !state.getProperties().isEmpty();
    }

    private static InternalFileState getState(File file, CmStatusCache cache) {
        return cache.getFileState(file);
    }
}
