package com.mathworks.toolbox.distcomp.service;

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
import java.util.HashSet;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/******************************************************************************
 * This class manages all the configuration information that a distributed    *
 * service maintains that is, such as the lookup attributes, persistence      *
 * information, and so on.  It is persisted when a distributed service starts *
 * up so that it can make itself available to the rest of the system and also *
 * recover should it have to restart.                                         *
 ******************************************************************************/
public class PersistentServiceConfiguration extends LogHandler
                                          implements Serializable {

    // Simple boolean value to indicate whether or not the Configuration 
    // values have already been instantiated
    private boolean fValuesInitialized = false;
    // The reliable log to store the information
    private transient ReliableLog fPersistenceLog;
    // The name of the persistence directory
    protected String fPersistenceDirName;

    // The human readable service name to present to the distributed service
    // lookup service
    private String fServiceName;
    // LookupLocators to be returned to the service
    private LookupLocator[] fLookupLocators;

    // The minimum port number to export services on
    private int fMinExportPort;
    // The service's log level
    private int fLogLevel;
    // A string defining the service's log directory (may be null)
    private String fLogDirName;
    // A string defining the file to log the service's log to (may be null)
    private String fServiceLogFile;
    // The security level (0 if the configured value is not a number)
    private int fSecurityLevel;
    // The security directory (may be null)
    private String fSecurityDir;
    // Whether the distributed service should use secure communication
    private boolean fUsingSecureCommunication;
    // Whether the distributed service is trusting its clients
    private boolean fTrustingClients;
    /*************************************************************************
     * Constructor - if the persistence directory exists and is valid when   *
     * the constructor is run, the log will be recovered from it.  Else, a 	 *
     * new one will be created.																							 *
     * 																																			 *
     * @param config - the Configuration of the distributed service					 *
     * @param componentName - the name of the distributed service 						 *
     *************************************************************************/
    public PersistentServiceConfiguration(Configuration config, 
                                          String componentName)
        throws ConfigurationException, PersistenceDirException {
        // The directory is always read from the configuration, even on restart, because the
        // reliable log has to be opened before any saved state can be recovered.
        fPersistenceDirName = (String) config.getEntry(componentName,
                                                       "persistenceDirectory",
                                                       String.class);
        try {
            // ReliableLog gets this object as its LogHandler, so recover() and snapshot() below
            // call back into recover(InputStream) and snapshot(OutputStream) on this instance. Any
            // IOException here, including failure to create the directory, becomes a
            // PersistenceDirException naming the directory.
            fPersistenceLog = new ReliableLog(fPersistenceDirName, this);
        } catch (IOException e) {
            throw new PersistenceDirException(
                "Unable to create the directory: " + fPersistenceDirName,
                e, fPersistenceDirName);
        }
        // Recover the Configuration from the persistence directory (in the
        // case of the persistence directory already holding a Configuration)
        recover();

        // If recover() read a saved snapshot, the flag comes back true and the saved values take
        // precedence over the current configuration. Otherwise the values are read from the
        // configuration and snapshotted at once.
        if (!fValuesInitialized) {
            initServiceInfo(config, componentName);
            // The flag is set before snapshot() so that the written state records itself as
            // initialized. Setting it afterwards would leave a log that reinitializes from the
            // configuration on every start.
            fValuesInitialized = true;
            snapshot();
        }
    }
    /*************************************************************************
     * This method returns the Lookup Attributes to be registered with the   *
     * distributed service lookup service for this service.  This is simply *
     * the Service's Name.                                                   *
     * 																																			 *
     * @return an array of Lookup Attributes                                 *
     *************************************************************************/
    public synchronized Entry[] getLookupAttributes() {
        // A new array is built on each call, and it holds only the service name.
        return new Entry[] { new Name(fServiceName) };
    }
    /*************************************************************************
     * This method returns the name of the Persistence Directory             *
     * for this service.															                       *
     * 																																			 *
     * @return the name of the Persistence Directory                         *
     *************************************************************************/
    public synchronized String getPersistenceDirectory() {
        return fPersistenceDirName;
    }
    /*************************************************************************
     * This method returns the name of the distributed service.			         *
     * 																																			 *
     * @return the name of the distributed service                           *
     *************************************************************************/
    public synchronized String getServiceName() {
        return fServiceName;
    }
    /*************************************************************************
     * This method returns the LookupLocators in an array, and can be used   *
     * to construct the LookupLocators for a DiscoveryGroupManagement class. *
     * 																																			 *
     * @return the LookupLocators for use when joining the lookup service    *
     *************************************************************************/
    public synchronized LookupLocator[] getLookupLocators() {
        // The stored array itself is returned, so a caller that changes its elements changes this
        // object's state. The array is empty when lookupHosts is USE_MULTICAST.
        return fLookupLocators;
    }
    /*************************************************************************
     * This method returns the minimum value for the range of ports that     *
     * the distributed service is allowed to expose services on.             *
     * 																																					 *
     * @return the minimum export port for the distributed service           *
     *************************************************************************/
    public synchronized int getMinExportPort() {
        return fMinExportPort;
    }
    /*************************************************************************
     * This method returns the logging level to be used by the distributed   *
     * service, as parsed from the configuration.                            *
     * 																																			 *
     * @return the logging level                                             *
     *************************************************************************/
    public synchronized int getLogLevel() {
        return fLogLevel;
    }
    /*************************************************************************
     * This method returns the logging directory.                            *
     * 																																			 *
     * @return the log directory                                             *
     *************************************************************************/
    public synchronized String getLogDirectory() {
        return fLogDirName;
    }
    /*************************************************************************
     * This method returns the file name for the file of the logging done to *
     * send messages about the distributed service.                          *
     * 																																			 *
     * @return the log file                                                  *
     *************************************************************************/
    public synchronized String getServiceLogFile() {
        return fServiceLogFile;
    }
    /*************************************************************************
     * This method returns the security level for authenticating clients to  *
     * use this distributed service.                                         *
     * 																																			 *
     * @return the security level for authenticating clients                 *
     *************************************************************************/
    public synchronized int getSecurityLevel() {
        return fSecurityLevel;
    }
    /*************************************************************************
     * This method returns the security directory.								           *
     * 																																			 *
     * @return the security directory                                        *
     *************************************************************************/
    public synchronized String getSecurityDirectory() {
        return fSecurityDir;
    }
    /*************************************************************************
     * This method returns whether secure RMI communication is being used.   *
     *                                                                       *
     * @return whether or not secure RMI communication is used               *
     *************************************************************************/
    public synchronized boolean isUsingSecureCommunication() {
        return fUsingSecureCommunication;
    }
    /*************************************************************************
     * This method returns whether the server is trusting its clients.       *
     *                                                                       *
     * @return whether the server is trusting its clients                  *
     *************************************************************************/
    public synchronized boolean isTrustingClients() {
        return fTrustingClients;
    }
    /*************************************************************************
     * Take a snapshot of the Configuration                                  *
     *************************************************************************/
    public void snapshot() throws PersistenceDirException {
        try {
            try {
                // A LogException raised inside ReliableLog.deleteFile is reported and ignored. Any
                // other LogException is rethrown, and because it is an IOException it becomes the
                // PersistenceDirException below.
                fPersistenceLog.snapshot();
            } catch (LogException e) {
                if(!detectOldSnapshotDeletion(e)) {
                    throw e;
                }
            }
        } catch (IOException e) {
            throw new PersistenceDirException(
                "Unable to write files to the directory: " +
                    fPersistenceDirName, e, fPersistenceDirName);
        }
    }
    /*************************************************************************
     * Recover the current state of the Configuration from the               *
     * persistence directory                                                 *
     *************************************************************************/
    public void recover() throws PersistenceDirException {
        try {
            fPersistenceLog.recover();
        } catch (IOException e) {
            throw new PersistenceDirException(
                "Unable to read files from the directory: " +
                    fPersistenceDirName, e, fPersistenceDirName);
        }
    }
    /*************************************************************************
     * This method attempts to wipe out the contents of the persistence log  *
     * directory by deleting the persistent store of the reliable log and    *
     * destroying the directory with the FileSystem helper.                  *
     *************************************************************************/
    public synchronized void destroy() {
        // The log's own store is deleted first, then the directory itself is removed. An
        // IOException from the removal is not reported to the caller.
        fPersistenceLog.deletePersistentStore();
        try {
            FileSystem.destroy(new File(fPersistenceDirName), false);
        } catch (IOException e) {
        }
    }
    /*************************************************************************
     * Apply an update to the state of the log                               *
     * This method is *not* coded, but exists because it needs to be         *
     * implemented to finish extending LogHandler.  None of the logs should  *
     * be created with values being applied, these files should not be       *
     * edited.																                                            *
     *************************************************************************/    
    public synchronized void applyUpdate(Object update) throws Exception {
    }
    /*************************************************************************
     * Recover the current state of the Configuration from an input stream   *
     *************************************************************************/
    public synchronized void recover(InputStream in) throws Exception {
        // Create the input stream to use to read the Configuration
        ObjectInputStream ois = new ObjectInputStream(in);
        // Read off this component as described in snapshot
        fValuesInitialized = ((Boolean) ois.readObject()).booleanValue();
        // Fields must be read in exactly the order, and with the same wrapper types, that
        // snapshot(OutputStream) writes them. Adding, removing or reordering a field makes
        // existing persistence directories unreadable.
        fServiceName = (String) ois.readObject();
        fLookupLocators = (LookupLocator[]) ois.readObject();
        fMinExportPort = ((Integer) ois.readObject()).intValue();
        fLogLevel = ((Integer) ois.readObject()).intValue();
        fLogDirName = (String) ois.readObject();
        fServiceLogFile = (String) ois.readObject();        
        fSecurityLevel = ((Integer) ois.readObject()).intValue();
        fSecurityDir = (String) ois.readObject();
        fUsingSecureCommunication = ((Boolean) ois.readObject()).booleanValue();
        fTrustingClients = ((Boolean) ois.readObject()).booleanValue();
    }
    /*************************************************************************
     * Take a snapshot of the Configuration and write it to the output stream*
     *************************************************************************/
    public synchronized void snapshot(OutputStream out) throws Exception {
        // Create an output stream to write this component
        ObjectOutputStream oos = new ObjectOutputStream(out);
        // Write out the basic elements of this component
        oos.writeObject(Boolean.valueOf(fValuesInitialized));
        // This write order is the stored format that recover(InputStream) reads back, so change
        // both together. Primitives are boxed so that every field is written as one object.
        oos.writeObject(fServiceName);
        oos.writeObject(fLookupLocators);
        oos.writeObject(Integer.valueOf(fMinExportPort));
        oos.writeObject(Integer.valueOf(fLogLevel));
        oos.writeObject(fLogDirName);
        oos.writeObject(fServiceLogFile);
        oos.writeObject(Integer.valueOf(fSecurityLevel));
        oos.writeObject(fSecurityDir);
        oos.writeObject(Boolean.valueOf(fUsingSecureCommunication));
        oos.writeObject(Boolean.valueOf(fTrustingClients));
        // Flush the output stream
        oos.flush();
    }
    /*************************************************************************
     * This method reads the service information from the distributed        *
     * service configuration and stores it in this object.                   *
     *************************************************************************/
    protected void initServiceInfo(Configuration config, String componentName)
        throws ConfigurationException {
        // Set the serviceName
        fServiceName =
            (String) config.getEntry(componentName, "serviceName", String.class);
        // Get the elements from the distributed service configuration file
        fMinExportPort =
            ((Integer) config.getEntry(componentName,
                                         "minServiceExportPort",
                                         int.class));
        // Set the Lookup Locators
        setLookupLocators(config,
                          componentName,
                          ((Integer) config.getEntry(componentName,
                                                     "lookupPort",
                                                     int.class)));
        // Set the logging parameters
        fLogLevel =
                Integer.parseInt((String) config.getEntry(componentName,
                                                          "logLevel",
                                                          String.class) );
        // logDirectory and serviceLogFile are stored exactly as the configuration gives them, with
        // no defaulting.
        fLogDirName =
            (String) config.getEntry(componentName,
                                     "logDirectory",
                                     String.class);
        fServiceLogFile =
            (String) config.getEntry(componentName,
                                     "serviceLogFile",
                                     String.class);
        // If the security level is not a number we just set it as unsecured
        try {
            // A non-numeric or null value becomes 0; for example "high" gives 0. logLevel above
            // has no such fallback, so a bad value there throws NumberFormatException out of the
            // constructor.
            fSecurityLevel =
                Integer.parseInt((String) config.getEntry(componentName,
                                                          "securityLevel",
                                                          String.class));
        } catch (NumberFormatException e) {
                fSecurityLevel = 0; 
        }
        fSecurityDir = (String) config.getEntry(componentName,
                                                "securityDir",
                                                String.class);        
        // getEntry with boolean.class returns a Boolean, which is unboxed into the field here.
        fUsingSecureCommunication = 
            (Boolean) config.getEntry(componentName,
                                      "useSecureCommunication",
                                      boolean.class);
        fTrustingClients = (Boolean) config.getEntry(componentName,
                                                     "trustClients",
                                                     boolean.class);
    }
    /*************************************************************************
     * This private method sets the LookupLocators and is needed because of  *
     * the way that the distributed service configuration file keeps the     *
     * hostnames and the port separate.                                      *
     * 																																			 *
     * @param config - the Configuration of the VVP distributed service      *
     * @param componentName - the name of the VVP distributed service        *
     * @param lookupPort - the port number to contact the lookup service on  *
     *************************************************************************/    
    private void setLookupLocators(Configuration config,
                                   String componentName,
                                   int lookupPort) throws ConfigurationException {
        // Get the String array of lookupHosts (this doesn't follow the
        // format of LookupLocator)
        String[] lookupHosts = readLookupHosts(config, componentName);
        // Generate the host:port pairs and parse them into LookupLocator
        // objects
        HashSet locatorSet = new HashSet();
        for (int i=0; i<lookupHosts.length; i++) {
            // Null and empty entries are skipped. Splitting on single spaces yields empty strings
            // for runs of spaces; for example "a  b" gives "a", "", "b".
            if (lookupHosts[i] != null && !lookupHosts[i].equals("")) {
                String urlLoc = lookupHosts[i] + ":" + lookupPort;
                LookupLocator loc = null;
                try {
                    loc = new LookupLocator("jini://" + urlLoc + "/");
                    // The HashSet drops duplicate locators, so a host listed twice yields one
                    // entry. The array order follows set iteration, not the configured order.
                    locatorSet.add(loc);
                } catch (MalformedURLException e) {
                    // One malformed hostname fails the whole list, and the MalformedURLException
                    // is not attached as the cause.
                    throw new ConfigurationException("Provided job manager " + 
                                                     "hostnames are malformed.");                
                } 
            }
        }        
        // Set the fLookupLocators
        fLookupLocators =
            (LookupLocator[]) locatorSet.toArray(new LookupLocator[locatorSet.size()]);
    }    
    /*************************************************************************
     * This private method reads the lookupHosts from the Configuration      *
     * object and massages them to fit the format required for the creation  *
     * of Lookup Locators.                                                   *
     * 																																			 *
     * @param config - the Configuration of the VVP distributed service      *
     * @param componentName - the name of the VVP distributed service        *
     * @return - a String[] of hostnames                                     *
     *************************************************************************/    
    private String[] readLookupHosts(Configuration config,
                                     String componentName)
        throws ConfigurationException {
        
        // Get the String of hostnames
        String lookupHosts =
            ((String) config.getEntry(componentName,
                                      "lookupHosts",
                                     String.class)).trim();
        // Split the string into its components
        String[] lookupLocators = new String[0];
        // The exact token USE_MULTICAST, after trimming, yields an empty array, so no unicast
        // locators are set. An empty string splits to one empty element, which setLookupLocators
        // skips.
        if (!lookupHosts.equals("USE_MULTICAST")) {
            lookupLocators = lookupHosts.split(" ");
        }
            
        return lookupLocators;
    }
    /*************************************************************************
     * This private method detects whether the reason snapshot failed was an *
     * old snapshot being deleted.  If it was, we can print out an error     *
     * message and continue normally.                                        *
     *                                                                       *
     * @param le - the LogException thrown from snapshot
     * @return - true if the old snapshot deletion couldn't happen           *         
     *************************************************************************/      
    private boolean detectOldSnapshotDeletion(LogException le) {
        StackTraceElement[] stelts = le.getStackTrace();
        if (stelts != null && stelts.length > 0)
        {
          // Only the top frame is examined. The failure is treated as harmless only when the
          // exception was created inside ReliableLog.deleteFile.
          StackTraceElement ste = stelts[0];
          String className = ste.getClassName();
          String methodName = ste.getMethodName();
          // Continue if the problem is in deleting an old snapshot
          if(className.equals("com.sun.jini.reliableLog.ReliableLog")
              && methodName.equals("deleteFile")) {
              // The message is printed and snapshot() then returns normally.
              ErrorPrinterImpl epi = new ErrorPrinterImpl();
              epi.printError(le.getMessage(), (String) null);
              return true;
          }
        } 
        // A missing or empty stack trace counts as some other failure, so the caller rethrows it.
        return false;
    }
}
