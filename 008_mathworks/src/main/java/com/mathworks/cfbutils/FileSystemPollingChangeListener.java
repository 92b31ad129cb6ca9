/*
 * Receives each notification passed to FileSystemNotificationUtils.pollingDetectedChange, once per
 * registered listener.
 */
package com.mathworks.cfbutils;

public interface FileSystemPollingChangeListener {
    void pollingDetectedChange(FileSystemPollingChangeNotification fileSystemPollingChangeNotification);
}
