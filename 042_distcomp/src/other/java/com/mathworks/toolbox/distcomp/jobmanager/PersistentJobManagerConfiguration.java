/*
 * Loads the job manager's settings from a Jini Configuration, using the persistence directory
 * string as the component name for every entry, and saves and restores them through object streams
 * after the superclass's own state. initServiceInfo converts intervals given in seconds to
 * milliseconds and parses the heap limit with an optional K, M or G suffix. It also resets the job
 * manager state to zero, which only setJobManagerState and recover change afterwards. recover must
 * read the fields in exactly the order snapshot writes them. Every accessor and mutator is
 * synchronized on the instance, so reads see values set by initialization, recovery or a state
 * change.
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
   * Heap limit in bytes, converted from text by setMaxJobManagerHeapMemory.
   */
  private long fMaxJobManagerHeapMemory;
  private int fMaxNumWorkers;
  private int fMaxNumClients;
  private int fMaxConcurrentResultSubmissions;
  /**
   * The three interval fields hold milliseconds, converted from configuration entries given in
   * seconds.
   */
  private long fInvocationRetryIntervalMillis;
  private long fWorkerTimeoutIntervalMillis;
  private long fWorkerRenewalIntervalMillis;
  private int fJobManagerState;
  private String fDatabaseToUse;
  private boolean fAllowGlobalPasswordlessLogon;
  private boolean fAllowClientPasswordCache;
  private String fAdminUser;
  private String fAllowedUsers;
  private boolean fAllServerSocketsInCluster;
  private int fPeerSessionPort;
  private int fWorkerMatlabPoolMinPort;
  private int fWorkerMatlabPoolMaxPort;

  public PersistentJobManagerConfiguration(Configuration configuration, String persistenceDir) throws ConfigurationException, PersistenceDirException {
    super(configuration, persistenceDir);
  }

  @Override
  protected synchronized void initServiceInfo(Configuration configuration, String persistenceDir) throws ConfigurationException {
    try {
      // Superclass settings are read first. Any ConfigurationException from here to the end of the
      // try, including one from the superclass, is rewrapped with a message pointing at the
      // definition file and command-line flags. A heap limit that Long.parseLong cannot read
      // raises NumberFormatException instead, which this catch does not wrap.
      super.initServiceInfo(configuration, persistenceDir);
      setMaxJobManagerHeapMemory(configuration, persistenceDir);
      fMaxNumWorkers = (Integer) configuration.getEntry(
        persistenceDir, "maxNumWorkers", int.class);
      fMaxNumClients = (Integer) configuration.getEntry(
        persistenceDir, "maxNumClients", int.class);
      // Seconds are multiplied by 1000 after unboxing, so an entry of 30 becomes 30000
      // milliseconds.
      fInvocationRetryIntervalMillis =
        (Long) configuration.getEntry(
          persistenceDir, "invocationRetryIntervalSecs", long.class)*1000L;
      fWorkerTimeoutIntervalMillis =
        (Long) configuration.getEntry(
          persistenceDir, "workerTimeoutIntervalSecs", long.class)*1000L;
      fWorkerRenewalIntervalMillis =
          (Long) configuration.getEntry(
            persistenceDir, "workerRenewalIntervalSecs", long.class)*1000L;
      fMaxConcurrentResultSubmissions = (Integer) configuration.getEntry(
        persistenceDir,
        "maxConcurrentResultSubmissions",
        int.class);
      // The state is not taken from the configuration, so a freshly initialized configuration
      // always starts in state 0.
      fJobManagerState = 0;
      fDatabaseToUse = (String) configuration.getEntry(
        persistenceDir, "databaseToUse", String.class);
      // Boolean.valueOf(String) yields true only for the text "true", ignoring case; any other
      // text gives false.
      fAllowGlobalPasswordlessLogon = Boolean.valueOf((String) configuration.getEntry(
        persistenceDir, "mdceAllowGlobalPasswordlessLogon", String.class)).booleanValue();
      fAllowClientPasswordCache = Boolean.valueOf((String) configuration.getEntry(
        persistenceDir, "allowClientPasswordCache", String.class)).booleanValue();
      fAdminUser = (String)configuration.getEntry(persistenceDir, "adminUser", String.class);

      fAllowedUsers = (String)configuration.getEntry(persistenceDir, "allowedUsers", String.class);
      // Unlike the two password flags above, this flag is read as a boolean entry rather than
      // parsed from a string.
      fAllServerSocketsInCluster = ((Boolean)configuration.getEntry(persistenceDir, "allServerSocketsInCluster", boolean.class)).booleanValue();
      fPeerSessionPort = ((Integer) configuration.getEntry(persistenceDir, "peerSessionPort", int.class)).intValue();
      fWorkerMatlabPoolMinPort = ((Integer) configuration.getEntry(persistenceDir, "workerMatlabPoolMinPort", int.class)).intValue();
      fWorkerMatlabPoolMaxPort = ((Integer) configuration.getEntry(persistenceDir, "workerMatlabPoolMaxPort", int.class)).intValue();

    }
    catch (ConfigurationException e) {
      throw new ConfigurationException("Invalid job manager configuration. " +
                                       "Check the mdce_def file and the \n" +
                                       "command line flags.",e);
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
   * Sum of the client and worker limits; for example, 8 clients and 16 workers give 24 callers.
   */
  synchronized int getMaxNumberOfCallers() {
    return fMaxNumClients + fMaxNumWorkers;
  }

  synchronized long getWorkerTimeoutIntervalMillis() {
    return fWorkerTimeoutIntervalMillis;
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

  synchronized boolean allowGlobalPasswordlessLogon() {
    return fAllowGlobalPasswordlessLogon;
  }

  synchronized boolean allowClientPasswordCache() {
    return fAllowClientPasswordCache;
  }

  synchronized String getAdminUser() {
    return fAdminUser;
  }

  synchronized String getAllowedUsers() {
    return fAllowedUsers;
  }

  /**
   * The field takes the new value before the inherited snapshot() is called, so if that throws
   * PersistenceDirException the caller gets the exception while the field already holds the new
   * state.
   */
  synchronized void setJobManagerState(int newState) throws PersistenceDirException {
    fJobManagerState = newState;
    snapshot();
  }

  synchronized boolean allServerSocketsInCluster() { return fAllServerSocketsInCluster; }

  synchronized int getPeerSessionPort() { return fPeerSessionPort; }

  synchronized int getWorkerMatlabPoolMinPort() { return fWorkerMatlabPoolMinPort; }
  synchronized int getWorkerMatlabPoolMaxPort() { return fWorkerMatlabPoolMaxPort; }

  @Override
  public synchronized void recover(InputStream inputStream) throws Exception {
    // The superclass reads its own state from the same stream first, mirroring snapshot, which
    // writes the superclass state before opening its own ObjectOutputStream.
    super.recover(inputStream);
    
    // This new ObjectInputStream reads the header written by the ObjectOutputStream that snapshot
    // creates. The casts below must follow snapshot's write order, or recovery fails with a
    // ClassCastException or puts values into the wrong fields.
    ObjectInputStream objectStream = new ObjectInputStream(inputStream);
    fMaxJobManagerHeapMemory = ((Long) objectStream.readObject()).longValue();
    fMaxNumWorkers = (Integer) objectStream.readObject();
    fMaxNumClients = (Integer) objectStream.readObject();
    fInvocationRetryIntervalMillis = (Long) objectStream.readObject();
    fWorkerTimeoutIntervalMillis = (Long) objectStream.readObject();
    fWorkerRenewalIntervalMillis = (Long) objectStream.readObject();
    // The job manager state is restored from the saved value, not reset to zero as in
    // initServiceInfo.
    fJobManagerState = ((Integer) objectStream.readObject()).intValue();
    fMaxConcurrentResultSubmissions = (Integer) objectStream.readObject();
    fDatabaseToUse = (String) objectStream.readObject();
    fAllowGlobalPasswordlessLogon = ((Boolean) objectStream.readObject()).booleanValue();
    fAllowClientPasswordCache = ((Boolean) objectStream.readObject()).booleanValue();
    fAdminUser = (String) objectStream.readObject();

    fAllowedUsers = (String) objectStream.readObject();

    fAllServerSocketsInCluster = ((Boolean) objectStream.readObject()).booleanValue();
    fPeerSessionPort = (Integer) objectStream.readObject();
    fWorkerMatlabPoolMinPort = (Integer) objectStream.readObject();
    fWorkerMatlabPoolMaxPort = (Integer) objectStream.readObject();
  }

  @Override
  public synchronized void snapshot(OutputStream outputStream) throws Exception {
    super.snapshot(outputStream);
    
    // Each field is written as one boxed object, in the order recover reads them, so a new field
    // must be added at the same position in both methods.
    ObjectOutputStream objectStream = new ObjectOutputStream(outputStream);
    objectStream.writeObject(Long.valueOf(fMaxJobManagerHeapMemory));
    objectStream.writeObject(fMaxNumWorkers);
    objectStream.writeObject(fMaxNumClients);
    objectStream.writeObject(Long.valueOf(fInvocationRetryIntervalMillis));
    objectStream.writeObject(Long.valueOf(fWorkerTimeoutIntervalMillis));
    objectStream.writeObject(Long.valueOf(fWorkerRenewalIntervalMillis));
    objectStream.writeObject(Integer.valueOf(fJobManagerState));
    objectStream.writeObject(fMaxConcurrentResultSubmissions);
    objectStream.writeObject(fDatabaseToUse);
    objectStream.writeObject(Boolean.valueOf(fAllowGlobalPasswordlessLogon));
    objectStream.writeObject(Boolean.valueOf(fAllowClientPasswordCache));
    objectStream.writeObject(fAdminUser);
    objectStream.writeObject(fAllowedUsers);
    objectStream.writeObject(Boolean.valueOf(fAllServerSocketsInCluster));
    objectStream.writeObject(fPeerSessionPort);
    objectStream.writeObject(fWorkerMatlabPoolMinPort);
    objectStream.writeObject(fWorkerMatlabPoolMaxPort);
    // Flushing pushes buffered object data to the underlying stream, which is left open here.
    objectStream.flush();
  }

  /**
   * Reads the heap limit as text, trims it and scales a trailing K, M or G (either case) by a
   * power of two: 2*5, 2*10 and 2*15 give shifts of 10, 20 and 30 bits. For example, "512M" gives
   * 512 × 2^20 = 536870912 bytes, while "1024" with no suffix is parsed directly as bytes.
   */
  private void setMaxJobManagerHeapMemory(Configuration configuration, String persistenceDir) throws ConfigurationException {
    String maxJobManagerHeapMemoryAsString = ((String) configuration.getEntry(
      persistenceDir, "maxJobManagerHeapMemory", String.class)).trim();
    
    long maxHeapMemoryInBytes;

    // Units are tested in the order K, M, G, and the first letter found in the last position wins.
    if (isMemoryOfLargeUnit(maxJobManagerHeapMemoryAsString, 'K')) {      
        maxHeapMemoryInBytes = convertLargeUnitToBytes(maxJobManagerHeapMemoryAsString, 2*5);      
    }
    else if (isMemoryOfLargeUnit(maxJobManagerHeapMemoryAsString, 'M')) {      
        maxHeapMemoryInBytes = convertLargeUnitToBytes(maxJobManagerHeapMemoryAsString, 2*10);      
    }
    else if (isMemoryOfLargeUnit(maxJobManagerHeapMemoryAsString, 'G')) {      
        maxHeapMemoryInBytes = convertLargeUnitToBytes(maxJobManagerHeapMemoryAsString, 2*15);      
    }
    else {      
        maxHeapMemoryInBytes = Long.parseLong(maxJobManagerHeapMemoryAsString);
    }    
    
    fMaxJobManagerHeapMemory = maxHeapMemoryInBytes;
  }

  /**
   * Returns true when the first occurrence of the unit letter, in lower or upper case, is the
   * string's final character. For "64k" and 'K', indexOf gives 2, which equals the length 3 minus
   * 1.
   */
  private boolean isMemoryOfLargeUnit(String memoryValueAsString, char unitCharacter) {
    
    if ((memoryValueAsString.indexOf(Character.toLowerCase(unitCharacter)) == (memoryValueAsString.length() - 1))
      || (memoryValueAsString.indexOf(Character.toUpperCase(unitCharacter)) == (memoryValueAsString.length() - 1))) {
      return true;
    }
    else {
      return false;
    }     
  }

  /**
   * Drops the one-character suffix and multiplies the remaining digits by 2 raised to unitShift.
   * For "2G" with a shift of 30 that is 2 × 1073741824 = 2147483648. Digits that Long.parseLong
   * cannot read raise NumberFormatException.
   */
  private long convertLargeUnitToBytes(String memoryValueAsString, long unitShift) {
    return Long.parseLong(memoryValueAsString.substring(0, 
      memoryValueAsString.length() - 1)) * (long) Math.pow(2, unitShift);
  }    
}
