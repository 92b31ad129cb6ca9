package com.mathworks.toolbox.distcomp.mjs.workunit.events;

/**
 * An interface to be used by any listener service interested in events from a WorkUnit.
 */
public interface DistcompEventListener {

    /**
     * Signal that the {@link Event} has occurred and this listener should deal with it appropriately.
     * @param event The {@link Event} that has occurred
     * @return True if the listener handled the event, false otherwise
     */
    boolean eventOccurred(final Event event);

}
