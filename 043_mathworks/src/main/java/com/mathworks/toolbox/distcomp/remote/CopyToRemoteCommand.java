package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * Command for copying a file/directory from the local machine to the remote host.
 */
public final class CopyToRemoteCommand implements CopyCommand
{
    private final File fLocalFile;
    private final String fRemoteFile;
    private final Set<File> fExcludedFiles;

    /**
     * Create a new CopyToRemoteCommand object with a set of file exclusions.
     *
     * @param source
     *            Full path to the file/directory on the local machine whose
     *            content will be copied.
     * @param destination
     *            Full path to the remote file/directory to be updated/created.
     * @param excludedFiles
     *            Set of files or directories to exclude during the copy
     *            operation. Files are matched case-sensitively.
     */
    public CopyToRemoteCommand(File source, String destination, Set<File> excludedFiles)
    {
        fLocalFile = source;
        fRemoteFile = destination;
        // The exclusion set is stored as passed, not copied, so later changes the caller makes to
        // it are seen by isExcluded.
        fExcludedFiles = excludedFiles;
    }

    /**
     * Create a new CopyToRemoteCommand object for copying a file/directory from
     * the local machine to the remote host.
     *
     * @param source
     *            Full path to the file/directory on the local machine whose
     *            content will be copied.
     * @param destination
     *            Full path to the remote file/directory to be updated/created.
     */
    public CopyToRemoteCommand(File source, String destination) {
        // With an empty exclusion set, isExcluded returns false for every file and
        // anyFilesExcluded returns false.
        this(source, destination, Collections.<File>emptySet());
    }

    @Override
    public File getLocalFile()
    {
        return fLocalFile;
    }

    @Override
    public String getRemoteFile()
    {
        return fRemoteFile;
    }

    @Override
    public Direction getDirection() {
        return Direction.COPY_TO_REMOTE;
    }

    /**
     * Checks whether the file is in a list of file exclusions. A file will match
     * if it is equal to an exclusion or its absolute path starts with the
     * exclusion's absolute path. For example, if fooBar is an exclusion, then
     * fooBar, fooBar/baz, fooBar2 and fooBar.txt will match but foobar will not.
     * 
     * @return true if the file matches a member of a list of file exclusions,
     *         false otherwise.
     */
    public boolean isExcluded(File file)
    {
        // Check literal matches.
        if (fExcludedFiles.contains(file)) {
            return true;
        }
        // Check subordinate files and directories.
        String path = file.getAbsolutePath();
        // Both sides of the comparison are absolute, so relative entries are resolved against the
        // current working directory first.
        int pathLength = path.length();
        for (File f : fExcludedFiles) {
            String p = f.getAbsolutePath();
            // Prefix test on absolute path strings. For example, exclusion /data/out (9 chars) and
            // file /data/out/x.mat (15 chars): 15 > 9 and the prefix is at index 0, so the file is
            // excluded. /data/output is excluded too.
            if (pathLength > p.length() && path.indexOf(p) == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean anyFilesExcluded()
    {
        return !fExcludedFiles.isEmpty();
    }
}
