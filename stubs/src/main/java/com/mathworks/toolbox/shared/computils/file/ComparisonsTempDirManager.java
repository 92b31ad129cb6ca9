/*
 * Temporary stand-in for the project's own ComparisonsTempDirManager of 108_computils, which is
 * not in the build yet (see HTMLMessageDialog here): drop this file when 108_computils is built.
 * getTempDir as written there: the root folder under java.io.tmpdir, made if needed; null if it
 * cannot be made.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;

public class ComparisonsTempDirManager
{
    private ComparisonsTempDirManager()
    {
    }

    public static String getTempDir()
    {
        final File root = new File(System.getProperty("java.io.tmpdir") + File.separator + "MatlabComparisons");
        return root.isDirectory() || root.mkdirs() ? root.getPath() : null;
    }
}
