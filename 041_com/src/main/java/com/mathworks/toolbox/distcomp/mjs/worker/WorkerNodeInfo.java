/*
 * Holds an immutable snapshot of a worker's state on top of the generic node information. It
 * records the job manager the worker is connected to and the one named in its configuration, its
 * file dependency and work directories, four status flags, a registration delay flag and a
 * registration record. Every field is set once in the constructor and only read afterwards through
 * getters. equals and hashCode extend the superclass comparison with most of these fields,
 * treating the two directories as file paths, while toString appends labelled lines for the worker
 * fields to the superclass text.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.io.File;

/**
 * Node information for worker servers, containing information contained in the generic
 * <tt>NodeInfo</tt>, in addition to worker-specific information.
 *
 */
public class WorkerNodeInfo extends NodeInfo {
    
    /**
     * Fixed version identifier for Java serialization; changing it makes instances serialized
     * under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -2632755678717947179L;

    /**
     * The connected job manager's name and host are kept apart from the configured pair below, and
     * equals compares all four strings independently, so two snapshots differ if either pair
     * differs.
     */
    private final String fJobManagerName;
    private final String fJobManagerHostName;
    private final String fJobManagerNameInConfiguration;
    private final String fJobManagerHostNameInConfiguration;
    /**
     * Directory strings are stored as given; equality and hashing wrap them in java.io.File, so
     * they compare by the platform's path rules rather than as raw text.
     */
    private final String fFileDependenciesDir;
    private final String fWorkDir;
    
    /**
     * Status flags captured when the snapshot is built; they do not change if the worker's state
     * changes later.
     */
    private final boolean fBusy;
    private final boolean fIsRunning;
    private final boolean fAwaitingShutdown;
    private final boolean fConnectedToJM;
    
    private final boolean fDelayRegistration;
    /**
     * The registration record is returned and printed but takes no part in equals or hashCode, so
     * two snapshots that differ only here are equal.
     */
    private final RegistrationInfo fRegistrationInfo;

    /**
     * Constructor
     */
    public WorkerNodeInfo( String jobManagerName, 
                           String jobManagerHostName,
                           String jobManagerNameInConfiguration,
                           String jobManagerHostNameInConfiguration,
                           String fileDependenciesDir,
                           String workDir,
                           boolean busy,
                           boolean isRunning,
                           boolean awaitingShutdown,
                           boolean connectedToJM,
                           RegistrationInfo registrationInfo,
                           boolean delayRegistration ) {
        // Arguments are stored exactly as passed, with no null checks or validation.
        fJobManagerName                 = jobManagerName;
        fJobManagerHostName             = jobManagerHostName;
        
        fJobManagerNameInConfiguration = jobManagerNameInConfiguration;
        fJobManagerHostNameInConfiguration = jobManagerHostNameInConfiguration;
        fFileDependenciesDir            = fileDependenciesDir;
        fWorkDir                        = workDir;
        fBusy                           = busy;
        fIsRunning                      = isRunning;
        fAwaitingShutdown               = awaitingShutdown;
        fConnectedToJM                  = connectedToJM;
        fRegistrationInfo               = registrationInfo;
        fDelayRegistration              = delayRegistration;
    }

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    public String getJobManagerNameInConfiguration() {
        return fJobManagerNameInConfiguration;
    }

    public String getJobManagerHostNameInConfiguration() {
        return fJobManagerHostNameInConfiguration;
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    public String getWorkDir() {
        return fWorkDir;
    }

    public boolean isBusy() {
        return fBusy;
    }

    public boolean isRunning() {
        return fIsRunning;
    }

    public boolean isAwaitingShutdown() {
        return fAwaitingShutdown;
    }

    public boolean isConnectedToJM() {
        return fConnectedToJM;
    }
    
    public boolean shouldDelayRegistration() {
        return fDelayRegistration;
    }
    
    public RegistrationInfo getRegistrationInfo() {
        return fRegistrationInfo;
    }
    
    /**
     * @see NodeInfo#equals(Object)
     */
    @Override
    public boolean equals( Object object ) {
        // A null argument or any object that is not a WorkerNodeInfo fails this test and falls
        // through to return false.
        if ( object instanceof WorkerNodeInfo ) {
            WorkerNodeInfo that = (WorkerNodeInfo)object;
            // Starts with the superclass comparison, then short-circuits through the job manager
            // strings, the two directories compared as File objects and the five flags; for
            // example, on Windows the work directories C:\Work and c:\work compare equal, while on
            // Unix /Work and /work do not.
            return               super.equals( that )
                     && this.fJobManagerName.equals( that.fJobManagerName )
                     && this.fJobManagerHostName.equals( that.fJobManagerHostName )
                     && this.fJobManagerNameInConfiguration.equals( that.fJobManagerNameInConfiguration )
                     && this.fJobManagerHostNameInConfiguration.equals( that.fJobManagerHostNameInConfiguration )
                     && new File( this.fFileDependenciesDir ).equals( new File( that.fFileDependenciesDir ) )
                     && new File( this.fWorkDir ).equals( new File( that.fWorkDir ) )
                     && this.fBusy              == that.fBusy
                     && this.fIsRunning         == that.fIsRunning
                     && this.fAwaitingShutdown  == that.fAwaitingShutdown
                     && this.fConnectedToJM     == that.fConnectedToJM
                     && this.fDelayRegistration == that.fDelayRegistration
                    ;
        }

        return false;
    }

    /**
     * @see NodeInfo#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the fields compared by equals, starting at 17 and multiplying by 31 before each
        // term, with true counting 1 and false 0. For example, busy true gives 31*17+1 = 528, and
        // isRunning false then gives 31*528 = 16368. Overflow simply wraps. The superclass hash is
        // not mixed in, which still keeps equal objects on equal hashes.
        int result = 17;
        result = 31 * result + ( fBusy             ? 1 : 0 );
        result = 31 * result + ( fIsRunning        ? 1 : 0 );
        result = 31 * result + ( fAwaitingShutdown ? 1 : 0 );
        result = 31 * result + ( fConnectedToJM    ? 1 : 0 );
        result = 31 * result + ( fJobManagerName                    != null ? fJobManagerName.hashCode()                    : 0 );
        result = 31 * result + ( fJobManagerHostName                != null ? fJobManagerHostName.hashCode()                : 0 );
        result = 31 * result + ( fJobManagerNameInConfiguration     != null ? fJobManagerNameInConfiguration.hashCode()     : 0 );
        result = 31 * result + ( fJobManagerHostNameInConfiguration != null ? fJobManagerHostNameInConfiguration.hashCode() : 0 );
        // Hashes the directories through File so that paths equal under File.equals also produce
        // matching hashes, keeping hashCode consistent with equals.
        result = 31 * result + ( fFileDependenciesDir               != null ? new File( fFileDependenciesDir ).hashCode()   : 0 );
        result = 31 * result + ( fWorkDir                           != null ? new File( fWorkDir ).hashCode()               : 0 );
        result = 31 * result + ( fDelayRegistration                 ? 1 : 0 );
        return result;
    }

    @Override
    public String toString() {
        // Builds on the superclass text, adding a labelled line for each listed worker field, each
        // ending in a newline, so the result ends with a trailing newline.
        String string = super.toString();
        string += "" +
            "JobManagerName:                    " + fJobManagerName                    + "\n" +
            "JobManagerHostName:                " + fJobManagerHostName                + "\n" +
            "JobManagerNameInConfiguration:     " + fJobManagerNameInConfiguration     + "\n" +
            "JobManagerHostNameInConfiguration: " + fJobManagerHostNameInConfiguration + "\n" +
            "FileDependenciesDir:               " + fFileDependenciesDir               + "\n" +
            "WorkDir:                           " + fWorkDir                           + "\n" +
            "Busy:                              " + fBusy                              + "\n" +
            "AwaitingShutdown:                  " + fAwaitingShutdown                  + "\n" +
            "ConnectedToJM:                     " + fConnectedToJM                     + "\n" +
            "RegistrationInfo:                  " + fRegistrationInfo                  + "\n" +
            "DelayRegistration:                 " + fDelayRegistration                 + "\n" +
            "";
        return string;
    }
    
}
