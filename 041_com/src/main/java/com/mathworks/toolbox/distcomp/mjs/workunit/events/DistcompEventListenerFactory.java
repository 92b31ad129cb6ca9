/*
 * Creates a listener for one work unit and event type, delivering the listener through the
 * onSuccess or onFailure consumer instead of returning it.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import java.util.function.Consumer;

import net.jini.id.Uuid;

public interface DistcompEventListenerFactory {

    void createForWorkUnit(final Uuid workUnitID,
                           final EventType eventType,
                           final Consumer<DistcompEventListener> onSuccess,
                           final Consumer<DistcompEventListener> onFailure);

}
