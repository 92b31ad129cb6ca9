package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.io.Serializable;
import java.util.Date;

/**
 * ServiceInfo encapsulates the name, host, start time and status of a service
 */
@SuppressWarnings("serial")
public abstract class ServiceInfo implements Comparable<ServiceInfo>, Serializable
{
    /** The host information for the server representing this service */
    private Host fHost;

    private String fServiceName;
    private Date fStartTime;
    private ServiceStatus fStatus;

    /**
     * Each subclass returns a fixed type. It takes no part in equality or ordering.
     */
    abstract protected ServiceType getServiceType();
    
    /**
     * Create a ServiceInfo instance
     *
     * @param serviceName The service name for this service instance
     * @param mdcsHostName The host name reported by this MDCS instance. May be null if this
     * information is unknown
     * @param userSpecifiedHostname The host name specified by the user
     * @param startTime The time that this service started. May be null if this information is
     * unknown
     * @param status The service status
     */
    protected ServiceInfo(final String serviceName, 
                          final String mdcsHostName, 
                          final String userSpecifiedHostname,
                          final Date startTime, 
                          final ServiceStatus status)
    {
        // These checks run only with assertions enabled. A null service name or user host name
        // would otherwise fail later in hashCode or compareTo.
        assert(serviceName != null): "serviceName was null";
        assert(userSpecifiedHostname != null) : "userSpecifiedHostName was null";
        assert(status != null) : "status was null";
        
        
        // The user-given name and the name the MDCS reports are kept together. The reported name
        // may be null.
        fHost = new Host(userSpecifiedHostname, mdcsHostName);
        fServiceName = serviceName;
        fStartTime = startTime;
        fStatus = status;
    }

    /**
     * Get the service name for this service
     *
     * @return The service name for this service
     */
    public String getServiceName()
    {
        return fServiceName;
    }

    /**
     * Get the host information for this service
     *
     * @return The host information for this service
     */
    public Host getHost()
    {
        return fHost;
    }
    
    /**
     * Get this host's name as specified by the user
     *
     * @return The host name specified by the user for this service
     */
    public String getHostName()
    {
        return getUserSpecifiedHostName();
    }

    /**
     * Get the host name that this service reported it was running on.
     *
     * @return The name of the host reported by this service's MDCS instance
     * @throws NoValidMDCSHostnameException if the host name is unknown
     */
    public String getMDCSHostName() throws NoValidMDCSHostnameException
    {
        String mdcsHostName = fHost.getMDCSHostname();
        if (mdcsHostName == null) {
            throw new NoValidMDCSHostnameException("No valid MDCS hostname for this ServiceInfo.");
        }
        return mdcsHostName;
    }
    
    /**
     * Get the host name that the user specified.
     *      
     * @return the host name specified by the user for this service
     */
    public String getUserSpecifiedHostName()
    {
        return fHost.getHostname();
    }            

    /**
     * Get the time this service started. May return null if the start time is unknown
     *
     * @return The time this service started
     */
    public Date getStartTime()
    {
        // Returns a copy, so callers cannot change the stored start time.
        return fStartTime == null ? null : (Date) fStartTime.clone();
    }

    /**
     * Get the status of this service
     *
     * @return the status of this service
     */
    public ServiceStatus getStatus()
    {
        return fStatus;
    }

    /**
     * Compares the specified object with this ServiceInfo for equality. Returns true if the given
     * object is also a ServiceInfo, and the compareTo method returns zero.
     *
     * @param object The reference object with which to compare.
     */
    public boolean equals(Object object)
    {
        if (object == this) {
            return true;
        }

        if (!(object instanceof ServiceInfo)) {
            return false;
        }

        // Equality ignores status, start time and MDCS host name. Two infos with the same service
        // name and user host name are equal even if one is running and the other stopped.
        return compareTo((ServiceInfo) object) == 0;
    }

    /**
     * Get the hash code for this ServiceInfo
     *
     * @return The hash code for this ServiceInfo
     */
    public int hashCode()
    {
        // Uses the same two fields as compareTo, so equal objects share a hash code.
        return getServiceName().hashCode() ^ getHostName().hashCode();
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param object The object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal
     * to, or greater than the specified object.
     */
    public int compareTo(final ServiceInfo object)
    {
        // Orders by service name, then by user host name. A TreeSet therefore holds one entry per
        // name and host pair, and a second add is ignored.
        if (getServiceName().equals(object.getServiceName())) {
            return getHostName().compareTo(object.getHostName());
        } else {
            return getServiceName().compareTo(object.getServiceName());
        }
    }

    /**
     * Get a string representation of this ServiceInfo
     *
     * @return The string representation of this ServiceInfo
     */
    public String toString()
    {
        String userSpecifiedHostName = getUserSpecifiedHostName();
        try {
            // The MDCS name is shown in brackets only when it differs from the user's name, as in
            // "host1 (node7)".
            if (!userSpecifiedHostName.equals(getMDCSHostName())) {
                userSpecifiedHostName += " (" + getMDCSHostName() + ")";
            }
        } catch (NoValidMDCSHostnameException nvmhe) {
            userSpecifiedHostName += " (unknown)";            
        }
        return getServiceName() + " | " + userSpecifiedHostName + " | " + getStatus() + " | " + getStartTime();
    }
}
