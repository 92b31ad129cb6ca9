package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import java.util.concurrent.Callable;

import net.jini.id.Uuid;

/**
 * A callback notification that needs to be performed for an event
 */
interface EventNotification extends Callable<Void> {

    /** The ID of the event source. This can be used for thread-affinity purposes - events for the same *source* need to be performed in a thread safe manner */
    Uuid getSourceID();

}
