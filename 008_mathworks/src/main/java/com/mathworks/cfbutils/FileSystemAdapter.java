package com.mathworks.cfbutils;

import java.io.File;

/**
 * Provides default empty implementations for the {@link FileSystemListener} methods.
 * <p>Classes extending this class only have to implement a sub-set of the methods defined by the
 * {@link FileSystemListener} interface.</p>
 */
public class FileSystemAdapter implements FileSystemListener {

    /**
     * Override if you are interested in file created notifications.
     *
     * @param created the file or directory that was created.
     */
    public void fileCreated(File created) {
    }

    /**
     * Override if you are interested in file moved notifications.
     *
     * @param oldFile original file prior to move event
     * @param newFile new file after move event
     */
    public void fileMoved(File oldFile, File newFile) {
    }

    /**
     * Override if you are interested in file deleted notifications.
     *
     * @param file file that has been deleted
     */
    public void fileDeleted(File file) {
    }

    /**
     * Override if you are interested in file changed notifications.
     *
     * @param file file that has changed
     */
    public void fileChanged(File file) {
    }
}
