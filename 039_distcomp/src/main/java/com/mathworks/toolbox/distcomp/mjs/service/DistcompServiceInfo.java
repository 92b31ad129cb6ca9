package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.Serializable;
import java.util.Arrays;

/*
 * 
 * Abstract base class for all service info objects in MJS. This class does not need any special
 * synchronization since all non final Strings will be initialized within MJS and this object will
 * only ever be used client side. 
 *
 */
public abstract class DistcompServiceInfo implements Serializable {

    private static final long serialVersionUID = -1641846279880880643L; 
    private String fHostName;
    private String fAllHostAddresses[];
    private String fName;
    private String fMatlabRoot;
    private String fComputerMLType;
    
    // This method would be used to assign all the constant server info from the proxy.
    public void setConstantServiceInfo(String hostName, String allHostAddresses[], 
                                      String serviceName, String matlabRoot, String computerMLType){
        // The array is stored by reference, not copied. All fields stay null until this is called.
        fHostName = hostName;
        fAllHostAddresses = allHostAddresses;
        fName = serviceName;
        fMatlabRoot = matlabRoot;
        fComputerMLType = computerMLType;
    }
    /** 
     * Returns the host addresses (i.e. IP addresses) of the machine the
     * service is running on.
     * @return the host address of the DistcompService.
     */
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }
    
    /** 
     * Returns the host name of the machine the  
     * DistcompService is running on. If the fully qualified hostname could be 
     * obtained, this method will return that,
     * otherwise it will return the short name of the host. The reason for this
     * is so that we try to ensure that remote clients will be able to contact
     * this host by name.
     * @return the host name of the DistcompService .  
     */
    public String getHostName() {
       return fHostName;
    }
    /**
     * Returns the name of the machine and the role with which this service is configured with.
     * @return the name of the machine and the role with which this service is configured with
     */    
    public String getName() {
        return fName;
    }
    
    /** 
     * Returns the absolute path to the MATLAB from which the service was 
     * launched.
     * @return MATLABROOT  
     */
    public String getMatlabRoot() {
        return fMatlabRoot;
    }
    
    /**
     * Returns the ComputerMLType of this host.
     * @return ComputerMLType.
     */
    public String getComputerMLType() {
        return fComputerMLType;
    }

    /**
     * Compares this object against the specified object. 
     * The result is <code>true</code> if and only if the
     * argument is an instance of <code>DistcompServiceInfo</code> type  
     * and all values of attributes of both objects match.
     *
     * @param	other   the object to compare this <code>Object</code> 
     *					against.
     * @return	<code>true</code> if the <code>Object</code> are equal; 
     *                             <code>false</code> otherwise.          
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Any subclass instance compares equal when these base fields match, whatever its concrete
        // type.
        if (!(other instanceof DistcompServiceInfo)) {
            return false;
        }
        DistcompServiceInfo rhs = (DistcompServiceInfo) other;
        // Arrays.equals accepts null arrays, but the String comparisons below dereference fields
        // directly. equals therefore throws a NullPointerException until setConstantServiceInfo
        // has set non-null values.
        if (!Arrays.equals(fAllHostAddresses, rhs.fAllHostAddresses)) {
            return false;
        }
        if (!fHostName.equals(rhs.fHostName)) {
            return false;
        }
        if (!fMatlabRoot.equals(rhs.fMatlabRoot)) {
            return false;
        }
        if (!fName.equals(rhs.fName)) {
            return false;
        }
        if (!fComputerMLType.equals(rhs.fComputerMLType)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code value for this object, combining all attributes
     * compared in equals.
     *
     * @return  a hash code value for this <code>Object</code> 
     */
    @Override
    public int hashCode(){
        final int prime = 31; 
        // Fields are combined in order with factor 31. For field hashes h1 to h5 the result is
        // (((h1*31+h2)*31+h3)*31+h4)*31+h5, with int overflow wrapping. A null field throws a
        // NullPointerException here too.
        int result = fHostName.hashCode();
        result = prime * result + Arrays.hashCode(fAllHostAddresses);
        result = prime * result + fName.hashCode();
        result = prime * result + fMatlabRoot.hashCode();
        result = prime * result + fComputerMLType.hashCode();
        return result; 
    }
}
