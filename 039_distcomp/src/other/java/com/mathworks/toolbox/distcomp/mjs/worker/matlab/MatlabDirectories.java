/*
 * Lays out MATLAB's working area as logs, prefs and home subdirectories of one base directory.
 * Construction only computes the paths; makeDirectories creates them. The clean methods empty one
 * subdirectory but keep it, deleteDirectories removes the whole base tree, and
 * copyCrashDumpFilesTo copies crash dumps found in the log directory to another directory.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Contains information about the directories used by MATLAB
 */
final class MatlabDirectories {
    private final File fMatlabPrefDirectory;
    private final File fMatlabLogDirectory;
    private final File fMatlabHomeDirectory;
    private final File fBaseDirectory;
    
    private static final FilenameFilter CRASH_DUMP_FILENAME_FILTER = new FilenameFilter() {
        @Override public boolean accept(File dir, String name) {
            // Matches by name prefix only, and listFiles looks only at the top level of the log
            // directory.
            return name.startsWith("matlab_crash_dump");
        }
    };

    MatlabDirectories(File tempBaseDirectory)
            throws IOException {
        fBaseDirectory = tempBaseDirectory;
        fMatlabLogDirectory = new File(fBaseDirectory, "logs");
        fMatlabPrefDirectory = new File(fBaseDirectory, "prefs");
        fMatlabHomeDirectory = new File(fBaseDirectory, "home");       
    }
    
    void makeDirectories() throws IOException {
        // forceMkdir also creates missing parents, including the base directory, and throws
        // IOException if a plain file stands where a directory should be.
        FileUtils.forceMkdir(fMatlabLogDirectory);
        FileUtils.forceMkdir(fMatlabPrefDirectory);
        FileUtils.forceMkdir(fMatlabHomeDirectory);
    }

    void cleanPrefDirectory() throws IOException {
        // A missing directory is skipped instead of failing, so cleaning before makeDirectories
        // does nothing; cleanDirectory removes the contents but keeps the directory itself.
        if (fMatlabPrefDirectory.exists() && fMatlabPrefDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabPrefDirectory);
        }
    }

    void cleanLogDirectory() throws IOException {
        if (fMatlabLogDirectory.exists() && fMatlabLogDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabLogDirectory);
        }
    }

    void cleanHomeDirectory() throws IOException {
        if (fMatlabHomeDirectory.exists() && fMatlabHomeDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabHomeDirectory);
        }
    }
    
    void deleteDirectories() throws IOException {
        // Removes the base directory and everything below it, including any files there besides
        // the three subdirectories.
        FileUtils.deleteDirectory(fBaseDirectory);
    }

    File getLogDirectory() {
        return fMatlabLogDirectory;
    }
    
    File getPrefDirectory() {
        return fMatlabPrefDirectory;
    }
    
    File getHomeDirectory() {
        return fMatlabHomeDirectory;
    }
    
    /**
     * Copy the MATLAB crash dump files from the log directory into a given directory.
     * Files that fail to copy are logged and skipped.
     * @param destination the directory to copy into.
     * @return the copied files in the destination directory
     */
    Set<File> copyCrashDumpFilesTo(File destination) {
        final File[] filesToCopy = fMatlabLogDirectory.listFiles(CRASH_DUMP_FILENAME_FILTER);
        // listFiles returns null when the log directory does not exist or cannot be read, which
        // yields an empty result.
        if (null == filesToCopy) {
            return Collections.emptySet();
        } else {
            final Set<File> crashDumpFiles = new HashSet<File>(filesToCopy.length);
            for (File fileToCopy : filesToCopy) {
                try {
                    PackageInfo.LOGGER.info("Copying " + fileToCopy + " to " + destination);
                    FileUtils.copyFileToDirectory(fileToCopy, destination);
                    // Only files copied without error are added, so the set can be smaller than
                    // the number of dumps found; the path is rebuilt from the destination and the
                    // file name because copyFileToDirectory keeps the name.
                    crashDumpFiles.add(new File(destination, fileToCopy.getName()));
                } catch (IOException ex) {
                    PackageInfo.LOGGER.warning("Failed to copy " + fileToCopy + " to " + destination + "\nError was "
                            + ex.getMessage());
                }
            }
            return crashDumpFiles;
        }
    }
    
}
