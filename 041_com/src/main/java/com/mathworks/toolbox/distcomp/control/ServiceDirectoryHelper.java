package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.test.PhoenixPersistedStateChecker;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.sun.jini.system.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Static helpers only; the private constructor prevents instances.
 */
class ServiceDirectoryHelper {
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();

    private ServiceDirectoryHelper() {
    }

    static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    static String warnIfPersistenceDirExists(String persistenceDirPath, String serviceName) {
        File persistenceDir = new File(persistenceDirPath);
        String warning = "";
        // An empty string means "no warning". A warning is returned only when the path exists and
        // is a directory.
        if (persistenceDir.isDirectory()) {
            PackageInfo.LOGGER.log(Level.INFO, "Pre-existing persistence directory found for service: " + serviceName + "; directory = " + persistenceDir);
            warning = new PersistenceDirExistsMessage(serviceName).getLocalizedMessage();
        }
        return warning;

    }

    static String warnIfPersistenceDirDoesNotExist(String persistenceDirForLocalWorker, String serviceName) {
        File persistenceDir = new File(persistenceDirForLocalWorker);
        String warning = "";
        // A path that exists but is a regular file also counts as missing here.
        if (persistenceDir.isDirectory() == false) {
            PackageInfo.LOGGER.log(Level.INFO, "Pre-existing persistence directory not found for service: " + serviceName + "; directory = " + persistenceDir);
            warning = new PersistenceDirDoesNotExistMessage(persistenceDirForLocalWorker).getLocalizedMessage();
        }
        return warning;
    }

    /**
     * This method ensures that the drive folder belonging to this worker exists.
     * The directory will only attempt to be created if it doesn't currently exist. If it 
     * exists then this method doesn't do anything and doesn't complain.
     * 
     * @param dirName the dirName to create
     * @throws Exception if the {@code dirname} could not be created for some reason
     */
    static void ensureDir(String dirName) throws Exception {
        // Remove a trailing separator before creating the directory
        if (dirName.endsWith(File.separator)) {
            // Only one trailing separator is removed; "a//" becomes "a/".
            dirName = dirName.substring(0, dirName.length() - 1);
        }

        try {
            FileSystem.ensureDir(dirName);
        } catch (Exception ex) {
            // The underlying exception is kept as the cause, together with the directory path.
            throw ERROR_FACTORY.diagnoseWithDirPath(ex, ErrorKey.PROBLEM_CREATING_DIR, dirName);
        }
    }

    /**
     * Clean out the specified directory.
     * 
     * @param checkpointDir The directory to clean out; nothing is done if null.
     * @throws DistcompDiagnosticException If unable to clean out the directory.
     */
    static void cleanDirectory(String checkpointDir) throws DistcompDiagnosticException {
        // createJiniService passes its checkpoint directory through here, so null must stay a
        // no-op.
        if (checkpointDir == null) {
            return;
        }

        try {
            FileSystem.destroy(new File(checkpointDir), false);
            // The success message is printed only after destroy returned without throwing.
            System.out.println((new CleanedCheckpointDataMessage(checkpointDir)).getLocalizedMessage());
        } catch (IOException ex) {
            throw ERROR_FACTORY.diagnoseWithDirPath(ex, ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, checkpointDir);
        }
    }

    /**
     * Clean out the specified directory.  This method will re-try the destroy a given number of times 
     * until the timeout is up.
     * 
     * @param checkpointDir the directory to clean out (must not be null)
     * @throws DistcompDiagnosticException if unable to clean out the directory
     */
    static void cleanDirectoryTryManyTimes(String checkpointDir) throws DistcompDiagnosticException {
        final int SLEEP_MILLIS = 5000;
        final int TIMEOUT_MILLIS = 60000;

        boolean successful = false;
        long startTime = System.currentTimeMillis();
        long elapsedTime = 0;

        // Try cleaning the specified directory until we exceed the timeout or we successfully clean.
        while ((elapsedTime + SLEEP_MILLIS) <= TIMEOUT_MILLIS) {
            try {
                
                // Any Exception from destroy triggers a retry, not only IOException.
                FileSystem.destroy(new File(checkpointDir), true);
                System.out.println(new CleanedCheckpointDataMessage(checkpointDir).getLocalizedMessage());
                successful = true;
                break;
            } catch (Exception ex) {
                // Sleep for a while, and try again
                try {
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e1) {
                    // Reset the interrupted state of the current thread
                    Thread.currentThread().interrupt();
                    // An interrupt stops the retries; the method then ends in the failure
                    // exception below with the interrupt flag still set.
                    break;
                }
                elapsedTime = System.currentTimeMillis() - startTime;
                // loop around and try to clean again
            }
        }

        // If we weren't successful for whatever reason end with failure.
        if (successful == false) {
            // No cause is attached, because the exceptions from the attempts are not kept.
            throw ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, checkpointDir);
        }

    }

    /**
     * Checks that the checkpoint directory is not shared between multiple hosts.
     * @param checkpointDir The checkpoint directory to check.
     * @param hostname The hostname to check against.
     * @throws DistcompDiagnosticException If the checkpoint directory is used by a different host, or if any other unknown problem occurs.
     */
    static void verifyCheckpointDirNotShared(String checkpointDir, String hostname) throws DistcompDiagnosticException {
        PhoenixPersistedStateChecker stateChecker = new PhoenixPersistedStateChecker(checkpointDir);
        stateChecker.runChecks();
        for (String castedHostName : stateChecker.getHostnames()) {
            // This is a substring test: any recorded host name that contains hostname passes. The
            // first one that does not contain it stops the check.
            if (!castedHostName.contains(hostname)) {
                // Wrap an inner exception naming the other host in an outer exception with the same key
                DistcompDiagnosticException innerException = ERROR_FACTORY.diagnoseWithHost(null, ErrorKey.PERSISTENCE_DIR_SHARED_ACROSS_HOSTS, castedHostName);
                // The inner and outer exceptions carry the same key and the same other host's
                // name.
                throw ERROR_FACTORY.diagnose(innerException, ErrorKey.PERSISTENCE_DIR_SHARED_ACROSS_HOSTS, castedHostName);
            }
        }
    }

    public enum ErrorKey {
        PROBLEM_CREATING_DIR,

        COULD_NOT_CLEAN_CHECKPT_DATA,

        PERSISTENCE_DIR_SHARED_ACROSS_HOSTS,

        ;

    }

    private static final class PersistenceDirExistsMessage extends ControlMessage {
        PersistenceDirExistsMessage(String serviceName) {
            super(new mjs.PersistenceDirExists(serviceName));
        }
    }

    private static final class PersistenceDirDoesNotExistMessage extends ControlMessage {
        PersistenceDirDoesNotExistMessage(String serviceName) {
            super(new mjs.PersistenceDirDoesNotExist(serviceName));
        }
    }

    private static final class CleanedCheckpointDataMessage extends ControlMessage {
        CleanedCheckpointDataMessage(String checkpointDir) {
            super(new mjs.CleanedCheckpointData(checkpointDir));
        }
    }

}
