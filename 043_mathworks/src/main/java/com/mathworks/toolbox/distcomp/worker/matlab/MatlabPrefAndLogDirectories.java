package com.mathworks.toolbox.distcomp.worker.matlab;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Holds the settings for the persistent logging and pref directories that MATLAB
 * will use.
 */
final class MatlabPrefAndLogDirectories {
    private final File fMatlabPrefDirectory;
    private final File fMatlabLogDirectory;
    private final File fBaseDirectory;

    /**
     * Only the paths are computed here; nothing is created on disk until makeDirectories is
     * called.
     */
    MatlabPrefAndLogDirectories(File baseDirectory) throws IOException {
        fBaseDirectory = baseDirectory;
        fMatlabLogDirectory = new File(fBaseDirectory, "logs");
        fMatlabPrefDirectory = new File(fBaseDirectory, "prefs");
    }

    /**
     * Create the directories; do not overwrite any existing directory that has the same name.
     * Throws if a file of that name already exists but is not a directory.
     * @throws IOException if the directory cannot be created.
     */
    void makeDirectories() throws IOException {
        FileUtils.forceMkdir(fMatlabLogDirectory);
        FileUtils.forceMkdir(fMatlabPrefDirectory);
    }

    /**
     * Clean the directories.
     * @throws IOException if the directory cannot be cleaned.
     */
    public void cleanDirectories() throws IOException {
        // A missing path, or one that is not a directory, is skipped silently. The contents are
        // removed but the directories themselves remain.
        if (fMatlabLogDirectory.exists() && fMatlabLogDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabLogDirectory);
        }
        if (fMatlabPrefDirectory.exists() && fMatlabPrefDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabPrefDirectory);
        }
    }

    /**
     * Delete the directories
     * @throws IOException if the directory cannot be deleted.
     */
    void deleteDirectories() throws IOException {
        // Removes the whole base directory, including anything in it besides logs and prefs.
        FileUtils.deleteDirectory(fBaseDirectory);
    }

    /**
     * Return the log directory
     * @return the File with the directory of logs.
     */
    File getLogDirectory() {
        return fMatlabLogDirectory;
    }

    /**
     * Return the pref directory
     * @return the File with the directory of prefs.
     */
    File getPrefDirectory() {
        return fMatlabPrefDirectory;
    }

    /**
     * Copy any crash dump files from the log directory into the given
     * directory.
     * @param destinationDirectory The folder onto which the crash dumps are to
     *        be copied. 
     * @return the number of crash dumps found.
     */
    int copyCrashDumpFilesTo(File destinationDirectory) {
        // listFiles returns null when the log directory is missing or cannot be read, which is
        // reported as zero dumps.
        final File[] dumps = fMatlabLogDirectory.listFiles(CRASH_DUMP_FILENAME_FILTER);

        if (null == dumps) return 0;

        // A failed copy is logged and skipped, and the loop continues with the next dump.
        for (File crashDump : dumps) {
            try {
                PackageInfo.LOGGER.info("Copying " + crashDump + " to " + destinationDirectory);
                FileUtils.copyFileToDirectory(crashDump, destinationDirectory);
            } catch (IOException e) {
                PackageInfo.LOGGER.warning(
                          "Failed to copy " + crashDump + " to " + destinationDirectory + "\n"
                        + "Error was " + e.getMessage());
            }
        }

        // Counts the dumps found, not those copied successfully.
        return dumps.length;
    }
    
    /**
     * A FilenameFilter that filters for all files that begin with "matlab_crash_dump"
     */
    private static final FilenameFilter CRASH_DUMP_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // A case-sensitive prefix match: "matlab_crash_dump.1234" matches, "MATLAB_crash_dump"
            // does not.
            return name.startsWith("matlab_crash_dump");
        }
    };
}
