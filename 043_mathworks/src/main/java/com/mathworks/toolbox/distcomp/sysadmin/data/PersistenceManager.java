/*
 * Saves and restores a ClusterData session by Java serialization, either to a fixed session file
 * in a sysadmin folder under the MATLAB preferences directory or to any given file. Export writes
 * a clone to a temporary file beside the target and then renames it into place. Import reads
 * through an object stream that refuses proxy classes and any class outside the sysadmin package,
 * java.lang and java.util. I/O and deserialization failures reach the caller as
 * PersistenceException.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.services.Prefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Handles persistence of sessions.
 *
 * 
 */
public class PersistenceManager {

    /**
     * The trailing dot means a package whose name merely begins with the same letters does not
     * match.
     */
    private static final String SESSION_PACKAGE_PREFIX = "com.mathworks.toolbox.distcomp.sysadmin.";
    
    public static class PersistenceException extends Exception {
        public PersistenceException() { }
        public PersistenceException(Throwable cause) { super(cause); }
        public PersistenceException(String message) { super(message); }
        public PersistenceException(String message, Throwable cause) { super(message, cause); }
    }
    
    /**
     * Both session methods go through getOrCreateSessionDir, so even a read creates the sysadmin
     * folder when it is absent.
     */
    public ClusterData retrieveSession() throws PersistenceException {
        return importSession(getSessionFile());
    }

    public void saveSession(ClusterData clusterData) throws PersistenceException {
        exportSession(clusterData,getSessionFile());
    }

    /**
     * Exports a session to the specified file.
     *
     * @param clusterData The session to export.
     * @param exportFile The file to export to.
     * @throws PersistenceException
     */
    public void exportSession(ClusterData clusterData, File exportFile) throws PersistenceException {
        // This clone() is needed to ensure that the clusterData does not alter during save.
        final ClusterData clusterDataClone = clusterData.clone();
        
        ObjectOutputStream exportStream = null;
        try {
            // Create a temp file so we don't end up with a half file when there is a problem in the export.
            final File sessionTempFile = File.createTempFile(exportFile.getName(), null, exportFile.getParentFile());
            exportStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(sessionTempFile))); 
            exportStream.writeObject(clusterDataClone);
            // Closed before the rename so the buffered bytes are flushed to the temporary file
            // first; the second close in finally then has no effect.
            exportStream.close();

            // Try to rename the temp file to the real file.
            if (exportFile.exists()) {
                // Windows does not allow overwriting when renaming
                exportFile.delete();
            }
            // renameTo reports failure by returning false, so it is checked here; the
            // PersistenceException is not an IOException and passes the catch below unwrapped.
            if (!sessionTempFile.renameTo(exportFile)) {
                throw new PersistenceException("Problem renaming temporary session file.");
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
        finally {
            // This close covers the case where writeObject throws before the close in the try; its
            // own errors are ignored so the first exception is the one thrown.
            if (exportStream != null) {
                try {
                    exportStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Imports a session from the specified file.
     *
     * @param importFile The file to import from.
     * @return The imported {@link ClusterData} session.
     * @throws PersistenceException
     */
    public ClusterData importSession(File importFile) throws PersistenceException {
        if (importFile.exists()) {
            ObjectInputStream importStream = null;
            try {
                // The subclass checks each class descriptor before the class is resolved, so only
                // allowed classes are built.
                importStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(importFile))) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isSessionClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in session file.");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in session file.");
                    }
                };
                // A file whose top-level object is another allowed type fails this cast, and the
                // catch wraps that like any other failure.
                return (ClusterData) importStream.readObject();
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
            finally {
                if (importStream != null) {
                    try {
                        importStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            return null;
        }
    }
    
    private static boolean isSessionClass(String name) {
        String className = name;
        boolean isArray = false;
        // Strips array dimensions: for "[[Ljava.lang.String;" the loop leaves "Ljava.lang.String;"
        // and sets isArray.
        while (className.startsWith("[")) {
            className = className.substring(1);
            isArray = true;
        }
        if (isArray) {
            // A single remaining letter is a primitive element type, as in "[I" for int[], and is
            // accepted.
            if (className.length() == 1) {
                return true;
            }
            // Element class names come wrapped as L...;, which is removed so "Ljava.lang.String;"
            // is checked as "java.lang.String".
            if (className.startsWith("L") && className.endsWith(";")) {
                className = className.substring(1, className.length() - 1);
            }
        }
        if (className.startsWith(SESSION_PACKAGE_PREFIX)) {
            return true;
        }
        final int lastDot = className.lastIndexOf('.');
        final String packageName = lastDot < 0 ? "" : className.substring(0, lastDot);
        // Only the direct package counts: "java.util.HashMap" passes, while
        // "java.util.concurrent.ConcurrentHashMap" has package "java.util.concurrent" and is
        // refused; a class in the default package gets "" and is refused.
        return packageName.equals("java.lang") || packageName.equals("java.util");
    }

    /**
     * @return The session file.
     * @throws PersistenceException
     */
    private File getSessionFile() throws PersistenceException {
        return new File(getOrCreateSessionDir(), "session.mps");
    }
    
    private File getOrCreateSessionDir() throws PersistenceException {
        final File matlabPrefsDir = new File(Prefs.getPropertyDirectory());
        if (!matlabPrefsDir.exists()){
            throw new PersistenceException("The Matlab prefs dir \"" + matlabPrefsDir + "\" does not exist.");
        }

        final File sessionDir = new File(matlabPrefsDir, "sysadmin");
        if (!sessionDir.exists()) {
            if (!sessionDir.mkdir()) {
                throw new PersistenceException("Could not create directory \"" + sessionDir + "\".");
            }
        }

        return sessionDir;
    }

}
