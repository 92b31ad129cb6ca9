package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a central point for notification of Path changes.
 * <p>
 *
 * When a Path change occurs, it is advertised to all listeners who have
 * registered.
 */
public class PathNotificationGateway {
    /**
     * Selects which Listener method fireListeners invokes for an event.
     */
    private static enum Notification {
        ADDPATH,
        CD,
        RMPATH,
        CLEAR
    }

    /**
     * Callback interface, to notify of changes on any program structure that is
     * dependent on Path.
     */
    public interface Listener {
        void addpath(byte[] bytes, String where);
        void rmpath(byte[] bytes);
        void cd(byte[] bytes);
        void clear(byte[] bytes);
    }

    /**
     * Registration may happen on other threads while notifications are dispatched, hence the
     * synchronized wrapper.
     */
    private List<Listener> fListenerList = Collections.synchronizedList(new LinkedList<Listener>());

    private PathNotificationGateway() { }

    /**
     * Iterate over all registered listeners when notified of a predefined event.
     */
    private void fireListeners(final Notification notification,
            final byte[] bytes,
            final String ... params) {
        // The copy is taken under the list's lock, so a listener can add or remove listeners from
        // inside a callback without a ConcurrentModificationException. Such changes take effect
        // from the next notification.
        for (Listener l: fListenerList.toArray(new Listener[0])) {
            // Each listener call is wrapped on its own, so one listener that throws, even an
            // Error, does not stop the remaining listeners from being notified. Only the message
            // is logged.
            try {
                switch (notification) {
                    case ADDPATH:
                        // This is checked only when assertions are enabled. Without a where value,
                        // params[0] throws, which the catch below logs per listener.
                        assert params.length > 0 : "No where provided for addpath";
                        l.addpath(bytes, params[0]);
                        break;
                    case CD: l.cd(bytes); break;
                    case RMPATH: l.rmpath(bytes); break;
                    case CLEAR: l.clear(bytes); break;
                }
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                        "Failed to send notification to a PathNotification " +
                        "listener\nMessage was: " + t.getMessage());
            }
        }
    }

    private void iAddListener(final Listener listener) {
        // Duplicates are rejected only when assertions are enabled. Otherwise a listener added
        // twice is notified twice per event.
        assert !fListenerList.contains(listener) :
            "fListenerList on PathNotificationGateway already contained " +
            "the listener";

        fListenerList.add(listener);
    }

    private void iRemoveListener(final Listener listener) {
        assert fListenerList.contains(listener) :
            "fListenerList on PathNotificationGateway didn't contain " +
            "the listener";

        // Removes one occurrence only. Removing an unregistered listener does nothing when
        // assertions are off.
        fListenerList.remove(listener);
    }

    /**
     * Add a listener to the directing gateway.
     */
    public static void addListener(final Listener listener) {
        PathNotificationGateway.getInstance().iAddListener(listener);
    }

    /**
     * Remove a listener from the directing gateway.
     */
    public static void removeListener(final Listener listener) {
        PathNotificationGateway.getInstance().iRemoveListener(listener);
    }


    private static PathNotificationGateway sInstance = null;

    /**
     * This uses lazy intialisation, so that there is only ever one instance of
     * this class, functioning as a ready-made point of control.
     */
    private static synchronized PathNotificationGateway getInstance() {
        if (sInstance == null) {
            sInstance = new PathNotificationGateway();
        }

        return sInstance;
    }

    /**
     * Notifies all listeners that a path has been added.
     */
    public static void addpath(final byte[] bytes, final String where) {
        // A null bytes array throws NullPointerException here, before any listener is called.
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "addpath( byte[] ) length:" + bytes.length + " " +
                "where:" + where);
        // The where value becomes params[0] in fireListeners.
        PathNotificationGateway.getInstance()
            .fireListeners(PathNotificationGateway.Notification.ADDPATH, bytes, where);
    }

    /**
     * Notifies all listeners that 'cd' has been called.
     */
    public static void cd(final byte[] bytes) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "cd( byte[] ) length:" + bytes.length);
        PathNotificationGateway.getInstance()
            .fireListeners(PathNotificationGateway.Notification.CD, bytes);
    }

    /**
     * Notifies all listeners that rmpath has been called.
     */
    public static void rmpath(final byte[] bytes) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "rmpath( byte[] ) length:" + bytes.length);
        PathNotificationGateway.getInstance()
            .fireListeners(PathNotificationGateway.Notification.RMPATH, bytes);
    }

    /**
     * Notifies all listeners that 'clear' has been called.
     */
    public static void clear(final byte[] bytes) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "clear( byte[] ) length:" + bytes.length);
        PathNotificationGateway.getInstance()
            .fireListeners(PathNotificationGateway.Notification.CLEAR, bytes);
    }
}
