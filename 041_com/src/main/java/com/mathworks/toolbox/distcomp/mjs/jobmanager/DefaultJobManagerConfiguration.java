/*
 * Supplies a fixed JobManagerConfiguration built from four constructor strings: each getter
 * returns one of those strings, derives a port from the base port through PortConfig, or returns a
 * constant or a newly built fixed object. The working directory serves as the security, log,
 * database, persistence, script and job-history directory alike. The setters, close and destroy do
 * nothing, so no call changes any value this object reports.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;

import java.util.HashMap;
import java.util.logging.Handler;

/**
 * <p>
 * This class provides a default implementation of the JobManagerConfiguration interface.
 * </p>
 */
public class DefaultJobManagerConfiguration implements JobManagerConfiguration {
    private final String fLookupURL;
    private final String fMatlabroot;
    private final String fWorkingDir;
    /**
     * Stored as given and handed to PortConfig on each port request; this class never parses it.
     */
    private final String fBasePort;
    
    /**
     * Creates a configuration with default values.
     * 
     * @param lookupURL the lookup URL of the job manager
     * @param matlabroot the MATLAB root directory
     * @param workingDir the directory used for security, logs, database, scripts and persistence
     * @param basePort the base port used to derive the export and pool ports
     */
    public DefaultJobManagerConfiguration(final String lookupURL,
            final String matlabroot,
            final String workingDir,
            final String basePort) {
        this.fLookupURL = lookupURL;
        this.fMatlabroot = matlabroot;
        this.fWorkingDir = workingDir;
        this.fBasePort = basePort;
    }
    
    @Override
    public String getLookupURL() {
        return fLookupURL;
    }
    
    @Override
    public String getMatlabRoot() {
        return fMatlabroot;
    }

    @Override
    public String getSecurityDirectory() {
        return fWorkingDir;
    }
    
    @Override
    public int getMinExportPort() {
        // Recomputed on every call from the stored base port; getWorkerMatlabPoolMinPort returns
        // this same value.
        return PortConfig.getMinDistcompServiceExportPort(fBasePort);
    }
    
    @Override
    public int getMaxNumPorts() {
        return 100;
    }
    
    @Override
    public Handler getServiceHandler() {
        //use the console handler.
        return new DistcompConsoleHandler(6);
    }
    
    @Override
    public long getSPFPublishTimeout() {
        return 5000;
    }
    
    @Override
    public long getSPFBindTimeout() {
        return 5000;
    }
    
    @Override
    public String getLogDirectory() {
        return fWorkingDir;
    }
    
	@Override
	public int getNumTaskDispatcherThreads() {
		return 4;
	}

	@Override
	public long getWorkerRenewalIntervalMillis() {
		// Renewal well inside the timeout: a worker is taken for dead after about 90 missed renewals.
		return 10000;
	}

	/**
	 * 900,000 milliseconds is 15 minutes.
	 */
	@Override
	public long getWorkerTimeoutIntervalMillis() {
		return 900000;
	}
	
	/**
	 * Same byte limit as getInMemoryLargeDataLimitBytes, returned as a long rather than an int.
	 */
	@Override
	public long getInMemoryTaskDispatchDataLimitBytes() {
		return 16656;
	}
	
	@Override
	public int getInMemoryLargeDataLimitBytes() {
		return 16656;
	}
	
	/**
	 * 1,024,000,000 bytes, which is a little under 2^30 (1,073,741,824).
	 */
	@Override
	public long getMaxJobManagerHeapMemory() {
		return 1024000000;
	}
	
	/**
	 * Fixed at 4; setLogLevel ignores its argument, so this value never changes.
	 */
	@Override
	public int getLogLevel() {
		return 4;
	}
        
    @Override
    public int getMaxNumberOfCallers() {
        return 512;
    }

	/**
	 * Holds no resources, so close and destroy have nothing to release.
	 */
	@Override
	public void close() {
		
	}

	/**
	 * Resizing is reported off, and the related capacity, resizer class, period and wait settings
	 * below are empty strings or zero.
	 */
	@Override
	public boolean allowResizing() {
		return false;
	}

	@Override
	public String getMaxCapacity() {
		return "";
	}

	@Override
	public String getPoolResizerClass() {
		return "";
	}

	@Override
	public long getResizePeriodSecs() {
		return 0;
	}

	@Override
	public int getWaitOnNumWorkers() {
		return 0;
	}

	@Override
	public long getSessionLifetimeMinutes() {
		return 10;
	}

	/**
	 * The SPF log file, size and count settings are all empty or zero.
	 */
	@Override
	public String getSPFLogFile() {
		return "";
	}

	@Override
	public long getSPFMaxLogFileSizeBytes() {
		return 0;
	}

	@Override
	public int getSPFMaxNumLogFiles() {
		return 0;
	}

	@Override
	public boolean isUsingSecureCommunication() {
		return false;
	}

	@Override
	public String getServiceName() {
		return "default_jobmanager";
	}

	@Override
	public boolean requireClientCertificate() {
		return false;
	}

	@Override
	public boolean requireWebLicensing() {
		return false;
	}
	
	@Override
	public int getDefaultRmiClientConnectTimeoutSecs() {
	    return 0;
	}

    @Override
    public boolean isUsingActivatableExporter() {
        return false;
    }

    @Override
    public void setLogLevel(int level) throws MJSException {
        
    }

	/**
	 * Ignores the argument; getMaxCapacity keeps returning an empty string.
	 */
	@Override
	public void setMaxCapacity(String maxCapacityStr) throws MJSException {
		
	}

	@Override
	public int getWorkerMatlabPoolMinPort() {
		return PortConfig.getMinDistcompServiceExportPort(fBasePort);
	}

	/**
	 * One thousand above the pool minimum; for example, if PortConfig gave 30000, the pool range
	 * would be 30000 to 31000.
	 */
	@Override
	public int getWorkerMatlabPoolMaxPort() {
		return PortConfig.getMinDistcompServiceExportPort(fBasePort) + 1000;
	}

	@Override
	public int getSecurityLevel() {
		return 0;
	}

	@Override
	public boolean isTLSClientVerificationDisabled() {
		return true;
	}

	@Override
	public boolean duplexPeerRmiEnabled() {
		return false;
	}

	@Override
	public boolean getWorkerProxiesPoolConnections() {
		return true;
	}

	/**
	 * Names the database as a string; its location comes from getDatabaseDirectory, which is the
	 * working directory.
	 */
	@Override
	public String getDatabaseToUse() {
		return "H2";
	}

	@Override
	public String getDatabaseDirectory() {
		return fWorkingDir;
	}

	@Override
	public int getMaxConcurrentResultSubmissions() {
		return 10;
	}

	@Override
	public boolean isSendingActivityNotifications() {
		return false;
	}

	@Override
	public boolean allServerSocketsInCluster() {
		return false;
	}

	@Override
	public long getJobManagerProxyJoinTimeLimit() {
		return 10000;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public String getPersistenceDirectory() {
		return fWorkingDir;
	}

	@Override
	public String getScriptRoot() {
		return fWorkingDir;
	}

	@Override
	public int getJobManagerState() {
		return 0;
	}

	/**
	 * Ignores the argument, so getJobManagerState keeps returning 0.
	 */
	@Override
	public void setJobManagerState(int state) throws MJSException {
		
	}

	@Override
	public boolean allowClientPasswordCache() {
		return false;
	}

	@Override
	public String getAdminUser() {
		return "";
	}

	@Override
	public String getAllowedUsers() {
		return "";
	}

	/**
	 * Builds a new checker config on each call from false, empty strings, zero and an empty map,
	 * so callers never share one instance.
	 */
	@Override
	public CredentialsCheckerConfig createCredentialsCheckerConfig() {
		return new CredentialsCheckerConfig(false, "", "", 0, "", "", "", new HashMap<String, String>());
	}

	/**
	 * Metrics export is off, yet the port, secure flag, file paths and poll period below still
	 * return fixed values.
	 */
	@Override
	public boolean exportMetrics() {
		return false;
	}

	@Override
	public int getMetricsPort() {
		return 8001;
	}

	@Override
	public boolean useSecureMetrics() {
		return true;
	}

	@Override
	public String getMetricsCAFile() {
		return "";
	}

	@Override
	public String getMetricsCertFile() {
		return "";
	}

	@Override
	public String getMetricsKeyFile() {
		return "";
	}

	@Override
	public long getMetricsPollPeriodMillis() {
		return 5000;
	}

	@Override
	public String getSchedulingAlgorithm() {
		return "standard";
	}

	@Override
	public boolean getSaveJobHistory() {
		return true;
	}

	@Override
	public String getJobHistoryDirectory() {
		return fWorkingDir;
	}

	/**
	 * With getJobHistoryMaxNumFiles at 10 and getJobHistoryMaxFileSizeBytes at 1,000,000,000, the
	 * history settings describe at most 10,000,000,000 bytes across all files.
	 */
	@Override
	public String getJobHistoryFilePattern() {
		return "job_history.%g.csv";
	}

	@Override
	public int getJobHistoryMaxFileSizeBytes() {
		return 1000000000;
	}

	@Override
	public int getJobHistoryMaxNumFiles() {
		return 10;
	}

}
