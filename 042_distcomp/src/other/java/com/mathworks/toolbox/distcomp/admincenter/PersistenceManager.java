/*
 * Saves and restores the admin session (a base port, a collection of ServiceInfo and a
 * ClusterData) and a key–value preference map. Both are stored as Java-serialized files in an
 * admincenter subdirectory of the preferences property directory, which is created on demand.
 * Callers get sessions through SessionImporter objects that load on first use, from either the
 * standard session file or a chosen file, and write them back through saveSession or
 * exportSession. The public session entry points send failures to the supplied SystemErrorHandler
 * instead of throwing. Each writer fills a temporary file and only then swaps it in for the
 * target.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PersistenceManager
{
    /**
     * In-memory copy of the prefs file; null until the first successful getPref, never null
     * afterwards, and replaced only once a save to disk has fully succeeded.
     */
    private Map<Object, Object> fPrefCache;
    
    /**
     * Returns an importer for the standard session file; retrieveSession reports load errors to
     * errorHandler itself and substitutes an empty session, so a bad or unreadable file does not
     * make the getters throw.
     */
    public SessionImporter getSessionRetriever(final SystemErrorHandler errorHandler)
    {
        return new AbstractSessionImporter()
        {
            @Override
            protected Session loadSession()
            {
                return retrieveSession(errorHandler);
            }

            @Override
            public void handleException(Exception exception)
            {
                errorHandler.handleError(exception);
            }
        };
    }
    
    /**
     * Returns an importer for a chosen file; unlike getSessionRetriever, a load failure such as a
     * version mismatch propagates out of the importer's getters, while a missing file yields an
     * empty session.
     */
    public SessionImporter getFileImporter(final File importFile,
                                           final SystemErrorHandler errorHandler)
    {
        return new AbstractSessionImporter()
        {
            @Override
            protected Session loadSession() throws Exception
            {
                return importSession(importFile);
            }

            @Override
            public void handleException(Exception exception)
            {
                errorHandler.handleError(exception);
            }
        };
    }
    
    /**
     * Any exception, including failure to find or create the session directory, goes to
     * errorHandler.
     */
    public void saveSession(int baseport,
                            Collection<ServiceInfo> infoList,
                            ClusterData testData,
                            SystemErrorHandler errorHandler)
    {
        try {
            saveSession(new Session(baseport, infoList, testData));
        } catch (Exception e) {
            errorHandler.handleError(e);
        }
    }
    
    /**
     * Writes the same format as the session file, so the result can later be read back through
     * getFileImporter.
     */
    public void exportSession(int baseport,
                              Collection<ServiceInfo> infoList,
                              ClusterData testData,
                              File file,
                              SystemErrorHandler errorHandler)
    {
        try {
            exportSession(new Session(baseport, infoList, testData), file);
        } catch (PersistenceException e) {
            errorHandler.handleError(e);
        }
    }

    /**
     * Reads the prefs file into fPrefCache on the first call only and afterwards answers from the
     * cache, so later changes to the file by anything else are not seen. Returns null for an
     * absent key. If reading fails the exception is wrapped and the cache stays null, so the next
     * call reads the file again.
     */
    public synchronized Object getPref(String key) throws PersistenceException {
        // Check to see if the cache is empty.
        if(fPrefCache == null){
            File prefFile = getPrefsFile();
            
            // If there are persisted prefs, retrieve them.
            if (prefFile.exists()) {
                ObjectInputStream inputStream = null;
                try {
                    inputStream = new ObjectInputStream(
                                        new BufferedInputStream(
                                            new FileInputStream(prefFile)));
                    Object o = inputStream.readObject();
                    // A file whose top object is not a Map is ignored and yields an empty cache
                    // below rather than an error.
                    if (o instanceof Map) {
                        Map prefMap = (Map) o;
                        fPrefCache = new HashMap<Object, Object>(prefMap);
                    }
                } catch (Exception ex) {
                    throw new PersistenceException(ex);
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // If we still don't have prefs, create an empty map.
            if(fPrefCache == null){
                fPrefCache = new HashMap<Object, Object>();
            }
        }
        return fPrefCache.get(key);
    }
    
    /**
     *
     * @param key the key for the value to be stored in the prefs cache
     * @param value the value to be stored for the key.
     * @throws com.mathworks.toolbox.distcomp.admincenter.PersistenceManager.PersistenceException
     */
    public synchronized void savePref(String key, Object value) throws PersistenceException {
        // Check to see if our currently stored pref is the same as the new one
        Object oldPref = getPref(key);
        // Skips the write when the value is unchanged, comparing with equals or treating two nulls
        // as equal; storing null under an absent key is therefore also a no-op.
        if ((oldPref != null && oldPref.equals(value)) || (oldPref == null && value == null)) {
            return;
        }
        // Works on a copy so the cache takes the new value only if both the file write and the
        // rename succeed; on failure fPrefCache keeps its old contents.
        Map<Object, Object> newPrefs = new HashMap<Object, Object>(fPrefCache);
        newPrefs.put(key, value);
        File prefsFile = getPrefsFile();

        ObjectOutputStream outputStream = null;

        try {
            // The temp file is created in the prefs directory itself, so the later rename stays
            // within one directory.
            File temp = File.createTempFile(prefsFile.getName(),
                                            null,
                                            prefsFile.getParentFile());

            outputStream = new ObjectOutputStream(
                                new BufferedOutputStream(
                                    new FileOutputStream(temp)));

            outputStream.writeObject(newPrefs);
            // Closed before the rename so every buffered byte has reached the temp file; the
            // second close in finally has no effect on an already closed stream.
            outputStream.close();

            // The old file is deleted first because File.renameTo can fail when the target exists;
            // if the rename still fails, the old prefs are gone from disk although the cache still
            // holds them.
            if (prefsFile.exists()) {
                prefsFile.delete();
            }
            if (!temp.renameTo(prefsFile)) {
                throw new PersistenceException("Problem renaming temporary session file.");
            }
            fPrefCache = newPrefs;

        } catch (IOException ex) {
            throw new PersistenceException(ex);
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Shared base for both importers: all three getters go through getSession, which calls the
     * subclass's loadSession once and reuses the result; if loadSession throws, nothing is cached
     * and the next getter call tries again.
     */
    private static abstract class AbstractSessionImporter implements SessionImporter
    {
        private Session fSession = null;

        public ClusterData getTestData() throws Exception
        {
            return getSession().getTestData();
        }

        public int getBaseport() throws Exception
        {
            return getSession().getBaseport();
        }

        public Collection<ServiceInfo> getServiceInfo() throws Exception
        {
            return getSession().getInfoList();
        }

        /**
         * Synchronized so that concurrent first calls load the session only once.
         */
        private synchronized Session getSession() throws Exception
        {
            if (fSession == null) {
                fSession = loadSession();
            }
            return fSession;
        }

        protected abstract Session loadSession() throws Exception;
    }
    
    /**
     * A missing file becomes an empty session inside importSession; any failure (bad directory,
     * I/O, version mismatch, rejected class) is reported and replaced by an empty session.
     */
    private synchronized Session retrieveSession(SystemErrorHandler errorHandler)
    {
        // Persisted session, if valid.
        Session session = null;

        try {
            session = importSession(getSessionFile());
        } catch (Exception ex) {
            errorHandler.handleError(ex);
            // The persisted session is not valid.  Create a new session. 
            session = createEmptySession();
        }
        return session;
    }

    private synchronized void saveSession(Session session) throws PersistenceException
    {
        exportSession(session, getSessionFile());
    }
    
    /**
     * Writes the version string and then the session into a temp file beside the target, then
     * replaces the target by delete and rename; the order of the two writeObject calls must match
     * the two reads in importSession.
     */
    private synchronized void exportSession(Session session, File file) throws PersistenceException
    {
        ObjectOutputStream outputStream = null;
        try {
            File tempFile = File.createTempFile(file.getName(), null, file.getParentFile());
            outputStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
            outputStream.writeObject(Version.VERSION_STRING);
            outputStream.writeObject(session);
            outputStream.close();

            if (file.exists()) {
                file.delete();
            }

            if (!tempFile.renameTo(file)) {
                throw new PersistenceException("Problem renaming temporary session file.");
            }
        } catch (IOException ex) {
            throw new PersistenceException(ex);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                // only a problem if we don't reclaim resources, which we can't anyway.
            }
        }
    }

    /**
     * Reads a file laid out by exportSession: the first object must be a String equal to the
     * running Version.VERSION_STRING, and the second is cast to Session. A missing file gives a
     * fresh empty session instead of an error.
     */
    private synchronized Session importSession(File file) throws Exception
    {
        Session val = null;

        if (file.exists()) {
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                // Accepts classes in the java, com.mathworks and net.jini packages and their
                // subpackages and rejects any other class; a rejection surfaces as
                // InvalidClassException, which the catch below turns into VersionException.
                inputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**;!*"));

                String version;
                try {
                    // A first object that is not a String, or whose class cannot be found, is
                    // reported as VersionException with no version.
                    version = (String) inputStream.readObject();
                } catch (ClassCastException e) {
                    throw new VersionException(e, null);
                } catch (ClassNotFoundException e) {
                    throw new VersionException(e, null);
                }

                // Exact string equality, so a file written under any differing version string is
                // refused, and that string is carried in the exception.
                if (!versionCompatible(version)) {
                    throw new VersionException(version);
                }

                // A second object of another type raises ClassCastException, which is not
                // converted here and propagates unchanged.
                val = (Session) inputStream.readObject();
            } catch (InvalidClassException e) {
                throw new VersionException(e, null);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    // only a problem if we don't reclaim resources, which we can't anyway.
                }
            }
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Creating empty session.");
            val = createEmptySession();
        }
        return val;
    }

    private boolean versionCompatible(String version)
    {
        return Version.VERSION_STRING.equals(version);
    }
    
    private File getSessionFile() throws PersistenceException
    {
        return new File(getOrCreateSessionDir(), "session.mdcs");
    }

    private File getPrefsFile() throws PersistenceException
    {
        return new File(getOrCreateSessionDir(), "prefs");
    }

    /**
     * Creates only the admincenter level; a missing preferences directory is an error rather than
     * being created, and a failed mkdir also throws PersistenceException.
     */
    private File getOrCreateSessionDir() throws PersistenceException
    {
        File mlPrefsDir = new File(Prefs.getPropertyDirectory());
        if(!mlPrefsDir.exists()){
            throw new PersistenceException("The Matlab prefs dir \"" + mlPrefsDir + "\" does not exist.");
        }
        File sessionDir = new File(mlPrefsDir, "admincenter");
        if ((!sessionDir.exists()) && (!sessionDir.mkdir())) {
            throw new PersistenceException("Could not create directory \"" + sessionDir + "\".");
        }
        return sessionDir;
    }

    /**
     * Starting state when no usable session exists: base port 27350, an empty modifiable service
     * list and a new ClusterData.
     */
    private Session createEmptySession()
    {
        return new Session(27350,
                           new ArrayList<ServiceInfo>(),
                           new ClusterData());
    }

    /**
     * Serialized as a whole, so the runtime classes of the collection and the ClusterData must
     * themselves be serializable for an export to succeed.
     */
    private static class Session implements Serializable
    {
        private final int fBaseport;
        private final Collection<ServiceInfo> fInfoList;
        private final ClusterData fTestData;

        Session(int baseport, Collection<ServiceInfo> infoList, ClusterData testData)
        {
            fBaseport = baseport;
            fInfoList = infoList;
            fTestData = testData;
        }
        
        public int getBaseport()
        {
            return fBaseport;
        }

        public Collection<ServiceInfo> getInfoList()
        {
            return fInfoList;
        }

        public ClusterData getTestData()
        {
            return fTestData;
        }
    }

    public static class PersistenceException extends Exception
    {
        public PersistenceException()
        {
            super();
        }

        public PersistenceException(Throwable e)
        {
            super(e);
        }

        public PersistenceException(String msg)
        {
            super(msg);
        }

        public PersistenceException(String msg, Throwable e)
        {
            super(msg, e);
        }
    }

    /**
     * Signals a session file from another version or one whose classes could not be read;
     * getVersion returns null when the version string itself could not be read.
     */
    public static class VersionException extends PersistenceException
    {
        final private String fVersion;

        public VersionException(String version)
        {
            super();
            fVersion = version;
        }

        public VersionException(Throwable e, String version)
        {
            super(e);
            fVersion = version;
        }

        public String getVersion()
        {
            return fVersion;
        }
    }
}
