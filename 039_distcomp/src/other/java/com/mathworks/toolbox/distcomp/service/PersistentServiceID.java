/*
 * Gives a service a UUID that stays the same across restarts by keeping it in a ReliableLog
 * snapshot. The constructor makes sure the configured persistence directory exists, opens a log in
 * its distcomp_service_id_dir subdirectory with this object as handler, and recovers an earlier
 * snapshot. Only when nothing was recovered is a new random UUID generated and snapshotted, so
 * later runs read back the same ID. snapshot(OutputStream) and recover(InputStream) must keep the
 * same field order.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.sun.jini.reliableLog.LogHandler;
import com.sun.jini.reliableLog.ReliableLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.FileUtils;

/**
 * Contains the persistent service/storage ID.
 */
public class PersistentServiceID extends LogHandler implements Serializable {

    // The service ID
    private Uuid fServiceID;

    // Directory to persist service's ID
    @SuppressWarnings("squid:S1948")
    private transient ReliableLog fPersistenceDir;
    /**
     * The configured or default directory with the fixed subdirectory distcomp_service_id_dir
     * appended.
     */
    private String fPersistenceDirName;

    // Indicates whether any persistent values have been initialized
    private boolean fValuesInitialized = false;

    public PersistentServiceID(Configuration config, String componentName) throws ConfigurationException,
            PersistenceDirException {

        // Find or create the persistence directory we should use for persistent data
        String logDirName = (String) config.getEntry(componentName, "persistenceDirectory", String.class,
                tempDirectory());

        // The directory comes from persistenceDirectory, or from tempDirectory() when that entry
        // is absent. A path that exists as a file is rejected, and mkdir makes only the last
        // level, so a missing parent also fails.
        File logDir = new File(logDirName);
        if (logDir.exists()) {
            if (!logDir.isDirectory()) {
                throw new PersistenceDirException(new mjs.CreateDirectoryFail(logDirName), logDirName);
            }
        } else {
            if (!logDir.mkdir()) {
                throw new PersistenceDirException(new mjs.CreateDirectoryFail(logDirName), logDirName);
            }
        }
        // Set up the persistence directory, create and recover from the log if it exists.
        fPersistenceDirName = logDirName + File.separator + "distcomp_service_id_dir";
        try {
            fPersistenceDir = new ReliableLog(fPersistenceDirName, this);
        } catch (IOException e) {
            throw new PersistenceDirException(new mjs.CreateDirectoryFail(fPersistenceDirName), fPersistenceDirName, e);
        }
        // Restores fValuesInitialized and fServiceID when a snapshot exists.
        recover();

        // Initialize our values
        if (!fValuesInitialized) {
            fServiceID = getDefaultServiceID();
            // Set before snapshotting so the stored copy marks the ID as initialized.
            fValuesInitialized = true;
            snapshot();
        }
    }

    public Uuid getServiceID() {
        return fServiceID;
    }

    /**
     * Take a snapshot of the persistence log.
     */
    public void snapshot() throws PersistenceDirException {
        try {
            fPersistenceDir.snapshot();
        } catch (IOException e) {
            throw new PersistenceDirException(new mjs.WriteFilesFailure(fPersistenceDirName), fPersistenceDirName, e);
        }
    }

    /**
     * Recover from the persistence log.
     */
    public void recover() throws PersistenceDirException {
        try {
            fPersistenceDir.recover();
        } catch (IOException e) {
            throw new PersistenceDirException(new mjs.ReadFilesFailure(fPersistenceDirName), fPersistenceDirName, e);
        }
    }

    /**
     * Deletes only the service ID subdirectory, not the directory that holds it; a failure is
     * logged at DistcompLevel.ONE, not thrown.
     */
    public void destroy() {
        // Delete all of the files in the persistence directory
        fPersistenceDir.deletePersistentStore();
        try {
            FileUtils.deleteDirectory(new File(fPersistenceDirName));
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete persistence directory: " + fPersistenceDirName, e);
        }
    }

    // LogHandler methods
    public synchronized void applyUpdate(Object obj) throws Exception {
    }

    /**
     * Field order must match snapshot(OutputStream).
     */
    public synchronized void recover(InputStream in) throws Exception {
        ObjectInputStream oin = new ObjectInputStream(in);
        fValuesInitialized = (Boolean) oin.readObject();
        fServiceID = (Uuid) oin.readObject();
    }

    public synchronized void snapshot(OutputStream out) throws Exception {
        ObjectOutputStream oout = new ObjectOutputStream(out);
        oout.writeObject(fValuesInitialized);
        oout.writeObject(fServiceID);
        oout.flush();
    }

    /**
     * Builds the default directory under java.io.tmpdir. On Windows each backslash not in the
     * final position is doubled, the extra ++i skipping the inserted one: "C:\tmp" becomes
     * "C:\\tmp". The name distcomp_tmp_dir is then appended with the platform separator.
     */
    private String tempDirectory() {
        String dir = System.getProperty("java.io.tmpdir");
        if (File.separator.equals("\\")) { // running on Windows
            StringBuffer dirBuf = new StringBuffer(dir);
            for (int i = 0; i < dirBuf.length() - 1; ++i) {
                if (dirBuf.charAt(i) == '\\') {
                    dirBuf.insert(i, '\\');
                    ++i;
                }
            }
            dir = dirBuf.toString();
        }
        return dir + File.separator + "distcomp_tmp_dir";
    }

    /**
     * A fresh random UUID, used only when no snapshot supplied one.
     */
    private Uuid getDefaultServiceID() {
        return UuidFactory.generate();
    }
}
