package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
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

import org.apache.commons.io.FileUtils;

/**
 * The snapshot stream written here holds just the initialized flag. It is read back in the same
 * form by recover(InputStream).
 */
public abstract class PersistentConfiguration extends LogHandler implements Serializable, ServiceConfiguration {
    private static final long serialVersionUID = 821086200720272544L;

    /** ReliableLog used to serialize and deserialize constants. */
    private transient ReliableLog fPersistenceLog;
    private final String          fPersistenceDirName;

    // Flag that says whether the variables stored in the persistence log have been initialized
    // by the subclass
    private boolean               fValuesInitialized = false;   

    protected PersistentConfiguration(final String persistenceDir) {
        this.fPersistenceDirName = persistenceDir;
    }

    /**
     * Initialize the persistence log object and subclasses.
     * 
     * @throws ServiceStarterException
     * @throws PersistenceDirException
     */
    protected synchronized void initialise() throws ServiceStarterException, PersistenceDirException {
        // The directory must exist before ReliableLog opens it. A path that exists but is not a
        // directory fails here.
        createPersistenceDir();
        try {
            fPersistenceLog = new ReliableLog(fPersistenceDirName, this);
        } catch (IOException ex) {
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), fPersistenceDirName, ex);
        }

        // Recovery runs before the flag is checked, so a flag saved by an earlier snapshot skips
        // initServiceInfo. Only a first start, or one after a failed initialisation, calls it.
        recover();
        if (!fValuesInitialized) {
            initServiceInfo();
            // The flag is set before the snapshot so the snapshot records true. If initServiceInfo
            // throws, the flag stays false and the next initialise tries again.
            fValuesInitialized = true;
            snapshot();
        }
    }
    
    /**
     * Method called from initialise() to initialize additional subclass variables. If this method 
     * finishes successfully, future invocations start with the values presently in the persistence log.
     * 
     * @throws ServiceStarterException 
     */
    protected abstract void initServiceInfo() throws ServiceStarterException;

    /**
     * @return the persistence directory
     */
    @Override
    public synchronized String getPersistenceDirectory() {
        return fPersistenceDirName;
    }

    /**
     * Snapshot this object in ReliableLog, clearing log entries.
     * @throws PersistenceDirException
     *             If an error occurs accessing the persistence directory.
     */
    public synchronized void snapshot() throws PersistenceDirException {
        try {
            // This depends on initialise having created the log, since fPersistenceLog starts out
            // unset.
            fPersistenceLog.snapshot();
        } catch (LogException ex) {
            // A failure to delete the old snapshot is only reported, not thrown.
            if (!detectOldSnapshotDeletion(ex)) {
                throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
            }
        } catch (IOException ex) {
            throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
        }
    }

    /**
     * Read the snapshot and update entries and update this object from the log.
     * @throws PersistenceDirException
     *             If recovery fails.
     */
    public synchronized void recover() throws PersistenceDirException {
        try {
            fPersistenceLog.recover();
        } catch (IOException ex) {
            throw new PersistenceDirException(new mjs.ReadFilesFailure(fPersistenceDirName), fPersistenceDirName, ex);
        }
    }

    /**
     * Clean up persistence files on the disk
     */
    @Override
    public synchronized void destroy() {
        // The store is removed through the log first, then the directory. A directory delete
        // failure is only logged, not thrown.
        fPersistenceLog.deletePersistentStore();
        try {
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        }
        catch (final IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete persistence directory: " + fPersistenceDirName, e);
        }
    }

    /**
     * Closes the persistence store associated with this object.
     */
    @Override
    public synchronized void close() {
        try {
            fPersistenceLog.close();
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to close persistence directory: " + fPersistenceDirName, ex);
        }
    }

    /**
     * No update records are written, so recovery ignores any entries.
     */
    public synchronized void applyUpdate(Object update) throws Exception {}

    public synchronized void recover(InputStream in) throws Exception {
        // This must read what snapshot(OutputStream) writes: exactly one Boolean object.
        fValuesInitialized = (Boolean) new ObjectInputStream(in).readObject();
    }

    public synchronized void snapshot(OutputStream out) throws Exception {
        ObjectOutputStream strm = new ObjectOutputStream(out);
        strm.writeObject(fValuesInitialized);
        strm.flush();
    }

    // Detects a LogException thrown by ReliableLog while deleting an old snapshot file
    private boolean detectOldSnapshotDeletion(LogException ex) {
        // The case is recognised only by the top stack frame. A LogException whose first frame is
        // not ReliableLog.deleteFile returns false, and snapshot rethrows it.
        StackTraceElement[] stackTrace = ex.getStackTrace();
        if (stackTrace != null && stackTrace.length > 0) {
            StackTraceElement firstTrace = stackTrace[0];
            String className = firstTrace.getClassName();
            String methodName = firstTrace.getMethodName();
            if (className.equals("com.sun.jini.reliableLog.ReliableLog") && methodName.equals("deleteFile")) {
                // The message is printed here, so snapshot can swallow the exception without
                // losing it.
                new ErrorPrinterImpl().printError(ex.getMessage(), (String) null);
                return true;
            }
        }
        return false;
    }

    private void createPersistenceDir() throws PersistenceDirException {
        File persDirFile = new File(fPersistenceDirName);
        // An existing path must be a directory. A missing one is created with any parent
        // directories, and mkdirs returning false counts as failure.
        boolean ok = persDirFile.exists() ? persDirFile.isDirectory() : persDirFile.mkdirs();
        if (!ok) {
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), fPersistenceDirName);
        }
    }
}
