package com.mathworks.cfbutils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central place to dispatch file system change notifications to interested clients.
 */
public final class FileSystemNotificationUtils {

    private FileSystemNotificationUtils() {
    }

    /**
     * File system create event
     *
     * @param file the file or folder that got added
     */
    public static void created(File file) {
        // Iterates a snapshot, so a listener may add or remove listeners during its callback
        // without changing the list being walked.
        for (FileSystemListener listener : createFileSystemListenerListCopy()) {
            listener.fileCreated(file);
        }
    }


    /**
     * File system changed change event
     *
     * @param changed the file or folder that changed
     */
    public static void changed(File changed) {
        for (FileSystemListener listener : createFileSystemListenerListCopy()) {
            listener.fileChanged(changed);
        }
    }

    /**
     * File system moved/renamed change event
     *
     * @param oldFile original path prior to move/rename event
     * @param newFile new path after move/rename event
     */
    public static void moved(File oldFile, File newFile) {
        for (FileSystemListener listener : createFileSystemListenerListCopy()) {
            // On Windows, a same-folder rename that only changes case, e.g. "a.txt" to "A.TXT", is
            // reported as a change of newFile rather than a move.
            if (isWindows() && hasSameParent(oldFile, newFile) && oldFile.getName().equalsIgnoreCase(newFile.getName())) {
                //on Windows this is a case-insensitive check (ignore case)
                listener.fileChanged(newFile);
            } else {
                listener.fileMoved(oldFile, newFile);
            }
        }
    }

    private static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * Two files count as siblings when both have no parent or their parents are equal. One null
     * parent and one non-null parent gives false.
     */
    private static boolean hasSameParent(File oldFile, File newFile) {
        return oldFile.getParentFile() == null && newFile.getParentFile() == null ||
                (oldFile.getParentFile() != null && newFile.getParentFile() != null &&
                        oldFile.getParentFile().equals(newFile.getParentFile()));
    }

    /**
     * File system deleted change event
     *
     * @param deleted the file or directory that was deleted.
     */
    public static synchronized void deleted(File deleted) {
        for (FileSystemListener listener : createFileSystemListenerListCopy()) {
            listener.fileDeleted(deleted);
        }
    }

    /**
     * Listeners are held weakly. A registrant must keep its own strong reference, or it silently
     * stops getting events once collected. Every access happens under the class lock.
     */
    private static final List<WeakReference<FileSystemListener>> LISTENERS = new ArrayList<WeakReference<FileSystemListener>>();

    /**
     * Adds a file system listener to receive notifications for changes.
     * @param listener the listener to add.
     */
    public static synchronized void addFileSystemListener(FileSystemListener listener) {
        // Adding the same listener twice creates two entries, so it is called twice per event.
        LISTENERS.add(new WeakReference<FileSystemListener>(listener));
    }

    /**
     * Removes a file system listener
     * @param listener the file system listener to remove.
     */
    public static synchronized void removeFileSystemListener(FileSystemListener listener) {
        // Removes every entry equal to listener, so one call undoes any number of adds. listener
        // must not be null.
        for (Iterator<WeakReference<FileSystemListener>> iterator = LISTENERS.iterator(); iterator.hasNext(); ) {
            if (listener.equals(iterator.next().get())) {
                iterator.remove();
            }
        }
    }

    /**
     * Builds a strong snapshot under the class lock and prunes references that have already been
     * cleared. The returned list is separate from LISTENERS.
     */
    private static synchronized List<FileSystemListener> createFileSystemListenerListCopy() {
        final List<FileSystemListener> copy = new Vector<FileSystemListener>();
        final List<WeakReference> notNeded = new ArrayList<WeakReference>();
        for (WeakReference<FileSystemListener> reference : LISTENERS) {
            final FileSystemListener listener = reference.get();
            if (listener == null) {
                notNeded.add(reference);
            } else {
                copy.add(listener);
            }
        }
        LISTENERS.removeAll(notNeded);
        return copy;
    }

    /**
     * Copy-on-write list, so iteration needs no lock and sees the listeners present when it began.
     * Unlike LISTENERS, these are held strongly until removed.
     */
    private static final List<FileSystemPollingChangeListener> POLLING_CHANGE_LISTENERS = new CopyOnWriteArrayList<FileSystemPollingChangeListener>();

    /**
     * Removes polling change listener
     * @param listener the polling change listener to remove
     */
    public static void removePollingChangeListener(FileSystemPollingChangeListener listener) {
        POLLING_CHANGE_LISTENERS.remove(listener);
    }

    /**
     * Adds a polling change listener.
     * @param listener the polling change listener to add.
     */
    public static void addPollingChangeListener(FileSystemPollingChangeListener listener) {
        POLLING_CHANGE_LISTENERS.add(listener);
    }

    /**
     * Informs all polling change listeners that an update has been detected.
     *
     * @param fileSystemPollingChangeNotification The info to be passed to all polling change listeners.
     */
    public static void pollingDetectedChange( FileSystemPollingChangeNotification fileSystemPollingChangeNotification) {

        for (FileSystemPollingChangeListener listener : POLLING_CHANGE_LISTENERS) {
            listener.pollingDetectedChange(fileSystemPollingChangeNotification);
        }
    }
}
