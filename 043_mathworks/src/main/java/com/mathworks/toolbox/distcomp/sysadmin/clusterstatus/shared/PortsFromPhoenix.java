package com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.shared;

/**
 * A way to read in ports for all the central ports that are used.
 * 
 */
public interface PortsFromPhoenix {
    
    /**
     * @param phoenixHost host where the phoenix wrote the phoenix file information.
     */
    void readFromPhoenix(String phoenixHost);

    /**
     * @param phoenixHost host where the phoenix wrote the phoenix file information.
     * @param hardcodedBasePort int the port number that was used to start the jobmnager.
     */
    void readFromPhoenix(String phoenixHost, final int hardcodedBasePort);

    /**
     * @return array of all ports currently in use by phoenix, lookup, jobmanagers and workers
     */
    int[] getAllPorts();
    
    /**
     * @return array of all the ports that phoenix is using.
     */
    int[] getPhoenixPorts();

    /**
     * @return array of all the lookup ports that phoenix is using.
     */
    int[] getLookupPorts();

    /**
     * @return array of all the jobmanaer ports that phoenix is using.
     */
    int[] getJobManagerPorts();

    /**
     * @return array of all the worker ports that phoenix is using.
     */
    int[] getWorkerPorts();

}
