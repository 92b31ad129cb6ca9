package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as a Singleton connection between a receiver of PathNotification messages and 
 * subscribed PathNotificationListeners.
 */
public class PathNotificationGateway {
    /**
     * An internal enum used to represent types of messsages or notifications that can be 
     * fired to listeners by a PathNotificationGateway
     * 
     */
    private enum NotificationType {
        /**
         * REHASH is the only type sent without a path, and its listeners receive no argument.
         */
        ADDPATH,
        CD,
        RMPATH,
        REHASH,
        CLEAR
    }
    
    /**
     * The listeners subscribed to this gateway.
     */
    private List<Listener> fListenerList = new CopyOnWriteArrayList<Listener>();

    /**
     * A private constructor
     */
    private PathNotificationGateway() {
        // nothing to do in here.
    }

    /**
     * Send the notification message to all subscribed listeners. Failures of
     * individual listeners are logged.
     * @param messageType message type to send based on the NotifcationType enum.
     * @param pathString The path in question for this messsage
     */
    private void fireListeners(final NotificationType messageType,
                               final byte[] pathString) {

        // Iterate through all of the listeners that subscribed to this gateway
        for (Listener aListener : fListenerList) {
            // Each listener gets its own try block, so one failing listener does not stop the
            // rest. Errors are caught too, and only the message is logged, not the stack trace.
            // The list is copy-on-write, so a listener added or removed during this loop takes
            // effect from the next notification.
            try {
                switch (messageType) {
                case ADDPATH:
                    aListener.addpath(pathString);
                    break;
                case CD:
                    aListener.cd(pathString);
                    break;
                case RMPATH:
                    aListener.rmpath(pathString);
                    break;
                case REHASH:
                    aListener.rehash();
                    break;
                case CLEAR:
                    aListener.clear(pathString);
                    break;
                // Unreachable with the current enum values.
                default:
                    // Nothing to do in here.
                }
            } catch (Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                      "Failed to send notification to a "
                                      + "PathNotification listener\n"
                                      + "Message was: " + t.getMessage());
            }
            
        }
    }
    
    /**
     * Allow listeners to subscribe to this gateway and therefore receive messages
     * fired from the receiving side of the built in pathnotification system.
     * @param listener the PathNotification event receiver.
     */
    private void iAddListener(Listener listener) {
        // The duplicate check runs only with assertions enabled; otherwise a listener added twice
        // is notified twice.
        assert(!fListenerList.contains(listener)) : "fListenerList on PathNotificationGateway already contained the listener";
        fListenerList.add(listener);
    }

    /**
     * Allow listeners to unsubscribe from this gateway
     * @param listener the PathNotification event receiver.
     */
    private void iRemoveListener(Listener listener) {
        // Without assertions, removing an absent listener does nothing, and only one copy of a
        // duplicate is removed.
        assert(fListenerList.contains(listener)) : "fListenerList on PathNotificationGateway didn't contain the listener";
        fListenerList.remove(listener);
    }
    
    /**
     * Static method to add listener
     * @param listener the listener to add
     */
    public static void addListener(Listener listener) {
        getInstance().iAddListener(listener);
    }
    
    /**
     * Static method to remove listener
     * @param listener the listener to remove
     */
    public static void removeListener(Listener listener) {
        getInstance().iRemoveListener(listener);
    }
    
    /**
     * A private reference to the singleton
     */
    private static PathNotificationGateway sInstance = null;
    
    /**
     * The internal way to get a reference to the one and only singleton
     * @return the singleton instance
     */
    private static synchronized PathNotificationGateway getInstance() {
        // Created on first use by any static method; later calls reuse it.
        if (sInstance == null) {
            sInstance = new PathNotificationGateway();
        }
        return sInstance;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Static API
    
    /**
     * Called when an addpath message is received.
     * @param path the path
     */
    public static void addpath(final byte[] path) {
        // path must not be null, because its length is read before any listener is called. The
        // same holds for cd, rmpath and clear.
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "addpath( byte[] ) length:" + path.length);
        getInstance().fireListeners(NotificationType.ADDPATH, path);
    }
    
    /**
     * Called when an cd message is received.
     * @param dir the directory
     */
    public static void cd(final byte[] dir) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "cd( byte[] ) length:" + dir.length);
        getInstance().fireListeners(NotificationType.CD, dir);
    }
    
    /**
     * Called when an rmpath message is received
     * @param path the path
     */
    public static void rmpath(final byte[] path) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "rmpath( byte[] ) length:" + path.length);
        getInstance().fireListeners(NotificationType.RMPATH, path);
    }
    
    /**
     * Called when a clear message is recieved.
     * @param clear the clear argument
     */
    public static void clear(final byte[] clear) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "clear( byte[] ) length:" + clear.length);
        getInstance().fireListeners(NotificationType.CLEAR, clear);
    }
    
    /**
     * Called when a rehash message is recieved
     */
    public static void rehash() {
        PackageInfo.LOGGER.finest("rehash() called.");
        // null is passed only because fireListeners takes an argument; the REHASH branch never
        // reads it.
        getInstance().fireListeners(NotificationType.REHASH, null);
    }
    
    /**
     * Listener methods run on the caller's thread, one listener after another in subscription
     * order. Anything they throw is logged and dropped.
     */
    public static interface Listener {
        public void addpath(final byte[] path);
        public void rmpath(final byte[] path);
        public void cd(final byte[] dir);
        public void clear(final byte[] clear);
        public void rehash();
    }
}
