package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * An instance of this class represents basic information about a node in the distributed computing cluster including Job
 * Manager, Worker, MJS, etc. 
 */
public abstract class NodeInfo implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps serialized NodeInfo compatible while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = -3597258649736240995L;

    private String fHostName;

    private String[] fAllHostAddresses;

    private List<Integer> fPorts;

    private String fServiceName;

    private String[] fLookupURLsInConfiguration;

    private String[] fLookupURLs;

    private Date fStartTime;
    
    /**
     * Sets all the basic node information at one time. This is convenient for creating an empty 
     * <code>NodeInfo</code> object and then adding information to it once all of it has been determined.
     */
    public void setNodeInfo(String hostname, String[] allHostAddresses, List<Integer> ports, 
            String serviceName, String[] lookupURLs, String[] lookupURLsInConfiguration, 
            Date startTime) {
        // Arrays and the list are stored by reference, not copied, so later changes by the caller
        // show through. Getters hand out these same objects.
        fHostName = hostname;
        fAllHostAddresses = allHostAddresses;
        fPorts = ports;
        fServiceName = serviceName;
        fLookupURLs = lookupURLs;
        fLookupURLsInConfiguration = lookupURLsInConfiguration;
        fStartTime = startTime;
    }
    
    /**
     * @return a list of all host addresses associated with this machine
     */
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }
    
    /**
     * @return the host name of the machine on which this service is running 
     */
    public String getHostName() {
        return fHostName;
    }

    /**
     * @return a list of the Lookup Services that this service has registered with 
     */
    public String[] getLookupURLs() {
        return fLookupURLs;
    }
    
    /**
     * @return a list of the Lookup Services listed in the starting configuration (if any)
     */
    public String[] getLookupURLsInConfiguration() {
        return fLookupURLsInConfiguration;
    }

    /**
     * @return a list of the ports on which this service offers interfaces
     */
    public List<Integer> getPorts() {
        return fPorts;
    }
    
    /**
     * @return the service name
     */
    public String getName() {
        return fServiceName;
    }    
    
    /**
     * @return the date and time at which the service was started
     */
    public Date getStartTime() {
        return fStartTime;
    }
    
    /**
     * equals(Object o) is true iff o is a NodeInfo and all fields are exactly the same
     */
    @Override
    public boolean equals(Object o) {
        // Only the base fields are compared, so subclass instances with equal base fields compare
        // equal. Host name, ports, service name and start time must be non-null or this throws.
        // The arrays may be null.
        if (o == null || !(o instanceof NodeInfo)) {
            return false;
        }
        NodeInfo other = (NodeInfo) o;
        
        return this.fHostName.equals(other.fHostName) && 
               Arrays.equals(this.fAllHostAddresses, other.fAllHostAddresses) &&
               this.fPorts.equals(other.fPorts) && 
               this.fServiceName.equals(other.fServiceName) && 
               Arrays.equals(this.fLookupURLsInConfiguration, other.fLookupURLsInConfiguration) &&
               Arrays.equals(this.fLookupURLs, other.fLookupURLs) && 
               this.fStartTime.equals(other.fStartTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fHostName, Arrays.hashCode(fAllHostAddresses), fPorts, fServiceName,
                            Arrays.hashCode(fLookupURLsInConfiguration), Arrays.hashCode(fLookupURLs),
                            fStartTime);
    }
    
    /**
     * Generates basic service information on a String in an identical format across all objects
     * that inherit this class
     */
    @Override
    public String toString() {
        // One labelled field per line. The labels are padded so the values line up.
        String output = "";
        
        output += "\n";
        output += "HostName:                  " + this.fHostName + "\n";              
        output += "AllHostAddresses:          " + (this.fAllHostAddresses == null ? "null" : this.toString(this.fAllHostAddresses)) + "\n";
        output += "Ports:                     " + this.fPorts + "\n";
        output += "ServiceName:               " + this.fServiceName + "\n";
        output += "LookupURLsInConfiguration: " + (this.fLookupURLsInConfiguration == null ? "null" : this.toString(this.fLookupURLsInConfiguration)) + "\n";
        output += "LookupURLs:                " + (this.fLookupURLs == null ? "null" : this.toString(this.fLookupURLs)) + "\n";
        output += "StartTime:                 " + this.fStartTime + "\n"; 
        
        return output;
    }
    
    /**
     * Convert an object array into a space-separated string.
     */
    protected String toString(Object[] data) {
        String output = "";
        
        // Throws if the array or any element is null. Each element is followed by a space, so the
        // result ends with a trailing space.
        for (int i = 0; i < data.length; i++) {
            output += data[i].toString() + " ";
        }
        return output;
    }
}
