/*
 * Holds the job manager's settings. initServiceInfo reads them from a Jini Configuration, turning
 * second-based intervals into milliseconds and a memory string with an optional K, M or G suffix
 * into bytes. recover and snapshot restore and write the same fields as a fixed sequence of
 * serialized objects placed after the superclass's own data. All accessors are synchronized on the
 * instance, so a change made through setJobManagerState is read consistently by other threads. The
 * peer-session, socket and pool-port options are instead read from environment variables on each
 * call and are never persisted.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

public class PersistentJobManagerConfiguration extends PersistentServiceConfiguration

{
    // Serialized fields 
    private long fMaxJobManagerHeapMemory;
    private int fMaxNumWorkers;
    private int fMaxNumClients;
    private int fMaxConcurrentResultSubmissions;
    private long fInvocationRetryIntervalMillis;
    private long fWorkerTimeoutIntervalMillis;
    private long fWorkerRenewalIntervalMillis;
    /**
     * Set to 0 by initServiceInfo and changed afterwards only through setJobManagerState or
     * recover.
     */
    private int fJobManagerState;
    private String fDatabaseToUse;
    private boolean fAllowGlobalPasswordlessLogon;
    private boolean fAllowClientPasswordCache;
    private String fAdminUser;
    private String fAllowedUsers;
    
    /**
     * No field is set here; the fields are filled by the overridden initServiceInfo or recover.
     */
    public PersistentJobManagerConfiguration( Configuration configuration, String componentName ) throws ConfigurationException, PersistenceDirException
    {
        super( configuration, componentName );
    }

    @Override
    protected void initServiceInfo( Configuration configuration, String componentName ) throws ConfigurationException
    {
        try
        {
            // Superclass entries are read first; a missing or mistyped entry at any step below
            // ends in the wrapped exception thrown from the catch block.
            super.initServiceInfo( configuration, componentName );
            
            // A malformed number here throws NumberFormatException, which is unchecked and so is
            // not wrapped by the catch below.
            setMaxJobManagerHeapMemory(configuration, componentName);
            fMaxNumWorkers = ( ( Integer ) configuration.getEntry( componentName, "maxNumWorkers", int.class ) ).intValue();
            fMaxNumClients = ( ( Integer ) configuration.getEntry( componentName, "maxNumClients", int.class ) ).intValue();
            // Times are stored internally in millis
            fInvocationRetryIntervalMillis = ( ( Long ) configuration.getEntry( componentName, "invocationRetryIntervalSecs", long.class ) ).longValue() * 1000;
            // Each interval is given in seconds, so a value of 60 is stored as 60000.
            fWorkerTimeoutIntervalMillis = ( ( Long ) configuration.getEntry( componentName, "workerTimeoutIntervalSecs", long.class ) ).longValue() * 1000;
            fWorkerRenewalIntervalMillis = ( ( Long ) configuration.getEntry( componentName, "workerRenewalIntervalSecs", long.class ) ).longValue() * 1000;
        
            fMaxConcurrentResultSubmissions = ( ( Integer ) configuration.getEntry( componentName, "maxConcurrentResultSubmissions", int.class ) ).intValue();
            // The state is never taken from the configuration; each call starts it at 0.
            fJobManagerState = 0;
            fDatabaseToUse = ( String ) configuration.getEntry( componentName, "databaseToUse", String.class );
            // Boolean.valueOf(String) gives true only for "true" in any letter case; any other
            // text gives false.
            fAllowGlobalPasswordlessLogon = Boolean.valueOf( (String) configuration.getEntry( componentName, "mdceAllowGlobalPasswordlessLogon", String.class ) ).booleanValue();
            fAllowClientPasswordCache = Boolean.valueOf( (String) configuration.getEntry( componentName, "allowClientPasswordCache", String.class ) ).booleanValue();
            fAdminUser = ( String ) configuration.getEntry( componentName, "adminUser", String.class );
            fAllowedUsers = ( String ) configuration.getEntry( componentName, "allowedUsers", String.class );
        }
        catch( ConfigurationException el )
        {
            // The original exception is kept as the cause so the failing entry can still be
            // traced.
            throw new ConfigurationException( "Invalid job manager configuration. Check the mdce_def file and the \ncommand line flags.", el );
        }
    }
    
    synchronized int getJobManagerState()
    {
        return fJobManagerState;
    }

    synchronized long getInvocationRetryInterval()
    {
        return fInvocationRetryIntervalMillis;
    }
    
    synchronized long getMaxJobManagerHeapMemory()
    {
        return fMaxJobManagerHeapMemory;
    }
    
    /**
     * The caller limit is the sum of both limits, e.g. 16 workers and 8 clients give 24.
     */
    synchronized int getMaxNumberOfCallers()
    {
        return (fMaxNumClients + fMaxNumWorkers);
    }

    synchronized long getWorkerTimeoutIntervalMillis()
    {
        return fWorkerTimeoutIntervalMillis;
    }
    
    synchronized long getWorkerRenewalIntervalMillis()
    {
        return fWorkerRenewalIntervalMillis;
    }
    
    synchronized int getMaxConcurrentResultSubmissions()
    {
        return fMaxConcurrentResultSubmissions;
    }
    
    synchronized String getDatabaseToUse()
    {
        return fDatabaseToUse;    
    }

    synchronized boolean allowGlobalPasswordlessLogon() 
    {
        return fAllowGlobalPasswordlessLogon;
    }
    
    synchronized boolean allowClientPasswordCache()
    {
        return fAllowClientPasswordCache;
    }

    synchronized String getAdminUser()
    {
        return fAdminUser;
    }

    synchronized String getAllowedUsers()
    {
        return fAllowedUsers;
    }

    /**
     * The field is assigned before the inherited snapshot() runs, so if that call throws
     * PersistenceDirException the new state is still held in memory.
     */
    synchronized void setJobManagerState( int jobManagerState ) throws PersistenceDirException
    {
        fJobManagerState = jobManagerState;
        snapshot();
    }

    /*
     * The following settings are read from environment variables rather than
     * from the persisted configuration.
     */
    
    /*
     * If all server sockets in the cluster should be restricted to the jini
     * port range
     */
    synchronized boolean allServerSocketsInCluster()
    {
        // An unset variable, or any value other than "true" in any case, gives false.
        return Boolean.valueOf(System.getenv("MDCS_ALL_SERVER_SOCKETS_IN_CLUSTER")).booleanValue();
    }

    /*
     * If peer-session connections should be routed through a particular port
     */
    synchronized int getPeerSessionPort()
    {
        try
        {
            // Integer.parseInt also throws NumberFormatException when the variable is unset
            // (null), so a missing variable ends in the same IllegalArgumentException.
            return Integer.parseInt( System.getenv("MDCS_JOBMANAGER_PEERSESSION_PORT") );
        }
        catch ( NumberFormatException e )
        {
            throw new IllegalArgumentException("MDCS_JOBMANAGER_PEERSESSION_PORT environment variable does not specify a valid port.");
        }
    }

    /*
     * If MATLAB pool client accepts is to go through the job manager's new connection manager,
     * rather than directly to labs.
     */
    synchronized boolean useNewConnectionManagerForMatlabPoolWhenClientAccepts()
    {
        return Boolean.valueOf(System.getenv("MDCS_USE_NEW_CONNECTION_MANAGER_FOR_MATLAB_POOL_CLIENT_ACCEPTS")).booleanValue();
    }
    
    synchronized int getWorkerMatlabPoolMinPort()
    {
        try
        {
            // Read fresh on each call, like the other environment-based settings; an unset or
            // non-numeric value becomes an IllegalArgumentException.
            return Integer.parseInt( System.getenv("MDCS_WORKER_MATLABPOOL_MIN_PORT") );
        }
        catch ( NumberFormatException e )
        {
            throw new IllegalArgumentException("MDCS_WORKER_MATLABPOOL_MIN_PORT environment variable does not specify a valid port.");
        }
    }
    
    synchronized int getWorkerMatlabPoolMaxPort()
    {
        try
        {
            return Integer.parseInt( System.getenv("MDCS_WORKER_MATLABPOOL_MAX_PORT") );
        }
        catch ( NumberFormatException e )
        {
            throw new IllegalArgumentException("MDCS_WORKER_MATLABPOOL_MAX_PORT environment variable does not specify a valid port.");
        }
    }

    @Override
    public synchronized void recover( InputStream input ) throws Exception
    {
        // The superclass consumes its part of the stream first, so the reads below must match the
        // writes in snapshot one for one.
        super.recover( input );

        // This wrapper has to pair with the separate ObjectOutputStream that snapshot opens after
        // the superclass data, because that stream writes its own header.
        ObjectInputStream in = new ObjectInputStream( input );

        fMaxJobManagerHeapMemory = ( ( Long ) in.readObject() ).longValue();
        fMaxNumWorkers = ( ( Integer ) in.readObject() ).intValue();
        fMaxNumClients = ( ( Integer ) in.readObject() ).intValue();
        fInvocationRetryIntervalMillis = ( ( Long ) in.readObject() ).longValue();
        fWorkerTimeoutIntervalMillis = ( ( Long ) in.readObject() ).longValue();
        fWorkerRenewalIntervalMillis = ( ( Long ) in.readObject() ).longValue();
        // The order follows snapshot, not the field declarations: the state comes before
        // maxConcurrentResultSubmissions.
        fJobManagerState = ( ( Integer ) in.readObject() ).intValue();
        fMaxConcurrentResultSubmissions = ( ( Integer ) in.readObject() ).intValue();
        fDatabaseToUse = ( String ) in.readObject();
        fAllowGlobalPasswordlessLogon = ( ( Boolean ) in.readObject() ).booleanValue();
        fAllowClientPasswordCache = ( ( Boolean ) in.readObject() ).booleanValue();
        fAdminUser = ( String ) in.readObject();
        fAllowedUsers = ( String ) in.readObject();
    }

    @Override
    public synchronized void snapshot( OutputStream output ) throws Exception
    {
        super.snapshot( output );

        // A new object stream starts here and writes its header after the superclass bytes;
        // recover expects exactly this layout.
        ObjectOutputStream out = new ObjectOutputStream( output );

        out.writeObject( Long.valueOf( fMaxJobManagerHeapMemory ) );
        out.writeObject( Integer.valueOf( fMaxNumWorkers ) );
        out.writeObject( Integer.valueOf( fMaxNumClients ) );
        out.writeObject( Long.valueOf( fInvocationRetryIntervalMillis ) );
        out.writeObject( Long.valueOf( fWorkerTimeoutIntervalMillis ) );
        out.writeObject( Long.valueOf( fWorkerRenewalIntervalMillis ) );
        out.writeObject( Integer.valueOf( fJobManagerState ) );
        out.writeObject( Integer.valueOf( fMaxConcurrentResultSubmissions ) );
        out.writeObject( fDatabaseToUse );
        out.writeObject( Boolean.valueOf( fAllowGlobalPasswordlessLogon ) );
        out.writeObject( Boolean.valueOf( fAllowClientPasswordCache ) );
        out.writeObject( fAdminUser );
        out.writeObject( fAllowedUsers );
        
        // Flushing pushes any buffered object data into output; the stream is not closed here, so
        // output is left for the caller to handle.
        out.flush();
    }
    
    private void setMaxJobManagerHeapMemory(Configuration configuration, String componentName) throws ConfigurationException {
        // Trimming lets surrounding spaces pass, e.g. " 512M " is read as "512M".
        String memConfigString = ((String)configuration.getEntry(componentName, "maxJobManagerHeapMemory", String.class)).trim();
        long maxMemory;
        // The units are checked in the order K, M, G, each as a power of two: K is 2^10, M is 2^20
        // and G is 2^30.
        if (isMemoryOfLargeUnit(memConfigString, 'K')) {
            maxMemory = convertLargeUnitToBytes(memConfigString, 10);
        } else if (isMemoryOfLargeUnit(memConfigString, 'M')) {
            maxMemory = convertLargeUnitToBytes(memConfigString, 20);
        } else if (isMemoryOfLargeUnit(memConfigString, 'G')) {
            maxMemory = convertLargeUnitToBytes(memConfigString, 30);
        } else {
            // Without a unit suffix, the string is taken as a plain byte count.
            maxMemory = Long.parseLong(memConfigString);
        }
        fMaxJobManagerHeapMemory = maxMemory;
    }
    
    private boolean isMemoryOfLargeUnit(String memConfigString, char memUnitCaseInsens) {
        // The check is true only when the first occurrence of the letter, in lower or upper case,
        // is the last character; e.g. in "512m" indexOf('m') is 3, which equals length - 1.
        return (memConfigString.indexOf(Character.toLowerCase(memUnitCaseInsens)) == (memConfigString.length() - 1) 
            || memConfigString.indexOf(Character.toUpperCase(memUnitCaseInsens)) == (memConfigString.length() - 1));
    }
    
    private long convertLargeUnitToBytes(String memConfigString, long exponent) {
        // The unit letter is dropped and the rest is parsed, e.g. "512M" gives 512 * 2^20 =
        // 536870912 bytes.
        long numBytesInSmallerUnit = Long.parseLong(memConfigString.substring(0, memConfigString.length() - 1));
        return numBytesInSmallerUnit * (long) Math.pow(2, exponent);
    }
}
