package com.mathworks.toolbox.distcomp.workunit;

/**
 * The client side of listenable access: what its proxies implement.
 */
public interface DistcompListenableAccessLocal extends DistcompListenableAccess, DistcompAccessLocal {
}
