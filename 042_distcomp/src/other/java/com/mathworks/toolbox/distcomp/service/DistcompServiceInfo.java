package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents information from a service: host name, host addresses, name
 * and MATLAB root.
 */
public abstract class DistcompServiceInfo implements Serializable {
    
    private String fHostName;
    private String[] fAllHostAddresses;
    private String fName;
    private String fMatlabRoot;
    
    /**
     * Sets the values that are constant for the life of the DistcompService.
     * 
     * @param hostName String
     * @param allHostAddresses String[]
     * @param name String
     * @param matlabRoot String
     */
    public void setConstantServiceInfo(final String hostName, final String[] allHostAddresses, final String name,
            final String matlabRoot) {
        fHostName = hostName;
        // The array is stored by reference, not copied.
        fAllHostAddresses = allHostAddresses;
        fName = name;
        fMatlabRoot= matlabRoot;
    }

    /**
     * @return Array hostAddresses of the host
     */
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }
    /**
     * @return hostName of the host
     */
    public String getHostName() {
        return fHostName;
    }
    /**
     * @return Name of the service
     */
    public String getName() {
        return fName;
    }
    /**
     * @return Matlab root for a DistcompService instance.
     */
    public String getMatlabRoot() {
        return fMatlabRoot;
    }

    public boolean equals(Object other) {
        // Following the usual pattern. First test for reference equality for the common case where
        // the objects are the same instance. 
        if (this == other) {
            return true;
        }
        // Next test that other is of the same type so it can be cast, fail if not.
        if (!(other instanceof DistcompServiceInfo)) {
            return false;
        }
        // Test each data field in turn. Return as soon as they differ.
        DistcompServiceInfo serviceInfo = (DistcompServiceInfo) other;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        if (!Arrays.equals(fAllHostAddresses, serviceInfo.fAllHostAddresses)) {
            return false;
        }
        // The host name, MATLAB root and name must be non-null here and in hashCode. In practice
        // setConstantServiceInfo must have been called with non-null values first.
        if (!fHostName.equals(serviceInfo.fHostName)) {
            return false;
        }
        if (!fMatlabRoot.equals(serviceInfo.fMatlabRoot)) {
            return false;
        }
        if (!fName.equals(serviceInfo.fName)) {
            return false;
        }
        // we are equal
        return true;
    }

    public int hashCode() {       
        // This combines the same four fields as equals, so equal objects hash equally.
        int result = 31*fHostName.hashCode() + Arrays.hashCode(fAllHostAddresses);
        result = 31*result + fName.hashCode();
        result = 31*result + fMatlabRoot.hashCode();
        return result;
    }
}
