package com.mathworks.toolbox.distcomp.worker.matlab;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Encapsulates creation, purging and destruction of MATLAB_PREF_DIR
 * and MATLAB_LOG_DIR.
 */
final class MatlabPrefAndLogDirectories {
    
    /** The MATLAB preferences directory */
    private final File fMatlabPrefDirectory;

    /** The MATLAB log directory */
    private final File fMatlabLogDirectory;
    
    /**
     * Store the base directory for later deletion. This should be equal
     * to the parent directory of fMatlabLogDirectory.
     */
    private final File fBaseDirectory;

    /**
     * Constructor.
     * @param matlabDirectory where to create the MATLAB job log dir and
     * MATLAB preferences directory
     * @throws IOException if anything goes wrong
     */
    MatlabPrefAndLogDirectories(File matlabDirectory) throws IOException {
        // Nothing is created here; makeDirectories must be called before MATLAB uses these paths.
        fBaseDirectory = matlabDirectory;
        fMatlabLogDirectory = new File(fBaseDirectory, "logs");
        fMatlabPrefDirectory = new File(fBaseDirectory, "prefs");
    }
    
    /**
     * Make the MATLAB preference and log directories.
     * @throws IOException if anything goes wrong
     */
    void makeDirectories() throws IOException {
        // forceMkdir also creates missing parents and fails if a plain file already sits at the
        // path.
        FileUtils.forceMkdir(fMatlabLogDirectory);
        FileUtils.forceMkdir(fMatlabPrefDirectory);
    }
    
    /**
     * Clean out the preference directory. Note that this removes all
     * files but does not remove the folder itself.
     * 
     * @throws IOException if deleting the directory contents fails
     */
    void cleanPrefDirectory() throws IOException {
        // Guarded because cleanDirectory rejects a path that is missing or not a directory; a
        // missing directory is treated as already clean.
        if (fMatlabPrefDirectory.exists() && fMatlabPrefDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabPrefDirectory);
        }
    }
    
    /**
     * Clean out the log directory. Note that this removes all
     * files but does not remove the folder itself.
     * 
     * @throws IOException if deleting the directory contents fails
     */
    void cleanLogDirectory() throws IOException {
        if (fMatlabLogDirectory.exists() && fMatlabLogDirectory.isDirectory()) {
            FileUtils.cleanDirectory(fMatlabLogDirectory);
        }
    }
    
    /**
     * Remove all directories created by this object.
     * 
     * @throws IOException if directory deletion fails
     */
    void deleteDirectories() throws IOException {
        // Removes the whole base directory, including anything besides logs and prefs placed in
        // it.
        FileUtils.deleteDirectory(fBaseDirectory);
    }
    
    /**
     * @return the log directory.
     */
    File getLogDirectory() {
        return fMatlabLogDirectory;
    }
    
    /**
     * @return the preferences directory.
     */
    File getPrefDirectory() {
        return fMatlabPrefDirectory;
    }        
    
    /**
     * Copy any crash dump files to the specified location.
     * {@link File#getParentFile()} on each of the returned files will yield {@code location}.
     * 
     * @param location the directory to copy the crash dump files into
     * @return the set of files copied to the specified destination.
     */
    Set<File> copyCrashDumpFilesTo(File location) {
        // listFiles returns null when the log directory is missing or cannot be read; that case
        // yields an empty set.
        File[] crashDumps = fMatlabLogDirectory.listFiles(CRASH_DUMP_FILENAME_FILTER);
        if (null == crashDumps) {
            return Collections.emptySet();
        } else {
            Set<File> result = new HashSet<File>(crashDumps.length);
            for (File crashDump : crashDumps) {
                // A failed copy is logged and skipped, so the result may hold fewer files than
                // were found.
                try {
                    PackageInfo.LOGGER.info("Copying " + crashDump + " to " + location);
                    FileUtils.copyFileToDirectory(crashDump, location);
                    result.add(new File(location, crashDump.getName()));
                } catch (IOException e) {
                    PackageInfo.LOGGER.warning("Failed to copy " + crashDump + " to " + location + "\n"
                                   + "Error was " + e.getMessage());
                }
            }
            return result;
        }
    }
    
    private static final FilenameFilter CRASH_DUMP_FILENAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Matches by name prefix only, and only in the top level of the log directory.
            return name.startsWith("matlab_crash_dump");
        }
    };
}
