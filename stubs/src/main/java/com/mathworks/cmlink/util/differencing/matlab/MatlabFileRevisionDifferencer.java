package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): hands a file and a revision to the host's comparison tool. That tool is not in this host, so
   each comparison fails as a source-control error, which the callers report. */
public class MatlabFileRevisionDifferencer implements FileRevisionDifferencer {

    private final InternalCMAdapter fAdapter;

    public MatlabFileRevisionDifferencer(InternalCMAdapter adapter) {
        fAdapter = adapter;
    }

    @Override
    public void showDifferenceTo(File file, Revision revision) throws ConfigurationManagementException {
        throw new ConfigurationManagementException("No comparison tool to compare " + file + " with revision "
                + revision.getStringRepresentation() + " of " + fAdapter.getSystemName());
    }

    @Override
    public void showDifferenceToConflictCause(File file, InternalCMAdapter adapter) throws ConfigurationManagementException {
        throw new ConfigurationManagementException("No comparison tool to compare " + file + " with the cause of its conflict");
    }
}
