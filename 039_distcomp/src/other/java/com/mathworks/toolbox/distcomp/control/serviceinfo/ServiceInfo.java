/*
 * Base record for one service on a host: its name, host, start time and status. equals, hashCode
 * and compareTo all rest on the pair of service name and user-specified host name, with case
 * ignored in the host name. So instances sort by name and then by host, and two instances with the
 * same pair count as one. Subclasses supply the service type. getMDCSHostName turns a missing MDCS
 * host name into a checked exception.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.io.Serializable;
import java.util.Date;

public abstract class ServiceInfo implements Comparable<ServiceInfo>, Serializable {
    private static final long serialVersionUID = -4467504153223821064L;

    private Host fHost;
    private String fServiceName;
    private Date fStartTime;
    private ServiceStatus fStatus;

    /**
     * When assertions are enabled, the name and status must be non-null; host and start time are
     * stored as passed, and a null start time is allowed.
     */
    protected ServiceInfo( String serviceName, Host host, Date startTime, ServiceStatus status ) {
        assert( serviceName != null ) : "serviceName was null";
        assert( status != null ) : "status was null";

        fHost = host;
        fServiceName = serviceName;
        fStartTime = startTime;
        fStatus = status;
    }

    public String getServiceName() {
        return fServiceName;
    }

    protected abstract ServiceType getServiceType();

    public Host getHost() {
        return fHost;
    }

    /**
     * @return the host name specified by the user which points to this machine's
     *         interface from the client's point of view.
     */
    public String getHostName() {
        return getUserSpecifiedHostName();
    }

    public String getMDCSHostName() throws NoValidMDCSHostnameException {
        String hostname = fHost.getMDCSHostname();
        if ( hostname == null ) {
            throw new NoValidMDCSHostnameException();
        }
        return hostname;
    }

    public String getUserSpecifiedHostName() {
        return fHost.getHostname();
    }

    public Date getStartTime() {
        // The clone keeps callers from changing the stored date; a null start time stays null.
        return ( fStartTime == null ) ? null : (Date )fStartTime.clone();
    }

    public ServiceStatus getStatus() {
        return fStatus;
    }

    public boolean equals( Object other ) {
        if( other == this ) {
            return true;
        }

        if( !( other instanceof ServiceInfo ) ) {
            return false;
        }

        // Equality follows compareTo, so "jm1" on "HostA" equals "jm1" on "hosta".
        return compareTo( (ServiceInfo )other ) == 0;
    }

    public int hashCode() {
        // The host name is lower-cased as in compareTo, so objects that are equal hash alike.
        return getServiceName().hashCode() ^ getHostName().toLowerCase().hashCode();
    }

    public int compareTo( ServiceInfo other ) {
        if( getServiceName().equals( other.getServiceName() ) ) {
            return getHostName().toLowerCase().compareTo( other.getHostName().toLowerCase() );
        } else {
            return getServiceName().compareTo( other.getServiceName() );
        }
    }

    public String toString() {
        String host = getUserSpecifiedHostName();
        try {
            // The MDCS host name is added in parentheses only when it differs from the
            // user-specified name, for example "hostA (hostB)". When no MDCS host name is
            // available, " (unknown)" is added instead.
            if ( !host.equals( getMDCSHostName() ) ) {
                host += " (" + getMDCSHostName() + ")";
            }
        } catch( NoValidMDCSHostnameException e ) {
            host += " (unknown)";
        }
        return getServiceName() + " | " +
               host + " | " +
               getStatus() + " | " +
               getStartTime();
    }
}
