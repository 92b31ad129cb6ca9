/*
 * Describes copying several local files to a remote host. It holds the local-to-remote path map,
 * both root directories, an archive format and a set of excluded local File objects. The map
 * getter returns a new HashMap, so callers editing it leave the stored map unchanged, while the
 * other getters return the stored references. isExcluded and anyFilesExcluded tell a copier which
 * local files to leave out.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CopyMultipleFilesToRemoteCommand
        implements CopyMultipleFilesCommand, CopyToRemoteCommand {

    private static final long serialVersionUID = -5536950368305165440L;

    private final Map<File, String> fLocalFilesToRemotePathsMap;
    private final String fRemoteRootDirectory;
    private final Set<File> fExcludedFiles;
    private final File fLocalFilesRootDirectory;
    private final FileArchiveType fFileArchiveType;

    public CopyMultipleFilesToRemoteCommand(
            final Map<File, String> localFilesToRemotePathsMap,
            final File localFilesRootDirectory, final String remoteRootDirectory,
            final Set<File> excludedDirectories,
            final FileArchiveType fileArchiveType) {
        fLocalFilesToRemotePathsMap = localFilesToRemotePathsMap;
        fLocalFilesRootDirectory = localFilesRootDirectory;
        // The excludedDirectories argument becomes fExcludedFiles; like the map, it is stored by
        // reference, not copied.
        fExcludedFiles = excludedDirectories;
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

    /**
     * The exact-match test uses the set's contains; only when that fails is each entry passed with
     * fileToCheck to FileUtils.containsFile, and the first true result ends the loop.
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
    
    public FileArchiveType getFileArchiveType() {
        return fFileArchiveType;
    }
}
