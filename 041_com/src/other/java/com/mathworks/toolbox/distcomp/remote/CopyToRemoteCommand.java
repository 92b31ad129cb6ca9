/*
 * A copy to remote, where exclusion is tested on local File objects.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;

public interface CopyToRemoteCommand extends CopyCommand {
    boolean isExcluded(final File fileToCheck);
}
