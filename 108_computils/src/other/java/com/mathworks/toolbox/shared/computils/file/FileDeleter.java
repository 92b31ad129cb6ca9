package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for recursively deleting all files and directories in a
 * directory.  If there is a problem deleting, this class will set write permissions
 * on a file/folder and retry deleting.
 */
public class FileDeleter
{

    private FileDeleter()
    {
    }

    /**
     * Delete a directory or file if it exists
     *
     * @param file The directory or file to delete
     * @throws IOException if there was a problem deleting a file
     */
    public static void deleteDirectoryIfItExists(final File file) throws IOException
    {
        // A path that is already missing is not an error.
        if (!file.exists())
        {
            return;
        }
        try
        {
            //Make use of Apache Commons for the common case
            org.apache.commons.io.FileUtils.forceDelete(file);
        }
        catch (final IOException e)
        {
            // This works only for a file or an empty directory. A directory with contents falls
            // through to the recursive steps.
            if (file.setWritable(true) && file.delete())
            {
                return;
            }
            final Logger logger = new Logger();
            logger.log(String.format("Could not delete the directory: %s", file.getAbsolutePath()));

            logger.log(String.format("Recursively setting write permissions for the directory:%s", file.getAbsolutePath()));
            // Read-only entries anywhere below can block deletion, so write permission is restored
            // throughout before trying again.
            FilePermissions.setWritableRecursively(file);
            if (file.delete())
            {
                logger.log(String.format("Deleted :%s", file.getAbsolutePath()));
                return;
            }
            logger.log(String.format("Recursively Deleting files in:%s", file.getAbsolutePath()));
            // Last resort: delete children before parents, with retries on each entry.
            recursivelyDeleteFile(file);
        }
    }

    /**
     * Deletes directory and it's subfolders
     *
     * @param file the directory to delete
     * @throws IOException if there was a problem deleting a file
     */
    public static void recursivelyDeleteFile(final File file) throws IOException
    {
        // Contents go first, because a directory can only be removed once it is empty.
        deleteContents(file);
        deleteFile(file);
    }

    /**
     * Recursively delete the contents of notThisDirectory but don't delete
     * notThisDirectory itself.
     *
     * @param notThisDirectory the directory to have it's contents recursively
     *                         deleted
     * @throws IOException if there was a problem deleting a file
     */
    public static void deleteContents(final File notThisDirectory) throws IOException
    {
        // listFiles returns null for a non-directory or on an I/O error. In that case there is
        // nothing to recurse into.
        final File[] files = notThisDirectory.listFiles();
        if (files != null)
        {
            for (final File file : files)
            {
                recursivelyDeleteFile(file);
            }
        }
    }

    /**
     * Delete a file, retrying a limited number of times while it still exists.
     *
     * @param file the file to delete
     * @throws IOException if I can't delete a file
     */
    public static void deleteFile(final File file) throws IOException
    {
        boolean fileExists = false;
        // The break triggers when count reaches 11. That allows up to 12 delete attempts with 11
        // sleeps of 400 ms, about 4.4 s, before giving up.
        final int maxRetries = 10;
        final long delay = 400;
        int count = 0;
        final Logger logger = new Logger();
        do
        {
            // Logging starts from the third attempt.
            if (count > 1)
            {
                logger.log(String.format("Trying to delete file %s", file.getAbsolutePath()));
            }
            try
            {
                //Some times this will fail and rather than return a boolean
                //check it's state we use the exists method to read the state.
                FileUtils.forceDelete(file);
            }
            catch (final IOException e)
            {
                //Do nothing
            }
            // The result is judged by whether the file still exists, not by whether forceDelete
            // threw.
            if (file.exists())
            {
                fileExists = true;
            }
            else
            {
                fileExists = false;
            }
            if (fileExists)
            {
                try
                {
                    if (count++ > maxRetries)
                    {
                        break;
                    }
                    Thread.sleep(delay);
                }
                catch (final InterruptedException e)
                {
                    //Ignore the interruption and retry
                }
            }
        }
        while (fileExists);

        if (fileExists)
        {
            logger.log(String.format("Absolute failure to delete the file %s", file.getAbsolutePath()));
            throw new IOException(String.format("Could not delete the file/directory:\n\t%s\n", file));
        }
    }

    /**
     * Simple logger writing to standard output.
     */
    private static class Logger
    {

        public String getModuleName()
        {
            return "File Deleter";
        }

        public void log(final String text)
        {
            System.out.println(text);
        }
    }
}
