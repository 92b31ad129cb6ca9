package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.sun.jini.reliableLog.LogException;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.util.HashSet;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * This class keeps the configuration of a jini service in a persistence
 * directory on disk, so that the service can restart with the same values.
 * When the service is started, it obtains the information kept on disk if it
 * can, or if not it reads it from the configuration and writes it to disk.
 * 
 * Whether the values have been initialized is indicated by the boolean value
 * fValuesInitialized. If it is false after recovery, the values are read from
 * the configuration in initServiceInfo and a snapshot is taken.
 */
public class PersistentServiceConfiguration extends LogHandler implements Serializable {

  /**
   * Transient: a deserialized copy has no log, so snapshot, recover and destroy work only on
   * instances built by the constructor.
   */
  private transient ReliableLog fPersistenceLog;
  /**
   * the name of the directory to persist to
   */
  protected String fPersistenceDirName;
  /**
   * whether or not the other values in this class have been initialized.
   * 
   * This value starts out as false and becomes true once the values have been
   * read from the configuration and snapshotted, or recovered from disk.
   */
  private boolean fValuesInitialized = false;

  /**
   * These are the fields that are written to disk to recover from a crash.
   */
  private String fServiceName;
  /**
   * Built from lookupHosts and lookupPort; empty when no hosts are given or USE_MULTICAST is set.
   */
  private LookupLocator[] fLookupLocators;
  private int fMinExportPort;
  private String fLogDirName;
  private int fLogLevel;
  private int fSecurityLevel;
  private String fSecurityDir;

  /**
   * Construct a new PersistentServiceConfiguration. Try to recover information
   * from the persistence directory specified by the configuration.
   * 
   * @param configuration - the configuration to read the persistence directory
   *            information from.
   * @param componentName - the configuration component to read the entries of.
   * @throws ConfigurationException if the configuration entries cannot be read.
   * @throws PersistenceDirException if the persistence directory cannot be used.
   */
  public PersistentServiceConfiguration(Configuration configuration, String componentName)
      throws ConfigurationException, PersistenceDirException {

    // The persistence directory is always read from the configuration, never from disk, since it
    // is needed to find the stored values.
    this.fPersistenceDirName = (String) configuration.getEntry(componentName, "persistenceDirectory",
        String.class, getPersistenceDirNameForUnitTests());

    try {
      // ReliableLog calls back into recover(InputStream) and snapshot(OutputStream) of this
      // object, so those two must agree on the stream layout.
      this.fPersistenceLog = new ReliableLog(this.fPersistenceDirName, this);
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to create the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }

    // Must run before the check below: if a snapshot exists, recover(InputStream) sets
    // fValuesInitialized, and every configuration entry except persistenceDirectory is then
    // ignored.
    this.recover();

    if (!this.fValuesInitialized) {
      // init values in here!!
      this.initServiceInfo(configuration, componentName);
      // Set before snapshotting so the stored snapshot records true; otherwise each restart would
      // read the configuration again.
      this.fValuesInitialized = true;
      this.snapshot();
    }
  }

  /**
   * @return the lookup attributes of this service, i.e. its name
   */
  public synchronized Entry[] getLookupAttributes() {
    // The service name is published as a jini Name entry, in a new array on each call.
    return new Entry[] {new Name(this.fServiceName)};
  }

  /**
   * @return the name of the directory that the service will read persistent
   *         values from.
   */
  public synchronized String getPersistenceDirectory() {
    return this.fPersistenceDirName;
  }

  /**
   * @return the name of the service.
   */
  public synchronized String getServiceName() {
    return this.fServiceName;
  }

  /**
   * @return the lookup locators that will be used when this service joins a
   *         lookup group. These specifiers will have their port numbers set to
   *         be the lookupPort. The hostnames of the returned locators are the
   *         list of names specified on the lookupHosts line.
   */
  public synchronized LookupLocator[] getLookupLocators() {
    return this.fLookupLocators;
  }

  /**
   * @return the lowest export port available for this service to take.
   */
  public synchronized int getMinExportPort() {
    return this.fMinExportPort;
  }

  /**
   * @return the log level for this system
   */
  public synchronized int getLogLevel() {
    return this.fLogLevel;
  }

  /**
   * @return the logDirectory that log files will be written to
   */
  public synchronized String getLogDirectory() {
    return this.fLogDirName;
  }

  /**
   * @return the security level, or 0 if the configured value is not a number
   */
  public synchronized int getSecurityLevel() {
    return this.fSecurityLevel;
  }

  /**
   * @return the security directory
   */
  public synchronized String getSecurityDirectory() {
    return this.fSecurityDir;
  }

  /**
   * Do a snapshot of the current service state.
   * 
   * @throws PersistenceDirException If the snapshot could not be written to the
   *             given persistence directory.
   */
  public void snapshot() throws PersistenceDirException {
    try {
      try {
        this.fPersistenceLog.snapshot();
      } catch (LogException logException) {
        // A LogException raised while ReliableLog deletes an old snapshot file is printed and
        // swallowed; any other LogException propagates and is wrapped below.
        if (!this.detectOldSnapshotDeletion(logException)) {
          throw logException;
        }
      }
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to write files to the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }
  }

  /**
   * Recover information from the persistence log.
   * 
   * @throws PersistenceDirException If the recover could not be done on the
   *             given persistence directory.
   */
  public void recover() throws PersistenceDirException {
    try {
      this.fPersistenceLog.recover();
    } catch (IOException e) {
      throw new PersistenceDirException("Unable to read files from the directory: "
          + this.fPersistenceDirName, e, this.fPersistenceDirName);
    }
  }

  /**
   * Destroy this configuration.
   */
  public synchronized void destroy() {
    // The store is deleted through the log first, then the directory itself; an IOException from
    // removing the directory is swallowed, so destroy never throws it.
    this.fPersistenceLog.deletePersistentStore();
    try {
      FileSystem.destroy(new File(this.fPersistenceDirName), false);
    } catch (IOException e) {
      // Failure to delete the directory is ignored.
    }
  }

  // Updates are not logged, so there is nothing to apply.
  public synchronized void applyUpdate(Object update) throws Exception {
    // method intentionally left blank.
  }

  public synchronized void recover(InputStream in) throws Exception {
    ObjectInputStream oin = new ObjectInputStream(in);
    // Read order must match snapshot(OutputStream) exactly: flag, name, locators, min export port,
    // log level, log directory, security level, security directory. Reordering either side breaks
    // reading snapshots already on disk.
    this.fValuesInitialized = ((Boolean) oin.readObject()).booleanValue();
    this.fServiceName = (String) oin.readObject();
    this.fLookupLocators = (LookupLocator[]) oin.readObject();
    this.fMinExportPort = ((Integer) oin.readObject()).intValue();
    this.fLogLevel = ((Integer) oin.readObject()).intValue();
    this.fLogDirName = (String) oin.readObject();
    this.fSecurityLevel = ((Integer) oin.readObject()).intValue();
    this.fSecurityDir = (String) oin.readObject();
  }

  public synchronized void snapshot(OutputStream out) throws Exception {
    ObjectOutputStream oos = new ObjectOutputStream(out);
    // Primitives are autoboxed to Boolean and Integer here, which are the types recover casts them
    // back to.
    oos.writeObject(this.fValuesInitialized);
    oos.writeObject(this.fServiceName);
    oos.writeObject(this.fLookupLocators);
    oos.writeObject(this.fMinExportPort);
    oos.writeObject(this.fLogLevel);
    oos.writeObject(this.fLogDirName);
    oos.writeObject(this.fSecurityLevel);
    oos.writeObject(this.fSecurityDir);
    // Pushes buffered object data into out; the stream itself is left open.
    oos.flush();
  }

  /**
   * This is done when there was no persistent state. In this case, we read
   * all the values from the configuration file.
   */
  protected void initServiceInfo(Configuration configuration, String componentName)
      throws ConfigurationException {
    this.fServiceName = (String) configuration.getEntry(componentName, "serviceName", String.class,
        getServiceNameForUnitTests());
    // The default comes from PortConfig based on 27350; an IllegalArgumentException there becomes
    // a ConfigurationException.
    this.fMinExportPort = ((Integer) configuration.getEntry(componentName, "minServiceExportPort",
        int.class, new Integer(getMinExportPortForUnitTests()))).intValue();
    final int lookupPort = ((Integer) configuration.getEntry(componentName, "lookupPort", int.class,
        new Integer(getLookupUnicastPortForUnitTests()))).intValue();
    // Needs lookupPort read first, since every locator gets that port.
    this.setLookupLocators(configuration, componentName, lookupPort);
    // A non-numeric logLevel throws NumberFormatException out of the constructor, whereas
    // securityLevel below falls back to 0.
    this.fLogLevel = Integer.parseInt((String) configuration.getEntry(componentName, "logLevel",
        String.class, getLogLevelForUnitTests()));
    this.fLogDirName = (String) configuration.getEntry(componentName, "logDirectory", String.class,
        getLogDirNameForUnitTests());
    try {
      this.fSecurityLevel = Integer.parseInt((String) configuration.getEntry(componentName,
          "securityLevel", String.class, getSecurityLevelForUnitTests()));
    } catch (NumberFormatException nfe) {
      this.fSecurityLevel = 0;
    }
    this.fSecurityDir = (String) configuration.getEntry(componentName, "securityDir", String.class,
        getSecurityDirForUnitTests());
  }

  /**
   * Sets the lookup locators for the hosts given by the configuration. A lookup
   * locator is a URL that follows the "jini" protocol.
   * 
   * @throws ConfigurationException if the lookup locator string can not be
   *             created.
   */
  private void setLookupLocators(Configuration configuration, String componentName,
      int lookupPort) throws ConfigurationException {
    final String lookupHosts[] = readLookupHosts(configuration, componentName);
    final HashSet lookupLocators = new HashSet();
    LookupLocator tempLookupLocator = null;
    String hostPortString = null;

    // Null and empty entries are skipped; splitting on single spaces yields empty strings for
    // doubled spaces, and a single "" for an empty setting.
    for (int i = 0; i < lookupHosts.length; ++i) {
      if (lookupHosts[i] != null && !lookupHosts[i].equals("")) {
        hostPortString = lookupHosts[i] + ":" + lookupPort;
        try {
          tempLookupLocator = new LookupLocator("jini://" + hostPortString + "/");
        } catch (MalformedURLException e) {
          // The MalformedURLException is not attached as the cause.
          throw new ConfigurationException("Provided job manager hostnames are malformed.");
        }
        // The HashSet drops duplicate hosts, so the array's order need not follow the
        // configuration.
        lookupLocators.add(tempLookupLocator);
      }
    }

    // Store the collected lookup locators
    this.fLookupLocators = (LookupLocator[]) lookupLocators.toArray(new LookupLocator[lookupLocators
        .size()]);
  }

  /**
   * @return the space separated lookup hosts of the configuration, or none if
   *         USE_MULTICAST is given
   * @throws ConfigurationException if the entry cannot be read
   */
  private String[] readLookupHosts(Configuration configuration, String componentName)
      throws ConfigurationException {
    // Trimmed first, so surrounding spaces neither hide USE_MULTICAST nor create empty entries at
    // the ends.
    String lookupHostsString = ((String) configuration.getEntry(componentName, "lookupHosts",
        String.class, getLookupHostsForUnitTests())).trim();

    String lookupHosts[] = new String[0];
    // Only the exact uppercase USE_MULTICAST takes this branch; an empty setting also ends with no
    // locators once setLookupLocators skips the empty entry.
    if (!lookupHostsString.equals("USE_MULTICAST")) {
      lookupHosts = lookupHostsString.split(" ");
    }
    return lookupHosts;
  }

  /**
   * For detecting a janky situation in reliablelog
   * 
   * @param ex - The exception to check against the deleteFile message in
   *            reliableLog
   * @return true if the exception came from deleting an old snapshot
   */
  private boolean detectOldSnapshotDeletion(LogException ex) {
    // Frame 0 is where the exception was created, so this matches only a LogException thrown
    // inside ReliableLog.deleteFile; renaming that class or method there stops the match.
    StackTraceElement[] frames = ex.getStackTrace();

    if (frames != null && frames.length > 0) {
      StackTraceElement lastFrame = frames[0];
      if ((lastFrame.getClassName().equals("com.sun.jini.reliableLog.ReliableLog"))
          && (lastFrame.getMethodName().equals("deleteFile"))) {
        ErrorPrinterImpl errorPrinter = new ErrorPrinterImpl();
        errorPrinter.printError(ex.getMessage(), (String) null);
        return true;
      }
    }
    return false;
  }

  // Defaults used when the configuration has no entry.
  public static String getPersistenceDirNameForUnitTests() {
    String tempDirName = System.getProperty("java.io.tmpdir");
    // Backslashes are doubled only where the file separator is a backslash.
    if (File.separator.equals("\\")) {
      tempDirName = addBackSlashesOnWindows(tempDirName);
    }
    // Example: tmpdir "/tmp" gives "/tmp/distcomp_dir", which is also the default log directory
    // and the parent of the default security directory.
    return (tempDirName + File.separator + "distcomp_dir");
  }

  public static String getLogDirNameForUnitTests() {
    return getPersistenceDirNameForUnitTests();
  }

  public static String getServiceNameForUnitTests() {
    return "default_service";
  }

  public static String getServiceHostNameForUnitTests() {
    return "localhost";
  }

  public static String[] getLookupURLsForUnitTests() {
    final String hostsString = getLookupHostsForUnitTests();
    // The default host string is empty, so this returns an empty array.
    if (hostsString.equals("")) {
      return new String[0];
    } else {
      return hostsString.split(" ");
    }
  }

  public static int getMinExportPortForUnitTests() throws ConfigurationException {
    try {
      return PortConfig.getMinDistcompServiceExportPort(Integer.toString(27350));
    } catch (IllegalArgumentException e) {
      throw new ConfigurationException(e.getMessage(), e);
    }
  }

  public static String getSecurityLevelForUnitTests() {
    return "0";
  }

  public static String getSecurityDirForUnitTests() {
    return getPersistenceDirNameForUnitTests() + File.separator + "security";
  }

  // Starts at port 27350
  // Ends at 1000 from min or when the port is available (checked with a ServerSocket)
  // Returns the min available idle port, or throws a ConfigurationException when none are
  // available in this range.
  public static int getExportPortForUnitTests() throws ConfigurationException {
    int port = 27350;
    // With a start of 27350 the cap is 28350; Math.min keeps it within the 65535 port limit.
    final int maxPort = Math.min(port + 1000, 65535);

    while (port <= maxPort) {
      try {
        // Check for availability of the port
        ServerSocket socket = new ServerSocket(port);
        socket.close();
      } catch (IOException e) {
        // Port wasn't available
        if (port == maxPort) {
          // Thrown only after the last port in the range also fails to bind.
          throw new ConfigurationException("No unused ports available between 27350 and "
              + maxPort);
        }

        port++;
        continue;
      }

      // Port was available
      break;
    }
    return port;
  }

  public static int getLookupUnicastPortForUnitTests() throws ConfigurationException {
    try {
      return PortConfig.getLookupUnicastPort(Integer.toString(27350));
    } catch (IllegalArgumentException e) {
      throw new ConfigurationException(e.getMessage(), e);
    }
  }

  public static String getLogLevelForUnitTests() {
    return "4";
  }

  private static String getLookupHostsForUnitTests() {
    return ""; // empty means USE_MULTICAST
  }

  /**
   * @param path - a string representation of a path
   * @return a String representation of the path where the file seperators are
   *         double characters For example if the input is "c:\myFolder" The
   *         output will be "c:\\myFolder"
   */
  private static String addBackSlashesOnWindows(String path) {
    // Example: "c:\a\b" becomes "c:\\a\\b"; a backslash in the last position stays single, so
    // "c:\tmp\" becomes "c:\\tmp\".
    final StringBuffer pathBuffer = new StringBuffer(path);
    // The last character is not checked
    for (int i = 0; i < pathBuffer.length() - 1; ++i) {
      if (pathBuffer.charAt(i) == '\\') {
        pathBuffer.insert(i, '\\');
        // Steps onto the original backslash, now at i + 1, so the loop's increment moves past it
        // and it is not doubled again.
        ++i;
      }
    }
    return pathBuffer.toString();
  }
}
