package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import java.io.Serializable;
import java.util.Objects;

import net.jini.id.Uuid;

/**
 * Forwards events of one registered type for one work unit to a client callback. The callback can
 * be swapped when the client reconnects.
 */
public final class ClientCallbackEventListener implements DistcompEventListener, Serializable {

    private static final long serialVersionUID = 1L;

    // fMonitor is transient; readResolve builds a fresh instance so it is recreated after deserialization.
    private final transient Object fMonitor = new Object();
    /**
     * Transient and not final: it is null after deserialization and stays null until
     * refreshCallback is called.
     */
    private transient ClientCallback fClientCallback;
    private final String fSessionID;
    private final Uuid fWorkUnitID;
    private final EventType fRegisteredEventType;

    public ClientCallbackEventListener(final ClientCallback clientCallback, final String sessionID, final Uuid workUnitID, final EventType eventType) {
        fClientCallback = clientCallback;
        fSessionID = sessionID;
        fWorkUnitID = workUnitID;
        fRegisteredEventType = eventType;
    }

    /**
     * @return The session id for the ClientCallback
     */
    public String getSessionID() {
        return fSessionID;
    }

    /**
     * Replace the ClientCallback registered with this listener. This allows this listener to continue to be used in
     * cases where the client may reconnect to the service and a new ClientCallback object is therefore available.
     * @param callback The new ClientCallback to be used.
     */
    public void refreshCallback(final ClientCallback callback) {
        synchronized (fMonitor) {
            fClientCallback = callback;
        }
    }

    @Override
    public boolean eventOccurred(final Event event) {
        final ClientCallback currentCallback;

        // Only the read is done under the lock, so a slow fire never blocks refreshCallback. A
        // concurrent refresh yields either the old or the new callback.
        synchronized (fMonitor) {
            currentCallback = fClientCallback;
        }

        // Returns false while no callback is set, for example after deserialization and before a
        // refresh.
        if (fRegisteredEventType == event.getType() && currentCallback != null) {
            currentCallback.fire(fWorkUnitID, event);
            return true;
        }

        return false;
    }

    /**
     * fClientCallback is null here, so the rebuilt listener ignores events until refreshCallback.
     */
    private Object readResolve() {
        return new ClientCallbackEventListener(fClientCallback, fSessionID, fWorkUnitID, fRegisteredEventType);
    }

    /**
     * The callback is deliberately left out, so a listener keeps its identity across
     * refreshCallback.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClientCallbackEventListener that = (ClientCallbackEventListener) o;
        return Objects.equals(fSessionID, that.fSessionID) &&
               Objects.equals(fWorkUnitID, that.fWorkUnitID) &&
               fRegisteredEventType == that.fRegisteredEventType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fSessionID, fWorkUnitID, fRegisteredEventType);
    }
}
