/*
 * Broadcasts addpath, rmpath, cd and clear notifications to registered listeners through one
 * lazily created instance. Each public static method fetches the instance and calls a
 * fireListeners overload. That overload copies the listener list to an array and then calls every
 * listener in turn. A Throwable thrown by one listener is logged, and the remaining listeners
 * still receive the notification. Single-path calls wrap the path in a one-element array for the
 * array-taking listener methods, while cd passes its string unchanged. cd exists only in
 * single-path form.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PathNotificationGateway {

    private static enum Notification { ADDPATH, CD, RMPATH, CLEAR }

    public static interface Listener {
        void addpath(String[] paths, String where);
        void rmpath(String[] paths);
        void cd(String path);
        void clear(String[] paths);
    }

    private PathNotificationGateway() {
    }

    /**
     * The synchronized wrapper makes the add, remove, contains and toArray calls each atomic.
     * Iterating the list directly would not be.
     */
    private List<Listener> fListenerList =
        Collections.synchronizedList(new LinkedList<Listener>());

    /**
     * whereArg is read only for ADDPATH, where its first element is used. If assertions are
     * disabled and whereArg is empty, indexing it throws ArrayIndexOutOfBoundsException inside the
     * try, and the catch logs it.
     */
    private void fireListeners(final Notification type,
                               final String pathArg,
                               final String...whereArg)
    {
        final String[] pathArray = { pathArg };
        // The array snapshot lets listeners be called without holding the list lock. A listener
        // that adds or removes listeners during a broadcast changes only later broadcasts and
        // cannot upset this loop.
        final Listener[] listeners =
            fListenerList.toArray(new Listener[0]);

        for (final Listener listener : listeners) {

            try {
                switch (type) {
                case ADDPATH:
                    assert whereArg.length > 0 :
                        "No where provided for addpath";
                    listener.addpath(pathArray, whereArg[0]);
                    break;
                case CD:
                    listener.cd(pathArg);
                    break;
                case RMPATH:
                    listener.rmpath(pathArray);
                    break;
                case CLEAR:
                    listener.clear(pathArray);
                    break;
                default:
                    break;
                }
            }
            catch (final Throwable thrown) {
                // Paranoid! If a listener goes wild, we don't
                // want to disrupt anybody else
                PackageInfo.LOGGER.log(
                    DistcompLevel.ONE,
                    "Failed to send notification to a PathNotification listener" +
                    "\nMessage was: " + thrown.getMessage());
            }
        }
    }

    /**
     * This overload has no CD case, so a CD type falls to default and reaches no listener.
     */
    private void fireListeners(final Notification type,
                                final String[] pathArray,
                                final String...whereArg)
    {
        final Listener[] listeners =
            fListenerList.toArray(new Listener[0]);

        for (final Listener listener : listeners) {

            try {
                switch (type) {
                case ADDPATH:
                    assert whereArg.length > 0 :
                        "No where provided for addpath";
                    listener.addpath(pathArray, whereArg[0]);
                    break;
                case RMPATH:
                    listener.rmpath(pathArray);
                    break;
                case CLEAR:
                    listener.clear(pathArray);
                    break;
                default:
                    break;
                }
            }
            catch (final Throwable thrown) {
                // Paranoid! If a listener goes wild, we don't
                // want to disrupt anybody else
                PackageInfo.LOGGER.log(
                    DistcompLevel.ONE,
                    "Failed to send notification to a PathNotification listener" +
                    "\nMessage was: " + thrown.getMessage());
            }
        }
    }

    /**
     * Duplicates are caught only when assertions are enabled. Without them, a listener added twice
     * is in the list twice and receives each notification twice.
     */
    private void iAddListener(final Listener listener) {
        assert !fListenerList.contains(listener) :
            "fListenerList on PathNotificationGateway already contained the listener";
        fListenerList.add(listener);
    }

    private void iRemoveListener(final Listener listener) {
        assert fListenerList.contains(listener) :
            "fListenerList on PathNotificationGateway didn't contain the listener";
        // List.remove drops only the first equal entry.
        fListenerList.remove(listener);
    }

    public static void addListener(final Listener listener) {
        getInstance().iAddListener(listener);
    }

    public static void removeListener(final Listener listener) {
        getInstance().iRemoveListener(listener);
    }

    private static PathNotificationGateway sInstance = null;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances with separate
     * listener lists.
     */
    private static synchronized PathNotificationGateway getInstance() {
        if (sInstance == null) {
            sInstance = new PathNotificationGateway();
        }
        return sInstance;
    }

    public  static void addpath(final String path,
                                final String where) {
        getInstance().fireListeners(Notification.ADDPATH, path, where);
    }

    public  static void cd(final String path) {
        getInstance().fireListeners(Notification.CD, path);
    }

    public  static void rmpath(final String path) {
        getInstance().fireListeners(Notification.RMPATH, path);
    }

    public  static void clear(final String path) {
        getInstance().fireListeners(Notification.CLEAR, path);
    }

    public  static void addpath(final String[] paths,
                                final String where) {
        getInstance().fireListeners(Notification.ADDPATH, paths, where);
    }

    public static void rmpath(final String[] paths) {
        getInstance().fireListeners(Notification.RMPATH, paths);
    }
}
