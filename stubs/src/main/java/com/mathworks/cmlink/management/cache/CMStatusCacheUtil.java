package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): reading a file's status from a cache. */
public final class CMStatusCacheUtil {

    private CMStatusCacheUtil() {
    }

    public static LocalStatus getLocalStatusForFile(File file, CmStatusCache cache) throws ConfigurationManagementException {
        InternalFileState state = cache.getFileState(file);
        return state == null ? LocalStatus.UNKNOWN : state.getLocalStatus();
    }
}
