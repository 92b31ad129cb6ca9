package com.mathworks.cmlink.util.differencing.matlab;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import com.mathworks.mde.difftool.DiffReportGroup;
import com.mathworks.mde.difftool.DiffToolUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/* Stand-in for the host's source-control link library (not in any part): shows a file beside its text at a revision (which the adapter
   exports to a temporary folder) in the desktop's file comparison. The cause of a conflict has no comparison here, so that one
   fails as a source-control error, which the callers report. */
public class MatlabFileRevisionDifferencer implements FileRevisionDifferencer {

    private final InternalCMAdapter fAdapter;

    public MatlabFileRevisionDifferencer(InternalCMAdapter adapter) {
        fAdapter = adapter;
    }

    @Override
    public void showDifferenceTo(File file, Revision revision) throws ConfigurationManagementException {
        File old;
        try {
            old = new File(Files.createTempDirectory(revision.getStringRepresentation()).toFile(), file.getName());
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
        fAdapter.export(file, revision, old);
        DiffReportGroup.getInstance().showFileDiff(old.getAbsolutePath(), file.getAbsolutePath(),
                DiffToolUtils.getLineLength(file.getAbsolutePath(), DiffToolUtils.getLineLength(old.getAbsolutePath(), 0)));
    }

    @Override
    public void showDifferenceToConflictCause(File file, InternalCMAdapter adapter) throws ConfigurationManagementException {
        throw new ConfigurationManagementException("No comparison tool to compare " + file + " with the cause of its conflict");
    }
}
