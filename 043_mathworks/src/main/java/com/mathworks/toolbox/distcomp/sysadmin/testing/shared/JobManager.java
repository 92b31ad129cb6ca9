package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Configuration interface exposing immutable GenericScheduler properties
 */
public interface JobManager extends Scheduler {
    /**
     * A primitive int, so there is no null value for an unset port.
     */
    public int getBasePort ();
}
