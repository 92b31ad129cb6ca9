package com.mathworks.toolbox.parallel.hadoop;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.logging.Level;

    /**
     * This class creates a class loader for the MATLAB classpath that will be used to load classes,
     * read MATLAB values and execute code in MATLAB.
     *
     * Only one version of MATLAB is used within the same task JVM, so this
     * class is also used to store the intended path of MATLAB on the cluster. This parameter can
     * be set by calling initialize, but is never modified after that point. This is to protect
     * against attempting to instantiate two class loaders for different MATLAB's, or against
     * getting into a situation where we intend to use a different MATLAB version from within an
     * existing MATLAB.
     */
    public final class ClasspathManager {

        /**
         * The static instances that keeps track of the current classloader and MATLAB root.
         */
        private static ClasspathManager sInstance;

        static {
            sInstance = null;
        }

        /**
         * The resource in this jar that stores a list of MATLAB classpath files, relative to
         * the MATLAB root folder.
         */
        private static final String CLASSPATH_RESOURCE_FILE = "hadoop_mdcs_classpath.txt";

        /**
         * The number of times IO operations are retried before failing.
         */
        private static final int NUM_IO_RETRIES = 3;

        /**
         * The MATLAB root folder.
         */
        private final String fMatlabroot;

        /**
         * The MATLAB architecture.
         */
        private final String fClusterArchitecture;

        /**
         * The classloader used to load MATLAB classes.
         */
        private final ClassLoader fClassLoader;

        /**
         * Builds the single instance on the first call only. Later calls keep the first root and
         * architecture, and with assertions enabled they fail if given different ones. The release
         * check runs before the class loader is built, so a MATLAB of the wrong release never gets
         * a loader.
         */
        public static synchronized void initialize(String matlabroot,
                                                   String clusterArchitecture,
                                                   String expectedMatlabVersion)
            throws IOException, InterruptedException {
            assert matlabroot != null;
            assert clusterArchitecture != null;
            if(sInstance == null) {
                checkClusterMatlabRoot(matlabroot, clusterArchitecture, expectedMatlabVersion);
                sInstance = new ClasspathManager(matlabroot, clusterArchitecture);
            } else {
                assert matlabroot.equals(sInstance.fMatlabroot);
                assert clusterArchitecture.equals(sInstance.fClusterArchitecture);
            }
        }

        /**
         * Maps os.name to a MATLAB architecture name. Tests run in this order and the first match
         * wins. Anything matching none of them gets the caller's default.
         */
        public static String discoverClusterArchitecture(String defaultArchitecture) {
            String os = System.getProperty("os.name").toLowerCase(Locale.getDefault());
            if (os.contains("win")) {
                return "win64";
            }

            if (os.contains("linux")) {
                return "glnxa64";
            }

            if (os.contains("mac")) {
                return "maci64";
            }

            return defaultArchitecture;
        }

        public static boolean isInstantiated() {
            return get() != null;
        }

        /**
         * Synchronized like initialize, so a caller on another thread sees the instance that
         * initialize stored.
         */
        public static synchronized ClasspathManager get() {
            return sInstance;
        }

        /**
         * Create an instance of a java class whose binary name is specified in the string,
         * exceptions are forwarded to the caller.
         */
        public <T> T create(final String classname, Class<T> classType)
                throws ClassNotFoundException, InstantiationException, IllegalAccessException {
            // Loads through the MATLAB class loader, so classname may name a class found only on
            // the MATLAB classpath. asSubclass throws ClassCastException if the class is not a T.
            // newInstance needs an accessible no-argument constructor.
            return fClassLoader.loadClass(classname).asSubclass(classType).newInstance();
        }

        private ClasspathManager(String matlabroot, String clusterArchitecture)
            throws IOException {
            assert(matlabroot != null);
            assert(clusterArchitecture != null);
            fMatlabroot = matlabroot;
            fClusterArchitecture = clusterArchitecture;
            fClassLoader = new NativeURLClassLoader(
                    ClasspathManager.generateClasspath(fMatlabroot),
                    ClasspathManager.getLibraryPath(fMatlabroot, fClusterArchitecture),
                    ClasspathManager.class.getClassLoader()
            );
        }

        /**
         * Runs bin/<arch>/pctGetMATLABRelease (with .exe on win64) and compares the first line it
         * prints with expectedVersion. A missing executable fails at once. A mismatch is
         * unchecked, so it is not caught below and is never retried.
         */
        public static void checkClusterMatlabRoot(String matlabroot, String architecture, String expectedVersion)
                throws InterruptedException {
            Path pathToPctGetMATLABRelease = Paths.get(
                    matlabroot, "bin", architecture,
                    architecture.equals("win64") ? "pctGetMATLABRelease.exe" : "pctGetMATLABRelease"
            );
            if (!Files.exists(pathToPctGetMATLABRelease)) {
                throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab");
            }

            final ProcessBuilder pctGetMatlabReleaseProcess = new ProcessBuilder(pathToPctGetMATLABRelease.toString());

            // Only IOException is retried, up to NUM_IO_RETRIES (3) times. After that the task
            // reports that MATLAB could not be found.
            for (int i = 0; i < NUM_IO_RETRIES; ++i) {
                try {
                    Process process = pctGetMatlabReleaseProcess.start();
                    // The exit status is not checked; only the printed release decides.
                    process.waitFor();
                    String roginVersion = readSingleLine(process.getInputStream());
                    if (roginVersion == null || !roginVersion.equals(expectedVersion)) {
                        throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskVersionMismatch",
                                expectedVersion, roginVersion);
                    }
                    return;
                } catch (IOException e) {
                    Log.LOGGER.log(Level.SEVERE, "Error when attempting to call pctGetMATLABRelease", e);
                }
            }
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab");
        }


        /**
         * The resource holds one line of paths relative to matlabroot. Each path becomes a file
         * URL, e.g. "a/b.jar" under root /opt/m gives file:/opt/m/a/b.jar. Read failures are
         * retried three times, then CouldNotReadClasspathException is thrown.
         */
        public static URL[] generateClasspath(String matlabroot) {

            for (int i = 0; i < NUM_IO_RETRIES; ++i) {
                try {
                    try (final InputStream is =
                                 ClasspathManager.class.getClassLoader().getResourceAsStream(CLASSPATH_RESOURCE_FILE)) {
                        assert (is != null);
                        String classpath = readSingleLine(is);
                        // Entries are split on single spaces, so a path containing a space cannot
                        // be listed.
                        String[] relativeFiles = classpath.split(" ");
                        URL[] classpathFiles = new URL[relativeFiles.length];
                        for (int k = 0; k < relativeFiles.length; ++k) {
                            classpathFiles[k] = new File(matlabroot, relativeFiles[k]).toURI().toURL();
                        }
                        return classpathFiles;
                    }
                } catch (IOException e) {
                    Log.LOGGER.log(Level.SEVERE, "Error when attempting to access classpath resource", e);
                }
            }
            throw new CouldNotReadClasspathException();
        }

        /**
         * Exception raised when the classpath resource could not be read
         */
        private static class CouldNotReadClasspathException extends RuntimeException {};

        private static String[] getLibraryPath(final String matlabroot, final String architecture) {
            String binPath = Paths.get(matlabroot, "bin", architecture).toString();
            String sysPath = Paths.get(matlabroot, "sys", "os", architecture).toString();
            // Native library folders: bin/<arch> first, then sys/os/<arch>, both under the MATLAB
            // root.
            return new String[] {binPath, sysPath};
        }

        /**
         * Reads only the first line, using the platform default charset, and closes the stream.
         * Returns null if the stream is empty.
         */
        private static String readSingleLine(InputStream is) throws IOException {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                return reader.readLine();
            }
        }
}
