/*
 * A copy from remote, where exclusion is tested on remote path strings.
 */
package com.mathworks.toolbox.distcomp.remote;

public interface CopyFromRemoteCommand extends CopyCommand {
    boolean isExcluded(final String fileName);
}
