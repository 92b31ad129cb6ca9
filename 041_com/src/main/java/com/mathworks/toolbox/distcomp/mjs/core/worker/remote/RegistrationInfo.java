/*
 * Immutable snapshot of registration state that RegistrationMaintainer swaps whole on each change,
 * so a reader sees flags and exception from one update.
 */
package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

/**
 * Used to communicate the state of the {@link RegistrationMaintainer} to the outside.
 */
public final class RegistrationInfo {

    /**
     * UNKNOWN holds until start's first failed attempt or the first heartbeat result replaces it.
     */
    static final RegistrationInfo UNKNOWN = new RegistrationInfo(false, false, null);
    static final RegistrationInfo CONNECTED = new RegistrationInfo(true, false, null);
    static final RegistrationInfo LOST = new RegistrationInfo(false, true, null);

    /**
     * Built per call so each keeps its own exception; both connected and lost stay false.
     */
    static RegistrationInfo createDisconnected(Exception exception) {
        return new RegistrationInfo(false, false, exception);
    }

    private final boolean fConnected;
    private final boolean fRegistrationLost;
    private final Exception fException;

    private RegistrationInfo(boolean connected, boolean registrationLost, Exception exception) {
        fConnected = connected;
        fRegistrationLost = registrationLost;
        fException = exception;
    }

    public boolean isConnected() {
        return fConnected;
    }

    public boolean isRegistrationLost() {
        return fRegistrationLost;
    }

    public Exception getException() {
        return fException;
    }
}
