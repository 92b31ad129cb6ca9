package com.mathworks.toolbox.distcomp.workunit;

/**
 * The client side of work unit access: what its proxies implement.
 */
public interface DistcompAccessLocal extends DistcompAccess {
}
