/*
 * Describes one MJS service on a host, in one of four states: running, stopped, unknown or
 * unsupported version. Callers get instances only through the static factories, which choose among
 * the private constructors. The running factory fills every host and security detail. The other
 * three leave almost all of those details null, though the unsupported-version one keeps its
 * version string. Job manager and worker names start empty. Package code adds them later through
 * the two add methods, and the public getters expose them as read-only views.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSHostInfo;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MJSServiceInfo extends ServiceInfo {

    private static final long serialVersionUID = -8260330315338546906L;

    private static final String SERVICE_NAME = "MJS";
	private static final ServiceType SERVICE_TYPE = ServiceType.PHOENIX;
	/**
	 * Set only for the unknown and unsupported-version states; running and stopped instances pass
	 * null.
	 */
	private final Throwable fException;
	/**
	 * False only when a caller of the unknown or unsupported-version factory passes false; running
	 * and stopped instances always pass true.
	 */
	private final boolean fHostResolvable;
	private final List<String> fJobManagerNames;
	private final List<String> fWorkerNames;
	/**
	 * These details stay null unless the service is running, so callers must check for null before
	 * unboxing or reading them.
	 */
	private final Integer fNumCores;
	private final String[] fHostAddresses;
	private final Boolean fHasLookup;
	private final Integer fSecurityLevel;
	private final Boolean fRequireClientCertificate;
	private final String fVersion;
	private final String fMatlabRoot;
	private final SystemArchitecture fSystemArch;
	private final String fMjsDefFile;
	private final Boolean fHasWorkerGroup;
	private final Boolean fRequiresScriptSecret;

	/**
	 * Builds any non-running state; the assert rejects RUNNING, since a running state needs the
	 * host details that this constructor leaves null.
	 */
	private MJSServiceInfo(final Host host, final Throwable exception,
			final boolean hostResolvable, final ServiceStatus status) {
		super(SERVICE_NAME, host, null, status);
		assert status != ServiceStatus.RUNNING;
		this.fException = exception;
		this.fHostResolvable = hostResolvable;

		this.fJobManagerNames = new ArrayList<String>();
		this.fWorkerNames = new ArrayList<String>();
		
		this.fNumCores = null;
		this.fHostAddresses = null;
		this.fHasLookup = null;
		this.fSecurityLevel = null;
		this.fRequireClientCertificate = null;
		this.fVersion = null;
		this.fMatlabRoot = null;
		this.fSystemArch = null;
		this.fMjsDefFile = null;
		this.fHasWorkerGroup = null;
		this.fRequiresScriptSecret = null;
	}
	
	/**
	 * Constructor for a running MJS service; the host details are taken
	 * from the given host info.
	 */
	private MJSServiceInfo(final Host host, final Date startTime,
			final Throwable exception, final boolean hostResolvable,
			final ServiceStatus status, final Boolean hasLookup,
			final MDCSHostInfo hostInfo, final Integer securityLevel,
			final Boolean requireClientCert, final String version, final String matlabRoot,
			final String mjsDefFile, final Boolean hasWorkerGroup, final Boolean requiresScriptSecret) {
		// The hostInfo argument is dereferenced right away, so a null hostInfo throws
		// NullPointerException here.
		super(SERVICE_NAME, host, startTime, status);
		this.fException = exception;

		this.fHostResolvable = hostResolvable;

		this.fJobManagerNames = new ArrayList<String>();
		this.fWorkerNames = new ArrayList<String>();
		this.fHasLookup = hasLookup;
		this.fSystemArch = hostInfo.getSystemArchitecture();
		this.fNumCores = hostInfo.getNumberOfProcessors();
		this.fHostAddresses = hostInfo.getHostAddresses();
		this.fSecurityLevel = securityLevel;
		this.fRequireClientCertificate = requireClientCert;
		this.fVersion = version;
		this.fMatlabRoot = matlabRoot;
		this.fMjsDefFile = mjsDefFile;
		this.fHasWorkerGroup = hasWorkerGroup;
		this.fRequiresScriptSecret = requiresScriptSecret;
	}

	/**
	 * Same as the first non-running constructor, except that it keeps the version string, so
	 * callers can report which version was found.
	 */
	private MJSServiceInfo(final Host host, final Throwable exception,
			final boolean hostResolvable, final ServiceStatus status,
			final String version) {
		super(SERVICE_NAME, host, null, status);
		assert status != ServiceStatus.RUNNING;
		this.fException = exception;
		this.fHostResolvable = hostResolvable;

		this.fJobManagerNames = new ArrayList<String>();
		this.fWorkerNames = new ArrayList<String>();
		
		this.fNumCores = null;
		this.fHostAddresses = null;
		this.fHasLookup = null;
		this.fSecurityLevel = null;
		this.fRequireClientCertificate = null;
		this.fVersion = version;
		this.fMatlabRoot = null;
		this.fSystemArch = null;
		this.fMjsDefFile = null;
		this.fHasWorkerGroup = null;
		this.fRequiresScriptSecret = null;
	}

	public static MJSServiceInfo createRunningInfo(final Host host,
			final Date startTime, final Boolean hasLookup,
			final MDCSHostInfo hostInfo, final Integer securityLevel,
			final Boolean requireClientCertificate, final String version,
			final String matlabRoot, final String mjsDefFile,
			final Boolean hasWorkerGroup, final Boolean requiresScriptSecret) {
		// The host is checked only when assertions are enabled; the unknown and
		// unsupported-version factories do not check it.
		assert host != null : "host was null";
		return new MJSServiceInfo(host, startTime, null, true,
				ServiceStatus.RUNNING, hasLookup, hostInfo, securityLevel,
				requireClientCertificate, version, matlabRoot, mjsDefFile,
				hasWorkerGroup, requiresScriptSecret);
	}

	/**
	 * Used for services found on disk rather than by a live query, so there is no start time,
	 * exception or host detail.
	 */
	public static MJSServiceInfo createStoppedInfo(final Host host) {
		assert host != null : "host was null";
		return new MJSServiceInfo(host, null, true, ServiceStatus.STOPPED);
	}

	static MJSServiceInfo createUnknownInfo(final Host host,
			final Throwable exception, final boolean hostResolvable) {
		return new MJSServiceInfo(host, exception, hostResolvable,
				ServiceStatus.UNKNOWN);
	}

	static MJSServiceInfo createUnsupportedVersionInfo(final Host host,
			final Throwable exception, final boolean hostResolvable,
			String version) {
		return new MJSServiceInfo(host, exception, hostResolvable,
				ServiceStatus.UNSUPPORTED_VERSION, version);
	}

	public Throwable getException() {
		return this.fException;
	}

	public boolean isHostResolvable() {
		return this.fHostResolvable;
	}

	/**
	 * The read-only views are live, so names added later through the add methods show up in a view
	 * obtained earlier.
	 */
	public List<String> getJobManagerNames() {
		return Collections.unmodifiableList(this.fJobManagerNames);
	}

	public List<String> getWorkerNames() {
		return Collections.unmodifiableList(this.fWorkerNames);
	}

	/**
	 * Skips duplicates by an equals check, so adding "jm1" twice keeps a single entry, and the
	 * list keeps insertion order.
	 */
	void addJobManagerName(String name) {
		if (!this.fJobManagerNames.contains(name)) {
			this.fJobManagerNames.add(name);
		}
	}

	void addWorkerName(String name) {
		if (!this.fWorkerNames.contains(name)) {
			this.fWorkerNames.add(name);
		}
	}

	public ServiceType getServiceType() {
		return SERVICE_TYPE;
	}

	public String toString() {
		String out = "MDCS:       " + super.toString();
		out += " | " + isHostResolvable();
		// A running service shows its name counts, while any other state shows the exception text
		// instead.
		if (getStatus() == ServiceStatus.RUNNING) {
			out += " | " + getJobManagerNames().size();
			out += " | " + getWorkerNames().size();
		} else {
			// A dash stands for no exception; otherwise the text is the exception's toString, plus
			// " (cause: ...)" when it has a cause.
			String ex = "-";
			if (this.fException != null) {
				ex = getException().toString();
				Throwable cause = getException().getCause();
				if (cause != null) {
					ex += " (cause: " + cause + ")";
				}
			}
			// Newlines are replaced by spaces so the report stays on one line.
			out += " | " + ex.replaceAll("\n", " ");
		}
		out += " | Requires client certificate: "
				+ getRequireClientCertificate();
		return out;
	}

	public Integer getNumCores() {
		return fNumCores;
	}

	public String[] getHostAddresses() {
		return fHostAddresses;
	}

	public Boolean getHasLookup() {
		return fHasLookup;
	}

	public Integer getSecurityLevel() {
		return fSecurityLevel;
	}

	public Boolean getRequireClientCertificate() {
		return fRequireClientCertificate;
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

	public String getMjsDefFile() {
		return fMjsDefFile;
	}

	public Boolean getHasWorkerGroup() {
		return fHasWorkerGroup;
	}

	/**
	 * Check if this Info requires a Script Secret.
     * 
	 * @return true iff a ServiceSecret is required
	 */
	public boolean isRequiresScriptSecret() {
		// A null value, which every non-running state has, counts as false.
		return Boolean.TRUE.equals(fRequiresScriptSecret);
	}
}
