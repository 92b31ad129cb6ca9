/*
 * Mutable settings holder that WorkerPoolManagerFactory reads in its constructor and RemoteMvmPool
 * reads for the log folder. Every field starts unset, and no setter checks its value.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import java.io.File;
import java.util.Map;

public class WorkerPoolManagerParams {
    /**
     * Used as the launch script argument, the shared folder name, the endpoint host part and the
     * debug output file name.
     */
    private String fName = null;
    
    private File fLogFolder = null;
    
    private String fClusterMatlabRoot = null;
    
    private String fJavaOptions = null;
    
    /**
     * Serves both as the launched manager's working directory and as the parent of its folders and
     * endpoint.
     */
    private File fWorkerBaseFolder = null;
    
    /**
     * Stored by reference. The factory copies it at construction, and its entries override the
     * launch variables with the same names.
     */
    private Map<String, String> fAdditionalEnvironment;
    
    public String getName() {
        return fName;
    }
    
    public void setName(final String name) {
        fName = name;
    }
    
    public File getLogFolder() {
        return fLogFolder;
    }
    
    public void setLogFolder(final File logFolder) {
        fLogFolder = logFolder;
    }
    
    public String getClusterMatlabRoot() {
        return fClusterMatlabRoot;
    }
    
    public void setClusterMatlabRoot(final String clusterMatlabRoot) {
        fClusterMatlabRoot = clusterMatlabRoot;
    }
    
    public String getJavaOptions() {
        return fJavaOptions;
    }
    
    public void setJavaOptions(final String javaOptions) {
        fJavaOptions = javaOptions;
    }
    
    public File getWorkerBaseFolder() {
        return fWorkerBaseFolder;
    }
    
    public void setWorkerBaseFolder(final File workerBaseFolder) {
        fWorkerBaseFolder = workerBaseFolder;
    }
    
    public Map<String, String> getAdditionalEnvironment() {
        return fAdditionalEnvironment;
    }
    
    public void setAdditionalEnvironment(final Map<String, String> additionalEnvironment) {
        fAdditionalEnvironment = additionalEnvironment;
    }
}
