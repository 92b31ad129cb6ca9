/*
 * Snapshot of a worker node. It holds the job manager name and host the worker reports, the same
 * pair as given in configuration, its file dependency and work directories, busy and connected
 * flags, and registration info. equals adds these fields to NodeInfo's own comparison. hashCode
 * XORs per-field values and leaves out the superclass. fRegistrationInfo appears in toString but
 * takes no part in equals or hashCode.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.io.File;

public class WorkerNodeInfo extends NodeInfo {
    private String fJobManagerName;
    private String fJobManagerHostName;
    /**
     * The configured name and host are stored apart from the reported pair above, and equals
     * compares both pairs.
     */
    private String fJobManagerNameInConfiguration;
    private String fJobManagerHostNameInConfiguration;
    private String fFileDependenciesDir;
    private String fWorkDir;
    private boolean fBusy;
    private boolean fConnectedToJM;
    private RegistrationInfo fRegistrationInfo;
    
    public WorkerNodeInfo( final String jobManagerName,
                               final String jobManagerHostName,
                               final String jobManagerNameInConfiguration,
                               final String jobManagerHostNameInConfiguration,
                               final String fileDependenciesDir,
                               final String workDir,
                               final boolean isBusy,
                               final boolean isConnectedToJM,
                               final RegistrationInfo registrationInfo ) {
        fJobManagerName = jobManagerName;
        fJobManagerHostName = jobManagerHostName;
        fJobManagerNameInConfiguration = jobManagerNameInConfiguration;
        fJobManagerHostNameInConfiguration = jobManagerHostNameInConfiguration;
        fFileDependenciesDir = fileDependenciesDir;
        fWorkDir = workDir;
        fBusy = isBusy;
        fConnectedToJM = isConnectedToJM;
        fRegistrationInfo = registrationInfo;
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

    public boolean isBusy() { return fBusy; }

    public boolean isConnectedToJM() { return fConnectedToJM; }

    public RegistrationInfo getRegistrationInfo() { return fRegistrationInfo; }

    @Override
    public boolean equals( final Object o ) {
        if( null == o ) return false;
        // instanceof also accepts subclasses, whereas WorkerProperties accepts only its exact
        // class.
        if( ! ( o instanceof WorkerNodeInfo ) )  return false;
        final WorkerNodeInfo that = (WorkerNodeInfo)o;

        // The string fields of this instance are dereferenced without null checks. The directories
        // are compared as File objects, whose constructor normalizes the path, so on Unix
        // "/tmp/work/" and "/tmp/work" are equal.
        return
            super.equals( that ) &&
            this.fJobManagerName.equals( that.fJobManagerName ) &&
            this.fJobManagerHostName.equals( that.fJobManagerHostName ) &&
            this.fJobManagerNameInConfiguration.equals( that.fJobManagerNameInConfiguration ) &&
            this.fJobManagerHostNameInConfiguration.equals( that.fJobManagerHostNameInConfiguration ) &&
            new File( this.fFileDependenciesDir ).equals( new File(  that.fFileDependenciesDir ) ) &&
            new File( this.fWorkDir ).equals( new File( that.fWorkDir ) ) &&
            this.fBusy == that.fBusy &&
            this.fConnectedToJM == that.fConnectedToJM;
    }
    
    @Override
    public int hashCode() {
        // The flags contribute 13 and 17, so a node that is busy and connected adds 13 ^ 17 = 28.
        // Null strings add 0. The directories are hashed through File to match equals. Because XOR
        // is used, two fields holding the same string cancel to 0.
        return
            ( fBusy ? 0x0000000D : 0x00000000 ) ^
            ( fConnectedToJM ? 0x00000011 : 0x00000000 ) ^
            ( fJobManagerName != null ? fJobManagerName.hashCode() : 0x00000000 ) ^
            ( fJobManagerHostName != null ? fJobManagerHostName.hashCode() : 0x00000000 ) ^
            ( fJobManagerNameInConfiguration != null ? fJobManagerNameInConfiguration.hashCode() : 0x00000000 ) ^
            ( fJobManagerHostNameInConfiguration != null ? fJobManagerHostNameInConfiguration.hashCode() : 0x00000000 ) ^
            ( fFileDependenciesDir != null ? new File( fFileDependenciesDir ).hashCode() : 0x00000000 ) ^
            ( fWorkDir != null ? new File( fWorkDir ).hashCode() : 0x00000000 );
    }

    @Override
    public String toString() {
        // NodeInfo's text comes first, then one labelled line per field, each ending in a newline.
        String s = super.toString();
        s += "JobManagerName:                    "+fJobManagerName+"\n";
        s += "JobManagerHostName:                "+fJobManagerHostName+"\n";
        s += "JobManagerNameInConfiguration:     "+fJobManagerNameInConfiguration+"\n";
        s += "JobManagerHostNameInConfiguration: "+fJobManagerHostNameInConfiguration+"\n";
        s += "FileDependenciesDir:               "+fFileDependenciesDir+"\n";
        s += "WorkDir:                           "+fWorkDir+"\n";
        s += "Busy:                              "+fBusy+"\n";
        s += "ConnectedToJM:                     "+fConnectedToJM+"\n";
        s += "RegistrationInfo:                  "+fRegistrationInfo+"\n";
        return s;
    }

}
