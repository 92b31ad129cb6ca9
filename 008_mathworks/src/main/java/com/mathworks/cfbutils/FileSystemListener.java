package com.mathworks.cfbutils;

import java.io.File;

/**
 * Represents a file system change listener.
 * <p>Implement this interface and register ({@link FileSystemNotificationUtils#addFileSystemListener(FileSystemListener)})  to receive
 * file system change notifications.</p>
 * <p>Prefer using {@link FileSystemAdapter} unless you want to implement all callback methods defined below.</p>
 */
public interface FileSystemListener {

    /**
     * File created change notification.
     *
     * @param created the file or directory that was created.
     */
    public void fileCreated(File created);

    /**
     * File moved change notification.
     *
     * @param oldFile original file prior to move event
     * @param newFile new file after move event
     */
    public void fileMoved(File oldFile, File newFile);

    /**
     * File deleted change notification.
     *
     * @param file file that has been deleted
     */
    public void fileDeleted(File file);

    /**
     * File changed change notification.
     *
     * @param file file that has changed
     */
    public void fileChanged(File file);
}
