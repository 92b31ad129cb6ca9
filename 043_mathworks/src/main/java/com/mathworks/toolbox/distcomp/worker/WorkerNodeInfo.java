package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.io.File;

/**
 * Node information describing a worker, its job manager and its directories.
 */
public class WorkerNodeInfo extends NodeInfo {

    /**
     * Must be non-null when equals runs on this object, since it is dereferenced there; hashCode
     * treats null as 0.
     */
    private String fJobManagerName;
    private String fJobManagerHostName;
    private String fJobManagerNameInConfiguration;
    private String fJobManagerHostNameInConfiguration;
    private String fFileDependenciesDir;
    private String fWorkDir;
    private boolean fBusy;
    private boolean fRegisteredWithJM;

    /**
     * Instance construction
     * 
     * @param jmName - the JobManager name
     * @param jmHost - the JobManager host name
     * @param jmNameInConfiguration - the JobManager name in configuration
     * @param jmHostNameInConfiguration - the JobManager host name in configuration
     * @param fileDependenciesDir - the file dependencies directory
     * @param workDir - the worker directory
     * @param busy - busy flag
     * @param registeredWithJM - registration flag
     */
    public WorkerNodeInfo(String jmName,
                          String jmHost,
                          String jmNameInConfiguration,
                          String jmHostNameInConfiguration,
                          String fileDependenciesDir,
                          String workDir,
                          boolean busy,
                          boolean registeredWithJM) {
        fJobManagerName = jmName;
        fJobManagerHostName = jmHost;
        fJobManagerNameInConfiguration = jmNameInConfiguration;
        fJobManagerHostNameInConfiguration = jmHostNameInConfiguration;
        fFileDependenciesDir = fileDependenciesDir;
        fWorkDir = workDir;
        fBusy = busy;
        fRegisteredWithJM = registeredWithJM;
    }

    // Getters

    public String getFileDependenciesDir() {
        return fFileDependenciesDir;
    }

    /**
     * @return Returns the jobManagerNameInConfiguration.
     */
    public String getJobManagerNameInConfiguration() {
        return fJobManagerNameInConfiguration;
    }

    /**
     * @return Returns the jobManagerHostNameInConfiguration.
     */
    public String getJobManagerHostNameInConfiguration() {
        return fJobManagerHostNameInConfiguration;
    }

    /**
     * @return Returns the jobManagerName.
     */
    public String getJobManagerName() {
        return fJobManagerName;
    }

    /**
     * @return Returns the jobManagerHostName.
     */
    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    /**
     * @return Returns the workDir.
     */
    public String getWorkDir() {
        return fWorkDir;
    }

    /**
     * @return Returns the busy.
     */
    public boolean isBusy() {
        return fBusy;
    }

    /**
     * @return Returns true if this worker is currently
     * registered with its JobManager
     */
    public boolean isRegisteredWithJM() {
        return fRegisteredWithJM;
    }

    /**
     * Equal only if the superclass state, all four job manager strings, both directories and both
     * flags match. The directory fields of both objects must be non-null, since they are passed to
     * File.
     */
    public boolean equals(Object o) {
        boolean eq = false;
        if (null != o && o instanceof WorkerNodeInfo) {
            WorkerNodeInfo deep = (WorkerNodeInfo) o;

            // Directories are compared as File pathnames rather than raw strings, so the
            // comparison follows the platform's pathname rules, e.g. case-insensitive on Windows.
            eq = super.equals(deep)
                && fJobManagerName.equals(deep.fJobManagerName)
                && fJobManagerHostName.equals(deep.fJobManagerHostName)
                && fJobManagerNameInConfiguration.equals(deep.fJobManagerNameInConfiguration)
                && fJobManagerHostNameInConfiguration.equals(deep.fJobManagerHostNameInConfiguration)
                && new File(fFileDependenciesDir).equals(new File(deep.fFileDependenciesDir))
                && new File(fWorkDir).equals(new File(deep.fWorkDir))
                && fBusy == deep.fBusy
                && fRegisteredWithJM == deep.fRegisteredWithJM;
        }
        return eq;
    }

    public int hashCode() {
        // Distinct constants keep the two flags from cancelling each other: busy alone gives 0xD,
        // registered alone 0x11, both 0xD ^ 0x11 = 0x1C.
        int hashCode = (fBusy ? 0xD : 0x0) ^ (fRegisteredWithJM ? 0x11 : 0x0);

        // Each field is XORed in with null counting as 0, so field order has no effect and two
        // fields holding the same string cancel each other out.
        hashCode = hashCode ^ (fJobManagerName != null ? fJobManagerName.hashCode() : 0);
        hashCode = hashCode ^ (fJobManagerHostName != null ? fJobManagerHostName.hashCode() : 0);
        hashCode = hashCode ^ (fJobManagerNameInConfiguration != null ? fJobManagerNameInConfiguration.hashCode() : 0);
        hashCode = hashCode ^ (fJobManagerHostNameInConfiguration != null ? fJobManagerHostNameInConfiguration.hashCode() : 0);
        hashCode = hashCode ^ (fFileDependenciesDir != null ? new File(fFileDependenciesDir).hashCode() : 0);
        hashCode = hashCode ^ (fWorkDir != null ? new File(fWorkDir).hashCode() : 0);
        return hashCode;
    }

    public String toString() {
        // Appends every field after the superclass text, one per line in declaration order; null
        // fields print as "null".
        String str = super.toString();
        str += fJobManagerName + "\n";
        str += fJobManagerHostName + "\n";
        str += fJobManagerNameInConfiguration + "\n";
        str += fJobManagerHostNameInConfiguration + "\n";
        str += fFileDependenciesDir + "\n";
        str += fWorkDir + "\n";
        str += fBusy + "\n";
        str += fRegisteredWithJM + "\n";
        return str;
    }
}
