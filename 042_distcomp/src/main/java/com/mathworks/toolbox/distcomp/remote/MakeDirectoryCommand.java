/*
 * Immutable value object naming a remote path and whether missing parent directories should be
 * made as well; both are fixed at construction and only read back through the two getters.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class MakeDirectoryCommand implements Command {
    private final String fRemotePath;
    private final boolean fMakeMissingParentDirectories;

    public MakeDirectoryCommand(final String remotePath,
                                final boolean makeMissingParentDirectories) {

        fRemotePath = remotePath;
        fMakeMissingParentDirectories = makeMissingParentDirectories;
    }

    public String getRemotePath() {
        return fRemotePath;
    }

    public boolean getMakeMissingParentDirectories() {
        return fMakeMissingParentDirectories;
    }
}
