/*
 * Loads the job manager's settings from a Jini Configuration, using the fixed defaults at the
 * bottom of the class whenever an entry is absent. It stores interval settings in milliseconds and
 * the heap limit in bytes. The settings are persisted by writing them to a stream after the
 * superclass state and reading them back in the same order. Every accessor and the state setter
 * synchronize on the instance, and setJobManagerState writes a fresh snapshot after each change.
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

public class PersistentJobManagerConfiguration extends PersistentServiceConfiguration {

    /**
     * Stored in bytes after any unit suffix is converted, so the default "1M" becomes 1048576.
     */
    private long    fMaxJobManagerHeapMemory;
    private int     fMaxNumWorkers;
    private int     fMaxNumClients;
    private int     fMaxConcurrentResultSubmissions;
    /**
     * Held in milliseconds although configured in seconds, so the default of 5 seconds becomes
     * 5000.
     */
    private long    fInvocationRetryIntervalMillis;
    private long    fWorkerStartTimeoutMillis;
    private long    fWorkerRenewalIntervalMillis;
    /**
     * Unlike the other fields, this one is never read from the configuration; it starts at the
     * default 0 and changes only through setJobManagerState or recover.
     */
    private int     fJobManagerState;
    private String  fDatabaseToUse;

    public PersistentJobManagerConfiguration( Configuration aMDCEDef,
                                              String        aCommaSeparatedDistcompPropertyNames )
            throws ConfigurationException, PersistenceDirException {
        super( aMDCEDef, aCommaSeparatedDistcompPropertyNames );
    }

    @Override
    protected void initServiceInfo( Configuration aMDCEDef, String aCommaSeparatedDistcompPropertyNames )
            throws ConfigurationException {
        try {
            // The superclass entries are read first; a ConfigurationException from any step,
            // including the heap limit parsing below, is wrapped by the handler at the end.
            super.initServiceInfo( aMDCEDef, aCommaSeparatedDistcompPropertyNames );
            setMaxJobManagerHeapMemory( aMDCEDef, aCommaSeparatedDistcompPropertyNames );
            // getEntry is given int.class with a boxed default and hands back an Integer, which is
            // unboxed here; the default is 5 workers.
            fMaxNumWorkers = ((Integer)aMDCEDef.getEntry(aCommaSeparatedDistcompPropertyNames,
                                                         "maxNumWorkers",
                                                         int.class,
                                                         new Integer( getMaxNumWorkersForUnitTests() ) )).intValue();
            fMaxNumClients = ((Integer)aMDCEDef.getEntry(aCommaSeparatedDistcompPropertyNames,
                                                         "maxNumClients",
                                                         int.class,
                                                         new Integer( getMaxNumClientsForUnitTests() ) )).intValue();
            fInvocationRetryIntervalMillis =
                1000l * ((Long)aMDCEDef.getEntry( aCommaSeparatedDistcompPropertyNames,
                                                  "invocationRetryIntervalSecs",
                                                  long.class,
                                                  new Long( getInvocationRetryIntervalSecsForUnitTests() ) )).longValue();
            // This timeout is read as a String and parsed, unlike the other intervals, so a
            // non-numeric value raises NumberFormatException, which the ConfigurationException
            // handler does not catch; the default "180" becomes 180000 ms.
            fWorkerStartTimeoutMillis =
                1000l * Long.parseLong( (String)aMDCEDef.getEntry(  aCommaSeparatedDistcompPropertyNames,
                                                                    "workerStartTimeoutSecs",
                                                                    String.class,
                                                                    PersistentJobManagerConfiguration.getWorkerStartTimeoutSecsForUnitTests() ) );
            fWorkerRenewalIntervalMillis =
                1000l * ((Long)aMDCEDef.getEntry( aCommaSeparatedDistcompPropertyNames,
                                                  "workerRenewalIntervalSecs",
                                                  long.class,
                                                  new Long( getWorkerRenewalIntervalSecsForUnitTests() ) )).longValue();
            fMaxConcurrentResultSubmissions = ((Integer)aMDCEDef.getEntry(aCommaSeparatedDistcompPropertyNames,
                                                                          "maxConcurrentResultSubmissions",
                                                                          int.class,
                                                                          new Integer( getMaxConcurrentResultSubmissionsForUnitTests() ) )).intValue();
            // The state always starts from the default here, whatever the configuration holds.
            fJobManagerState = getJobManagerStateForUnitTests();
            fDatabaseToUse = (String)aMDCEDef.getEntry( aCommaSeparatedDistcompPropertyNames,
                                                        "databaseToUse",
                                                        String.class,
                                                        PersistentJobManagerConfiguration.getDatabaseToUseForUnitTests() );

        } catch( ConfigurationException exception ) {
            // The original exception is kept as the cause, so the failing entry can still be seen.
            throw new ConfigurationException( "Invalid job manager configuration. Check " +
                                              "the mdce_def file and the \ncommand line flags.",
                                              exception );
        }
    }

    synchronized int getJobManagerState() {
        return fJobManagerState;
    }

    synchronized long getInvocationRetryInterval() {
        return fInvocationRetryIntervalMillis;
    }

    synchronized long getMaxJobManagerHeapMemory() {
        return fMaxJobManagerHeapMemory;
    }

    /**
     * The sum of both limits; with the defaults this is 5 + 5 = 10, matching
     * getMaxNumberOfCallersForUnitTests.
     */
    synchronized int getMaxNumberOfCallers() {
        return( fMaxNumClients + fMaxNumWorkers );
    }

    synchronized long getWorkerStartTimeoutMillis() {
        return fWorkerStartTimeoutMillis;
    }

    synchronized long getWorkerRenewalIntervalMillis() {
        return fWorkerRenewalIntervalMillis;
    }

    synchronized int getMaxConcurrentResultSubmissions() {
        return fMaxConcurrentResultSubmissions;
    }

    synchronized String getDatabaseToUse() {
        return fDatabaseToUse;
    }

    /**
     * The field is changed before snapshot() runs, so if snapshot throws PersistenceDirException
     * the new value stays in memory but may not be persisted.
     */
    synchronized void setJobManagerState( int aJobManagerState ) throws PersistenceDirException {
        fJobManagerState = aJobManagerState;
        snapshot();
    }

    @Override
    public synchronized void recover( InputStream anInputStream ) throws Exception {

        // The superclass data comes first in the stream, so this call must stay ahead of the reads
        // below, matching the write order in snapshot.
        super.recover( anInputStream );
        ObjectInputStream aInputObjectStream = new ObjectInputStream( anInputStream );

        // The reads must follow the exact order of the writes in snapshot; note that the state
        // comes before the result submission limit there. A type mismatch fails with
        // ClassCastException.
        fMaxJobManagerHeapMemory = ((Long)(aInputObjectStream.readObject())).longValue();
        fMaxNumWorkers = ((Integer)(aInputObjectStream.readObject())).intValue();
        fMaxNumClients = ((Integer)(aInputObjectStream.readObject())).intValue();
        fInvocationRetryIntervalMillis = ((Long)(aInputObjectStream.readObject())).longValue();
        fWorkerStartTimeoutMillis = ((Long)(aInputObjectStream.readObject())).longValue();
        fWorkerRenewalIntervalMillis = ((Long)(aInputObjectStream.readObject())).longValue();
        fJobManagerState = ((Integer)(aInputObjectStream.readObject())).intValue();
        fMaxConcurrentResultSubmissions = ((Integer)(aInputObjectStream.readObject())).intValue();
        fDatabaseToUse = (String)aInputObjectStream.readObject();
    }

    @Override
    public synchronized void snapshot( OutputStream anOutputStream ) throws Exception {

        super.snapshot( anOutputStream );
        // The new ObjectOutputStream writes its own stream header, which the ObjectInputStream
        // created in recover expects to read.
        ObjectOutputStream aOutputObjectStream = new ObjectOutputStream( anOutputStream );

        aOutputObjectStream.writeObject( new Long( fMaxJobManagerHeapMemory ) );
        aOutputObjectStream.writeObject( new Integer( fMaxNumWorkers ) );
        aOutputObjectStream.writeObject( new Integer( fMaxNumClients ) );
        aOutputObjectStream.writeObject( new Long( fInvocationRetryIntervalMillis ) );
        aOutputObjectStream.writeObject( new Long( fWorkerStartTimeoutMillis ) );
        aOutputObjectStream.writeObject( new Long( fWorkerRenewalIntervalMillis ) );
        aOutputObjectStream.writeObject( new Integer( fJobManagerState ) );
        aOutputObjectStream.writeObject( new Integer( fMaxConcurrentResultSubmissions ) );
        // The String copy needs fDatabaseToUse to be non-null at this point.
        aOutputObjectStream.writeObject( new String( fDatabaseToUse ) );
        // Flushes so that the buffered object data reaches the underlying stream before the caller
        // goes on.
        aOutputObjectStream.flush();
    }

    // Parses the heap limit, which may carry a K, M or G suffix.
    private void setMaxJobManagerHeapMemory( Configuration aMDCEDef, String aCommaSeparatedDistcompPropertyNames )
            throws ConfigurationException {

        // Trimming lets values such as " 2G " parse, because the suffix check looks at the last
        // character.
        String maxJobManagerHeapMemorySingularizedAndTrimmed = ((String)aMDCEDef.getEntry( aCommaSeparatedDistcompPropertyNames,
                                                                                           "maxJobManagerHeapMemory",
                                                                                           String.class,
                                                                                           PersistentJobManagerConfiguration.getMaxJobManagerHeapMemoryForUnitTests() ) ).trim();

        long maxMemoryInBytes;
        // K, M and G are tried in turn with shifts of 10, 20 and 30, so "512M" gives 512 * 2^20 =
        // 536870912 bytes; a value with no suffix is taken as plain bytes, and input such as
        // "1.5G" fails in Long.parseLong.
        if ( isMemoryOfLargeUnit( maxJobManagerHeapMemorySingularizedAndTrimmed, 'K' ) ) {
            maxMemoryInBytes = convertLargeUnitToBytes( maxJobManagerHeapMemorySingularizedAndTrimmed, 10 );
        } else if ( isMemoryOfLargeUnit( maxJobManagerHeapMemorySingularizedAndTrimmed, 'M' ) ) {
            maxMemoryInBytes = convertLargeUnitToBytes( maxJobManagerHeapMemorySingularizedAndTrimmed, 20 );
        } else if ( isMemoryOfLargeUnit( maxJobManagerHeapMemorySingularizedAndTrimmed, 'G' ) ) {
            maxMemoryInBytes = convertLargeUnitToBytes( maxJobManagerHeapMemorySingularizedAndTrimmed, 30 );
        } else {
            maxMemoryInBytes = ( Long.parseLong( maxJobManagerHeapMemorySingularizedAndTrimmed ) );
        }
        fMaxJobManagerHeapMemory = maxMemoryInBytes;
    }

    private boolean isMemoryOfLargeUnit( String maxJobManagerHeapMemorySingularizedAndTrimmed, char aMemoryUnitSuffix ) {
        // indexOf returns the first occurrence, so this is true only when the first lower-case or
        // upper-case suffix letter is the last character; both "1m" and "1M" therefore match.
        return ( maxJobManagerHeapMemorySingularizedAndTrimmed.indexOf( Character.toLowerCase( aMemoryUnitSuffix ) ) == maxJobManagerHeapMemorySingularizedAndTrimmed.length() -1 ||
                 maxJobManagerHeapMemorySingularizedAndTrimmed.indexOf( Character.toUpperCase( aMemoryUnitSuffix ) ) == maxJobManagerHeapMemorySingularizedAndTrimmed.length() -1 );
    }

    private long convertLargeUnitToBytes( String maxJobManagerHeapMemorySingularizedAndTrimmed, long shiftLeftAmount ) {
        // Drops the last character, parses the rest and multiplies by 2 raised to the shift; for
        // example "4G" gives 4 * 1073741824 = 4294967296.
        return Long.parseLong( maxJobManagerHeapMemorySingularizedAndTrimmed.substring(0, maxJobManagerHeapMemorySingularizedAndTrimmed.length() - 1) ) * (long) Math.pow( 2, shiftLeftAmount );
    }

    /**
     * These defaults serve as the getEntry fallbacks and are also exposed so tests can predict the
     * configured values.
     */
    public static String getMaxJobManagerHeapMemoryForUnitTests()   { return "1M"; }
    private static int getMaxNumWorkersForUnitTests()               { return 5; }
    private static int getMaxNumClientsForUnitTests()               { return 5; }
    /**
     * This is derived from the two private defaults, so it stays equal to getMaxNumberOfCallers on
     * a default configuration.
     */
    public static int getMaxNumberOfCallersForUnitTests()           { return( getMaxNumWorkersForUnitTests() + getMaxNumClientsForUnitTests() );  }
    /**
     * Given in seconds; initServiceInfo multiplies it by 1000.
     */
    public static long getInvocationRetryIntervalSecsForUnitTests() { return 5l; }
    public static String getWorkerStartTimeoutSecsForUnitTests()    { return "180"; }
    public static long getWorkerRenewalIntervalSecsForUnitTests()   { return 60l; }
    public static int getJobManagerStateForUnitTests()              { return 0; }
    public static int getMaxConcurrentResultSubmissionsForUnitTests()   { return 10; }
    public static String getDatabaseToUseForUnitTests() { return "H2"; }
}
