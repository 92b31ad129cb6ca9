package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

/**
 * Deletion utils that provide a higher probability of actually deleting files
 */
public class FileDeleter {

    private FileDeleter() {
    }

    public static void deleteDirectoryIfItExists(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        try {
            FileUtils.forceDelete(directory);
        } catch (IOException e) {
            // A plain delete only succeeds on a file or an empty directory.
            if (directory.setWritable(true) && directory.delete()) {
                return;
            }
            Logger logger = new Logger();
            logger.log(String.format("Could not delete the directory: %s", directory.getAbsolutePath()));
            logger.log(String.format("Recursively setting write permissions for the directory:%s", directory.getAbsolutePath()));
            FilePermissions.setWritableRecursively(directory);
            if (directory.delete()) {
                logger.log(String.format("Deleted :%s", directory.getAbsolutePath()));
                return;
            }
            logger.log(String.format("Recursively Deleting files in:%s", directory.getAbsolutePath()));
            // The last fallback throws IOException if any entry survives every retry.
            recursivelyDeleteFile(directory);
        }
    }

    public static void recursivelyDeleteFile(File file) throws IOException {
        // Contents go first, because a directory can only be deleted once it is empty.
        deleteContents(file);
        deleteFile(file);
    }

    public static void deleteContents(File directory) throws IOException {
        // listFiles returns null for a non-directory or on an I/O error. In that case only the
        // file itself is deleted.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                recursivelyDeleteFile(child);
            }
        }
    }

    /**
     * Attempts to delete all files.
     *
     * @param files The files to delete
     * @throws IOException if any of the files fail to delete for any reason
     */
    public static void deleteFiles(Collection<File> files) throws IOException {
        // Stops at the first failure, so files earlier in the collection stay deleted.
        for(File file : files) {
            deleteFile(file);
        }

    }

    /**
     * Attempt delete several times, pausing between attempts, and then throw
     * an exception if the deletion failed.
     */
    public static void deleteFile(File file) throws IOException {
        Logger logger = new Logger();

        int retryCount = 10;
        long pauseBetweenRetries = 400;
        int attempt = 0;
        while (true) {
            // Logging starts from the third attempt.
            if(attempt > 1) {
                logger.log(String.format("Trying to delete file %s", file.getAbsolutePath()));
            }
            try {
                FileUtils.forceDelete(file);
            }catch(IOException e) {
                //not a failure here; existence is checked below
            }
            // attempt is tested before the increment. This allows 12 deletes with 11 pauses of 400
            // ms, about 4.4 s at most.
            if (!file.exists() || attempt++ > retryCount) {
                break;
            }
            try {
                Thread.sleep(pauseBetweenRetries);
            } catch (InterruptedException e) {
                //it's ok if a pause was interrupted
            }
        }

        //  a failure to this point will result in an exception
        if (file.exists()) {
            logger.log(String.format("Absolute failure to delete the file %s", file.getAbsolutePath()));
            throw new IOException(String.format("Could not delete the file/directory:\n\t%s\n", file));
        }
    }

    private static class Logger {
        public String getModuleName() {
            return "File Deleter";
        }

        public void log(String msg) {
            System.out.println(msg);
        }
    }
}
