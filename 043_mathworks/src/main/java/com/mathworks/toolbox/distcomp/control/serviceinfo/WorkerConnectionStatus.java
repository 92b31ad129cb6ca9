package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * Defined only for running workers; WorkerServiceInfo returns null in other states.
 */
public enum WorkerConnectionStatus {

    /** The worker is registered with the jobmanager. */
    CONNECTED,

    /**
     * The worker is not registered with a jobmanager and reports no connection to one.
     */
    FAILED2CONNECT,

    /**
     * The worker reports a connection to a jobmanager, but is not registered with it.
     */
    LOSTCONNECTION

}
