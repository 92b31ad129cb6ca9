package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Container for a variety of path utilities */
public class PathUtils {
    private static final String MATLAB_ROOT_PROPERTY = "matlabroot";
    private static final String MATLAB_ROOT_ENV_KEY = "MATLABROOT";
    /**
     * Size in bytes of the read buffer allocated for each file copy.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * The engine root folder of the host a command runs on; none is suggested (the mdce commands then
     * find it as {@link #findMatlabRoot} does).
     */
    public static final class MatlabRootParameter<V> extends ParameterImpl<V> {
        private static enum Key implements Parameter.PersistentKey { MATLAB_ROOT }

        public static final Parameter<String> MATLAB_ROOT =
            new MatlabRootParameter<String>(Key.MATLAB_ROOT, false, false, String.class);

        private MatlabRootParameter(final Parameter.PersistentKey key, final boolean allowedMultiValue,
                                    final boolean mustBeDefined, final Class<V> cls) {
            super(key, allowedMultiValue, mustBeDefined, cls);
        }

        protected String getSimpleName() {
            return MatlabRootParameter.class.getSimpleName();
        }
    }

    /**
     * Represents a platform.
     */
    public static final class Platform {
        private PlatformType fPlatformType;
        private Separator fSeparator;

        /**
         * Create a new Platform for the specified type, with the specified separator type
         * @param platformType the platform type
         * @param separator the separator type
         */
        public Platform(PlatformType platformType, Separator separator) {
            setPlatformType(platformType);
            setSeparator(separator);
        }
        
        /**
         * Get the {@link PlatformType}
         * @return the {@link PlatformType}
         */
        public PlatformType getPlatformType() {
            return fPlatformType;
        }
        
        public void setPlatformType(PlatformType platformType) {
            fPlatformType = platformType;
        }
        
        /**
         * Get the {@link Separator}
         * @return the {@link Separator}
         */
        public Separator getSeparator() {
            return fSeparator;
        }
        
        public void setSeparator(Separator separator) {
            fSeparator = separator;
        }
        
        /**
         * Get a Platform representing the local platform, with Separator set
         * to the default slash */
        public static Platform getLocal() {
            final String OS_NAME_PROPERTY = "os.name";
            final String OS_NAME_PROPERTY_WINDOWS = "Windows";
            
            // Any os.name starting with "Windows" counts as Windows. Both branches use SLASH, not
            // the platform's default separator.
            if(System.getProperty(OS_NAME_PROPERTY).startsWith(OS_NAME_PROPERTY_WINDOWS)) {
                return new Platform(PlatformType.WINDOWS, Separator.SLASH);
            } else {
                return new Platform(PlatformType.UNIX, Separator.SLASH);
            }
        }
    }
    
    /**
     * Enum for platform type
     */
    public static enum PlatformType {
        WINDOWS,
        UNIX;
        
        /** Convenience method to test for windows
         * @return true if the currently selected {@code PlatformType} is WINDOWS, false otherwise
         */
        public boolean isWindows() {
            return (this == WINDOWS);
        }
        
        /**
         * Get the default {@link Separator} for this {@link PlatformType}
         * @return the default {@link Separator}
         */
        public Separator getDefaultSeparator() {
            // WINDOWS maps to BACKSLASH here, unlike the separator getLocal picks.
            return isWindows() ? Separator.BACKSLASH : Separator.SLASH;
        }
    }
    
    /**
     * Enum for the directory separator used on a platform
     */
    public static enum Separator {
        SLASH("/"),
        BACKSLASH("\\");
        
        public final String fSeparator;

        Separator(String separator) {
            fSeparator = separator;
        }
        
        @Override
        public String toString() {
            return fSeparator;
        }
        
        /** Convert the separators in a path to this {@code Separator} type */
        public String convertSeparators(final String sPath) {
            // This is a plain string replace, not a regex. For example, BACKSLASH turns "a/b/c"
            // into "a\b\c".
            return sPath.replace(getReverse().toString(), this.toString());
        }
        
        /** Used by {@code convertSeparators} */
        private Separator getReverse() {
            return (this == Separator.SLASH) ? Separator.BACKSLASH : Separator.SLASH;
        }
    }
    
    /** Return the matlabroot path.
     * Uses the given path if not null, otherwise the system property matlabroot,
     * and finally $MATLABROOT.
     * @throws MatlabRootUnknownException if the root path has not been specified
     */
    public static String findMatlabRoot(String matlabRoot) throws MatlabRootUnknownException {
        // Lookup order is the argument, then the matlabroot system property, then the MATLABROOT
        // environment variable. Only a null value falls through to the next source.
        if (matlabRoot == null) {
            matlabRoot = System.getProperty(MATLAB_ROOT_PROPERTY);
        }

        if (matlabRoot == null) {
            matlabRoot = System.getenv(MATLAB_ROOT_ENV_KEY);
        }

        if (matlabRoot == null) {
            throw new MatlabRootUnknownException();
        }

        return matlabRoot;
    }

    /** Util for waiting for a file to appear.
     *
     * Returns true if file appeared before timeout
     */
    public static boolean waitForFile(final File f, final int millisTimeout) throws InterruptedException {
        // Polls at most every 200 ms, and the last sleep is cut to the time remaining. A 500 ms
        // timeout sleeps 200, 200 and then 100 ms. A zero or negative timeout never sleeps.
        long endTime = System.currentTimeMillis() + millisTimeout;
        while (!f.exists() && (System.currentTimeMillis() < endTime)) {
            long sleepTime = Math.min(200, Math.max(0, endTime - System.currentTimeMillis()));
            Thread.sleep(sleepTime);
        }

        // The final check comes after the deadline, so a file that appears during the last sleep
        // still counts.
        return f.exists();
    }

    /**
     * Copies the source path to the destination path. If the source path is
     * a directory, then a recursive copy is performed.
     *
     * @param source the source file or directory
     * @param destination the destination for the copied file or directory. If
     *        destination is an existing directory, then source will be copied into
     *        this directory. Otherwise source is copied to the destination path.
     * @param overwrite if true, then destination path can be overwritten by the
     *        copy. If the overwrite is not allowed and the destination path
     *        exists, then an IOException is thrown.
     * @throws IOException problems during the copy, invalid paths, disk
     *         full, etc.
     */
    public static void copy(final File source, final File destination, final boolean overwrite) throws IOException {
        if (!source.exists()) {
            throw new IOException("Source path does not exist: " + source);
        }

        if (!source.canRead()) {
            throw new IOException("Source path not readable: " + source);
        }

        // A path that exists but is neither a file nor a directory is rejected below.
        if (source.isDirectory()) {
            copyDir(source, destination, overwrite);
        } else if (source.isFile()) {
            copyFile(source, destination, overwrite);
        } else {
            throw new IOException("Do not recognize type of file: " + source);
        }
    }

    /**
     * Recursively copies the directory structure and files in the specified
     * source to the destination.
     * <p>
     * @param source the source directory to be copied to destination.
     * @param destination the object specifying where the source directory
     *        should be copied to.  If destination is an existant directory,
     *        then source will be copied to a directory, with the same name
     *        under destination.  If destination does not exist, then it will
     *        be created and source will be created with destination's name.
     * @throws IOException if the source does not exist, destination is a file,
     *         source cannot be read, cannot create directories on destination,
     *         source is unknown (not file or directory), or any other io problem.
     * @throws NullPointerException thrown if source is null.
     */
    private static void copyDir(final File source, File destination, final boolean overwrite) throws IOException {
        // destination cannot be a file
        if (destination.exists()) {
            if (!destination.isDirectory()) {
                throw new IOException("Cannot create directory. File exists: " + destination);
            }

            if (!destination.canWrite()) {
                throw new IOException("Destination directory is not writeable: " + destination);
            }

            // If the destination is an existing directory, the copy goes into
            // destination/sourceName. A missing destination is created and takes the source's
            // place.
            File destFile = new File(destination, source.getName());
            destination = destFile;
        }

        // Create the directory if it does not exist yet.
        if (!destination.exists() && !destination.mkdir()) {
            throw new IOException("Cannot create directory: " + destination);
        }

        File[] files = source.listFiles();
        // Each child goes back through copy with the new directory as its destination, so it lands
        // under its own name. The overwrite flag is passed down, and existing subdirectories are
        // merged into.
        for (File f : files) {
            copy(f, destination, overwrite);
        }
    }

    /**
     * Do not call this method directly. Call copy(File, File, boolean) to automatically
     * check what type of copy needs to be performed.
     * <p>
     * Copies the specified source file to the specified destination. This method
     * is blocking.  It will not return until the entire source file has been copied
     * or the current thread is interrupted.
     * <p>If the destination name is an existing directory then sourceFile will be
     * copied to a file of the name source under that directory.
     * <p>
     * @param sourceFile the file to be copied.
     * @param destinationFile the destination.  Either an existing
     *        directory, in which case destinationFile will be copied with name
     *        source under that directory, or a file path, which must not exist
     *        unless overwrite is true.
     * @throws FileNotFoundException if sourceFile or destinationFile paths do
     *         not exist.
     * @throws IOException if a I/O problem occurs during the copy.
     * @throws NullPointerException if either param is null.
     */
    private static void copyFile(final File sourceFile, File destinationFile, final boolean overwrite) throws IOException {
        // If we are copying a file then we drop the source file name into
        // the destination directory
        if (destinationFile.isDirectory()) {
            // Same rule as for directories: an existing directory destination receives the file
            // under the source's name.
            File destFile = new File(destinationFile, sourceFile.getName());
            destinationFile = destFile;
        }

        // file is now file, might not be the same as the original name.
        if (destinationFile.exists()) {
            // The overwrite check runs on the resolved path, after any directory has been turned
            // into directory/sourceName.
            if (!overwrite) {
                throw new IOException("Destination exists: " + destinationFile);
            }

            if (!destinationFile.canWrite()) {
                throw new IOException("Destination file is not writeable: " + destinationFile);
            }
        }

        // do the copy
        FileInputStream source = null;
        FileOutputStream dest = null;
        try {
            source = new FileInputStream(sourceFile);
            dest = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            // The interrupt flag is checked after each read and before the write. On interrupt the
            // loop stops and the method returns normally after a warning. The interrupt flag is
            // left set.
            while ((bytesRead = source.read(buffer)) != -1) {
                // If the current thread has been interrupted, we need to break out of the copy loop
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                dest.write(buffer, 0, bytesRead);
            }

            if (Thread.currentThread().isInterrupted()) {
                Logger.LOGGER.warning("Copying file " + sourceFile + " has been interrupted.");
            }
        } finally {
            // Close failures are only logged. The output stream is closed first, then the input.
            if (dest != null) {
                try { dest.close(); } catch (IOException ioe) { Logger.LOGGER.warning("Failed to close output stream: " + destinationFile); }
            }

            if (source != null) {
                try { source.close(); } catch (IOException ioe) { Logger.LOGGER.warning("Failed to close input stream: " + sourceFile); }
            }
        }
    }
}
