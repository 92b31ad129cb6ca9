package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Serializable diagnostics snapshot of a service's host, ports, lookup URLs and start time, filled
 * by the setters after construction.
 */
public abstract class NodeInfo implements Serializable {
    
    /**
     * The ID is fixed, so serialized instances stay readable only while field changes remain
     * compatible.
     */
    private static final long serialVersionUID = -3597258649736240995L;
    
    private String fHostName;
    private String[] fAllHostAddresses;
    private List<Integer> fPorts;
    private String fServiceName;
    /**
     * The lookup arrays start empty so equals and toString work before setLookupInfo. The other
     * fields stay null until setNodeInfo.
     */
    private String[] fLookupURLsInConfiguration = new String[0];
    private String[] fLookupURLs = new String[0];
    private Date fStartTime;

    /**
     * Constructor.
     */
    public NodeInfo() {
        // Do nothing.
    }
    
    /**
     * Method initializing the core content of the diagnostics info object.
     * @param hostName name of the host
     * @param allHostAddresses all host addresses of the host
     * @param ports ports being used by the service
     * @param serviceName service name
     * @param startTime time the service was started
     */
    public void setNodeInfo(final String hostName, final String[] allHostAddresses, final List<Integer> ports,
                            final String serviceName, final Date startTime) {
        fHostName = hostName;
        // The arrays and list are stored and returned by reference. Changes made by the caller
        // show through this object.
        fAllHostAddresses = allHostAddresses;
        fPorts = ports;
        fServiceName = serviceName;
        fStartTime = startTime;
    }
    
    /**
     * Method to set lookup locator information related to the host.
     * @param lookupURLsInConfiguration Lookup URLs in configuration
     * @param lookupURLs Lookup URLs
     */
    public void setLookupInfo(final String[] lookupURLsInConfiguration,
                              final String[] lookupURLs) {
        fLookupURLsInConfiguration = lookupURLsInConfiguration;
        fLookupURLs = lookupURLs;
    }
    
    /**
     * Gets all host addresses.
     * @return all host addresses
     */
    public String[] getAllHostAddresses() {
        return fAllHostAddresses;
    }

    /**
     * Gets host name.
     * @return host name
     */
    public String getHostName() {
        return fHostName;
    }

    /**
     * Gets lookup URLs for the host.
     * @return lookup URLs
     */
    public String[] getLookupURLs() {
        return fLookupURLs;
    }
    
    /**
     * Gets lookup URLs from the configuration file.
     * @return lookup URLs in the configuration file
     */
    public String[] getLookupURLsInConfiguration() {
        return fLookupURLsInConfiguration;
    }
    
    /**
     * Gets ports being used by the service.
     * @return ports being used by the service
     */
    public List<Integer> getPorts() {
        return fPorts;
    }
    
    /**
     * Gets service name.
     * @return service name
     */
    public String getName() {
        return fServiceName;
    }
    
    /**
     * Gets start time for the service.
     * @return start time
     */
    public Date getStartTime() {
        return fStartTime;
    }
    
    @Override
    public boolean equals(final Object otherObj) {
        // instanceof already rejects null; subclasses compare equal on these base fields alone.
        if (otherObj == null || !(otherObj instanceof NodeInfo)) {
            return false;
        }
        final NodeInfo otherInfo = ((NodeInfo) otherObj);
        // This requires non-null host name, ports, service name and start time on this object, or
        // it throws NullPointerException. Arrays.equals accepts null arrays.
        return (fHostName.equals(otherInfo.fHostName))
            && (Arrays.equals(fAllHostAddresses, otherInfo.fAllHostAddresses))
            && (fPorts.equals(otherInfo.fPorts))
            && (fServiceName.equals(otherInfo.fServiceName))
            && (Arrays.equals(fLookupURLsInConfiguration, otherInfo.fLookupURLsInConfiguration))
            && (Arrays.equals(fLookupURLs, otherInfo.fLookupURLs))
            && (fStartTime.equals(otherInfo.fStartTime));
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(fHostName, Arrays.hashCode(fAllHostAddresses), fPorts, fServiceName,
                            Arrays.hashCode(fLookupURLsInConfiguration), Arrays.hashCode(fLookupURLs),
                            fStartTime);
    }
    
    @Override
    public String toString() {
        String str = "\n";
        str += "HostName:                  " + fHostName+ "\n";
        // The address array is null until setNodeInfo. A null element in any array passed here
        // throws NullPointerException.
        str += "AllHostAddresses:          " + (fAllHostAddresses == null ? "null" : toString(fAllHostAddresses)) + "\n";
        str += "Ports:                     " + fPorts + "\n";
        str += "ServiceName:               " + fServiceName + "\n";
        str += "LookupURLsInConfiguration: " + toString(fLookupURLsInConfiguration) + "\n";
        str += "LookupURLs:                " + toString(fLookupURLs) + "\n";
        str += "StartTime:                 " + fStartTime + "\n";
        
        return str;
    }
    
    /**
     * Utility method for printing out arrays.
     * 
     * @param objects objects in the array
     * @return String representing objects, delimited by spaces
     */
    protected String toString(final Object[] objects) {
        String str = "";
        for (Object obj : objects) {
            // Each element is followed by a space. For example, {"a", "b"} gives "a b ", and an
            // empty array gives "".
            str += obj.toString() + " ";
        }
        return str;
    }

}
