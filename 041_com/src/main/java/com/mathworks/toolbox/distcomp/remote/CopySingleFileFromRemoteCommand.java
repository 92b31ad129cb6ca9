/*
 * Describes copying one remote file, named by a path string, to a local File, with an optional set
 * of excluded remote paths. The two-argument constructor supplies an empty set, so for such
 * commands anyFilesExcluded is false and isExcluded always returns false.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Set;

public final class CopySingleFileFromRemoteCommand
        implements CopySingleFileCommand, CopyFromRemoteCommand {

    private static final long serialVersionUID = 7223808620752905679L;

    private final File fLocalFile;
    private final String fRemoteFile;
    private final Set<String> fExcludedPaths;

    public CopySingleFileFromRemoteCommand(final File localFile,
            final String remoteFile, final Set<String> excludedPaths) {
        fLocalFile = localFile;
        fRemoteFile = remoteFile;
        fExcludedPaths = excludedPaths;
    }

    public CopySingleFileFromRemoteCommand(final File localFile,
            final String remoteFile) {
        // Delegates to the full constructor with an immutable empty set, so no exclusions can be
        // added later.
        this(localFile, remoteFile, Collections.<String> emptySet());
    }

    public File getLocalFile() {
        return fLocalFile;
    }

    public String getRemoteFile() {
        return fRemoteFile;
    }

    /**
     * An exact string match returns true first; otherwise each excluded entry is passed with
     * fileName to FileUtils.containsFile.
     */
    public boolean isExcluded(final String fileName) {
        if (fExcludedPaths.contains(fileName)) {
            return true;
        }
        for (String excludedPath : fExcludedPaths) {
            if (FileUtils.containsFile(excludedPath, fileName)) {
                return true;
            }
        }
        return false;
    }

    public boolean anyFilesExcluded() {
        return !fExcludedPaths.isEmpty();
    }
}
