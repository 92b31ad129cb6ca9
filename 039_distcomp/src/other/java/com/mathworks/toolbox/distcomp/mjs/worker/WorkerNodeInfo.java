/*
 * Snapshot of a worker service's node state that extends NodeInfo with the job manager in use and
 * the one named in configuration, the file-dependency and work directories, busy, connected and
 * delayed-registration flags, and registration info. The constructor sets every value, and the
 * class exposes only getters. equals and hashCode compare the directories as File paths rather
 * than raw strings, and toString appends one padded label per field after the base class text.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.io.File;

/**
 * Node Information for a worker service.
 */
public class WorkerNodeInfo extends NodeInfo {
    private static final long serialVersionUID = 7502025416305723881L;
    private String fJobManagerName;
    private String fJobManagerHostName;
    private String fJobManagerNameInConfiguration;
    private String fJobManagerHostNameInConfiguration;
    private String fFileDependenciesDir;
    private String fWorkDir;
    private boolean fBusy;
    private boolean fConnectedToJM;
    private boolean fDelayRegistration;
    /**
     * fRegistrationInfo appears in toString but is not used by equals or hashCode.
     */
    private RegistrationInfo fRegistrationInfo;
    
    /**
     * Arguments are stored as given, without checks; the last two parameters come in the opposite
     * order from the fields they fill.
     */
    public WorkerNodeInfo(final String aJobManagerName,
                          final String aJobManagerHostName,
                          final String aJobManagerNameInConfiguration,
                          final String aJobManagerHostNameInConfiguration,
                          final String aFileDependenciesDir,
                          final String aWorkDir,
                          final boolean aBusy,
                          final boolean aConnectedToJM,
                          final RegistrationInfo aRegistrationInfo,
                          final boolean aDelayRegistration) {
        
        super();
        fJobManagerName = aJobManagerName;
        fJobManagerHostName = aJobManagerHostName;
        fJobManagerNameInConfiguration = aJobManagerNameInConfiguration;
        fJobManagerHostNameInConfiguration = aJobManagerHostNameInConfiguration;
        fFileDependenciesDir = aFileDependenciesDir;
        fWorkDir = aWorkDir;
        fBusy = aBusy;
        fConnectedToJM = aConnectedToJM;
        fRegistrationInfo = aRegistrationInfo;
        fDelayRegistration = aDelayRegistration;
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
    
    public boolean isConnectedToJM() {
        return fConnectedToJM;
    }
    
    public boolean shouldDelayRegistration() {
        return fDelayRegistration;
    }
    
    public RegistrationInfo getRegistrationInfo() {
        return fRegistrationInfo;
    }
    
    @Override
    public boolean equals(final Object o) {
        // Subclass instances also pass this type test.
        if (o == null || !(o instanceof WorkerNodeInfo)) {
            return false;
        } 
        else {
            WorkerNodeInfo i = (WorkerNodeInfo) o;
            // String fields are compared by calling equals on this object's values, so a null name
            // or directory on this side throws NullPointerException, while hashCode accepts nulls.
            // Directories go through File, which drops a trailing separator, so "/a/b/" and "/a/b"
            // compare equal, and the comparison follows the platform's path rules, for example
            // ignoring case on Windows.
            return (super.equals(i) &&
                    fJobManagerName.equals(i.fJobManagerName) &&
                    fJobManagerHostName.equals(i.fJobManagerHostName) &&
                    fJobManagerNameInConfiguration.equals(
                        i.fJobManagerNameInConfiguration) &&
                    fJobManagerHostNameInConfiguration.equals(
                        i.fJobManagerHostNameInConfiguration) &&
                    new File(fFileDependenciesDir).equals(
                        new File(i.fFileDependenciesDir)) &&
                    new File(fWorkDir).equals(new File(i.fWorkDir)) &&
                    fBusy == i.fBusy &&
                    fConnectedToJM == i.fConnectedToJM &&
                    fDelayRegistration == i.fDelayRegistration);
        }  
    }
    
    @Override
    public int hashCode() {
        // Combines the fields by XOR, using 13, 17 and 19 for the three flags and File hashes for
        // the directories so that equal objects hash alike. Example: busy and connected set, all
        // strings null, gives 13 ^ 17 = 28.
        return (fBusy ? 13 : 0) 
                   ^ (fConnectedToJM ? 17 : 0)
                   ^ (fJobManagerName != null ? fJobManagerName.hashCode() : 0)
                   ^ (fJobManagerHostName != null ? fJobManagerHostName.hashCode() : 0)
                   ^ (fJobManagerNameInConfiguration != null ? fJobManagerNameInConfiguration.hashCode() : 0)
                   ^ (fJobManagerHostNameInConfiguration != null ? fJobManagerHostNameInConfiguration.hashCode() : 0)
                   ^ (fFileDependenciesDir != null ? new File(fFileDependenciesDir).hashCode() : 0)
                   ^ (fWorkDir != null ? new File(fWorkDir).hashCode() : 0)
                   ^ (fDelayRegistration ? 19 : 0);
    }

    @Override
    public String toString() {
        // The base class text comes first, and this class's lines are appended after it.
        String ret = super.toString();
        
        final String separator = "\n";
        
        // Each label is padded to a width of 35 characters.
        StringBuilder s = new StringBuilder();
        // Every line, including the last, ends with the separator, and a null string field prints
        // as "null".
        s.append("JobManagerName:                    ");
        s.append(fJobManagerName);
        s.append(separator);
        
        s.append("JobManagerHostName:                ");
        s.append(fJobManagerHostName);
        s.append(separator);

        s.append("JobManagerNameInConfiguration:     ");
        s.append(fJobManagerNameInConfiguration);
        s.append(separator);

        s.append("JobManagerHostNameInConfiguration: ");
        s.append(fJobManagerHostNameInConfiguration);
        s.append(separator);

        s.append("FileDependenciesDir:               ");
        s.append(fFileDependenciesDir);
        s.append(separator);

        s.append("WorkDir:                           ");
        s.append(fWorkDir);
        s.append(separator);
        
        s.append("Busy:                              ");
        s.append(fBusy);
        s.append(separator);

        s.append("ConnectedToJM:                     ");
        s.append(fConnectedToJM);
        s.append(separator);

        s.append("RegistrationInfo:                  ");
        // fRegistrationInfo is appended through its own toString, or as "null".
        s.append(fRegistrationInfo);
        s.append(separator);
        
        s.append("DelayRegistration:                 ");
        s.append(fDelayRegistration);
        s.append(separator);
                        
        ret += s.toString();
        return ret;
    }
}
