package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ComparisonsTempDirManager
{

    /**
     * One shared root under java.io.tmpdir for comparison temp folders.
     */
    private static final File ROOT_TEMP_DIR =
            new File(System.getProperty("java.io.tmpdir") + File.separator + "MatlabComparisons");

    private ComparisonsTempDirManager()
    {
    }

    static
    {
        // deleteOnExit removes a directory only if it is empty when the JVM exits.
        ROOT_TEMP_DIR.deleteOnExit();
    }

    /**
     * Returns the root temporary directory, creating it if it does not exist.
     *
     * @return The File corresponding to the temporary directory root
     * @throws IOException In the event we cannot get the root comparison directory
     */
    public static synchronized File getRootDir() throws IOException
    {
        // Synchronized so that concurrent callers do not race to create the root.
        FileUtil.makeDirIfItDoesNotExist(ROOT_TEMP_DIR);
        return ROOT_TEMP_DIR;
    }

    public static File createTempDir()
    {
        final File mwTempDir = new File(System.getProperty("java.io.tmpdir"));
        // This goes directly under java.io.tmpdir, not under ROOT_TEMP_DIR. The random UUID keeps
        // each name unique.
        final File uniqueTempDir = FileUtil.fullFile(mwTempDir, "mwDiff_" + UUID.randomUUID().toString());
        final boolean mkdirs = uniqueTempDir.mkdirs();
        assert mkdirs;
        return uniqueTempDir;
    }
}
