package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;

import java.io.Serializable;
import java.util.Date;

/**
 * Equality, hashing and ordering use only the service name and the host name compared
 * case-insensitively. Start time, status and service type are ignored.
 */
public abstract class ServiceInfo implements Comparable<ServiceInfo>, Serializable {

    private String               fServiceName;
    private Host                 fHost;
    private Date                 fStartTime;
    private ServiceStatus        fStatus;

    protected ServiceInfo(String serviceName, Host host, Date startTime, ServiceStatus status) {
        assert serviceName != null : "serviceName was null";
        assert status != null : "status was null";

        fHost        = host;
        fServiceName = serviceName;
        fStartTime   = startTime;
        fStatus      = status;
    }

    /**
     * @return The service name
     */
    public String getServiceName() {
        return fServiceName;
    }

    public Host getHost() {
        return fHost;
    }

    /**
     * Returns the hostname that the service is running on, or is to run on as specified by the user.
     *
     * @return the hostname
     */
    public String getHostName() {
        return getUserSpecifiedHostName();
    }

    /**
     * Returns the name of the host that the service is running on, or is to run on, as it was started
     * by the MDCS. THIS IS THE HOST NAME WHICH SHOULD BE USED FOR ALL CONNECTIONS. Note: if the
     * service is not running, this information is not available.
     *
     * @return the hostname
     * @throws NoValidMDCSHostnameException if the host has no MDCS hostname
     */
    public String getMDCSHostName() throws NoValidMDCSHostnameException {
        String mdcsHostname;
        // Needs a non-null host, because the constructor asserts only the name and the status.
        mdcsHostname = fHost.getMDCSHostname();
        if (mdcsHostname == null) {
            throw new NoValidMDCSHostnameException();
        }
        return mdcsHostname;
    }

    /**
     * Returns the hostname that the service is running on, or is to run on, as specified by the user
     *
     * @return the hostname
     */
    public String getUserSpecifiedHostName() {
        return fHost.getHostname();
    }

    public Date getStartTime() {
        // Returns a copy so callers cannot change the stored start time through the returned Date.
        return fStartTime == null ? null : (Date) fStartTime.clone();
    }

    public ServiceStatus getStatus() {
        return fStatus;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ServiceInfo) {
            return compareTo((ServiceInfo)obj) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Host name is lower-cased so the hash agrees with compareTo. For example, "NodeA" and
        // "nodea" hash alike.
        return getServiceName().hashCode() ^ getHostName().toLowerCase().hashCode();
    }

    /**
     * Service name is compared case-sensitively first, and the host name only breaks ties. For
     * example, ("a", "Z") sorts before ("b", "A").
     */
    public int compareTo(ServiceInfo that) {
        if (this.getServiceName().equals(that.getServiceName())) {
            return this.getHostName().toLowerCase().compareTo(that.getHostName().toLowerCase());
        } else {
            return this.getServiceName().compareTo(that.getServiceName());
        }
    }

    @Override
    public String toString() {
        // host names that differ -> user specified host name (MDCS host name) | ...
        // host names that are the same -> user specified host name | ...

        String userSpecifiedHostName = getUserSpecifiedHostName();

        try {
            // If the MDCS hostname is missing, either call here throws and the " (unknown)" suffix
            // is used. Example: "svc | hostA (hostA.net) | status | time".
            if (userSpecifiedHostName.equals(getMDCSHostName())) {
                // user Specified host is the same as MDCS host name, should only output user
                // specified host name
            } else {
                // user Specified host is NOT the same as MDCS host name, should output user
                // specified host name (MDCS host name)
                userSpecifiedHostName += " (" + getMDCSHostName() + ")";
            }
        } catch (NoValidMDCSHostnameException e) {
            // no valid mdcs host name, output userSpecifiedHostName (unknown)
            userSpecifiedHostName += " (unknown)";
        }
        // A null start time is printed as "null".
        return getServiceName() + " | " + userSpecifiedHostName + " | " + getStatus() + " | "
            + getStartTime();
    }

    // The API for the subclasses to implement.
    protected abstract ServiceType getServiceType();

}
