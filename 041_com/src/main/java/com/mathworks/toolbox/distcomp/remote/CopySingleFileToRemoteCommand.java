/*
 * Describes copying one local File to a remote path string, with an optional set of excluded local
 * files. The two-argument constructor passes an empty set, so such commands report no exclusions
 * and isExcluded always returns false for them.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Set;

public final class CopySingleFileToRemoteCommand implements CopyToRemoteCommand,
        CopySingleFileCommand {

    private static final long serialVersionUID = 46155626611489996L;

    private final File fLocalFile;
    private final String fRemoteFile;
    private final Set<File> fExcludedFiles;

    public CopySingleFileToRemoteCommand(final File localFile,
            final String remoteFile, final Set<File> excludedFiles) {
        fLocalFile = localFile;
        fRemoteFile = remoteFile;
        fExcludedFiles = excludedFiles;
    }

    public CopySingleFileToRemoteCommand(final File localFile,
            final String remoteFile) {
        // Delegates with an immutable empty set, so nothing can be added to the exclusions
        // afterwards.
        this(localFile, remoteFile, Collections.<File> emptySet());
    }

    public File getLocalFile() {
        return fLocalFile;
    }

    public String getRemoteFile() {
        return fRemoteFile;
    }

    /**
     * An exact match in the set wins first; otherwise each excluded File is tried with
     * FileUtils.containsFile until one returns true.
     */
    public boolean isExcluded(final File fileToCheck) {
        if (fExcludedFiles.contains(fileToCheck)) {
            return true;
        }
        for (File excludedFiles : fExcludedFiles) {
            if (FileUtils.containsFile(excludedFiles, fileToCheck)) {
                return true;
            }
        }
        return false;
    }

    public boolean anyFilesExcluded() {
        return !fExcludedFiles.isEmpty();
    }
}
