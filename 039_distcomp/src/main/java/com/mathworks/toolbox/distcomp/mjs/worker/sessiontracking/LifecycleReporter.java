package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

/**
 * Contract to be implemented by any type reporting lifecycle events.
 * <p>
 * Instances of this interface can typically be passed into the {@link LifecycleTracker}
 * constructor.
 *
 */
public interface LifecycleReporter {

    /**
     * Log a lifecycle event type that is applicable to a particular source. Note that the source
     * reported on will ring true for both the reporter and the reportee.
     *
     * @param subject Trackable implementation which is the source of the event.
     * @param type lifecycle type of event.
     */
    void reportLifecycleEvent(Trackable subject, LifecycleEventType type);
    
    /**
     * Log a lifecycle event type that is applicable to a particular {@code Trackable}.
     *
     * @param reportingThing Trackable implementation which will store details of the event.
     * @param subjectThing Other Trackable implementation which is the subject of the event.
     * @param type lifecycle type of event.
     */
    void reportLifecycleEvent(Trackable reportingThing,
                              Trackable subjectThing,
                              LifecycleEventType type);
}
