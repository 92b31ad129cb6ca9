package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Abstracts out the temporary folder location used to store temporary files.
 */
public class ComparisonsTempFolder extends File
{
    /**
     * Create a comparisons temporary folder
     *
     * @throws IOException If the temporary folder can not be created
     */
    public ComparisonsTempFolder() throws IOException
    {
        // The folder sits under the shared root with a random UUID name. The path is canonical, so
        // it resolves links in the tmpdir path.
        super(generateUniqueLocation());
        FileUtil.makeDirIfItDoesNotExist(this);
    }

    /**
     * Get a unique name to store the temp directory
     *
     * @return The unique location for the temporary folder
     * @throws IOException If there is a problem generating the unique directory location
     */
    private static String generateUniqueLocation() throws IOException
    {
        final File comparisonRootDir = ComparisonsTempDirManager.getRootDir();
        final String uniqueName = UUID.randomUUID().toString();
        return new File(comparisonRootDir, uniqueName).getCanonicalPath();
    }

    /**
     * Deletes this folder and all it's contents
     *
     * @throws IOException when if there is a problem deleting a the files
     */
    public void cleanUp() throws IOException
    {
        // Deletes this folder and everything under it. It does nothing if the folder is already
        // gone.
        FileDeleter.deleteDirectoryIfItExists(this);
    }
}
