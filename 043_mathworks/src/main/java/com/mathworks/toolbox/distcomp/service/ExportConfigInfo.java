package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

/**
 * A class used to store and make available system-wide configuration
 * information to all classes involved in exporting services.
 *
 * This is basically a collection of "global" variables.
 *
 */
public class ExportConfigInfo implements ConfigInfo {
    /**
     * The value -1 means unset. Any value of 0 or above counts as set, so the first setPort call
     * wins and later calls are ignored.
     */
    private static int sPort = -1;
    private static long sDataStoreSize = -1;
    private static int[] sPortRange = new int[2];

    static {
        // If BASE_PORT is unset or rejected, the minimum falls back to the value derived from a
        // base of 27350.
        String value = System.getenv("BASE_PORT");
        try{
            sPortRange[0] = PortConfig.getMinClientSessionExportPort(value);
        }catch(IllegalArgumentException iae){
            try{
                sPortRange[0] = PortConfig.getMinClientSessionExportPort(
                        String.valueOf(27350));
            }catch(IllegalArgumentException iae1){
                // this exception should never occur.
                throw new ExceptionInInitializerError();
            }
        }
        // The upper bound is fixed at 65535 unless setPortRange replaces it.
        sPortRange[1] = 65535;
    }

    /**
     * Ignored once the port is set. Otherwise portMax must be strictly greater than portMin, so an
     * equal pair throws.
     */
    public static void setPortRange(int portMin, int portMax) {
        if (!checkIfPortSet()) {
            if (portMax <= portMin) {
                throw new IllegalArgumentException("maxPort must be greater than minPort");
            }
            
            sPortRange[0] = portMin;
            sPortRange[1] = portMax;
            
            PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                   "ExportPort range set to " + portMin + '-' + portMax);
        }
    }

    public static int[] getPortRange() {
        // Returns a copy, so callers cannot change the stored range.
        return sPortRange.clone();
    }

    /**
     * Sets the service port to be used for exporting services.
     * This can only be set to a new value if it has not been set before.
     * @param port The port to use for exporting services.
     */
    public static void setPort(int port) {
        // Only set the port if it has not been set yet
        if (!checkIfPortSet()) {                  
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "ExportPort set to " + port);
            sPort = port;
        }
    }

    /**
     * Gets the service port used for exporting services.
     * @return the port to use for exporting services. Returns -1
     * if no port has been assigned.
     */
    public static int getPort() {
        return sPort;
    }

    /**
     * Checks if the port has been assigned a value.
     * @return a boolean indicate if the port has been assigned a value.
     */
    public static boolean checkIfPortSet() {
        return (sPort > -1);
    }

    /**
     * Sets the size of the data store.
     * This can only be set to a new value if it has not been set before.
     * @param dataStoreSize size of the data store.
     */
    public static void setDataStoreSize(long dataStoreSize) {
        // Only set the size if it has not been set yet
        if (!isDataStoreSizeSet()) {
            // Only the first call with a value of 0 or above takes effect.
            sDataStoreSize = dataStoreSize;
        }
    }

    /**
     * Gets the size of the data store.
     * @return the size of the data store. Returns -1
     * if no size has been assigned.
     */
    public static long getDataStoreSize() {
        return sDataStoreSize;
    }

    /**
     * Checks if the data store size has been assigned a value.
     * @return a boolean indicate if the data store size has been assigned a value.
     */
    public static boolean isDataStoreSizeSet() {
        return sDataStoreSize > -1;
    }

}
