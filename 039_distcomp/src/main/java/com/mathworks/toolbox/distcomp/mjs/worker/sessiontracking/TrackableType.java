package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

/**
 * Marker interface for categorizing the kind of trackable this is. Specializations
 * of this interface allow for separate enumerations for each implementation of {@link Trackable}
 */
public interface TrackableType {

}
