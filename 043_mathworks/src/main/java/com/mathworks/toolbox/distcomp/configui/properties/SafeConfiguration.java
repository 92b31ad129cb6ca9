package com.mathworks.toolbox.distcomp.configui.properties;

import java.util.HashSet;

/**
 * Defines an interface to deal with a configuration object that can be safely
 * interacted with when running on any thread (specifically the Event Dispatch
 * Thread). This is implemented as a wrapper to a Configuration UDDObject.
 * 
 * It must be assumed that any object implementing the SafeConfiguration
 * interface may be unsychronizable at any point in the (messy) object
 * lifecycle. Thus after retrieving a SafeConfigSection from a SafeConfiguration
 * some distance down the lifecycle use of that SafeConfigSection should be done
 * with the assumption that the configuration has been made obsolete by a
 * change from any of the calling parties. As such calls to commit to unchanged
 * sections may still cause failures - although data loss should (could) never
 * result.
 */
public interface SafeConfiguration
{
    /**
     * Gets the name of this configuration. This method is thread safe and can
     * be invoked on any thread.
     */
    String getName();

    /**
     * Sets the name of this configuration. This method is thread safe and can
     * be invoked on any thread.
     */
    void setName( final String pName ) throws PropertyCommitFailedException;

    /**
     * Gets a set of all the configuration names visible at the time of this
     * call.
     */
    HashSet<String> getAllNames();

    /**
     * Gets the description of this configuration. This method is thread safe
     * and can be invoked on any thread.
     */
    String getDescription();

    /**
     * Sets the description of this configuration. This method is thread safe
     * and can be invoked on any thread.
     */
    void setDescription( final String pDescription ) throws PropertyCommitFailedException;

    /**
     * Gets the "FindResource" section for this configuration
     */
    SafeConfigSection getFindresource();

    /**
     * Gets the "Scheduler" section for this configuration
     */
    SafeConfigSection getScheduler();

    /**
     * Gets the "Job" section for this configuration
     */
    SafeConfigSection getJob();

    /**
     * Gets the "ParallelJob" section for this configuration
     */
    SafeConfigSection getParalleljob();

    /**
     * Gets the "Task" section for this configuration
     */
    SafeConfigSection getTask();

    /**
     * Returns true if the job or task data store contains callback properties.
     */
    boolean hasJobOrTaskCallbacks();

    /**
     * Commit to the UDD Configuration object in a thread safe manner. This
     * method is thread safe and can be invoked from any thread. The callback is
     * invoked on the MATLAB main thread and includes details of the error that
     * prevented the set operation from taking place.
     */
    void asyncCommitIntoMatlab( final MatlabCommitObserver callback );

    /**
     * Clears the internal reference to the Matlab Configuration object as this
     * is the object responsible for allowing us to interact with the MATLAB
     * main thread. Releasing this reference unlocks the Configuration object
     * within MATLAB for garbage collection.
     */
    void releaseReference();
}
