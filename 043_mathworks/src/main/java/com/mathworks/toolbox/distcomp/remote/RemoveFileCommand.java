package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Command for deleting remote files.
 *
 */
public final class RemoveFileCommand implements Command {
    private final Set<String> fRemotePaths;

    public RemoveFileCommand(final Set<String> remotePaths) {
        super();
        // The caller's set is kept by reference; later changes to it change this command.
        fRemotePaths = remotePaths;
    }

    /**
     * @return names of the files to remove remotely.
     */
    public Set<String> getRemotePaths() {
        return fRemotePaths;
    }
}
