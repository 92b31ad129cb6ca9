package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.sun.jini.reliableLog.LogException;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

import org.apache.commons.io.FileUtils;

//SUPPRESS CHECK OptimizerCheck 
//SUPPRESS CHECK cyclomatic
//SUPPRESS CHECK FILELENGTH
public class PersistentServiceConfiguration extends LogHandler
    implements Serializable
{
    // The reliable log
    private transient ReliableLog fPersistenceLog;
    
    // The directory in question
    protected String fPersistenceDirName;
    
    // Flag to indicate whether we've derived values from the
    // configuration or not
    private boolean fValuesInitialized;
    
    // The name used for the lookup service attribute
    private String fServiceName;
    
    // The locators to be used for the lookup service
    private LookupLocator[] fLookupLocators;
    
    // The minimum port number to be used when exporting a service
    private int fMinExportPort;
    
    // The log directory to be used
    private String fLogDirName;
    
    // The log file to be used
    private String fServiceLogFile;
    
    // The current logging level
    private int fLogLevel;
    
    // The handler responsible for 'publishing' the logs
    private transient Handler fServiceHandler;
    
    // The current security level
    private int fSecurityLevel;
    
    // The directory in which the security file can be found
    private String fSecurityDir;
    
    // True if using secure communication, false otherwise
    private boolean fUsingSecureCommunication;
    
    // True if this job manager should trust its clients, false otherwise
    private boolean fTrustingClients;
    
    // True if this job manager requires licensing through WebLicensing, false otherwise
    private boolean fRequireWebLicensing; 
    
    // True is this service should use an ActivatableExporter, 
    // false if it should not.
    private boolean fUsingActivatableExporter;
	
    // The default connect timeout that clients are to use when making a connection to the worker
    private int fDefaultRmiClientConnectTimeoutSecs;
	
    // The matlab root for on demand mode
    private String fMatlabRoot;
    
    /**
     * 
     * The constructor that can be used to create and recover in one step.
     */
    public PersistentServiceConfiguration(final Configuration config,
                                          final String componentName) 
        throws ConfigurationException, PersistenceDirException
    {
        // Cleared before recovery so it only becomes true if a saved snapshot sets it; a fresh
        // directory leaves it false and the values are then read from the configuration.
        fValuesInitialized = false;

         // This entry has no default, so a configuration without a persistence directory fails
         // here with a ConfigurationException.
         fPersistenceDirName = (String) config.getEntry(
                     componentName, "persistenceDirectory", String.class);
       
        // do some preliminary error checking
        try
        {
            // The log is bound to this object as its handler, so the log's recover and snapshot
            // calls come back into recover(InputStream) and snapshot(OutputStream) below.
            fPersistenceLog = new ReliableLog(fPersistenceDirName, this);
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to create the " +
                                              "directory: " + 
                                              fPersistenceDirName, ioe, 
                                              fPersistenceDirName);
        }

        // Recover any previous snapshot/updates
        recover();

        // Saved values win over the configuration. Once a snapshot exists, later edits to these
        // configuration entries are ignored until the persistence directory is removed.
        if (!fValuesInitialized)
        {
            // and take the values retrieved
            initServiceInfo(config, componentName);
            // Set before the snapshot so the saved flag is true and the next start takes the
            // recovered values.
            fValuesInitialized = true;

            // snapshot these values
            snapshot();
        }
        
        // Load the handler from the configuration
        if (fServiceHandler == null)
        {
            // The handler is transient and never written to the snapshot, so it is always taken
            // from the configuration. Its level comes from fLogLevel, which may be a recovered
            // value rather than the configured one.
            fServiceHandler = (Handler) config.getEntry(componentName, 
                                                       "serviceHandler", 
                                                       Handler.class);
            
            Level level = DistcompLevel.getLevelFromValue(getLogLevel());
            fServiceHandler.setLevel(level);
        }
    }

    /**
     * Get the lookup attributes associated with this information.
     * @return The attributes to be used for the lookup service
     */
    public synchronized Entry[] getLookupAttributes()
    {
        // A new array is built on each call, holding a single Name attribute made from the service
        // name.
        return (new Entry[] { new Name(fServiceName) });
    }
    
    /**
     * Get the persistence directory.
     * @return the name of the persistence directory
     */
    public synchronized String getPersistenceDirectory()
    {
        return fPersistenceDirName;
    }

    /**
     * Get the service name.
     * @return the name to be used for the lookup service
     */
    public synchronized String getServiceName()
    {
        return fServiceName;
    }
    
    /**
     * Get the lookup locators.
     * @return the information to be used for the lookup service
     */
    public synchronized LookupLocator[] getLookupLocators()
    {
        // Returns the stored array itself, so a caller's change to an element is seen by everyone.
        return fLookupLocators;
    }

    /**
     * Get the min service export port
     * @return the minimum port number to be used when exporting services.
     */
    public synchronized int getMinExportPort()
    {
        return fMinExportPort;
    }

    /**
     * Get the logging level.
     * @return the currently configured logging level.
     */
    public synchronized int getLogLevel()
    {
        return fLogLevel;
    }
    
    /**
     * Get the logging handler.
     * @return the currently configured logging handler.
     */
    public synchronized Handler getServiceHandler() 
    {
        return fServiceHandler;
    }

    /** 
     * Get the directory where the log file should be written
     * @return the log directory.
     */
    public synchronized String getLogDirectory()
    {
        return fLogDirName;
    }
    
    /** 
     * Get the log file name to be used
     * @return the name of the log file to be used.
     */
    public synchronized String getServiceLogFile()
    {
        return fServiceLogFile;
    }

    /** 
     * Modifies the logging level
     * @param value the new logging level
     */
    public synchronized void setLogLevel(int value)
        throws PersistenceDirException
    {
        // The handler and field change before the snapshot is written. If the snapshot throws, the
        // new level stays in effect but is not persisted.
        Level level = DistcompLevel.getLevelFromValue(value);
        fServiceHandler.setLevel(level);
            
        fLogLevel = value;
        snapshot();
    }
        

    /** 
     * Get the security level used with SSL
     * @return the SSL security level
     */
    public synchronized int getSecurityLevel()
    {
        return fSecurityLevel;
    }

    /** 
     * Get the directory in which the security propeties file can be found
     * @return the security properties directory.
     */
    public synchronized String getSecurityDirectory()
    {
        return fSecurityDir;
    }
    
    /**
     * Indicates whether secure communication is to be used or not.
     * @return true if sockets are to be 'secure', false otherwise
     */
    public synchronized boolean isUsingSecureCommunication()
    {
        return fUsingSecureCommunication;
    }
    
    /**
     * 
     * @return True if this job manger should trust its clients, false
     *         otherwise
     */
    public synchronized boolean isTrustingClients()
    {
        return fTrustingClients;
    }

    /**
     * 
     * @return True if this job manager requires licensing through WebLicensing,
     * false otherwise. 
     */
    public synchronized boolean requireWebLicensing()
    {
        return fRequireWebLicensing;
    }
    
    /**
     * 
     * @return True iff this service should use an ActivatableExporter when
     * exposing remote objects.
     */
    public synchronized boolean isUsingActivatableExporter()
    {
        return fUsingActivatableExporter;
    }
	
    public synchronized int getDefaultRmiClientConnectTimeoutSecs() 
    {
        return fDefaultRmiClientConnectTimeoutSecs;
    }

    /**
     * @return the fMatlabRoot
     */
    public synchronized String getMatlabRoot() {
        return fMatlabRoot;
    }    
        
    
    /**
     * Snapshots the configuration information.
     * @throws PersistenceDirException on failure to perform maintenance
     */
    public void snapshot() throws PersistenceDirException
    {
        // Not synchronized itself; the log calls back into snapshot(OutputStream), which is.
        try
        {
            try
            {
                fPersistenceLog.snapshot();         
            }
            catch (LogException e)
            {
                // Only a LogException whose top frame is ReliableLog.deleteFile is swallowed. Any
                // other one is rethrown, and since LogException is an IOException it is wrapped
                // just below.
                if (detectOldSnapshotDeletion(e) == false)
                {
                    // We want to preserve the existing behavior in this case
                    // and throw the LogException, but not for the same case as
                    // detectOldSnapshotDeletion...
                    throw e;
                }
            }
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to write " +
                                              "files to the directory: " + 
                                              fPersistenceDirName, ioe,
                                              fPersistenceDirName);
        }
        
    }
    
    /**
     * Attempts to recover an existing configuration from the directory.
     * @throws PersistenceDirException on failure to recover the configuration
     */
    public void recover() throws PersistenceDirException
    {
        try
        {
            // When the directory holds no snapshot, recover(InputStream) is not called and every
            // field keeps its Java default, including fValuesInitialized as false.
            fPersistenceLog.recover();
        }
        catch (IOException ioe)
        {
            throw new PersistenceDirException("Unable to read files from "
                                              + "the directory: " + 
                                              fPersistenceDirName, ioe,
                                              fPersistenceDirName);
        }
    }
    
    /**
     * Attempts to remove the backing store of the PersistentServiceConfiguration.
     */
    public synchronized void destroy()
    {
        //Remove the persistence manager's backing store.
        fPersistenceLog.deletePersistentStore();
        //Ensure the directory is also removed.
        try
        {
            // Runs after the store is deleted. A failure here is only logged, so destroy never
            // throws for it.
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        }
        catch(IOException ioe)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                    "Failed to delete persistence directory: "
                    + fPersistenceDirName, ioe);
        }
    }
             
    
    /**
     * Method for applying object update. This should never be called because we
     * do not require incremental updates.
     */
    public synchronized void applyUpdate(Object state) throws Exception
    {
        // *DO NOT DELETE* this method must exist but should not be implemented
    }
    
    /**
     * Recovers our information from a saved snapshot
     */
    public synchronized void recover(InputStream in) throws Exception
    {
        // Fields are read in exactly the order snapshot(OutputStream) writes them. A field added
        // to one side must be added to the other at the same position. An older snapshot that
        // lacks it then fails to read.
        ObjectInputStream ois = new ObjectInputStream(in);
        
        fValuesInitialized = ((Boolean) ois.readObject()).booleanValue();
                
        fServiceName = (String) ois.readObject();
        fLookupLocators = (LookupLocator[]) ois.readObject();
        fMinExportPort = ((Integer) ois.readObject()).intValue();
        fLogLevel = ((Integer) ois.readObject()).intValue();
        fLogDirName = (String) ois.readObject();
        fServiceLogFile = (String) ois.readObject();
        fSecurityLevel = ((Integer) ois.readObject()).intValue();
        fSecurityDir = (String) ois.readObject();
        // Unboxed from Boolean. A stored null would throw a NullPointerException here.
        fUsingSecureCommunication = (Boolean) ois.readObject();
        fTrustingClients = (Boolean) ois.readObject();
        fRequireWebLicensing = (Boolean) ois.readObject(); 
        fUsingActivatableExporter = 
                ((Boolean) ois.readObject()).booleanValue();
        
        // The write side autoboxes the int to Integer, so this cast matches.
        fDefaultRmiClientConnectTimeoutSecs = ((Integer) ois.readObject()).intValue();
        fMatlabRoot = (String) ois.readObject();
    }
    
    /**
     * Snapshot our information
     */
    public synchronized void snapshot(OutputStream out) throws Exception
    {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        // Wrapped as Boolean so recover can cast it back; the first object must always be this
        // flag.
        oos.writeObject(new Boolean(fValuesInitialized));
        oos.writeObject(fServiceName);
        oos.writeObject(fLookupLocators);
        oos.writeObject(new Integer(fMinExportPort));
        oos.writeObject(new Integer(fLogLevel));
        oos.writeObject(fLogDirName);
        oos.writeObject(fServiceLogFile);
        oos.writeObject(new Integer(fSecurityLevel));
        oos.writeObject(fSecurityDir);
        oos.writeObject(fUsingSecureCommunication);
        oos.writeObject(fTrustingClients);
        oos.writeObject(fRequireWebLicensing);
        oos.writeObject(fUsingActivatableExporter);
		oos.writeObject(fDefaultRmiClientConnectTimeoutSecs);
        oos.writeObject(fMatlabRoot);
        oos.flush();
    }
    
    /**
     * Derives information from the configuration to be used elsewhere.
     * @param config the configuration information
     * @param componentName the componentName to be used with the configuration
     * @throws ConfigurationException if an error occurs reading the information
     */
    protected void initServiceInfo(Configuration config, 
                                   String componentName) 
        throws ConfigurationException
    {
        // Now grab the configuration entries
        fServiceName = 
                (String) config.getEntry(componentName, 
                                         "serviceName", 
                                         String.class);
        
        // An int.class entry comes back boxed as an Integer.
        fMinExportPort = 
                ((Integer) config.getEntry(componentName,
                                         "minServiceExportPort", int.class)).intValue();
 
        int lookupPort = ((Integer) config.getEntry(componentName, 
                                                  "lookupPort", int.class)).intValue();
    
        setLookupLocators(config, componentName, lookupPort);

        // The level is configured as text and parsed. A non-numeric value throws
        // NumberFormatException, which is not caught and escapes the constructor.
        fLogLevel = Integer.parseInt((String) config.getEntry(componentName,
                                    "logLevel", String.class));
           
        fLogDirName = (String) config.getEntry(componentName,
                                             "logDirectory", String.class);
                
        fServiceLogFile = (String) config.getEntry(componentName,
                                                "serviceLogFilePattern", 
                                                String.class);

        try
        {
            // Any text that is not an integer, not only "auto", yields level 0.
            fSecurityLevel = Integer.parseInt((String) config.getEntry(componentName,
                                "securityLevel", String.class));
        }
        catch (NumberFormatException nfe)
        {
            // level was auto
            fSecurityLevel = 0;
        }
        
        fSecurityDir = (String) config.getEntry(componentName, "securityDir", 
                                                  String.class);
        
        fUsingSecureCommunication = 
                ((Boolean) config.getEntry(componentName, 
                        "useSecureCommunication", boolean.class)).booleanValue();
        
        fTrustingClients = ((Boolean) config.getEntry(componentName,
                        "trustClients", boolean.class)).booleanValue(); 
        
        fRequireWebLicensing = ((Boolean) config.getEntry(componentName, 
                            "requireWebLicensing", boolean.class)).booleanValue();
        
        fUsingActivatableExporter = 
                ((Boolean) config.getEntry(componentName,
                        "useActivatableExporter", boolean.class)).booleanValue();
		
		// Seconds; passed on to the RMI socket factory providers as the client connect timeout.
		fDefaultRmiClientConnectTimeoutSecs = ((Integer) config.getEntry(componentName, "defaultRmiClientConnectTimeoutSecs",
			int.class)).intValue();
        
        // get the matlabroot for ondemand
        fMatlabRoot = (String) config.getEntry(componentName, "matlabRoot", String.class);
    }

    /**
     * This method creates the set of all lookup locators.
     * 
     * @param config The configuration object.
     * @param componentName The component name from the config file.
     * @param lookupPort The port to discover the lookup service. 
     * @throws ConfigurationException Configuration is invalid
     */
    private void setLookupLocators(final Configuration config, final String componentName,
            final int lookupPort) throws ConfigurationException
    {
        // A HashSet drops hosts listed twice and does not keep order. For example, "hostA hostB
        // hostA" with port 1234 gives two locators, for hostA:1234 and hostB:1234.
        final String[] lookupHosts = readLookupHosts(config, componentName);
        final HashSet <LookupLocator>lookupLocators = new HashSet <LookupLocator>();

        for (int i=0; i < lookupHosts.length; i++)
        {
            // Empty entries come from runs of spaces in lookupHosts, since the split is on a
            // single space.
            if (lookupHosts[i] == null || lookupHosts[i].equals(""))
            {
                continue;
            }
            final String urlStr = lookupHosts[i] + ":" + lookupPort;
            try
            {
                lookupLocators.add(new LookupLocator("jini://" + urlStr + "/"));
            }
            catch (MalformedURLException e)
            {
                // The MalformedURLException is not attached as the cause, so the offending host is
                // not reported.
                throw new ConfigurationException("Provided job manager host names are malformed.");
            }
        }

        fLookupLocators = lookupLocators.toArray(new LookupLocator[lookupLocators.size()]);
    }
    
    /**
     * The method returns an array of the job manager host names.
     * 
     * @param config The configuration object
     * @param componentName The component name from the config file.
     *
     * @return The array of job manager host names
     *  
     * @throws ConfigurationException Configuration is invalid
     */
    private String [] readLookupHosts(final Configuration config, final String componentName)
            throws ConfigurationException
    {
        // A missing entry throws ConfigurationException; a null value would fail on trim. Exactly
        // "USE_MULTICAST", after trimming, yields no hosts and so an empty locator array.
        final String hosts = ((String) config.getEntry(componentName, "lookupHosts", String.class)).trim();
        String [] lookupHosts = new String[0];
        if (!hosts.equals("USE_MULTICAST"))
        {
            // Splits on each single space: "a  b" gives "a", "", "b". The empty entry is skipped
            // by the caller.
            lookupHosts = hosts.split(" ");
        }

        return lookupHosts;     
    }

    /**
     * Detect whether the error being thrown is due to the manual deletion
     * of an older snapshot during normal operation.  In all other cases we
     * want to preserve the current behavior, and so return false.
     * 
     * The caller rethrows the LogException when this returns false.
     * 
     * @param e the LogException thrown from a snapshot call
     * @return boolean - true iff this exception is due to the manual 
     *                   deletion of an older snapshot. 
     */
    private boolean detectOldSnapshotDeletion(LogException e)
    {
        // Detection rests on the top stack frame's class and method names. If the library throws
        // from anywhere else, this returns false and the exception propagates.
        StackTraceElement[] stackElements = e.getStackTrace();
        if (stackElements != null && stackElements.length > 0)
        {
            StackTraceElement topStackElement = stackElements[0];
            String className = topStackElement.getClassName();
            String methodName = topStackElement.getMethodName();
            if (className.equals("com.sun.jini.reliableLog.ReliableLog") &&
                methodName.equals("deleteFile"))
            {
                // The exception came from reliableLog.  Post the
                // LogException so that it goes to standard error, but
                // don't invoke the PersistenceDirException.
                ErrorPrinterImpl printer = new ErrorPrinterImpl();
                // The message goes to standard error and the snapshot is treated as completed.
                printer.printError(e.getMessage(), (String) null);
                return true;
            }
        }
        return false;
    }
    

    public static String getServiceNameForUnitTests() {
        return "default_service";
    }

    public static String getServiceHostNameForUnitTests() {
        return "localhost";
    }
}
