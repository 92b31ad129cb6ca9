package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Command for listing the attributes of several files/directories on the remote host.
 */
public final class ListFileAttributesCommand implements Command
{
    /** The files whose attributes will be listed. */
    private final Set<String> fRemotePaths;

    /**
     * Create a new ListFileAttributesCommand with the specified set of remote paths.
     *
     * @param remotePaths the full paths of the files, as they exist on the remote
     *                    host, whose attributes will be listed
     */
    public ListFileAttributesCommand(Set<String> remotePaths)
    {
        // The set is stored as passed, not copied, so changes the caller makes later are seen by
        // getRemotePaths.
        this.fRemotePaths = remotePaths;
    }

    /**
     * Accessor for the set of remote file paths
     *
     * @return the set of paths to the files on the remote host
     */
    public Set<String> getRemotePaths() {
        return this.fRemotePaths;
    }
}
