package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionException;
import com.mathworks.toolbox.parallel.pctutil.io.ACLPermissionSetter;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.io.FileUtils;

/**
 * Manages the various directories used by a MATLAB worker to store
 * temporary logs and preferences.
 * 
 */
public final class MatlabDirectories {
    /**
     * Pause between attempts in cleanUserDirectories. Together with the 10-second timeout below,
     * this allows roughly ten retries.
     */
    private static final long DELETE_RETRY_DELAY_MILLIS = 1000;

    /** Total time allowed for attempts to clean the user directories */
    private static final long DELETE_TIMEOUT_MILLIS = 10 * 1000;

    private final File fMatlabPrefDirectory;
    private final File fMatlabLogDirectory;
    private final File fMatlabHomeDirectory;
    private final File fUserPathDirectory;
    private final File fBaseDirectory;

    /**
     * Order matters: a parent must come before its children, because replacing a parent later
     * would wipe a child that was already recreated. Here home precedes Documents, which precedes
     * MATLAB.
     */
    private final List<File> fPreparedDirectories; // directories that should be cleaned before a task is executed
    /**
     * Deleted before each task and not recreated here. These are also left out of
     * makeUserExclusive.
     */
    private final List<File> fDynamicDirectories;

    /**
     * Prefix match, so any file whose name starts with matlab_crash_dump is copied, whatever its
     * extension.
     */
    private static final FilenameFilter CRASH_DUMP_FILENAME_FILTER = (dir, name) -> {
        return name.startsWith("matlab_crash_dump");
    };

    /**
     * Only paths are computed here; nothing is created on disk until makeDirectories.
     */
    public MatlabDirectories(File matlabBaseDirectory, File javaBinDirectory, File jobManagerCertDirectory) {
        fBaseDirectory = matlabBaseDirectory;

        fMatlabLogDirectory = new File(fBaseDirectory, "logs");
        fMatlabPrefDirectory = new File(fBaseDirectory, "prefs");
        fMatlabHomeDirectory = new File(fBaseDirectory, "home");

        File matlabDocumentsDirectory = new File(fMatlabHomeDirectory, "Documents");
        fUserPathDirectory = new File(matlabDocumentsDirectory, "MATLAB");

        fPreparedDirectories = Arrays.asList(fMatlabHomeDirectory, fMatlabLogDirectory, fMatlabPrefDirectory, matlabDocumentsDirectory, fUserPathDirectory);
        
        File tempJobLocationDirectory = new File(fBaseDirectory, "jobmanager_credentials");
        
        fDynamicDirectories = Arrays.asList(jobManagerCertDirectory, javaBinDirectory, tempJobLocationDirectory);
    }
    
    /**
     * Create the necessary directories if they do not already exist, this includes
     * a MATLAB log and preferences directory.
     * 
     * @throws IOException if a directory cannot be created
     */
    void makeDirectories() throws IOException {
        // forceMkdir creates missing parents and succeeds if the directory already exists, so
        // repeated calls are harmless. It fails if a regular file has that name.
        for (File directory : fPreparedDirectories) {
            FileUtils.forceMkdir(directory);
        }
    }

    /**
     * Gives the specified user exclusive read/write access to all base
     * directories that the worker uses to run MATLAB in.
     * 
     * @param username The user to be assigned exclusive ownership.
     * 
     * @throws IOException If the directories could not be assigned for
     * exclusive access.
     */
    void makeUserExclusive(String username) throws IOException {
        // The base directory is handled first, then each prepared one. The first failure throws
        // and leaves the directories already processed with their new ownership.
        if (!setUserExclusive(fBaseDirectory, username)) {
            throw new IOException("Failed to make " + fBaseDirectory + " exclusively read/write for " + username + ".");
        }
        for (File matlabDir : fPreparedDirectories) {
            if (!setUserExclusive(matlabDir, username)) {
                throw new IOException("Failed to make " + matlabDir + " exclusively read/write for " + username + ".");
            }
        }
    }

    private boolean setUserExclusive(File path, String owner) {
        Logger.log(DistcompLevel.TWO, this, "Attempting to restrict access to " + path + " to " + owner);
        Path nioPath = path.toPath();

        if (PlatformInfo.isWindows()) {
            // On Windows, restrict access through the ACLs
            try {
                ACLPermissionSetter.setFullAccessExclusive(path.toPath(), owner);
            } catch (IOException e) {
                com.mathworks.toolbox.distcomp.control.PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                              "Failed to set exclusive ownership of '" + nioPath + "' to " + owner, e);
                return false;
            }
        } else {
            // An unknown user name makes the lookup throw UserPrincipalNotFoundException, which is
            // an IOException, so it is logged and reported as false.
            try {
                // Change the owner of the path.
                UserPrincipal userPrincipal = nioPath.getFileSystem().getUserPrincipalLookupService()
                        .lookupPrincipalByName(owner);
                Files.setOwner(nioPath, userPrincipal);
            } catch (IOException e) {
                com.mathworks.toolbox.distcomp.control.PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                              "Failed to set ownership of '" + nioPath + "' to " + owner, e);
                return false;
            }

            // change the owner permissions of the path (leaving other permissions as is)
            if (!com.mathworks.toolbox.distcomp.util.FileUtils.setOwnerExclusive(path)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clean the user directories: delete the dynamic directories and
     * recreate the prepared ones (including $HOME and the preference
     * directory) empty. Failed attempts are retried until a timeout is reached.
     * 
     * @throws RejectedExecutionException if we failed to clean the user directories within a given time period
     */
    void cleanUserDirectories() throws RejectedExecutionException {
        // Try to clean the directories within given time period
        long cleanTimerStart = System.currentTimeMillis();
        // Example: starting at t, attempts stop once a failure occurs after t + 10000 ms. With
        // 1000 ms pauses that is about eleven attempts, and an attempt begun just before the
        // deadline may run past it.
        long cleanTimeout = cleanTimerStart + DELETE_TIMEOUT_MILLIS;
        RejectedExecutionException lastError;

        while (true) {
            try {
                doCleanUserDirectories();
                return;
            } catch (RejectedExecutionException e) {
                // Give up once the timeout has passed
                if (System.currentTimeMillis() > cleanTimeout) {
                    Logger.log(DistcompLevel.ONE, this, "Failed to clean user directories (timeout reached). Aborting task", e);
                    throw e;
                }

                // Kept so an interrupted sleep can rethrow the latest failure. It is always set by
                // the time the sleep runs, since success returns and a timeout throws.
                lastError = e;
                Logger.log(DistcompLevel.ONE, this, "Failed to clean user directories. Retrying in " + DELETE_RETRY_DELAY_MILLIS
                                                                  + " milliseconds");
            }

            // Don't hammer the file system to delete the contents of the directories
            try {
                Thread.sleep(DELETE_RETRY_DELAY_MILLIS);
            } catch (InterruptedException ie) {
                Logger.log(DistcompLevel.ONE, this, "Interrupted while waiting to retry cleaning user directories", ie);
                throw lastError;
            }
        }
    }

    private void doCleanUserDirectories() throws RejectedExecutionException {
        // Dynamic directories are deleted first. Any failure there aborts this attempt before the
        // prepared directories are touched, and the next attempt starts over from the beginning.
        fDynamicDirectories.forEach(this::deleteDirectoryBeforeTaskExecution);

        try {
            for (File directory : fPreparedDirectories) {
                replaceDirectoryWithoutFollowingSymLinks(directory);
            }
        } catch (IOException e) {
            // Both failure kinds surface as RejectedExecutionException, the only type
            // cleanUserDirectories retries.
            throw new RejectedExecutionException(new TaskExecutionException(new mjs.CleanPrefdirFailed(), e));
        }
    }
    
    private void deleteDirectoryBeforeTaskExecution(File directory) throws RejectedExecutionException {
        try {
            // A missing dynamic directory, or a path that is a plain file, is only logged and not
            // treated as an error.
            if (directory.exists() && directory.isDirectory()) {
                Logger.log(DistcompLevel.FOUR, this, "Deleting: " + directory);
                deleteDirectoryWithoutFollowingSymLinks(directory);
            } else {
                Logger.log(DistcompLevel.FOUR, this, "Cannot delete: '" + directory + "'. It does not exist, or is not a directory.");
            }
        } catch (IOException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to delete directory before task execution", e);
            throw new RejectedExecutionException(new TaskExecutionException(new mjs.FailedToDeleteDirectory(directory.toString()), e));
        }
    }

    /**
     * Cleanup the MATLAB log directory. Log failure if that occurs.
     */
    void cleanLogDirectory() {
        try {
            // Only the contents are removed and the directory itself stays. A symlinked log
            // directory is left untouched, along with its target.
            cleanDirectoryWithoutFollowingSymLinks(fMatlabLogDirectory);
        } catch (IOException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to clean the MATLAB log directory", e);
            // This is not fatal to the worker
        }
    }

    /**
     * Delete the base MATLAB directories.
     */
    void deleteDirectories() {
        try {
            // Removes everything under the base in one recursive pass, including the dynamic
            // directory kept there.
            deleteDirectoryWithoutFollowingSymLinks(fBaseDirectory);
        } catch (IOException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to delete MATLAB directories", e);
            // This is not fatal to the worker
        }
    }

    /**
     * The directory that MATLAB should use to place log files.
     */
    File getLogDirectory() {
        return fMatlabLogDirectory;
    }

    /**
     * The directory that MATLAB should use to place preference files.
     */
    File getPrefDirectory() {
        return fMatlabPrefDirectory;
    }

    /**
     * The directory that MATLAB should use for $HOME.
     */
    File getHomeDirectory() {
        return fMatlabHomeDirectory;
    }

    /**
     * The directory that MATLAB should use for appending to 
     * its userpath directory.
     */
    File getUserPathDirectory() {
        return fUserPathDirectory;
    }

    /**
     * Copy any crash dump files from the MATLAB log directory to
     * the given destination.
     * 
     * @param destinationDirectory directory into which crash dump files are to
     *        be copied
     * @return the copies that were successfully made
     */
    Set<File> copyCrashDumpFilesTo(File destinationDirectory) {
        // null means the log directory is missing or could not be read. That yields an empty set,
        // not an error.
        File[] crashDumpFiles = fMatlabLogDirectory.listFiles(CRASH_DUMP_FILENAME_FILTER);

        if (null == crashDumpFiles) {
            return Collections.emptySet();
        }

        Set<File> copiedFiles = new HashSet<File>(crashDumpFiles.length);
        for (File crashDumpFile : crashDumpFiles) {
            try {
                PackageInfo.LOGGER.info("Copying " + crashDumpFile + " to " + destinationDirectory);
                FileUtils.copyFileToDirectory(crashDumpFile, destinationDirectory);
                // Only successful copies are recorded. A failed copy is logged and skipped, so the
                // remaining files still get copied.
                copiedFiles.add(new File(destinationDirectory, crashDumpFile.getName()));
            } catch (IOException e) {
                PackageInfo.LOGGER.warning("Failed to copy " + crashDumpFile + " to " + destinationDirectory + "\nError was "
                                                  + e.getMessage());
            }
        }
        return copiedFiles;
    }

    /**
     * Delete this directory and create it again empty, but do not follow
     * symbolic links during the process.
     * 
     * @param directory directory to be replaced
     * @throws IOException
     */
    private static void replaceDirectoryWithoutFollowingSymLinks(File directory) throws IOException {
        // The directory is created even if it did not exist before.
        deleteDirectoryWithoutFollowingSymLinks(directory);
        FileUtils.forceMkdir(directory);
    }

    /**
     * Deletes the given directory and subdirectories & files, without following any symbolic links
     */
    private static void deleteDirectoryWithoutFollowingSymLinks(File directory) throws IOException {
        // A nonexistent directory counts as already deleted.
        if (directory.exists() && !recursiveDeleteWithoutFollowingSymbolicLinks(directory)) {
            throw new IOException("Unable to delete directory " + directory + ".");
        }
    }

    /**
     * Delete the content of a directory.
     *
     * If the directory is a symbolic link, no action is performed.
     *
     * @param directory directory to be emptied
     * @throws IOException if directory content removal failed.
     */
    private static void cleanDirectoryWithoutFollowingSymLinks(File directory) throws IOException {
        if (Files.isSymbolicLink(directory.toPath())) {
            return;
        }
        if (!deleteDirectoryContents(directory)) {
            throw new IOException("Unable to clean directory " + directory + ".");
        }
    }

    /**
     * Recursively deletes the given file or directory. Does not follow symbolic links; just removes the links themselves.
     */
    private static boolean recursiveDeleteWithoutFollowingSymbolicLinks(File file) throws IOException {
        if (Files.isSymbolicLink(file.toPath())) {
            // Removes the link only; its target and the target's contents are not touched.
            return file.delete();
        } else {
            // Contents go first because File.delete fails on a non-empty directory. For a regular
            // file, deleteDirectoryContents returns true and only the file itself is deleted.
            return deleteDirectoryContents(file) && file.delete();
        }
    }

    /**
     * Deletes the contents of the given directory.
     * Does not follow symbolic links; just removes the links themselves.
     * @param directory directory to be emptied
     * @throws IOException if the directory contents cannot be listed
     */
    private static boolean deleteDirectoryContents(final File directory) throws IOException {
        boolean deleted = true;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                throw new IOException("Failed to list contents of " + directory);
            }
            for (File file : files) {
                // Once one entry fails, && short-circuits, so the remaining entries in this
                // listing are not attempted.
                deleted = deleted && recursiveDeleteWithoutFollowingSymbolicLinks(file);
            }
        }
        return deleted;
    }
}
