package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * Persistent job manager configuration.
 */
public class PersistentJobManagerConfiguration extends
                                               PersistentServiceConfiguration {
    // Static fields.

    private static final long     serialVersionUID     = 3500642525041066681L;
    
    /*
     * Declare fields.
     */
        // Declare private fields that should be saved in the snapshot
        /**
         * The maximum amount of heap memory, in bytes, the job manager can use.
         */
        private long fMaxJobManagerHeapMemory;

        /**
         * Maximum number of workers that can be registered.
         */
        private int fMaxNumWorkers;

        /**
         * Maximum number of clients that can be registered.
         */
        private int fMaxNumClients;

        /** The maximum number of in-flight result submissions allowed */
        private int fMaxConcurrentResultSubmissions;

        /**
         * The interval in milliseconds to retry failed invocations on callback
         * interfaces.
         */
        private long fInvocationRetryIntervalMillis;

        /**
         * The worker timeout interval in milliseconds.
         */
        private long fWorkerTimeoutIntervalMillis;

        /**
         * The worker renewal interval in milliseconds.
         */
        private long fWorkerRenewalIntervalMillis;

        /**
         * State of the job manager.
         */
        private int fJobManagerState;

        /**
         * Name of the database to use.
         */
        private String fDatabaseToUse;
        
        /**
         * Directory where the database is located.
         */
        private String fDatabaseDirectory;
       
        /**
         * Flag telling whether to store jobs on a GDS server
         */
        private boolean fUseGDSStorage;
        
        /**
         * The endpoint of the GDS server
         */
        private String fGDSEndPoint;
        
        /**
         * A GDS session token used to access the GDS server
         */
        private String fGDSLoginToken;
        
        /**
         * The ID of the GDS queue
         */
        private String fGDSQueueID;
        
        /**
         * Allow logon without credentials
         */
        private boolean fAllowGlobalPasswordlessLogon;

        /**
         * Allow client-side password caching
         */
        private boolean fAllowClientPasswordCache;

        /**
         * User allowed to administer the job manager.
         */
        private String fAdminUser;

        /**
         * Comma separated users allowed to access the job manager.
         */
        private String fAllowedUsers;
        
        /**
         * Whether all server sockets are in the cluster.
         */
        private boolean fAllServerSocketsInCluster;
        
        /**
         * Enable RMI duplex between peers.
         */
        private boolean fDuplexPeerRmiEnabled;
        
        /**
         * Minimum port in the pool of ports used by Peer Session Services.
         */
        private int fPeerSessionMinPort;
                
        /**
         * Max port in the pool of ports used by Peer Session Services.
         */
        private int fPeerSessionMaxPort;
        
        /**
         * Whether the worker proxies use connection pooling or not.
         */
        private boolean fWorkerProxiesPoolConnections;
           
        /**
         * Minimum port in the pool of ports used by Worker MATLAB Pool.
         */
        private int fWorkerMatlabPoolMinPort;
                
        /**
         * Max port in the pool of ports used by Worker MATLAB Pool.
         */
        private int fWorkerMatlabPoolMaxPort;
        
        /**
         * Whether to use the Microsoft MPI library.
         */
        private boolean fUseMSMPI;

        /**
         * Whether to send activity notifications
         */
        private boolean fSendActivityNotifications;
        
        /**
         * Location of the script root directory
         */
        private String fScriptRoot;

        /**
         * Whether to cancel tasks that are currently running on the workers
         * on start
         */
        private boolean fCancelRunningTasksOnStart;

    /**
     * Constructs a job manager state.
     */
    public PersistentJobManagerConfiguration(Configuration config,
                                      String containerDirName)
                                              throws ConfigurationException,
                                              PersistenceDirException {

        super(config, containerDirName);
    }

    /**
     * Required by superclass to initialise service-specific configuration.
     */
    protected synchronized void initServiceInfo(Configuration config, String serviceToUse)
            throws ConfigurationException {
        // Every ConfigurationException raised below is rethrown with one message pointing at the
        // mdce_def file and the command line flags, keeping the original as the cause. Other
        // exceptions, such as a NumberFormatException from parsing the heap size, are not caught
        // here.
        try {
            // Call super class method first
            super.initServiceInfo(config, serviceToUse);

            // Set default service info
            setMaxJobManagerHeapMemory(config, serviceToUse);
            // Integer.TYPE asks Configuration for a primitive int entry. A missing or mistyped
            // entry throws ConfigurationException, so this service has no defaults.
            fMaxNumWorkers = ((Integer) config.getEntry(serviceToUse,
                                                        "maxNumWorkers",
                                                        Integer.TYPE))
                    .intValue();
            fMaxNumClients = ((Integer) config.getEntry(serviceToUse,
                                                        "maxNumClients",
                                                        Integer.TYPE))
                    .intValue();
            // The file gives this interval in seconds, but callers get milliseconds. For example,
            // 30 becomes 30000. The same conversion applies to the two worker intervals below.
            fInvocationRetryIntervalMillis = ((Long) config.getEntry(serviceToUse,
                                                                     "invocationRetryIntervalSecs",
                                                                     Long.TYPE))
                    .longValue() * 1000;
            fWorkerTimeoutIntervalMillis = ((Long) config.getEntry(serviceToUse,
                                                                   "workerTimeoutIntervalSecs",
                                                                   Long.TYPE))
                    .longValue() * 1000;
            fWorkerRenewalIntervalMillis = ((Long) config.getEntry(serviceToUse,
                                                                   "workerRenewalIntervalSecs",
                                                                   Long.TYPE))
                    .longValue() * 1000;
            fMaxConcurrentResultSubmissions = ((Integer) config.getEntry(serviceToUse,
                                                                         "maxConcurrentResultSubmissions",
                                                                         Integer.TYPE))
                    .intValue();
            // A freshly configured job manager always starts in state 0. recover overwrites this
            // with the saved state.
            fJobManagerState = 0;
            fDatabaseToUse = (String) config.getEntry(serviceToUse,
                                                      "databaseToUse",
                                                      String.class);
            fDatabaseDirectory = (String) config.getEntry(serviceToUse,
                                                          "databaseDirectory",
                                                          String.class);
            fUseGDSStorage = (Boolean) config.getEntry(serviceToUse,
                                                      "useGDSStorage",
                                                      Boolean.TYPE);
            fGDSEndPoint = (String) config.getEntry(serviceToUse,
                                                      "GDSEndPoint",
                                                      String.class);
            fGDSLoginToken = (String) config.getEntry(serviceToUse,
                                                      "GDSLoginToken",
                                                      String.class);
            fGDSQueueID = (String) config.getEntry(serviceToUse,
                                                      "GDSQueueID",
                                                      String.class);
            // This entry is read as a String and not as a boolean. Boolean.valueOf gives true only
            // for "true" in any case. Null or any other text, such as "yes", gives false.
            fAllowGlobalPasswordlessLogon = Boolean.valueOf((String) config.getEntry(serviceToUse,
                                "mdceAllowGlobalPasswordlessLogon",
                                String.class)).booleanValue();
            // This uses the same String-to-boolean rule as the passwordless logon flag above.
            fAllowClientPasswordCache = Boolean.valueOf((String) config.getEntry(serviceToUse,
                                "allowClientPasswordCache",
                                String.class)).booleanValue();
            fAdminUser = (String) config.getEntry(serviceToUse,
                                                  "adminUser",
                                                  String.class);
            fAllowedUsers = (String) config.getEntry(serviceToUse,
                                                     "allowedUsers",
                                                     String.class);
            fAllServerSocketsInCluster = (Boolean) config.getEntry(serviceToUse,
                                                                 "allServerSocketsInCluster",
                                                                 Boolean.TYPE);
            fDuplexPeerRmiEnabled = (Boolean) config.getEntry(serviceToUse,
                                                                 "duplexPeerRmiEnabled",
                                                                 Boolean.TYPE);
            fPeerSessionMinPort = (Integer) config.getEntry(serviceToUse,
                                                                 "peerSessionMinPort",
                                                                 Integer.TYPE);
            fPeerSessionMaxPort = (Integer) config.getEntry(serviceToUse,
                                                                 "peerSessionMaxPort",
                                                                 Integer.TYPE);
            
            fWorkerProxiesPoolConnections = (Boolean) config.getEntry(serviceToUse,
                                                                "workerProxiesPoolConnections",
                                                                Boolean.TYPE);
            
            fWorkerMatlabPoolMinPort = (Integer) config.getEntry(serviceToUse,
                                                                 "workerMatlabPoolMinPort",
                                                                 Integer.TYPE);
            fWorkerMatlabPoolMaxPort = (Integer) config.getEntry(serviceToUse,
                                                                 "workerMatlabPoolMaxPort",
                                                                 Integer.TYPE);
            fUseMSMPI = ((Boolean) config.getEntry(serviceToUse,
                                                   "useMSMPI",
                                                   Boolean.TYPE))
                                                   .booleanValue();
            fSendActivityNotifications = ((Boolean) config.getEntry(serviceToUse,
                                                   "sendActivityNotifications",
                                                   Boolean.TYPE))
                                                   .booleanValue();
            fScriptRoot = (String) config.getEntry(serviceToUse,
                                                            "scriptRoot",
                                                            String.class);
            fCancelRunningTasksOnStart = ((Boolean) config.getEntry(serviceToUse,
                                                                    "cancelRunningTasks",
                                                                    Boolean.TYPE))
                                                                    .booleanValue();
        } catch (final ConfigurationException cx) {
            // The newline splits the message over two lines when it is printed.
            throw new ConfigurationException("Invalid job manager configuration. "
                                             + "Check the mdce_def file and the "
                                             + "\ncommand line flags.",
                                             cx);
        }
    }

    /**
     * Gets the running state of the job manager.
     *
     * @return the state
     */
    synchronized int getJobManagerState() {
        return fJobManagerState;
    }

    /**
     * Returns the interval to retry delivery of event to clients or workers that
     * has failed.
     *
     * @return the interval in milliseconds
     */
    synchronized long getInvocationRetryInterval() {
        return fInvocationRetryIntervalMillis;
    }

    /**
     * Returns the max amount of heap memory the job manager can use.
     *
     * @return the max heap memory
     */
    synchronized long getMaxJobManagerHeapMemory() {
        return fMaxJobManagerHeapMemory;
    }

    /**
     * Returns the maximum number of clients and workers together.
     *
     * @return the max number of callers
     */
    synchronized int getMaxNumberOfCallers() {
        // The sum is computed in int with no overflow check.
        return fMaxNumClients + fMaxNumWorkers;
    }

    /**
     * Returns the worker timeout interval. 
     *
     * @return the time in milliseconds
     */
    synchronized long getWorkerTimeoutIntervalMillis() {
        return fWorkerTimeoutIntervalMillis;
    }

    /**
     * Returns the worker renewal interval. 
     *
     * @return the time in milliseconds
     */
    synchronized long getWorkerRenewalIntervalMillis() {
        return fWorkerRenewalIntervalMillis;
    }

    /**
     * How many result submissions should be allowed to run concurrently?
     * 
     * @return the max number of in-flight submissions
     */
    synchronized int getMaxConcurrentResultSubmissions() {
        return fMaxConcurrentResultSubmissions;
    }

    /**
     * What is my database?
     *
     * @return the database name
     */
    synchronized String getDatabaseToUse() {
        return fDatabaseToUse;
    }

    /**
     * What is the database directory?
     *
     * @return the directory the database resides in 
     */
    synchronized String getDatabaseDirectory() {
        return fDatabaseDirectory;
    }
    
    /**
     * Are we storing jobs on GDS?
     *
     * @return true if using GDS
     */
    synchronized boolean useGDSStorage() {
        return fUseGDSStorage;
    }
    
    /**
     * What is the GDS endpoint?
     *
     * @return the GDS endpoint name
     */
    synchronized String getGDSEndPoint() {
        return fGDSEndPoint;
    }
    
    /**
     * What is the GDS login token?
     *
     * @return the GDS login token
     */
    synchronized String getGDSLoginToken() {
        return fGDSLoginToken;
    }
    
    /**
     * What is the GDS queue ID?
     *
     * @return the GDS queue ID
     */
    synchronized String getGDSQueueID() {
        return fGDSQueueID;
    }

    /**
     * Is logon without credentials allowed?
     *
     * @return true if access to the job manager without credentials is allowed
     */
    synchronized boolean allowGlobalPasswordlessLogon() {
        return fAllowGlobalPasswordlessLogon;
    }

    /**
     * Is client-side password caching allowed?
     *
     * @return true if client-side password caching is allowed
     */
    synchronized boolean allowClientPasswordCache() {
        return fAllowClientPasswordCache;
    }

    /**
     * Who can administer the job manager?
     *
     * @return the user allowed to administer the job manager
     */
    synchronized String getAdminUser() {
        return fAdminUser;
    }

    /**
     * Who can access the job manager?
     *
     * @return the comma separated login names of the users allowed to access the job manager
     */
    synchronized String getAllowedUsers() {
        return fAllowedUsers;
    }

    /**
     * Sets the running state of the job manager and saves a snapshot.
     *
     * @param state the new state of the job manager.
     * @throws PersistenceDirException 
     */
    synchronized void setJobManagerState(int state) throws PersistenceDirException {
        // The field changes before the snapshot is written. If snapshot() throws, the in-memory
        // state keeps the new value while the persisted state does not.
        fJobManagerState = state;
        snapshot();
    }
    
    synchronized boolean allServerSocketsInCluster() {
        return fAllServerSocketsInCluster;
    }
    
    synchronized boolean duplexPeerRmiEnabled() {
        return fDuplexPeerRmiEnabled;
    }
    
    synchronized int getPeerSessionMinPort() {
        return fPeerSessionMinPort;
    }
    
    synchronized int getPeerSessionMaxPort() {
        return fPeerSessionMaxPort;
    }
    
    boolean getWorkerProxiesPoolConnections() {
        return fWorkerProxiesPoolConnections;
    }
    synchronized int getWorkerMatlabPoolMinPort() {
        return fWorkerMatlabPoolMinPort;
    }
    
    synchronized int getWorkerMatlabPoolMaxPort() {
        return fWorkerMatlabPoolMaxPort;
    }

    synchronized boolean isUsingMSMPI() {
        return fUseMSMPI;
    }

    synchronized boolean isSendingActivityNotifications() {
        return fSendActivityNotifications;
    }

    synchronized String getScriptRoot() {
        return fScriptRoot;
    }

    synchronized boolean getCancelRunningTasksOnStart() {
        return fCancelRunningTasksOnStart;
    }

        // Methods required by PersistentObject parent class

        /**
         * Reinitialises the state of this object from a snapshot. This is
         * subclass specific.
         *
         * @param inStream
         *            the location to read from
         * @throws Exception
         *             if reading from {@code inStream} fails
         */
        public synchronized void recover(InputStream inStream) throws Exception {
            // Read in super class data.
            super.recover(inStream);
            // The subclass stream starts where super.recover stopped reading. The reads below must
            // match snapshot() field for field and in the same order. fJobManagerState comes
            // before fMaxConcurrentResultSubmissions, so the stream order is not the declaration
            // order.
            ObjectInputStream in = new ObjectInputStream(inStream);
            // Each value was written boxed, so it is read as an object and unboxed. If a snapshot
            // holds a different type at this position, the cast throws ClassCastException.
            this.fMaxJobManagerHeapMemory = (Long) in.readObject();
            this.fMaxNumWorkers = (Integer) in.readObject();
            this.fMaxNumClients = (Integer) in.readObject();
            this.fInvocationRetryIntervalMillis = (Long) in.readObject();
            this.fWorkerTimeoutIntervalMillis = (Long) in.readObject();
            this.fWorkerRenewalIntervalMillis = (Long) in.readObject();
            this.fJobManagerState = (Integer) in.readObject();
            this.fMaxConcurrentResultSubmissions = (Integer) in.readObject();
            this.fDatabaseToUse = (String) in.readObject();
            this.fDatabaseDirectory = (String) in.readObject();
            this.fUseGDSStorage = (Boolean) in.readObject();
            this.fGDSEndPoint = (String) in.readObject();
            this.fGDSLoginToken = (String) in.readObject();
            this.fGDSQueueID = (String) in.readObject();
            this.fAllowGlobalPasswordlessLogon = (Boolean) in.readObject();
            this.fAllowClientPasswordCache = (Boolean) in.readObject();
            this.fAdminUser = (String) in.readObject();
            this.fAllowedUsers = (String) in.readObject();
            this.fAllServerSocketsInCluster = (Boolean) in.readObject();
            this.fDuplexPeerRmiEnabled = (Boolean) in.readObject();
            this.fPeerSessionMinPort = (Integer) in.readObject();
            this.fPeerSessionMaxPort = (Integer) in.readObject();
            this.fWorkerProxiesPoolConnections = (Boolean) in.readObject();
            this.fWorkerMatlabPoolMinPort = (Integer) in.readObject();
            this.fWorkerMatlabPoolMaxPort = (Integer) in.readObject();
            this.fUseMSMPI = (Boolean) in.readObject();
            this.fSendActivityNotifications = (Boolean) in.readObject();
            this.fScriptRoot = (String) in.readObject();
            // This is the last entry. A field added to the class needs a matching read here and a
            // matching write in snapshot(). A snapshot written before that change would run out of
            // data at the new read.
            this.fCancelRunningTasksOnStart = (Boolean) in.readObject();
        }

        /**
         * Writes a snapshot of the state of this object. This is subclass
         * specific.
         *
         * @param outStream
         *            the location to write to
         * @throws Exception
         *             if writing to {@code outStream} fails
         */
        public synchronized void snapshot(OutputStream outStream) throws Exception {
            // Write out super class data.
            super.snapshot(outStream);
            // This stream is appended after the superclass data and must write exactly the
            // sequence that recover reads back.
            ObjectOutputStream out = new ObjectOutputStream(outStream);
            // Primitives are autoboxed by writeObject, which is why recover casts to Long, Integer
            // and Boolean.
            out.writeObject(this.fMaxJobManagerHeapMemory);
            out.writeObject(this.fMaxNumWorkers);
            out.writeObject(this.fMaxNumClients);
            out.writeObject(this.fInvocationRetryIntervalMillis);
            out.writeObject(this.fWorkerTimeoutIntervalMillis);
            out.writeObject(this.fWorkerRenewalIntervalMillis);
            out.writeObject(this.fJobManagerState);
            out.writeObject(this.fMaxConcurrentResultSubmissions);
            out.writeObject(this.fDatabaseToUse);
            out.writeObject(this.fDatabaseDirectory);
            out.writeObject(this.fUseGDSStorage);
            out.writeObject(this.fGDSEndPoint);
            out.writeObject(this.fGDSLoginToken);
            out.writeObject(this.fGDSQueueID);
            out.writeObject(this.fAllowGlobalPasswordlessLogon);
            out.writeObject(this.fAllowClientPasswordCache);
            out.writeObject(this.fAdminUser);
            out.writeObject(this.fAllowedUsers);
            out.writeObject(this.fAllServerSocketsInCluster);
            out.writeObject(this.fDuplexPeerRmiEnabled);
            out.writeObject(this.fPeerSessionMinPort);
            out.writeObject(this.fPeerSessionMaxPort);
            out.writeObject(this.fWorkerProxiesPoolConnections);
            out.writeObject(this.fWorkerMatlabPoolMinPort);
            out.writeObject(this.fWorkerMatlabPoolMaxPort);
            out.writeObject(this.fUseMSMPI);
            out.writeObject(this.fSendActivityNotifications);
            out.writeObject(this.fScriptRoot);
            out.writeObject(this.fCancelRunningTasksOnStart);
            // ObjectOutputStream buffers its output. The flush pushes every field into outStream
            // before the caller handles it.
            out.flush();
        }

    /**
     * This parses the heap limit as bytes. An optional K, M or G suffix in either case scales by a
     * power of two. For example, "16M" gives 16 * 2^20 = 16777216, "512k" gives 524288, and "2G"
     * gives 2147483648. Text without a suffix is taken as bytes.
     */
    private void setMaxJobManagerHeapMemory(Configuration config,
                                            String serviceToUse)
                                                    throws ConfigurationException
    {
        // The value is trimmed so that spaces around "16M" do not stop suffix detection or
        // parsing.
        String sValue = ((String) config.getEntry(serviceToUse,
                                                  "maxJobManagerHeapMemory",
                                                  String.class)).trim();
        long value;
        // Only one unit can match, because each test requires its letter in the last position.
        if (isMemoryOfLargeUnit(sValue, 'K'))
        {
            value = convertLargeUnitToBytes(sValue, 10L);
        }
        else if (isMemoryOfLargeUnit(sValue, 'M'))
        {
            value = convertLargeUnitToBytes(sValue, 20L);
        }
        else if (isMemoryOfLargeUnit(sValue, 'G'))
        {
            value = convertLargeUnitToBytes(sValue, 30L);
        }
        else
        {
            // Text that is not a plain long, such as "16MB" or "1.5G", throws
            // NumberFormatException here. This is outside the ConfigurationException handling in
            // initServiceInfo.
            value = Long.parseLong(sValue);
        }
        fMaxJobManagerHeapMemory = value;
    }

    private boolean isMemoryOfLargeUnit(String value, char largeUnit)
    {
        // indexOf finds the first occurrence of the letter, so the unit letter must appear only
        // once and only as the final character.
        return (value.indexOf(Character.toLowerCase(largeUnit)) == (value.length() - 1) || value.indexOf(Character.toUpperCase(largeUnit)) == (value.length() - 1));
    }

    /**
     * Converts from the large units such as K, M or G to a byte-based value.
     * @param value The supplied String representation passed in from the config
     *              file, which is of the form, for example, 16M.
     * @param power Base 2 power to raise to...
     *              2^{10,20,30} for the {K, M, G} cases.
     * @return      The memory size in bytes.
     */
    private long convertLargeUnitToBytes(String value, long power)
    {
        // The text before the suffix must parse as a long. StrictMath.pow(2, power) is exact for
        // powers 10, 20 and 30. The product is not checked for overflow past Long.MAX_VALUE.
        return (Long.parseLong(value.substring(0, value.length()-1))) * ((long)StrictMath.pow(2,power));
    }
}
