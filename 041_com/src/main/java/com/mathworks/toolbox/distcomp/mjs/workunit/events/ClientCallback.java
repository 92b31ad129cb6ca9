/*
 * Receives an event together with the ID of its source work unit.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import net.jini.id.Uuid;

public interface ClientCallback {
    void fire(final Uuid workUnitID, final Event event);
}
