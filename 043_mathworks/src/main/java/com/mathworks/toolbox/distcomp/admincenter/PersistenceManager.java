/*
 * Saves and restores admin center sessions and a small preference map as serialized Java objects
 * in an "admincenter" folder under the directory Prefs reports. A session file holds the VERSION
 * tag followed by one Session object; import reads them back in that order and turns a wrong tag,
 * an unreadable tag or a rejected class into a VersionException. Both writers serialize to a
 * temporary file in the target's own directory, delete the old file, then rename the temporary
 * file into place. Importers load their Session lazily on first access and cache it. Every
 * file-touching private method and both preference methods are synchronized on this instance.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.distcomp.admincenter.services.action.SystemErrorHandler;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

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

/**
 * Handles persisting and retrieving session (results, services, servers) between
 * job manager administration center sessions.
 */
public class PersistenceManager {
    /**
     * Compared by exact string match on import, so changing it makes every previously written
     * session file fail with a VersionException.
     */
    private static final String VERSION = "2009a";
    
    /** Where to cache preferences. They're loaded on first access and saved only
     * when there's a change. */
    private Map<Object, Object> fPrefCache;

    /**
     * This saved session importer will fall back to providing default (empty) values of testData
     * and serviceInfo.
     * 
     * @param errorHandler what to do on failure.
     * @return an importer.
     */
    public SessionImporter getSessionRetriever(final SystemErrorHandler errorHandler) {
        // Its loadSession never throws: retrieveSession reports any failure to errorHandler and
        // returns an empty session instead, so callers always get usable defaults.
        return new AbstractSessionImporter() {
            // Runs at most once per importer, on the first getter call, through the cached
            // getSession below.
            protected Session loadSession() {
                return retrieveSession(errorHandler);
            }

            public void handleException(Exception exception) {
                errorHandler.handleError(exception);                
            }
        };
    }    
    
    /**
     * Allows you to retrieve data from a prior exported session file.
     * @param target the file.
     * @param errorHandler what to do on failure.
     * @return an importer.
     */
    public SessionImporter getFileImporter(final File target, final SystemErrorHandler errorHandler) {
        // Unlike the saved-session importer, failures from importSession propagate out of
        // loadSession and the getters, with no fallback session.
        return new AbstractSessionImporter() {            
            protected Session loadSession() throws Exception {
                return importSession(target);
            }

            public void handleException(Exception exception) {
                errorHandler.handleError(exception);
            }
        };
    }
    
    /**
     * Saves the data to the session file, calling the error handler on failure.
     */
    public void saveSession(final int baseport, Collection<ServiceInfo> infoList, final ClusterData testData,
                            SystemErrorHandler errorHandler) {
        // Any exception, not only PersistenceException, goes to the handler, so the caller never
        // sees a failed save as a thrown error.
        try {
            saveSession(new Session(baseport, infoList, testData));
        } catch (Exception e) {
            errorHandler.handleError(e);
        }
    }
    
    /**
     * Exports out data to a user specified file.
     */
    public void exportSession(final int baseport, Collection<ServiceInfo> infoList, 
                              final ClusterData testData, final File target,
                              SystemErrorHandler errorHandler) {
        // Only PersistenceException is caught here; the private exportSession wraps IOExceptions
        // in that type, so runtime exceptions are the ones that escape.
        try {
            exportSession(new Session(baseport, infoList, testData), target);
        } catch (PersistenceException exception) {
            errorHandler.handleError(exception);
        }
    }
    
    /**
     * The first call loads the prefs file into fPrefCache; later calls only read the map. If
     * reading fails, the exception is thrown and the cache stays null, so the next call tries the
     * file again.
     */
    public synchronized Object getPref(String key) throws PersistenceException {
        
        // Only read it from disk if we don't have cached preferences.
        if (fPrefCache == null) {
            File prefsFile = getPrefsFile();
            
            if (prefsFile.exists()) {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(prefsFile)));
                    Object tmp = ois.readObject();
                    // A file holding anything other than a Map is ignored and leads to an empty
                    // cache below rather than to an error.
                    if (tmp instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<Object, Object> prefs = (Map) tmp;
                        // Copies the map read from disk so the cache is a HashMap that savePref
                        // can copy and replace.
                        fPrefCache = new HashMap<Object, Object>(prefs);
                    }
                } catch (Exception e) {
                    throw new PersistenceException(e);
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException e) {
                            // closing, dont care
                        }
                    }
                }
            }
            
            // We either found no prefs file or it didn't hold a map, so just
            // create a new Map.
            if (fPrefCache == null) {
                fPrefCache = new HashMap<Object, Object>();
            }
        }
        
        // Now that we're sure we have a map of properties, return the requested value.
        return fPrefCache.get(key);
    }
    
    /**
     * Writes the whole map again on each real change. The cache is replaced only after the new
     * file is in place, so a failed write leaves the earlier values in memory.
     */
    public synchronized void savePref(String key, Object value) throws PersistenceException {
        Object oldValue = getPref(key);
        // Equal values, or null on both sides, count as no change. Storing null under a missing
        // key therefore writes nothing.
        if ((oldValue != null && oldValue.equals(value)) || (oldValue == null && value == null)) {
            // Only update the prefs file iff there was a change.
            return;
        }
        
        // Changes a copy rather than fPrefCache itself, so the cache never holds a value that was
        // not written.
        Map<Object, Object> newPrefs = new HashMap<Object, Object>(fPrefCache);
        newPrefs.put(key, value);
        File prefsFile = getPrefsFile();

        ObjectOutputStream oos = null;
        
        try {
            // The temporary file goes in the same directory as the prefs file, so the rename below
            // stays inside that directory.
            File tempFile = File.createTempFile(prefsFile.getName(), null, prefsFile.getParentFile());
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
            oos.writeObject(newPrefs);
            // Closed here so all data is flushed before the rename; the close in finally covers
            // the paths that throw before this point.
            oos.close();
            
            if (prefsFile.exists()) {
                prefsFile.delete();
            }
            
            if (!tempFile.renameTo(prefsFile)) {
                throw new PersistenceException("Problem renaming temporary session file.");
            }
            fPrefCache = newPrefs;
        } catch (IOException e) {
            throw new PersistenceException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();    
                } catch (IOException e) {
                    // closing, dont care
                }
            }
        }
    }
    
    /**
     * Turns any failure into a call to errorHandler plus a default session. A missing session file
     * is not a failure, because importSession already returns an empty session for it.
     */
    private synchronized Session retrieveSession(SystemErrorHandler errorHandler) {
        try {
            return importSession(getSessionFile());
        } catch (Exception e) {
            errorHandler.handleError(e);
            return createEmptySession();
        }
    }
    
    private synchronized void saveSession(Session sessionData) throws PersistenceException {
        exportSession(sessionData, getSessionFile());
    }
    
    /**
     * File layout is the VERSION string followed by the Session object, which importSession reads
     * back in that order. Serializing a ServiceInfo or ClusterData that is not Serializable throws
     * an IOException, which is rethrown as PersistenceException.
     */
    private synchronized void exportSession(Session sessionData, File target) throws PersistenceException {
        ObjectOutputStream oos = null;
        
        try {
            File tempFile = File.createTempFile(target.getName(), null, target.getParentFile());
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
            oos.writeObject(VERSION);
            oos.writeObject(sessionData);
            oos.close();
            
            // The old file is deleted before the rename, and a failed rename is reported as
            // PersistenceException.
            if (target.exists()) {
                target.delete();
            }
            
            if (!tempFile.renameTo(target)) {
                throw new PersistenceException("Problem renaming temporary session file.");
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();    
                } catch (IOException e) {
                    // closing, dont care
                }
            }
        }
    }
    
    /**
     * Returns an empty session when the file does not exist. Otherwise it returns the stored
     * Session or throws; compatibility errors become VersionException and other I/O errors pass
     * through unchanged.
     */
    private synchronized Session importSession(File target) throws Exception {
        Session session = null;
        
        if (target.exists()) {
            // Import cached data if it exists.
            ObjectInputStream ois = null;
            
            try {
                ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(target)));
                // Only classes matching the three listed package patterns may be deserialized, and
                // "!*" rejects all others. A rejected class makes readObject throw
                // InvalidClassException, which the outer catch turns into a VersionException.
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.mathworks.**;net.jini.**;!*"));
                
                try {
                    // A first object that is not a String fails the cast and becomes a
                    // VersionException with a null version; a String that does not match gives a
                    // VersionException that carries that string.
                    String version = (String) ois.readObject();
                    
                    if (!versionCompatible(version)) {
                        throw new VersionException(version);
                    }
                } catch (ClassCastException e) {
                    throw new VersionException(e, null);
                } catch (ClassNotFoundException e) {
                    throw new VersionException(e, null);
                }
                
                // Read only after the version check passes. An object of another type throws
                // ClassCastException here, which is not wrapped.
                session = (Session) ois.readObject();
            } catch (InvalidClassException e) {
                throw new VersionException(e, null);
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        // closing, dont care
                    }
                }
            }
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Creating empty session.");
            session = createEmptySession();
        }
        
        return session;
    }
    
    /**
     * Exact equality only. A null version is never compatible.
     */
    private boolean versionCompatible(String version) {
        return VERSION.equals(version);
    }

    /**
     * Each call goes through getOrCreateSessionDir, so the directory is created again if it was
     * removed between calls.
     */
    private File getSessionFile() throws PersistenceException {
        return new File(getOrCreateSessionDir(), "session.mdcs");
    }
    
    private File getPrefsFile() throws PersistenceException {
        return new File(getOrCreateSessionDir(), "prefs");
    }
    
    /**
     * Requires the Prefs property directory to exist already. Only the single "admincenter" level
     * is created beneath it.
     */
    private File getOrCreateSessionDir() throws PersistenceException {
        File mlparent = new File(Prefs.getPropertyDirectory());

        if (!mlparent.exists()) {
            throw new PersistenceException("The Matlab prefs dir \"" + mlparent + "\" does not exist.");
        }
        
        File parent = new File(mlparent, "admincenter");
        
        // Make sure the dir exists, creating it if necessary.
        if (!parent.exists() && !parent.mkdir()) {
            throw new PersistenceException("Could not create directory \"" + parent + "\".");
        }
        
        return parent;
    }
    
    /**
     * Default used when no session can be loaded: the fixed base port value shown here, no
     * services and a new ClusterData.
     */
    private Session createEmptySession() {
        return new Session(27350, new ArrayList<ServiceInfo>(), new ClusterData());
    }
    
    /**
     * The unit that is written and read. It stores the references it is given without copying
     * them, so the service collection and test data must themselves be serializable.
     */
    private static class Session implements Serializable {
        private final int fBaseport;
        private final Collection<ServiceInfo> fInfoList;
        private final ClusterData fTestData;
        
        Session(int baseport, Collection<ServiceInfo> infoList, ClusterData testData) {
            fBaseport = baseport;
            fInfoList = infoList;
            fTestData = testData;
        }
        
        public int getBaseport() {
            return fBaseport;
        }
        
        public Collection<ServiceInfo> getInfoList() {
            return fInfoList;
        }
        
        public ClusterData getTestData() {
            return fTestData;
        }
    }
    
    public static class PersistenceException extends Exception {
        public PersistenceException() {
            super();
        }
        
        public PersistenceException(Throwable throwable) {
            super(throwable);
        }
        
        public PersistenceException(String msg) {
            super(msg);
        }

        public PersistenceException(String msg, Throwable throwable) {
            super(msg, throwable);
        }
    }
    
    /**
     * The version is null when the stored tag could not be read as a String, and otherwise holds
     * the incompatible tag that was found.
     */
    public static class VersionException extends PersistenceException {
        private final String fVersion;
        
        public VersionException(String version) {
            fVersion = version;
        }
        
        public VersionException(Throwable throwable, String version) {
            super(throwable);
            fVersion = version;
        }
        
        public String getVersion() {
            return fVersion;
        }
    }

    /**
     * Shares one lazily loaded Session among the three getters, so a file is read at most once for
     * each importer after a successful load.
     */
    private static abstract class AbstractSessionImporter implements SessionImporter {
        private Session fSession = null;
        
        public ClusterData getTestData() throws Exception {
            return getSession().getTestData();
        }

        public int getBaseport() throws Exception {
            return getSession().getBaseport();
        }

        public Collection<ServiceInfo> getServiceInfo() throws Exception {
            return getSession().getInfoList();
        }
        
        /**
         * Synchronized so that concurrent first calls load only once. If loadSession throws,
         * fSession stays null and the next getter call tries the load again.
         */
        private synchronized Session getSession() throws Exception {
            if (fSession == null) {
                fSession = loadSession();
            }
            
            return fSession;
        }
        
        protected abstract Session loadSession() throws Exception;
    }
}
