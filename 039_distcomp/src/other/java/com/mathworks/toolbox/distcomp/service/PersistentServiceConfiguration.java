/*
 * Loads a service's settings from a Jini configuration once, then keeps them in a ReliableLog
 * snapshot so later starts reuse the stored values instead of rereading the configuration. The
 * constructor opens the log in the configured persistence directory with this object as its
 * LogHandler and recovers any earlier snapshot through recover(InputStream). Only when nothing was
 * recovered does it read the configuration through initServiceInfo and write a first snapshot. The
 * log handler is not persisted and is built from the configuration on construction. Changes are
 * saved as whole snapshots, never as logged updates.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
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
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

import org.apache.commons.io.FileUtils;

/**
 * A collection of Service configuration
 */

public class PersistentServiceConfiguration extends LogHandler implements Serializable {

    /**
     * Shared empty result when the lookup hosts ask for multicast, so no locators are built.
     */
    private static final String[] ZERO_LENGTH_STRING_ARRAY = {};

    // The directory to persist updates to
    @SuppressWarnings("squid:S1948")
    private transient ReliableLog fPersistenceLog;
    /**
     * Read from the configuration on every construction and not written into the snapshot.
     */
    private String fPersistenceDirName;

    // Have any persistent values been initialized?
    private boolean fValuesInitialized = false;

    // The service's name use for this service
    private String fServiceName;

    // Where to lookup other services
    private LookupLocator[] fLookupLocators;

    // Minimum RMI port to export interfaces on
    private int fMinExportPort;

    // The level at which we will log events
    private int fLogLevel;

    // Where to write logs to
    private String fLogDirName;
    private String fServiceLogFile;

    // The handler to use to write logs with
    @SuppressWarnings("squid:S1948")
    private transient Handler fServiceHandler = null;

    // The type of security to use when handling Matlabs
    private int fSecurityLevel;

    // Where to find the security properties
    private String fSecurityDir;

    // Are we using Secure Communication
    private boolean fUsingSecureCommunication;
    private boolean fTrustingClients;
    private boolean fRequireWebLicensing;

    // Are we using Activatable or Unicast remote exporters
    private boolean fUsingActivatableExporter;

    // Timeout value
    private int fDefaultRmiClientConnectTimeoutSecs;

    private String fMatlabRoot;

    /**
     * The steps run in a fixed order: the log must exist before recover can read a snapshot, and
     * fValuesInitialized is true only if recovery found a snapshot from an earlier run. A
     * directory that cannot be opened as a log becomes a PersistenceDirException naming that
     * directory.
     */
    public PersistentServiceConfiguration(Configuration config, String componentName) throws ConfigurationException,
            PersistenceDirException {
        // Find, create, and recover our persistent store.
        fPersistenceDirName = (String) config.getEntry(componentName, "persistenceDirectory", String.class);
        try {
            fPersistenceLog = new ReliableLog(fPersistenceDirName, this);
        } catch (IOException e) {
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), fPersistenceDirName, e);
        }
        // Restores every persisted field, including fValuesInitialized, when a snapshot exists.
        recover();
        // Initialize our values
        if (!fValuesInitialized) {
            initServiceInfo(config, componentName);
            // Set before the snapshot so the stored flag is true and the next start skips the
            // configuration.
            fValuesInitialized = true;
            snapshot();
        }
        // Create the output handler if we need to
        if (fServiceHandler == null) {
            fServiceHandler = (Handler) config.getEntry(componentName, "serviceHandler", Handler.class);
            Level level = DistcompLevel.getLevelFromValue(getLogLevel());
            fServiceHandler.setLevel(level);
        }
    }

    // Getters for persistent data
    public synchronized Entry[] getLookupAttributes() {
        // Builds a fresh array on each call holding a single Name entry for the service name.
        return new Entry[] { new Name(fServiceName) };
    }

    public synchronized String getPersistenceDirectory() {
        return fPersistenceDirName;
    }

    public synchronized String getServiceName() {
        return fServiceName;
    }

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
     * Applies the new level to the live handler first, then stores it and writes a snapshot so it
     * survives a restart; DistcompLevel maps the integer to a logging Level.
     */
    public synchronized void setLogLevel(int value) throws PersistenceDirException {
        Level level = DistcompLevel.getLevelFromValue(value);
        fServiceHandler.setLevel(level);
        fLogLevel = value;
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

    // Snapshot-related methods
    public synchronized void snapshot() throws PersistenceDirException {
        try {
            fPersistenceLog.snapshot();
        } catch (LogException ex) {
            if (!detectOldSnapshotDeletion(ex)) {
                throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
            }
        } catch (IOException ex) {
            throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
        }
    }

    /**
     * The log calls back into recover(InputStream) when a snapshot exists; read failures become a
     * PersistenceDirException.
     */
    public synchronized void recover() throws PersistenceDirException {
        try {
            fPersistenceLog.recover();
        } catch (IOException ex) {
            throw new PersistenceDirException(new mjs.ReadFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
        }
    }

    /**
     * Removes the log's files and then the directory itself; a failure to delete the directory is
     * only logged at DistcompLevel.ONE, so the call does not throw for it.
     */
    public synchronized void destroy() {
        // Delete all of the files in the persistence directory
        fPersistenceLog.deletePersistentStore();

        try {
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete persistence directory: " + fPersistenceDirName,
                    e);
        }
    }

    // LogHandler methods
    public synchronized void applyUpdate(Object obj) throws Exception {
    }

    /**
     * Reads fields in exactly the order snapshot(OutputStream) writes them and unboxes Integer and
     * Boolean values; a mismatch in order or type fails with a ClassCastException.
     */
    public synchronized void recover(InputStream in) throws Exception {
        ObjectInputStream oin = new ObjectInputStream(in);
        fValuesInitialized = (Boolean) oin.readObject();
        fServiceName = (String) oin.readObject();
        fLookupLocators = (LookupLocator[]) (LookupLocator[]) oin.readObject();
        fMinExportPort = ((Integer) oin.readObject()).intValue();
        fLogLevel = ((Integer) oin.readObject()).intValue();
        fLogDirName = (String) oin.readObject();
        fServiceLogFile = (String) oin.readObject();
        fSecurityLevel = ((Integer) oin.readObject()).intValue();
        fSecurityDir = (String) oin.readObject();
        fUsingSecureCommunication = (Boolean) oin.readObject();
        fTrustingClients = (Boolean) oin.readObject();
        fRequireWebLicensing = (Boolean) oin.readObject();
        fUsingActivatableExporter = (Boolean) oin.readObject();
        fDefaultRmiClientConnectTimeoutSecs = ((Integer) oin.readObject()).intValue();
        fMatlabRoot = (String) oin.readObject();
    }

    /**
     * Primitive fields are autoboxed by writeObject, and the flush pushes the object stream's
     * buffered bytes to the log's stream.
     */
    public synchronized void snapshot(OutputStream out) throws Exception {
        ObjectOutputStream oout = new ObjectOutputStream(out);
        oout.writeObject(fValuesInitialized);
        oout.writeObject(fServiceName);
        oout.writeObject(fLookupLocators);
        oout.writeObject(fMinExportPort);
        oout.writeObject(fLogLevel);
        oout.writeObject(fLogDirName);
        oout.writeObject(fServiceLogFile);
        oout.writeObject(fSecurityLevel);
        oout.writeObject(fSecurityDir);
        oout.writeObject(fUsingSecureCommunication);
        oout.writeObject(fTrustingClients);
        oout.writeObject(fRequireWebLicensing);
        oout.writeObject(fUsingActivatableExporter);
        oout.writeObject(fDefaultRmiClientConnectTimeoutSecs);
        oout.writeObject(fMatlabRoot);
        oout.flush();
    }

    /**
     * Read the service settings from the configuration.
     */
    protected synchronized void initServiceInfo(Configuration config, String componentName) throws ConfigurationException {

        fServiceName = (String) config.getEntry(componentName, "serviceName", String.class);

        fMinExportPort = ((Integer) config.getEntry(componentName, "minServiceExportPort", int.class)).intValue();

        // One lookup port is used for every configured lookup host.
        setLookupLocators(config, componentName,
                ((Integer) config.getEntry(componentName, "lookupPort", int.class)).intValue());

        // logLevel is read as a string and parsed, so a value that is not a number throws
        // NumberFormatException out of the constructor, unlike securityLevel below.
        fLogLevel = Integer.parseInt((String) config.getEntry(componentName, "logLevel", String.class));
        fLogDirName = (String) config.getEntry(componentName, "logDirectory", String.class);
        fServiceLogFile = (String) config.getEntry(componentName, "serviceLogFilePattern", String.class);

        // A securityLevel that is not a number falls back to level 0.
        try {
            fSecurityLevel = Integer.parseInt((String) config.getEntry(componentName, "securityLevel", String.class));
        } catch (NumberFormatException e) {
            fSecurityLevel = 0;
        }

        fSecurityDir = (String) config.getEntry(componentName, "securityDir", String.class);

        fUsingSecureCommunication = ((Boolean) (config.getEntry(componentName, "useSecureCommunication", boolean.class)))
                .booleanValue();

        fTrustingClients = ((Boolean) (config.getEntry(componentName, "trustClients", boolean.class))).booleanValue();

        fRequireWebLicensing = ((Boolean) (config
                .getEntry(componentName, "requireWebLicensing", boolean.class))).booleanValue();

        fUsingActivatableExporter = ((Boolean) (config
                .getEntry(componentName, "useActivatableExporter", boolean.class))).booleanValue();

        fDefaultRmiClientConnectTimeoutSecs = ((Integer) (config.getEntry(componentName,
                "defaultRmiClientConnectTimeoutSecs", int.class))).intValue();

        fMatlabRoot = (String) (config.getEntry(componentName, "matlabroot", String.class));
    }

    /**
     * Lookup hosts can be set in the configuration as either a single USE_MULTICAST token, which yields no lookup
     * locators, or a space-separated list of hosts. A "jini://host:port/" locator is created for each non-empty host.
     */
    private void setLookupLocators(Configuration config, String componentName, int port) throws ConfigurationException {
        String[] hostnames = readLookupHosts(config, componentName);
        Set<LookupLocator> locators = new HashSet<LookupLocator>();
        for (String hostname : hostnames) {
            if (hostname != null && !hostname.isEmpty()) {
                String lookupURL = (hostname + ":" + port);
                try {
                    locators.add(new LookupLocator("jini://" + lookupURL + "/"));
                } catch (MalformedURLException e) {
                    // A host that makes an invalid jini URL stops initialization with a
                    // ConfigurationException carrying a catalog message.
                    throw new MalformedHostnameException(e);
                }
            }
        }
        // The set's iteration order decides the array order, so locators need not follow the
        // configured host order.
        fLookupLocators = locators.toArray(new LookupLocator[locators.size()]);
    }

    /**
     * The empty text passed to the superclass is replaced, since getMessage and
     * getLocalizedMessage build the text from the message ID.
     */
    private static final class MalformedHostnameException extends ConfigurationException implements
            I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID = new mjs.MalformedHostname();

        private MalformedHostnameException(Exception cause) {
            super("", cause);
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            // Formats the ID as the catalog ID and message ID joined by a colon.
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }
    }

    private String[] readLookupHosts(Configuration config, String componentName) throws ConfigurationException {
        // The entry is trimmed, so surrounding spaces do not stop an exact match with
        // USE_MULTICAST; any other value, even "use_multicast", is split on single spaces.
        String lookupHosts = ((String) config.getEntry(componentName, "lookupHosts", String.class)).trim();

        String[] hostnames = ZERO_LENGTH_STRING_ARRAY;
        if (!lookupHosts.equals("USE_MULTICAST")) {
            hostnames = lookupHosts.split(" ");
        }
        return hostnames;
    }

    /**
     * Checks only the top stack frame for ReliableLog.deleteFile; a match prints the message and
     * returns true so snapshot does not throw. A missing or empty stack trace counts as any other
     * failure.
     */
    private boolean detectOldSnapshotDeletion(LogException ex) {
        StackTraceElement[] stacktrace = ex.getStackTrace();
        if (stacktrace != null && stacktrace.length > 0) {
            StackTraceElement element0 = stacktrace[0];
            String className = element0.getClassName();
            String methodName = element0.getMethodName();
            if (className.equals("com.sun.jini.reliableLog.ReliableLog") && methodName.equals("deleteFile")) {
                new ErrorPrinterImpl().printError(ex.getMessage(), (String) null);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
