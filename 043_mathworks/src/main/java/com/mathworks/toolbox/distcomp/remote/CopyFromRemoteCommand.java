package com.mathworks.toolbox.distcomp.remote;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * Command for copying a file/directory from the specified remote host to the
 * local machine.
 */
public final class CopyFromRemoteCommand implements CopyCommand
{
    /**
     * The local target is held as given; nothing here checks that it exists or is writable.
     */
    private final File fLocalFile;
    private final String fRemoteFile;
    private final Set<String> fExcludedPaths;

    /**
     * Create a new CopyFromRemoteCommand object with a set of file exclusions.
     *
     * @param destination Full path to the file/directory on the local machine.
     * @param source
     *            Full path to the remote file/directory whose content will be copied.
     * @param excludedPaths
     *            Paths to files or directories to exclude during the
     *            copy operation. Paths are matched case-sensitively.
     */
    public CopyFromRemoteCommand(File destination, String source, Set<String> excludedPaths)
    {
        // The exclusion set is stored as passed, not copied, so later changes the caller makes to
        // it are seen by isExcluded.
        fLocalFile = destination;
        fRemoteFile = source;
        fExcludedPaths = excludedPaths;
    }

    /**
     * Create a new CopyFromRemoteCommand object for copying a file/directory
     * from the specified remote host to the local machine.
     *
     * @param destination Full path to the file/directory on the local machine.
     * @param source
     *            Full path to the remote file/directory whose content will be
     *            copied.
     */
    public CopyFromRemoteCommand(File destination, String source) {
        // With an empty exclusion set, isExcluded returns false for every path and
        // anyFilesExcluded returns false.
        this(destination, source, Collections.<String>emptySet());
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
        return Direction.COPY_FROM_REMOTE;
    }

    /**
     * Checks whether the path is contained in a list of file exclusions. A path
     * will match if it is equal to an exclusion or starts with it. For example, if
     * fooBar is an exclusion, then fooBar, fooBar/baz, fooBar2 and fooBar.txt will
     * match but foobar will not.
     * 
     * @return true if the path matches a member of a list of file exclusions,
     *         false otherwise.
     */
    public boolean isExcluded(String path)
    {
        // Check literal matches.
        if (fExcludedPaths.contains(path)) {
            return true;
        }
        // Check subordinate files and directories.
        int pathLength = path.length();
        // This is a plain string prefix test, not a path segment test: exclusion "out" also
        // excludes "output/log". The length check skips exclusions at least as long as the path,
        // because an equal-length prefix is the literal match handled above.
        for (String p : fExcludedPaths) {
            if (pathLength > p.length() && path.indexOf(p) == 0) {
                return true;
            }
        }
        return false;
    }

    public boolean anyFilesExcluded()
    {
        return !fExcludedPaths.isEmpty();
    }
}
