package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import java.util.Map;
import java.util.UUID;

/**
 * Interface for uniquely tracking discrete units of work that have a lifecycle
 * 
 * @see LifecycleTracker
 */
public interface Trackable {
    /**
     * Get the unique identifier for the {@code Trackable} instance.
     * @return UUID that uniquely identifies this {@code Trackable} instance
     */
    UUID getUUID();

    /**
     * Get a modifiable map of properties that will be linked to this
     * {@code Trackable} instance
     * @return Map that relates this {@code Trackable} instance to other information
     */
    Map<String, String> getProperties();

    /**
     * Get the static information about this {@code Trackable} instance.
     * @return the kind of this {@code Trackable} instance
     */
    TrackableType getType();
}
