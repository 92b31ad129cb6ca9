package com.mathworks.toolbox.distcomp.service;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This is the abstract base class for all service state.
 *
 * Classes inheriting from this class must be Serializable so that an object of that class
 * can be retrieved remotely from the remote interface.
 */
public abstract class DistcompServiceInfo implements Serializable {

    private String fHostName;
    private String[] fAllHostAddresses;
    private String fName;

    /**
     * The proxy fills these in on the client after fetching the info remotely.
     */
    public void setConstantServiceInfo(String hostName,
                               String[] allHostAddresses,
                               String name) {
        fHostName = hostName;
        fAllHostAddresses = allHostAddresses;
        fName = name;
    }

    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }

    public String getHostName() {
        return fHostName;
    }

    public String getName() {
        return fName;
    }

    @Override
    public boolean equals(Object obj) {
        // Needs fHostName and fName set on this object. Host addresses are compared element by
        // element, and null arrays are equal only to each other.
        if (obj == null || (!(obj instanceof DistcompServiceInfo))) {
            return false;
        } else {
            DistcompServiceInfo serviceInfo = (DistcompServiceInfo) obj;

            return (fHostName.equals(serviceInfo.fHostName) &&
                    fName.equals(serviceInfo.fName) &&
                    Arrays.equals(fAllHostAddresses, serviceInfo.fAllHostAddresses));
        }
    }
}
