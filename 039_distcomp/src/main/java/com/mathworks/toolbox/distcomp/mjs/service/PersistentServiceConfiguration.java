/*
 * Holds a service's startup settings and keeps them in a Jini reliable log, so a restarted service
 * reuses the values saved earlier rather than rereading the configuration. The constructor first
 * resolves and creates the persistence directory. It then opens a ReliableLog with this object as
 * its handler and calls recover. Only when no saved state has set the initialized flag does it
 * read every entry from the Configuration and write a snapshot. The log calls back
 * snapshot(OutputStream) and recover(InputStream), which write and read the fields in one fixed
 * order. The service handler is transient and is fetched from the configuration on every
 * construction.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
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
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;

import org.apache.commons.io.FileUtils;

/**
 * Exposes service configuration information which is persisted in a reliable log.
 */
public class PersistentServiceConfiguration
    extends LogHandler
    implements Serializable
{
    
    private static final long serialVersionUID = 7602275018861140109L;

    /**
     * Transient, so it stays out of Java serialization. Every snapshot, recover and destroy goes
     * through this log, which owns the files in fPersistenceDirName.
     */
    private transient ReliableLog fPersistenceLog;
	private String fPersistenceDirName;
	
	/**
	 * Written first in each snapshot. It becomes true only after initServiceInfo has completed, so
	 * a recovered true tells the constructor to skip rereading the configuration.
	 */
	private boolean fValuesInitialized = false;
	
    // Write these to the persistent store
	private String fServiceName;
    /**
     * Every field from here to fMatlabRoot, except the transient fServiceHandler, is both written
     * by snapshot(OutputStream) and read back by recover(InputStream).
     */
    private LookupLocator[] fLookupLocators;
    private int fMinExportPort;
    private String fLogDirName;
    private String fServiceLogFile;
    private int fLogLevel;
    /**
     * Not saved in the snapshot. The recover methods never set it, so it is still null in the
     * constructor and is always looked up from the configuration there.
     */
    private transient Handler fServiceHandler = null;

    private int fSecurityLevel;
    private String fSecurityDir;
    private boolean fUsingSecureCommunication;
    private boolean fTrustingClients;
    private boolean fRequireWebLicensing;
    private boolean fUsingActivatableExporter;
    private int fDefaultRmiClientConnectTimeoutSecs;
    private String fMatlabRoot;
    
    
    /**
     * The configuration must hold every entry that initServiceInfo and the serviceHandler lookup
     * read. A missing entry surfaces as ConfigurationException.
     */
    public PersistentServiceConfiguration(final Configuration config,
                                          final String component)
        throws ConfigurationException, PersistenceDirException {
        // Get the location for the reliable log directory.
        fPersistenceDirName = (String)config.getEntry(component, 
                                                      "persistenceDirectory", 
                                                      String.class, 
                                                      tempDirectory());

        // The directory must exist before the log is opened on it. A path naming an existing plain
        // file fails here.
        createPersistenceDir();

        // Create the reliable log.
        try {
            // Passing this as the handler is what lets the log call snapshot(OutputStream) and
            // recover(InputStream) on this object.
            fPersistenceLog = new ReliableLog(fPersistenceDirName, this);
        } catch (IOException e1) {
            // wrap the exception in our own type...
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName),  
                                              fPersistenceDirName, e1);
        }
        
        // if there is a persisted snapshot, recover it
        recover();
        
        // if this hasn't been initialized, initialize it and perform a snapshot to ensure 
        // the state has been initialized to the start state
        if (!fValuesInitialized) {
            // If any entry is missing, the exception leaves some fields set but the flag false,
            // and no snapshot is written. The next start then reads the configuration again.
            initServiceInfo(config, component);
            // The flag is set before the snapshot so that the saved state records itself as
            // initialized. Otherwise every restart would reread the configuration and overwrite
            // the saved values.
            fValuesInitialized = true;
            snapshot();
        }
        
        if (fServiceHandler == null) {
            // No default is given here, so a missing serviceHandler entry throws even when the
            // saved state was recovered.
            fServiceHandler = (Handler)config.getEntry(component, "serviceHandler", Handler.class);

            // Ensure that the log level of the serviceHandler is the same as the requested
            // log level
            Level requestedLogLevel = DistcompLevel.getLevelFromValue(getLogLevel());
            // Brings the handler in line with the log level that was recovered or just read,
            // because the handler itself is never persisted.
            fServiceHandler.setLevel(requestedLogLevel);
        }
    }
    
    public synchronized String getPersistenceDirectory() {
        return fPersistenceDirName;
    }

    public synchronized String getServiceName() {
        return fServiceName;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements change the state
     * that the next snapshot writes.
     */
    public synchronized LookupLocator[] getLookupLocators() {
        return fLookupLocators;
    }
    
    public synchronized int getMinExportPort() {
    	return fMinExportPort;
    }

    
    public synchronized int getLogLevel() {
    	return fLogLevel;
    }
    
    public synchronized Handler getServiceHandler() {
    	return fServiceHandler;
    }
    
    public synchronized String getLogDirectory() {
    	return fLogDirName;
    }
    
    public synchronized String getServiceLogFile() {
    	return fServiceLogFile;
    }

    /**
     * The order protects the stored value. If converting the level or applying it to the handler
     * throws, fLogLevel and the persistent store keep the old level.
     */
    public synchronized void setLogLevel(final int logLevel) 
    throws PersistenceDirException {
    	// first verify that the log level can be set on the current service handler
        final Level serviceLogLevel = DistcompLevel.getLevelFromValue(logLevel);
        fServiceHandler.setLevel(serviceLogLevel);

        // now that we've verified that the log level is valid and can be set on
        // the current service handler, we'll assign that level to our entry
    	fLogLevel = logLevel;
        
        // and finally, we'll snapshot the state to the persistent store.
        snapshot();
    }
    
    public synchronized int getSecurityLevel() {
    	return fSecurityLevel;
    }
    
    public synchronized String getSecurityDirectory() {
    	return fSecurityDir;
    }

    public synchronized boolean isUsingSecureCommunication() {
        return fUsingSecureCommunication;
    }
    
    public synchronized boolean isTrustingClients() {
    	return fTrustingClients;
    }

    public synchronized boolean requireWebLicensing() {
        return fRequireWebLicensing;
    }

    public synchronized boolean isUsingActivatableExporter() {
        return fUsingActivatableExporter;
    }
    
    public synchronized int getDefaultRmiClientConnectTimeoutSecs() {
    	return fDefaultRmiClientConnectTimeoutSecs;
    }
    
    public synchronized String getMatlabRoot() {
        return fMatlabRoot;
    }

    /**
     * A LogException that detectOldSnapshotDeletion recognises is reported and swallowed. Any
     * other LogException or IOException becomes a PersistenceDirException carrying
     * WriteFilesFailure.
     */
    public synchronized void snapshot() throws PersistenceDirException {
        try {
            fPersistenceLog.snapshot();
        } catch (LogException e) {
            if (!detectOldSnapshotDeletion(e)) {
                // wrap the exception in our own type...
                throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName),  
                                                  fPersistenceDirName, e);
            }
        } catch (IOException e1) {
            // wrap the exception in our own type...
            throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName),  
                                              fPersistenceDirName, e1);
        }
        
    }
    
    /**
     * The log hands any saved snapshot to recover(InputStream). The constructor relies on
     * fValuesInitialized staying false when nothing was loaded.
     */
    public synchronized void recover() throws PersistenceDirException {
        try {
            fPersistenceLog.recover();
        } catch (IOException e1) {
            // wrap the exception in our own type...
            throw new PersistenceDirException(new mjs.ReadFilesFailure(fPersistenceDirName),  
                                              fPersistenceDirName, e1);
        }
    }
    
    /**
     * Deletion failures are only logged at level ONE and never thrown. After this call, snapshot
     * would write through a log whose store was removed.
     */
    public synchronized void destroy() {
        fPersistenceLog.deletePersistentStore();
        try {
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                                   "Failed to delete persistence directory: "
                                   + fPersistenceDirName, 
                                   e);
        }
   }

    //---------------------------------------------------------------------
    // LogHandler methods
    
    public synchronized void applyUpdate(Object update) throws Exception {
    }

    /**
     * Must read exactly the objects snapshot(OutputStream) writes, in the same order and with the
     * same boxed types. Adding, removing or reordering a field in only one of the two methods
     * breaks recovery of existing stores with a ClassCastException or a stream error.
     */
    public synchronized void recover(InputStream in) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(in);
        
        // Primitives are stored boxed, so each one is read as its wrapper type and then unboxed.
        fValuesInitialized = ((Boolean) ois.readObject()).booleanValue();
        fServiceName = (String) ois.readObject();
        fLookupLocators =  (LookupLocator[]) ois.readObject() ;
        fMinExportPort = ((Integer) ois.readObject()).intValue();
        fLogLevel = ((Integer) ois.readObject()).intValue();
        fLogDirName = (String) ois.readObject();
        fServiceLogFile = (String) ois.readObject();
        fSecurityLevel = ((Integer) ois.readObject()).intValue();
        fSecurityDir = (String) ois.readObject();
        fUsingSecureCommunication = ((Boolean) ois.readObject()).booleanValue();
        fTrustingClients = ((Boolean) ois.readObject()).booleanValue();
        fRequireWebLicensing = ((Boolean) ois.readObject()).booleanValue();
        fUsingActivatableExporter = ((Boolean) ois.readObject()).booleanValue();
        fDefaultRmiClientConnectTimeoutSecs = ((Integer) ois.readObject()).intValue();
        fMatlabRoot = (String) ois.readObject();
    }

    /**
     * Writes each persisted field as an object, with primitives boxed, in the order
     * recover(InputStream) reads them back.
     */
    public synchronized void snapshot(OutputStream out) throws Exception {
        ObjectOutputStream oos = new ObjectOutputStream(out);

        // The initialized flag goes first so that recover restores it before any value that
        // depends on it.
        oos.writeObject(new Boolean(fValuesInitialized));
        oos.writeObject(fServiceName);
        oos.writeObject(fLookupLocators);
        oos.writeObject(new Integer(fMinExportPort));
        oos.writeObject(new Integer(fLogLevel));
        oos.writeObject(fLogDirName);
        oos.writeObject(fServiceLogFile);
        oos.writeObject(new Integer(fSecurityLevel));
        oos.writeObject(fSecurityDir);
        oos.writeObject(new Boolean(fUsingSecureCommunication));
        oos.writeObject(new Boolean(fTrustingClients));
        oos.writeObject(new Boolean(fRequireWebLicensing));
        oos.writeObject(new Boolean(fUsingActivatableExporter));
        oos.writeObject(new Integer(fDefaultRmiClientConnectTimeoutSecs));
        oos.writeObject(fMatlabRoot);
        
        // Flushes so that bytes held by the object stream reach the log's stream before the log
        // finishes the snapshot.
        oos.flush();
    }

    //---------------------------------------------------------------------

    protected synchronized void initServiceInfo(final Configuration config, 
                                                final String component) 
        throws ConfigurationException {
        // Each getEntry call here has no default, so any missing entry throws
        // ConfigurationException and stops the remaining reads.
        fServiceName = (String)config.getEntry(component, "serviceName", String.class);
        
        fMinExportPort = ((Integer) config.getEntry(component, "minServiceExportPort", int.class)).intValue();

        // Now go get our lookup locators
        final int port = ((Integer) config.getEntry(component, "lookupPort", int.class)).intValue();
        setLookupLocators(config, component, port);
        
        // Now read the string-valued log level
        final String logLevel = (String)config.getEntry(component, "logLevel", String.class);
        // The level arrives as a String and is parsed. A non-numeric value throws
        // NumberFormatException rather than ConfigurationException.
        fLogLevel = Integer.parseInt(logLevel);
        
        fLogDirName = (String)config.getEntry(component, "logDirectory", String.class);
        
        fServiceLogFile = (String) config.getEntry(component, "serviceLogFilePattern", String.class);
        
        final String securityLevel = (String)config.getEntry(component, "securityLevel", String.class);
        // Parsed the same way as the log level, with the same NumberFormatException on non-numeric
        // text.
        fSecurityLevel = Integer.parseInt(securityLevel);
        
        fSecurityDir = (String)config.getEntry(component, "securityDir", String.class);
        
        fUsingSecureCommunication = ((Boolean) config.getEntry(component, 
                                                               "useSecureCommunication",
                                                               boolean.class)).booleanValue();

        fTrustingClients = ((Boolean) config.getEntry(component, 
                							   "trustClients",
							                   boolean.class)).booleanValue();

        fRequireWebLicensing = ((Boolean) config.getEntry(component, 
                                                          "requireWebLicensing",
                                                          boolean.class)).booleanValue();

        fUsingActivatableExporter = ((Boolean) config.getEntry(component,
                                                               "useActivatableExporter", 
                                                               boolean.class)).booleanValue();
        
        fDefaultRmiClientConnectTimeoutSecs = ((Integer) config.getEntry(component,
        		                                                         "defaultRmiClientConnectTimeoutSecs",
        		                                                         int.class)).intValue();

        fMatlabRoot = (String) config.getEntry(component,
                                               "matlabroot",
                                               String.class);
	}
    
    /**
     * Builds the locators from the configuration through LookupHelper, using the lookupPort entry.
     */
    private void setLookupLocators(final Configuration config,
                                   final String component,
                                   final int port) throws ConfigurationException {
        fLookupLocators = LookupHelper.getLookupLocators(config, component, port);
    }
    
    /**
     * Only replaces the field. A caller must call snapshot afterwards for the new locator to
     * survive a restart.
     */
    protected synchronized void setLookupLocators(final String host, 
                                                  final int port) throws ConfigurationException {
        // Create a valid lookup locator based on the host and port on which we are
        // listening.
        try {
            fLookupLocators = new LookupLocator[] {
                    new LookupLocator("jini://" 
                                      + host + ":" 
                                      + port 
                                      + "/") };
        } catch (MalformedURLException e) {
            // rethrow it as a more meaningful exception
            throw new MalformedHostnameException(e);
        } 
    }

    /**
     * Looks only at the top frame of the exception's stack. When that frame is
     * ReliableLog.deleteFile, it prints the message through ErrorPrinterImpl and returns true. An
     * empty or null trace, or any other frame, returns false.
     */
    private boolean detectOldSnapshotDeletion(final LogException e) {
        // the following code obtains the most recent stack trace element
        boolean retVal = false;
        final StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements != null && 
            stackTraceElements.length > 0) {
            final StackTraceElement mostRecentStackTraceElement = stackTraceElements[0];
            
            final String className = mostRecentStackTraceElement.getClassName();
            final String methodName = mostRecentStackTraceElement.getMethodName();
            
            // Compare the class name and method name in a case-sensitive manner
            if (className.equals("com.sun.jini.reliableLog.ReliableLog") &&
                methodName.equals("deleteFile")) {
                new ErrorPrinterImpl().printError(
                        e.getMessage(), 
                        (String) null);
                retVal = true;
            }
        }

        return retVal;
    }
    
    /**
     * On Windows every backslash except a trailing one is doubled before the directory name is
     * appended. For example, "C:\Temp" becomes "C:\\Temp", then "C:\\Temp\distcomp_tmp_dir".
     */
    private String tempDirectory() {
        final String tempDir = System.getProperty("java.io.tmpdir");
        String escapedTempDir = null;
        // if this is windows, escape the backslashes
        if (File.separator.equals("\\")) {
            final StringBuilder sb = new StringBuilder(tempDir);
            // The loop bound rereads the growing length after each insert. The i++ inside the loop
            // skips the backslash that was just inserted; without it the original backslash would
            // be found again on every pass and the loop would never end.
            for (int i=0;i < sb.length()-1;i++) {
                if (sb.charAt(i) == '\\') {
                    sb.insert(i, '\\');
                    i++;
                } 
            }
            escapedTempDir = sb.toString();
        } else {
            escapedTempDir = tempDir;
        }
        
        return escapedTempDir + File.separator + "distcomp_tmp_dir";
    }
    
    /**
     * Accepts an existing directory and creates a missing one together with its parents. It throws
     * when the path is a plain file or when mkdirs reports failure. Unlike the other public
     * methods, it is not synchronized.
     */
    public void createPersistenceDir() throws PersistenceDirException {
        // verify the persistenceDir exists
        final File dir = new File(fPersistenceDirName);
        if (dir.exists()) {
            // verify it's a dir
            if (!dir.isDirectory()) {
                throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), 
                                                  fPersistenceDirName);
            }
        } else {
            if (!dir.mkdirs()) {
                throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), 
                                                  fPersistenceDirName);
            }
        }
    }
}
