package com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.shared;

/**
 * Provides a nicer interface for getting basic service information from a
 * jobmanager.
 * 
 */
public interface ClusterFromJobManager {
    
    /**
     * Contact jobmanager and read in information for all jobmanagers and their workers.
     *
     * @param hostname the machine where the jobmanagers and master are running.
     */
    void readFromJobManager(String hostname);

    /**
     * Contact jobmanager and read in information for all jobmanagers and their workers.
     *
     * @param hostname the machine where the jobmanagers and master are running.
     * @param harcodedBasePort int the port number that was used to start the jobmnager.
     */
    void readFromJobManager(String hostname, final int harcodedBasePort);

    /**
     * @return the names of all the jobmanagers as an array of string or an empty array if the object has
     *         not been filled in with any data.
     */
    String[] getJobManagerNames();

    /**
     * Use jobmanagerName to get hostname of that jobmanager.
     *
     * @param jobmanagerName
     * @return hostname of the jobmanager on the node with the specified jobmanagerName. Null if no jobmanager
     *         has a name that matches the jobmanagerName.
     */
    String getJobManagerHostName(String jobmanagerName);

    /**
     * Use jobmanagerName to get names of all workers for that jobmanager.
     *
     * @param jobmanagerName
     * @return names of all the workers for the jobmanager with the specified jobmanagerName or null if no
     *         jobmanager has a name that matches the jobmanagerName.
     */
    String[] getWorkerNames(String jobmanagerName);

    /**
     * Use jobmanagerName to get hostnames of all workers for that jobmanager.
     *
     * @param jobmanagerName
     * @return hostnames of all the workers or null if no jobmanager has a name that matches the
     *         jobmanagerName.
     */
    String[] getWorkerHostnames(String jobmanagerName);

}
