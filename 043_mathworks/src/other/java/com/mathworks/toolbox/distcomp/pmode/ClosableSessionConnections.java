package com.mathworks.toolbox.distcomp.pmode;

/**
 * A Runnable object which, when run, closes the session IO connections
 * and stops the executors of this process.
 */
interface ClosableSessionConnections extends Runnable {
    // Intentionally left blank.
}
