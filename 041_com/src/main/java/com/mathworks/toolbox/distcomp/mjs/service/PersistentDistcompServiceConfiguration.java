/*
 * Holds a service's settings, read from a Jini Configuration under a given component prefix and
 * persisted through the PersistentConfiguration base so that they survive a restart. The
 * constructor picks the persistence directory from the "persistenceDirectory" entry, or from a
 * path under the JVM temp directory when that entry is absent. initServiceInfo fills the fields
 * from configuration entries, while recover reads them back from a stream in exactly the order
 * snapshot writes them, each after the base class's own data. initialise builds the log Handler
 * from configuration and applies the stored log level to it and to RootLog; setLogLevel changes
 * that level at runtime and snapshots the new state. Every accessor is synchronized on the
 * instance.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * A ServiceConfiguration that uses a persistence directory to recover the
 * Service state in the event of a failure (extends PersistentConfiguration
 * as well).
 */
public abstract class PersistentDistcompServiceConfiguration
    extends PersistentConfiguration implements DistcompServiceConfiguration
{
    private static final long serialVersionUID = 7602275018861140109L;

    /**
     * Transient, so Java serialization skips this and fConfigPrefix; every configuration lookup in
     * this class uses this pair, with the prefix as the component name.
     */
    protected transient final Configuration fConfig;
    protected transient final String fConfigPrefix;

    // Fields read from the configuration file
    private String fServiceName;
    private int fMinExportPort;
    private int fMaxNumPorts;
    private String fLogDirName;
    private String fServiceLogFile;

    /**
     * A numeric level that DistcompLevel.getLevelFromValue maps to a java.util.logging Level; it
     * is parsed from a string entry and can change at runtime through setLogLevel.
     */
    private int fLogLevel;

    /**
     * Transient and not written by snapshot, so after recovery it is null until initialise builds
     * it again from configuration; initialise only creates it while it is null.
     */
    private transient Handler fServiceHandler = null;
    
    // Security properties
    private int fSecurityLevel;
    private String fSecurityDir;
    private boolean fUsingSecureCommunication;
    private boolean fRequireClientCertificate;
    private boolean fRequireWebLicensing;
    private boolean fUsingActivatableExporter;
    /**
     * In seconds; ServiceExporterFactory multiplies it by 1000 for its socket providers, so 30
     * becomes 30000 ms.
     */
    private int fDefaultRmiClientConnectTimeoutSecs;
    private String fMatlabRoot;

    /**
     * Create a PersistentDistcompServiceConfiguration object.
     */
    public PersistentDistcompServiceConfiguration(Configuration config, String
                                                  configPrefix)
        throws ConfigurationException, PersistenceDirException
    {
        // The directory must be known before the base constructor runs, so the lookup happens
        // inside the super call; tempDirectory() is evaluated on every construction but is only
        // used when the entry is absent.
        super((String) config.getEntry(configPrefix, "persistenceDirectory", 
                                       String.class, tempDirectory()));
        fConfig = config;
        fConfigPrefix = configPrefix;
    }

    /**
     * Initialise the PersistentDistcompServiceConfiguration object and create
     * the ServiceHandler.
     * @throws ServiceStarterException
     *             if a ServiceHandler cannot be created.
     */
    @Override
    protected synchronized void initialise() throws ServiceStarterException,
                                                    PersistenceDirException
    {
        // getLogLevel() below reads fLogLevel, so that field must already hold the configured or
        // recovered value when this block runs; otherwise the level derived from 0 is applied.
        super.initialise();
        // Create the appropriate type of ServiceHandler
        if (fServiceHandler == null)
        {
            try 
            {
                // The serviceHandler entry has no default, so a missing or wrongly typed entry
                // raises ConfigurationException, which the subclass converts through
                // getConfigurationException.
                fServiceHandler = (Handler) fConfig.getEntry(fConfigPrefix, 
                                                             "serviceHandler",
                                                             Handler.class);
            } 
            catch (ConfigurationException ex) 
            {
                throw getConfigurationException(ex);
            }
            
            // The level of the handler is set to the level indicated in the
            // configuration file.
            Level l = DistcompLevel.getLevelFromValue(getLogLevel());
            fServiceHandler.setLevel(l);
            
            // RootLog uses the same level as the service handler.
            RootLog.setLevel(l);
        }
    }

    /**
     * @see DistcompServiceConfiguration#getServiceName()
     */
    @Override
    public synchronized String getServiceName()
    {
        return fServiceName;
    }

    /**
     * @see DistcompServiceConfiguration#getMinExportPort()
     */
    @Override
    public synchronized int getMinExportPort()
    {
        return fMinExportPort;
    }

    public synchronized int getMaxNumPorts()
    {
        return fMaxNumPorts;
    }

    /**
     * Returns the numeric level, not the java.util.logging Level derived from it.
     */
    public synchronized int getLogLevel()
    {
        return fLogLevel;
    }

    /**
     * @see DistcompServiceConfiguration#getServiceHandler()
     */
    @Override
    public synchronized Handler getServiceHandler()
    {
        return fServiceHandler;
    }

    /**
     * @see DistcompServiceConfiguration#getLogDirectory()
     */
    @Override
    public synchronized String getLogDirectory()
    {
        return fLogDirName;
    }

    /**
     * @see DistcompServiceConfiguration#setLogLevel(int)
     */
    @Override
    public synchronized void setLogLevel(int level)
    throws PersistenceDirException 
    {
        // Only a real change is logged, applied and persisted; setting the current level again
        // does nothing and writes no snapshot.
        if (fLogLevel != level)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Cluster log level changed for " +
                       fServiceName + ". New level: " + level);
            Level l = DistcompLevel.getLevelFromValue(level);
            RootLog.setLevel(l);
            // fServiceHandler is null until initialise creates it, so this call needs initialise
            // to have run first.
            fServiceHandler.setLevel(l);
            fLogLevel = level;
            // Persists the new level so that a recovered service keeps it; if this throws
            // PersistenceDirException, the level has already been applied in memory and to both
            // loggers.
            snapshot();
        }
    }

    /**
     * @see DistcompServiceConfiguration#getSecurityLevel()
     */
    @Override
    public synchronized int getSecurityLevel()
    {
        return fSecurityLevel;
    }

    /**
     * @see DistcompServiceConfiguration#getSecurityDirectory()
     */
    @Override
    public synchronized String getSecurityDirectory()
    {
        return fSecurityDir;
    }

    @Override
    public synchronized boolean isUsingSecureCommunication()
    {
        return fUsingSecureCommunication;
    }

    @Override
    public synchronized boolean requireClientCertificate()
    {
        return fRequireClientCertificate;
    }

    @Override
    public synchronized boolean requireWebLicensing()
    {
        return fRequireWebLicensing;
    }

    @Override
    public synchronized boolean isUsingActivatableExporter()
    {
        return fUsingActivatableExporter;
    }

    /**
     * @see DistcompServiceConfiguration#getDefaultRmiClientConnectTimeoutSecs()
     */
    @Override
    public synchronized int getDefaultRmiClientConnectTimeoutSecs()
    {
        return fDefaultRmiClientConnectTimeoutSecs;
    }

    /**
     * @see DistcompServiceConfiguration#getMatlabRoot()
     */
    @Override
    public synchronized String getMatlabRoot()
    {
        return fMatlabRoot;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#recover(java.io.InputStream)
     */
    @Override
    public synchronized void recover(InputStream in) throws Exception
    {
        // The base class's data comes first in the stream, so super.recover must consume it before
        // this class wraps the same stream.
        super.recover(in);
        // snapshot wrote the primitives boxed, so they come back as Integer or Boolean and are
        // unboxed; the read order here must match the write order in snapshot field by field, or
        // the casts fail or values land in the wrong fields.
        ObjectInputStream objectIn = new ObjectInputStream(in);
        fServiceName = (String) objectIn.readObject();
        fMinExportPort = ((Integer) objectIn.readObject()).intValue();
        fMaxNumPorts = ((Integer) objectIn.readObject()).intValue();
        fLogLevel = ((Integer) objectIn.readObject()).intValue();
        fLogDirName = (String) objectIn.readObject();
        fServiceLogFile = (String) objectIn.readObject();
        fSecurityLevel = ((Integer) objectIn.readObject()).intValue();
        fSecurityDir = (String) objectIn.readObject();
        fUsingSecureCommunication = ((Boolean) objectIn.readObject()).booleanValue();
        fRequireClientCertificate =
            ((Boolean) objectIn.readObject()).booleanValue();
        fRequireWebLicensing = ((Boolean) objectIn.readObject()).booleanValue();
        fUsingActivatableExporter =
            ((Boolean) objectIn.readObject()).booleanValue();
        fDefaultRmiClientConnectTimeoutSecs =
            ((Integer) objectIn.readObject()).intValue();
        fMatlabRoot = ((String) objectIn.readObject());
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#snapshot(java.io.OutputStream)
     */
    @Override
    public synchronized void snapshot(OutputStream out) throws Exception
    {
        // The base class writes first so that recover can read its data first; the fields after it
        // follow the same sequence that recover expects.
        super.snapshot(out);
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(fServiceName);
        // writeObject autoboxes int and boolean fields, which is why recover casts to Integer and
        // Boolean.
        oos.writeObject(fMinExportPort);
        oos.writeObject(fMaxNumPorts);
        oos.writeObject(fLogLevel);
        oos.writeObject(fLogDirName);
        oos.writeObject(fServiceLogFile);
        oos.writeObject(fSecurityLevel);
        oos.writeObject(fSecurityDir);
        oos.writeObject(fUsingSecureCommunication);
        oos.writeObject(fRequireClientCertificate);
        oos.writeObject(fRequireWebLicensing);
        oos.writeObject(fUsingActivatableExporter);
        oos.writeObject(fDefaultRmiClientConnectTimeoutSecs);
        oos.writeObject(fMatlabRoot);
        // Flushing pushes buffered object data through to out; the stream is left open for the
        // caller.
        oos.flush();
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentConfiguration#initServiceInfo()
     */
    @Override
    protected synchronized void initServiceInfo()
        throws ServiceStarterException
    {
        try 
        {
            // None of these entries has a default, so any missing entry throws
            // ConfigurationException, and the catch below turns it into the subclass's
            // ServiceStarterException.
            fServiceName = 
                (String) fConfig.getEntry(fConfigPrefix, "serviceName", 
                                          String.class);
            fMinExportPort = 
                ((Integer) fConfig.getEntry(fConfigPrefix, 
                                            "minServiceExportPort", 
                                            int.class)).intValue();
            fMaxNumPorts = 
                ((Integer) fConfig.getEntry(fConfigPrefix, "maxNumPorts",
                                            int.class)).intValue();
            // logLevel is held as a string entry and parsed; a non-numeric string makes
            // Integer.parseInt throw NumberFormatException, which passes the catch below
            // untouched, and securityLevel is handled the same way.
            fLogLevel = 
                Integer.parseInt((String)
                                 fConfig.getEntry(fConfigPrefix, "logLevel",
                                                  String.class));
            fLogDirName = 
                (String) fConfig.getEntry(fConfigPrefix, "logDirectory",
                                          String.class);
            fServiceLogFile = 
                (String) fConfig.getEntry(fConfigPrefix, 
                                          "serviceLogFilePattern", 
                                          String.class);
            fSecurityLevel =
                Integer.parseInt((String)
                                 fConfig.getEntry(fConfigPrefix, "securityLevel",
                                                  String.class));
            fSecurityDir =
                (String) fConfig.getEntry(fConfigPrefix, 
                                          "securityDir",
                                          String.class);
            // Boolean and int entries are requested by primitive type, and the configuration
            // returns them boxed, hence the casts and unboxing.
            fUsingSecureCommunication = ((Boolean)
                fConfig.getEntry(fConfigPrefix,
                                 "useSecureCommunication",
                                 boolean.class)).booleanValue();

            fRequireClientCertificate = ((Boolean)
                                         fConfig.getEntry(fConfigPrefix,
                                                          "requireClientCertificate",
                                                          boolean.class)).booleanValue();

            fRequireWebLicensing = ((Boolean)
                                    fConfig.getEntry(fConfigPrefix,
                                                     "requireWebLicensing",
                                                     boolean.class)).booleanValue();
            fUsingActivatableExporter = ((Boolean)
                                         fConfig.getEntry(fConfigPrefix,
                                                          "useActivatableExporter",
                                                          boolean.class)).booleanValue();

            fDefaultRmiClientConnectTimeoutSecs = 
                ((Integer) fConfig.getEntry(fConfigPrefix, 
                                            "defaultRmiClientConnectTimeoutSecs", 
                                            int.class)).intValue();

            fMatlabRoot = 
                (String) fConfig.getEntry(fConfigPrefix, 
                                          "matlabroot",
                                          String.class);
        } 
        catch (ConfigurationException ce)
        {
            throw getConfigurationException(ce);
        }
    }

    /**
     * Subclasses choose the ServiceStarterException used for every configuration lookup failure in
     * this class.
     */
    protected abstract ServiceStarterException getConfigurationException(ConfigurationException ce);

    
    /**
     * Create the name of the default temp directory to use if no persist dir has been specified for the service.
     */ 
    private static String tempDirectory() {
        String tmpDirectory = System.getProperty("java.io.tmpdir");
        String fileSep = File.separator;
        
        // With a backslash separator, each backslash is doubled before the last character: the
        // loop inserts one and then steps past the pair. For example, C:\Temp becomes C:\\Temp.
        // Because the bound is length() - 1, a trailing backslash, as in C:\Temp\, is not doubled.
        if (fileSep.equals("\\")) {
            StringBuilder tmpDirectorySB = new StringBuilder(tmpDirectory);
            
            for (int i = 0; i < tmpDirectorySB.length() - 1; ++i) {
                if (tmpDirectorySB.charAt(i)=='\\') {
                    tmpDirectorySB.insert(i, '\\');
                    i++;
                }
            }
            tmpDirectory = tmpDirectorySB.toString();
        }
        
        // With java.io.tmpdir set to /tmp, this returns /tmp/distcomp_tmp_dir.
        return tmpDirectory + fileSep + "distcomp_tmp_dir";
    }
}
