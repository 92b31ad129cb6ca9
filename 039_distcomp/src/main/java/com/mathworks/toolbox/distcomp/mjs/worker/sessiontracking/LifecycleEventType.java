package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

/**
 * Interface for defining the type of lifecycle event that can be seen on
 * a particular trackable.
 * <p>
 * For example use, see {@link WorkerLifecycleEventTypes}.
 * 
 */
public interface LifecycleEventType {

}
