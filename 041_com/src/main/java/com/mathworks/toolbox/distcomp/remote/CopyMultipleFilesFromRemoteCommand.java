/*
 * Describes copying several files from a remote host. It stores the local-to-remote path map, both
 * root directories, an archive format and a set of excluded remote path strings. Getters return
 * the stored values, except the map, which comes back as a fresh HashMap so changes to the result
 * do not reach the stored map. isExcluded and anyFilesExcluded let a copier skip paths that match
 * or fall under an excluded entry.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CopyMultipleFilesFromRemoteCommand
        implements CopyMultipleFilesCommand, CopyFromRemoteCommand {

    private static final long serialVersionUID = 1616305643635972368L;

    private final Map<File, String> fLocalFilesToRemotePathsMap;
    private final String fRemoteRootDirectory;
    private final Set<String> fExcludedPaths;
    private final File fLocalFilesRootDirectory;
    private final FileArchiveType fFileArchiveType;

    public CopyMultipleFilesFromRemoteCommand(
            final Map<File, String> localFilesToRemotePathsMap,
            final File localFilesRootDirectory, final String remoteRootDirectory,
            final Set<String> excludedDirectories,
            final FileArchiveType fileArchiveType) {
        // The map and set are kept by reference, so later changes the caller makes to them are
        // seen by this command.
        fLocalFilesToRemotePathsMap = localFilesToRemotePathsMap;
        fLocalFilesRootDirectory = localFilesRootDirectory;
        fExcludedPaths = excludedDirectories;
        fRemoteRootDirectory = remoteRootDirectory;
        fFileArchiveType = fileArchiveType;
    }

    public Map<File, String> getLocalFilesToRemotePathsMap() {
        return new HashMap<File, String>(fLocalFilesToRemotePathsMap);
    }

    public String getRemoteFilesRootDirectory() {
        return fRemoteRootDirectory;
    }

    public File getLocalFilesRootDirectory() {
        return fLocalFilesRootDirectory;
    }

    public FileArchiveType getFileArchiveType() {
        return fFileArchiveType;
    }

    /**
     * Tests for an exact string match first, then asks FileUtils.containsFile about each excluded
     * entry; with an empty set it returns false at once.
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
