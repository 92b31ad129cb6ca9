package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The ComparisonsTempDirManager is used to create and access temporary directories.
 */
public class ComparisonsTempDirManager  {

    private static final File ROOT_TEMP_DIR;
    static {
        String tmpDir = getTempDir();
        ROOT_TEMP_DIR = new File(tmpDir  + File.separator + "MatlabComparisons");
        // deleteOnExit only removes the directory if it is empty when the JVM exits.
        ROOT_TEMP_DIR.deleteOnExit();
    }


    private ComparisonsTempDirManager() {
    }

    /**
     * Synchronized so that two callers cannot both find the directory missing. If they did, the
     * second mkdirs would return false and throw.
     */
    public static synchronized File getRootDir() throws IOException {
        FileUtil.makeDirIfItDoesNotExist(ROOT_TEMP_DIR);
        return ROOT_TEMP_DIR;
    }

    public static File createTempDir() {
        // This uses java.io.tmpdir directly rather than getTempDir, so it can sit under a
        // different base than the root directory.
        File root = new File(System.getProperty("java.io.tmpdir"));
        File tmpDir = FileUtil.fullFile(root, "mwDiff_" + UUID.randomUUID().toString());

        boolean created = tmpDir.mkdirs();
        // The result is only checked when assertions are enabled. Otherwise the path is returned
        // either way.
        assert created;
        
        return tmpDir;
    }

    /**
     * Returns the temp directory, preferring the TEMP environment variable, then TMP,
     * and falling back to the system property java.io.tmpdir if neither is set.
     */
    public static String getTempDir() {
        String temp = System.getenv("TEMP");
        // An empty variable is treated the same as an unset one.
        if (temp == null || temp.isEmpty()) {
            temp = System.getenv("TMP");
        }
        
        if (temp == null || temp.isEmpty()) {
            temp = System.getProperty("java.io.tmpdir");
        }
        return temp;
    }
}
