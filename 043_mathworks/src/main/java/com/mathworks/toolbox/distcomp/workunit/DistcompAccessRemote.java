package com.mathworks.toolbox.distcomp.workunit;

import java.rmi.Remote;

/**
 * The remote side of work unit access: what the job manager exports.
 */
public interface DistcompAccessRemote extends DistcompAccess, Remote {
}
