package com.mathworks.toolbox.distcomp.worker.matlab;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Holds the directories for a MATLAB worker's preferences and log files
 * and cleans them up, keeping any crash dump files available for copying.
 */
final class MatlabPrefAndLogDirectories {
    private final File fMatlabPrefDirectory;
    private final File fMatlabLogDirectory;
    
    private final File fBaseDirectory;    
    
    /**
     * Prefix match only, so any file in the log directory whose name starts with this text counts
     * as a crash dump.
     */
    private static final FilenameFilter CRASH_DUMP_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("matlab_crash_dump");
        }
    };
    
    
    /**
     * Initialize the MATLAB preferences and log directories
     * @param parentFolder directory where MATLAB's logs and preferences
     *        directories will be created
     */
    MatlabPrefAndLogDirectories(File parentFolder) throws IOException {
        // Only computes paths; nothing is created on disk until makeDirectories.
        fBaseDirectory = parentFolder;
        fMatlabLogDirectory     = new File(fBaseDirectory, "logs");
        fMatlabPrefDirectory    = new File(fBaseDirectory, "prefs");
    }
    
    void makeDirectories() throws IOException {
        FileUtils.forceMkdir(fMatlabLogDirectory);
        FileUtils.forceMkdir(fMatlabPrefDirectory);
    }
    
    void cleanPrefDirectory() throws IOException {
        // No-op when the directory is absent or is a plain file, so it may run before
        // makeDirectories.
        if (fMatlabPrefDirectory.exists() && fMatlabPrefDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabPrefDirectory);
        }
    }
    
    void cleanLogDirectory() throws IOException {
        if (fMatlabLogDirectory.exists() && fMatlabLogDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabLogDirectory);
        }
    }
    
    void deleteDirectories() throws IOException {
        // Removes logs and prefs together, crash dumps included, so copy the dumps out first.
        FileUtils.deleteDirectory(fBaseDirectory);
    }
    
    File getLogDirectory() {
        return fMatlabLogDirectory;
    }
    
    File getPrefDirectory() {
        return fMatlabPrefDirectory;
    }

    /**
     * Safely copy any crash dump files to the specified destination directory 
     */
    int copyCrashDumpFilesTo(File destinationDirectory) {
        File[] crashDumpFiles = fMatlabLogDirectory.listFiles(CRASH_DUMP_FILENAME_FILTER);
        // listFiles returns null when the log directory is missing or cannot be read.
        if (null == crashDumpFiles) {
            return 0;
        }
        for (File crashDump : crashDumpFiles) {
            try {
                PackageInfo.LOGGER.info("Copying " + crashDump + " to " + destinationDirectory);
                FileUtils.copyFileToDirectory(crashDump, destinationDirectory);
            } catch (IOException e) {
                PackageInfo.LOGGER.warning("Failed to copy " + crashDump + " to " 
                        + destinationDirectory + "\n" 
                        + "Error was " + e.getMessage());
            }
        }
        // Counts dumps found, not dumps copied: a failed copy is logged and the loop moves on.
        return crashDumpFiles.length;
    }
}
