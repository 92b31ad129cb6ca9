package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * The change in connectivity a topology message announces.
 */
enum TopologyChangeType {
    /** The source can now reach the targets directly. */
    ESTABLISHED_COMMUNICATION,
    /** The targets can no longer be reached. */
    LOST_COMMUNICATION
}
