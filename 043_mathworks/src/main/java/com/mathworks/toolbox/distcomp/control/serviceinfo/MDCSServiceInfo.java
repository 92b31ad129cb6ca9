package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.ServiceType;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;
import com.mathworks.toolbox.distcomp.util.Version;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Extends the ServiceInfo class for representing an MDCS service. In addition to the service
 * information defined by ServiceInfo, MDCSServiceInfo includes the list of JobManager and Worker
 * names for the services managed by this MDCS instance.
 */
public class MDCSServiceInfo extends ServiceInfo
{
    private static final long serialVersionUID = -8260330315338546906L;

    private static final ServiceType sServiceType = ServiceType.PHOENIX;

    /** The service name for the MDCS service. Defined to allow consistency in implementation */
    private static final String sServiceName = "MDCS";
    
    /** Throwable that may be either an IOException or RemoteException associated with
        the status failing, may be null if failure is not due to an exception */
    private Throwable fException;

    /** The list of names of the JobManagers managed by this MDCS service */
    private Vector<String> fJobManagerNames;

    /** The list of names of the Workers managed by this MDCS service */
    private Vector<String> fWorkerNames;
    /**
     * Only the unknown state can set this false; every other factory passes true.
     */
    private boolean fHostResolvable;
    /**
     * Null unless the service is running.
     */
    private Integer fNumCores;
    private String[] fHostAddresses;
    private Boolean fHasLookup;
    /**
     * What the running service reports of itself (null unless running): its security level,
     * release, engine root folder, definition file and platform, as the host's properties give them.
     */
    private Integer fSecurityLevel;
    private String fVersion;
    private String fMatlabRoot;
    private String fMdceDefFile;
    private SystemArchitecture fSystemArch;

    /**
     * Create an instance of MDCSServiceInfo
     *
     * @param mdcsHostname The name of the host the MDCS process is running on
     * @param userSpecifiedHostName The host name that the user specified for which to return MDCS
     * service information.
     * @param startTime The time that the MDCS service started
     * @param exception An exception that makes the status of this MDCS unknown
     * @param hostResolvable true if the hostname given can be resolved
     */
    private MDCSServiceInfo(final String mdcsHostname,
                            final String userSpecifiedHostName,
                            final Date startTime,
                            final Throwable exception,
                            final boolean hostResolvable,
                            final ServiceStatus status,
                            final Integer numCores,
                            final String[] hostAddresses,
                            final Boolean hasLookup)
    {
        // Only the factory methods below call this. They fix the status and decide which fields
        // are filled.
        super(sServiceName, mdcsHostname, userSpecifiedHostName, startTime, status);

        fException = exception;
        fHostResolvable = hostResolvable;
        fJobManagerNames = new Vector<String>();
        fWorkerNames = new Vector<String>();
        fNumCores = numCores;
        // The address array is copied so the caller's array is not shared. Null becomes an empty
        // array, so getHostAddresses never returns null.
        fHostAddresses = hostAddresses != null ? new String[hostAddresses.length] : new String[0];        
        if (hostAddresses != null) {
            System.arraycopy(hostAddresses, 0, fHostAddresses, 0, hostAddresses.length);
        }
        fHasLookup = hasLookup;
    }

    /**
     * Running is the only state that carries a start time, core count, addresses and lookup flag.
     * The host is taken as resolvable and there is no exception.
     */
    public static MDCSServiceInfo createRunningInfo(final String mdcsHostname,
                                                    final String userSpecifiedHostName, 
                                                    final Date startTime,
                                                    final Integer numCores,
                                                    final String[] hostAddresses,
                                                    final Boolean hasLookup)
    {
        // Checked only when assertions are enabled; otherwise a null name is stored without error.
        assert(mdcsHostname != null): "mdcsHostName was null";
        MDCSServiceInfo info = new MDCSServiceInfo(mdcsHostname, userSpecifiedHostName, startTime, null, true,
                                   ServiceStatus.RUNNING, numCores, hostAddresses, hasLookup);
        // Made on the host where the service runs, so these are that service's own settings.
        info.fSecurityLevel = Integer.getInteger("com.mathworks.toolbox.distcomp.securityLevel");
        info.fVersion = Version.VERSION_STRING;
        info.fMatlabRoot = System.getProperty("com.mathworks.toolbox.distcomp.matlabroot");
        info.fMdceDefFile = System.getProperty("com.mathworks.toolbox.distcomp.mdceDefFile");
        info.fSystemArch = SystemArchitecture.forLocalHost();
        return info;
    }

    /**
     * Stopped and not-running both know the MDCS host name and treat the host as resolvable. They
     * differ only in status.
     */
    public static MDCSServiceInfo createStoppedInfo(final String mdcsHostname, final String userSpecifiedHostName)
    {
        assert(mdcsHostname != null): "mdcsHostName was null";
        return new MDCSServiceInfo(mdcsHostname, userSpecifiedHostName, null, null, true, ServiceStatus.STOPPED, null, null, null);
    }

    public static MDCSServiceInfo createNotRunningInfo(final String mdcsHostname, final String userSpecifiedHostName)
    {
        assert(mdcsHostname != null): "mdcsHostName was null";
        return new MDCSServiceInfo(mdcsHostname, userSpecifiedHostName, null, null, true, ServiceStatus.NOT_RUNNING, null, null, null);
    }

    /**
     * The MDCS host name is null here, so getMDCSHostName throws NoValidMDCSHostnameException and
     * toString shows "(unknown)".
     */
    public static MDCSServiceInfo createUnknownInfo(final String userSpecifiedHostName, 
                                                    final Throwable exception,
                                                    final boolean hostResolvable)
    {
        return new MDCSServiceInfo(null, userSpecifiedHostName, null, exception, hostResolvable, ServiceStatus.UNKNOWN, null, null, null);
    }

    /**
     * Return any exception associated with status failing
     *
     * @return a Throwable (may be RemoteException or IOException), or null if the
     *         status failed for other reasons
     */
    public Throwable getException()
    {
        return fException;
    }
    
    /**
     * Return true if the host name given is resolvable.
     *
     * @return true if the hostname given is resolvable. 
     *
     */
    public boolean isHostResolvable()
    {
        return fHostResolvable;
    }

    /**
     * Return the list of JobManager service names associated with this MDCS service
     *
     * @return The list of JobManager service names
     */
    public List<String> getJobManagerNames()
    {
        return fJobManagerNames;
    }

    /**
     * Return the list of Worker service names associated with this MDCS service
     *
     * @return The list of Worker service names
     */
    public List<String> getWorkerNames()
    {
        return fWorkerNames;
    }

    /**
     * Add a JobManager service name
     *
     * @param name
     */
    void addJobManagerName(final String name)
    {
        // Names stay unique in insertion order; a repeated name is ignored.
        if (!fJobManagerNames.contains(name)) {
            fJobManagerNames.add(name);
        }
    }

    /**
     * Add a Worker service name
     *
     * @param name
     */
    void addWorkerName(final String name)
    {
        if (!fWorkerNames.contains(name)) {
            fWorkerNames.add(name);
        }
    }

    /**
     * Get a string representation of this MDCS
     *
     * @return A string representation of this MDCS
     */
    public String toString()
    {
        String string = "MDCS:       " + super.toString();
        string += " | " + isHostResolvable();                
        // Running shows the job manager and worker counts. Any other state shows the failure, or
        // "-" when there is no exception.
        if (getStatus() == ServiceStatus.RUNNING) {
            string += " | " + getJobManagerNames().size() + " | " + getWorkerNames().size();
        } else {
            String failureInformation = "-";
            if (fException != null) {
                // Example: an IOException with a cause reads "java.io.IOException: msg (cause:
                // ...)".
                failureInformation = getException().toString();
                Throwable exceptionCause = getException().getCause();
                if (exceptionCause != null) {
                    failureInformation += " (cause: " + exceptionCause + ")";
                }
            }
            string += " | " + failureInformation.replaceAll("\n", " "); // Keep the failure information on one line
        }
        return string;
    }

    /**
     * @return the number of cores reported by the mdce service
     */
    public Integer getNumCores()
    {
        return fNumCores;
    }

    /**
     * @return the array of all addresses for all network interfaces reported by the mdce service
     */
    public String[] getHostAddresses()
    {
        // Returns the stored copy itself, so changes made by a caller show in this object.
        return fHostAddresses;
    }
    
    /**
     * @return whether or not the host is able to resolve network hosts
     */
    public Boolean getHasLookup() {
        return fHasLookup;
    }
    
    public Integer getSecurityLevel() {
        return fSecurityLevel;
    }

    public String getVersion() {
        return fVersion;
    }

    public String getMatlabRoot() {
        return fMatlabRoot;
    }

    public String getMdceDefFile() {
        return fMdceDefFile;
    }

    public SystemArchitecture getSystemArchitecture() {
        return fSystemArch;
    }

    @Override
    protected ServiceType getServiceType() {
        return sServiceType;
    }

}
