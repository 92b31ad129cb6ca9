package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSHostInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service Information object for the MDCS service. Contains lists of all
 * running jobmanagers and workers.
 * 
 * @see JobManagerServiceInfo, WorkerServiceInfo
 * 
 */
public class MDCSServiceInfo extends ServiceInfo {

    private static final long serialVersionUID = -8260330315338546906L;
    private static final String SERVICE_NAME = "MDCS";
    private static final ServiceType SERVICE_TYPE = ServiceType.PHOENIX;

    /**
     * Apart from the two name lists, these fields are null for every non-running status.
     */
    private final Throwable fException;
    private final boolean fHostResolvable;
    private final List<String> fJobManagerNames;
    private final List<String> fWorkerNames;
    private final Integer fNumCores;
    private final String[] fHostAddresses;
    private final Boolean fHasLookup;
    private final Integer fSecurityLevel;
    private final String fVersion;
    private final String fMatlabRoot;
    private final SystemArchitecture fSystemArch;
    private final String fMdceDefFile;

    /**
     * private constructor for an info object describing a running mdcs
     * 
     * @param hostname
     * @param startTime
     * @param exception
     * @param hostResolvable
     * @param status
     * @param hasLookup
     * @param hostInfo
     * @param securityLevel
     * @param version
     * @param matlabRoot
     * @param mdceDefFile
     */
    private MDCSServiceInfo(Host hostname, Date startTime, Throwable exception,
        boolean hostResolvable, ServiceStatus status, Boolean hasLookup,
        MDCSHostInfo hostInfo, Integer securityLevel, String version, String matlabRoot,
        String mdceDefFile) {

        // create a service info with name MDCS
        super(SERVICE_NAME, hostname, startTime, status);

        // hostInfo must be non-null because it is dereferenced below. Running infos never carry an
        // exception.
        fException = exception;
        // Both lists start empty and are filled only through addJobManagerName and addWorkerName.
        fJobManagerNames = new ArrayList<String>();
        fWorkerNames = new ArrayList<String>();
        fHostResolvable = hostResolvable;
        fHasLookup = hasLookup;

        fSystemArch = hostInfo.getSystemArchitecture();
        fNumCores = hostInfo.getNumberOfProcessors();
        fHostAddresses = hostInfo.getHostAddresses();
        fSecurityLevel = securityLevel;
        fVersion = version;
        fMatlabRoot = matlabRoot;
        fMdceDefFile = mdceDefFile;
    }

    /**
     * Create a <code>MDCSServiceInfo</code> for a non-running MDCS with an
     * exception describing what is wrong.
     * 
     * @param hostName
     *            the hostname of the mdcs to be located at
     * @param exception
     *            what happened to the mdcs
     * @param hostResolvable
     *            whether the host could be resolved
     * @param status
     *            the status of the mdcs
     */
    private MDCSServiceInfo(Host hostName, Throwable exception,
            boolean hostResolvable, ServiceStatus status) {
        super(SERVICE_NAME, hostName, null, status);
        // Checked only with assertions enabled. Non-running infos carry no host details.
        assert status != ServiceStatus.RUNNING;
        fException = exception;
        fHostResolvable = hostResolvable;
        fJobManagerNames = new ArrayList<String>();
        fWorkerNames = new ArrayList<String>();
        fNumCores = null;
        fHostAddresses = null;
        fHasLookup = null;
        fSecurityLevel = null;
        fVersion = null;
        fMatlabRoot = null;
        fSystemArch = null;
        fMdceDefFile = null;
    }

    /**
     * Same as the non-running constructor, except that it keeps the version the service reported.
     */
    private MDCSServiceInfo(Host hostName, Throwable exception,
            boolean hostResolvable, ServiceStatus status,
            String fVersion) {
        super(SERVICE_NAME, hostName, null, status);
        assert status != ServiceStatus.RUNNING;
        fException = exception;
        fHostResolvable = hostResolvable;
        fJobManagerNames = new ArrayList<String>();
        fWorkerNames = new ArrayList<String>();
        fNumCores = null;
        fHostAddresses = null;
        fHasLookup = null;
        fSecurityLevel = null;
        this.fVersion = fVersion;
        fMatlabRoot = null;
        fSystemArch = null;
        fMdceDefFile = null;
    }

    /**
     * 
     * Builder for a running MDCS info.
     * 
     * @param hostname
     * @param startTime
     * @param hasLookup
     * @param hostInfo
     * @param securityLevel
     * @param version
     * @param matlabRoot
     * @param mdceDefFile
     * @return A new MDCSServiceInfo instance
     */
    public static MDCSServiceInfo createRunningInfo(Host hostname,
        Date startTime, Boolean hasLookup, MDCSHostInfo hostInfo,
        Integer securityLevel, String version, String matlabRoot,
        String mdceDefFile) {

        assert (hostname != null) : "host was null";

        // A running service is always recorded as resolvable and without an exception.
        return new MDCSServiceInfo(hostname, startTime, null, true,
            ServiceStatus.RUNNING, hasLookup, hostInfo, securityLevel, version,
            matlabRoot, mdceDefFile);
    }

    /**
     * Builder for a known but not running MDCS
     * 
     * @param hostName
     *            the host of the mdcs
     * 
     * @return A new MDCSServiceInfo instance
     */
    public static MDCSServiceInfo createStoppedInfo(Host hostName) {
        // no start time has been found, mdcs is down
        assert (hostName != null) : "host was null";
        // Stopped and not-running infos assume the host resolved and carry no exception.
        return new MDCSServiceInfo(hostName, null, true, ServiceStatus.STOPPED);
    }

    /**
     * Builder for a MDCS that is known and maybe recently there but should not
     * be running anymore.
     * 
     * @param hostName
     * 
     * @return A new MDCSServiceInfo instance
     */
    public static MDCSServiceInfo createNotRunningInfo(Host hostName) {
        // no start time has been set, mdcs is down
        assert (hostName != null) : "host was null";
        return new MDCSServiceInfo(hostName, null, true,
                ServiceStatus.NOT_RUNNING);
    }

    /**
     * Builder for a mdcs where the status could not be determined.
     * 
     * @param throwable
     *            Throwable containing reason the status could not be determined
     * 
     * @return A new MDCSServiceInfo instance
     */
    public static MDCSServiceInfo createUnknownInfo(Host hostName,
            Throwable throwable, boolean hostResolvable) {
        // Host name is allowed to be null
        ServiceStatus status = ServiceStatus.UNKNOWN;
        // This is the only builder that accepts a null host and lets the caller set resolvability.
        return new MDCSServiceInfo(hostName, throwable, hostResolvable, status);
    }

    /**
     * Builder for MDCS which was contacted but did not respond with a valid
     * version.
     * 
     * @param hostName
     * @param exception
     * @param hostResolvable
     * @param fVersion
     * @return A new MDCSServiceInfo instance
     */
    public static MDCSServiceInfo createUnsupportedVersionInfo(Host hostName,
            Throwable exception, boolean hostResolvable, String fVersion) {
        ServiceStatus status = ServiceStatus.UNSUPPORTED_VERSION;
        return new MDCSServiceInfo(hostName, exception, hostResolvable,
                status, fVersion);
    }

    /**
     * Getter for the exception of this info.
     * 
     * @return Returns the exception.
     */
    public Throwable getException() {
        return fException;
    }

    public boolean isHostResolvable() {
        return fHostResolvable;
    }

    public List<String> getJobManagerNames() {
        return fJobManagerNames;
    }

    public List<String> getWorkerNames() {
        return fWorkerNames;
    }

    /**
     * Append the supplied jobmanager name to the list of jobmanagers connected
     * to this MDCS service. Will ignore duplicate names.
     * 
     * @param name
     */
    void addJobManagerName(String name) {
        // This is a linear lookup. The first-seen order is kept and repeats are dropped.
        if (!fJobManagerNames.contains(name)) {
            fJobManagerNames.add(name);
        }
    }

    /**
     * Append the supplied worker name to the list of workers connected to this
     * MDCS service. Will ignore duplicate names.
     * 
     * @param name
     */
    void addWorkerName(String name) {
        if (!fWorkerNames.contains(name)) {
            fWorkerNames.add(name);
        }
    }

    @Override
    protected ServiceType getServiceType() {
        return SERVICE_TYPE;
    }

    @Override
    public String toString() {
        // get default output from super class
        String info = "MDCS:       " + super.toString();
        // add whether the host is resolvable
        info += " | " + isHostResolvable();

        // print out amount of nodes if running, else exception if available
        if (getStatus() == ServiceStatus.RUNNING) {
            // A running service shows its jobmanager and worker counts. Any other status shows its
            // exception text instead.
            info += " | " + getJobManagerNames().size() + " | "
                    + getWorkerNames().size();
        } else {
            // "-" marks a non-running service that has no exception.
            String exceptionString = "-";
            // Only LF characters are replaced below, so a CR in an exception message is kept.
            if (fException != null) {
                exceptionString = getException().toString();
                Throwable cause = getException().getCause();
                if (cause != null) {
                    exceptionString += " (cause: " + cause + ")";
                }
            }

            // replace newlines in there or it will screw up the table output
            info += " | " + exceptionString.replaceAll("\n", " ");
        }

        return info;
    }

    public Integer getNumCores() {
        return fNumCores;
    }

    public String[] getHostAddresses() {
        // Returns the internal array itself. It is null for every status except running.
        return fHostAddresses;
    }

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

    public SystemArchitecture getSystemArchitecture() {
        return fSystemArch;
    }

    public String getMdceDefFile() {
        return fMdceDefFile;
    }

}
