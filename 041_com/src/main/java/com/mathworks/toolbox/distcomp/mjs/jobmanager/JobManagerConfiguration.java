package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceConfiguration;

/**
 * Exposes JobManager configuration options.
 */
public interface JobManagerConfiguration extends DistcompServiceConfiguration {
    String getLookupURL();

    int getNumTaskDispatcherThreads();

    int getMaxNumberOfCallers();

    long getMaxJobManagerHeapMemory();

    long getInMemoryTaskDispatchDataLimitBytes();

    int getInMemoryLargeDataLimitBytes();

    long getWorkerRenewalIntervalMillis();

    long getWorkerTimeoutIntervalMillis();

    boolean allowResizing();

    String getMaxCapacity();

    String getPoolResizerClass();

    long getResizePeriodSecs();

    int getWaitOnNumWorkers();

    int getMaxNumPorts();

    long getSPFBindTimeout();

    long getSessionLifetimeMinutes();

    String getSPFLogFile();

    long getSPFMaxLogFileSizeBytes();

    int getSPFMaxNumLogFiles();

    int getLogLevel();

    long getSPFPublishTimeout();

    boolean requireClientCertificate();

    boolean duplexPeerRmiEnabled();

    boolean allServerSocketsInCluster();

    long getJobManagerProxyJoinTimeLimit();

    void setMaxCapacity(String maxCapacity) throws MJSException;

    int getWorkerMatlabPoolMinPort();

    int getWorkerMatlabPoolMaxPort();

    boolean isTLSClientVerificationDisabled();

    boolean getWorkerProxiesPoolConnections();

    String getDatabaseToUse();

    String getDatabaseDirectory();

    int getMaxConcurrentResultSubmissions();

    boolean isSendingActivityNotifications();

    String getScriptRoot();
    
    /**
     * Holds one of the state codes defined on JobManager.
     */
    int getJobManagerState();
    
    void setJobManagerState(int newState) throws MJSException;

    boolean allowClientPasswordCache();

    String getAdminUser();

    String getAllowedUsers();

    CredentialsCheckerConfig createCredentialsCheckerConfig();

    boolean exportMetrics();
    
    int getMetricsPort();
    
    boolean useSecureMetrics();
    
    String getMetricsCAFile();

    String getMetricsCertFile();

    String getMetricsKeyFile();

    long getMetricsPollPeriodMillis();
    
    String getSchedulingAlgorithm();

    boolean getSaveJobHistory();

    String getJobHistoryDirectory();

    String getJobHistoryFilePattern();
    
    int getJobHistoryMaxFileSizeBytes();

    int getJobHistoryMaxNumFiles();

    /**
     * This method takes in a <code>String</code> memoryString and parses it
     * for instances of decimal digits combined with (k, K, M, G)
     * Determines the value of the memory string in bytes.
     * Eg: The value of 24K and 24k is 24x1024;
     *     The value of 3m and 3M is 3x(1024x1024)
     * @param memoryString
     * @return long bytes
     */
    static long convertMemoryString(String memoryString) {
        // Trimming first keeps trailing whitespace from hiding the unit letter at the end.
        memoryString = memoryString.trim();
        final long bytes;
        // Units are binary, and the second argument is the power-of-two exponent: "24K" gives 24 ×
        // 2^10 = 24576, "3m" gives 3 × 2^20 = 3145728, and "512" with no unit gives 512. A
        // non-numeric number part throws NumberFormatException.
        if (isMemoryOfLargeUnit(memoryString,'K')) {
            bytes = convertLargeUnitToBytes(memoryString, 10);
        } else if (isMemoryOfLargeUnit(memoryString,'M')) {
            bytes = convertLargeUnitToBytes(memoryString, 20);
        } else if (isMemoryOfLargeUnit(memoryString,'G')) {
            bytes = convertLargeUnitToBytes(memoryString, 30);
        } else {
            bytes = Long.parseLong(memoryString);
        }
        return bytes;
    }

    /**
     * This method takes in a <code>String</code> and a <code>char</code> c
     * and checks if the last of the string is the character c in upper or lower case
     *
     * @param memoryString
     * @param c
     * @return boolean true if last letter of memoryString is C or c
     */
    static boolean isMemoryOfLargeUnit(String memoryString, char c) {
        // The unit letter may be in either case, so both "8G" and "8g" match.
        return memoryString.indexOf(Character.toLowerCase(c)) == memoryString.length()-1 ||
                memoryString.indexOf(Character.toUpperCase(c)) == memoryString.length()-1;
    }

    /**
     * Takes in a memoryString and gives out the value in bytes.
     * @param memoryString
     * @param index eg - "1024" and "M" and "2^20" will return 1024*(2^20)
     * @return long : value in bytes
     */
    static long convertLargeUnitToBytes(String memoryString, long index) {
        // Drops the unit letter and multiplies by 2^index. For "3M" and index 20 that is 3 ×
        // 1048576 = 3145728. StrictMath.pow is exact for these powers of two, so the cast to long
        // loses nothing.
        return Long.parseLong(memoryString.substring(0,(memoryString.length()-1))) * (long) StrictMath.pow(2,index);
    }
}
