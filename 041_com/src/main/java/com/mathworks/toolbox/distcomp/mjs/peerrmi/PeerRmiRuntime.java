package com.mathworks.toolbox.distcomp.mjs.peerrmi;

/**
 * The peer session side of peer RMI: the registry of exported objects, the dispatcher that runs the
 * invocations that arrive, and the session, started on demand.
 */
public interface PeerRmiRuntime {

    boolean isSecure();

    ObjectRegistry getObjectRegistry();

    PeerRmiDispatcher getPeerRmiDispatcher();

    /** Connects the peer session unless it is connected already. */
    void startRuntime() throws FailedToStartException;

    /** The peer session could not be started. */
    class FailedToStartException extends Exception {
        private static final long serialVersionUID = 1L;

        public FailedToStartException() {
            super();
        }

        public FailedToStartException(final Throwable cause) {
            super(cause);
        }
    }
}
