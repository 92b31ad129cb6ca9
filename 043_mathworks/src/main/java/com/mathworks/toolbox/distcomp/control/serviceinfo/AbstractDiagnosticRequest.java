/*
 * Asks one host for a report in Properties text format and turns it into a
 * DiagnosticRequestResponse. call first checks that the host name resolves, then gets the report
 * text from the subclass through retrieveMdceInfo and loads it into a Properties object. It then
 * checks the reported version and base port. If both match, it sorts the host into running,
 * stopped or not running. Every failure, including each mismatch, goes through failedToExecute, so
 * the caller always gets a response and never an exception.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.util.Ping;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Retrieves information about the services running on a single host.
 */
public abstract class AbstractDiagnosticRequest extends Request<DiagnosticRequestResponse> {
	
    public static final String VERSION_KEY = "VERSION"; 
    public static final String BASEPORT_KEY = "BASEPORT"; 
    public static final String CHECKDIR_KEY = "CHECKPOINTDIR_CONTENTS"; 
    public static final String MDCED_PIDS_KEY = "MDCED_PIDS";
    public static final String HOSTNAME_KEY = "HOSTNAME"; 
    public static final String MDCS_LOG_SUFFIX = "_phoenix_log"; 
    
	/**
	 * Null until the first isHostResolvable call, which stores the lookup result here so later
	 * calls reuse it.
	 */
	private Boolean fIsHostResolvable = null;
	private int fLocalBasePort;
	
    public AbstractDiagnosticRequest(Host host, int localBasePort) {
        super(host);
		fLocalBasePort = localBasePort;
    }
    
    public DiagnosticRequestResponse call() {

		if (!isHostResolvable()) {
			return failedToExecute(new UnknownHostException(getHostName()));
		}
		
		String stringInfo;
		Properties props = new Properties();

		try {
			stringInfo = retrieveMdceInfo();
		} catch (InterruptedException e) {
			return failedToExecute(e);
		} catch (RemoteExecutionException e) {
			return failedToExecute(e);
		}

		ByteArrayInputStream AIS = new ByteArrayInputStream(stringInfo.getBytes());
		try {
			props.load(AIS);
		} catch (IOException e) {
			return failedToExecute(e);
		} finally {
			try {
			AIS.close();
			} catch (IOException e) {};
		}

		String versionConfigured = props.getProperty(VERSION_KEY);
		// Only a report whose VERSION is exactly "4.3" is checked further; a missing VERSION gives
		// a VersionMismatchException whose reported version is null.
		if ((versionConfigured != null) && versionConfigured.equals("4.3")) {
			String baseportString = props.getProperty(BASEPORT_KEY);
			try {
				// A missing BASEPORT is null here, and Integer.valueOf then throws
				// NumberFormatException. For example, expecting 27350 but reading 27351 yields a
				// BaseportMismatchException.
				int baseportConfigured = Integer.valueOf(baseportString);
				if (baseportConfigured != fLocalBasePort) {
					return failedToExecute(new BaseportMismatchException(fLocalBasePort,baseportConfigured));
				}
			} catch (NumberFormatException e) {
				return failedToExecute(e);
			}

			// True only when the CHECKPOINTDIR_CONTENTS value contains "_phoenix_log" anywhere in
			// it.
			boolean contentsIsNotNull = props.getProperty(CHECKDIR_KEY) != null && props.getProperty(CHECKDIR_KEY).indexOf(MDCS_LOG_SUFFIX) > -1;
			String hostName = props.getProperty(HOSTNAME_KEY);
			String mdcedPIDs = props.getProperty(MDCED_PIDS_KEY);
			// Order decides the state: any non-empty MDCED_PIDS means running, whatever the
			// checkpoint contents; otherwise the checkpoint marker means stopped. The reported
			// HOSTNAME and the requested host name are passed separately.
			if (mdcedPIDs!=null && mdcedPIDs.length()>0) {
				return DiagnosticRequestResponse.createRunning(hostName, getHostName(), null, null, null, null);
			} else if (contentsIsNotNull) {
				return DiagnosticRequestResponse.createStopped(hostName, getHostName());
			} else {
				return DiagnosticRequestResponse.createNotRunning(hostName, getHostName());
			}
		} else {
			return failedToExecute(new VersionMismatchException("4.3", versionConfigured));
		}	
	}
	
	/**
	 * Must return text that Properties.load can parse, holding the keys defined above.
	 */
	protected abstract String retrieveMdceInfo() throws InterruptedException, RemoteExecutionException;

	@Override
	public synchronized DiagnosticRequestResponse failedToExecute(Throwable t) {
		return DiagnosticRequestResponse.createUnknown(getHostName(), t, isHostResolvable());
	}

	private boolean isHostResolvable() {
		if (fIsHostResolvable == null) {
			try {
				Ping.checkIfHostIsResolvable(getHostName());
				fIsHostResolvable = true;
			} catch (UnknownHostException e) {
				fIsHostResolvable = false;
			}
		}
		return fIsHostResolvable;
	}
}
