package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): shows how a file differs from one of its revisions. */
public interface FileRevisionDifferencer {
    void showDifferenceTo(File file, Revision revision) throws ConfigurationManagementException;

    void showDifferenceToConflictCause(File file, InternalCMAdapter adapter) throws ConfigurationManagementException;
}
