package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Track the status of the system clipboard to report whether there
 * is transferable text.
 */
public class ClipboardMonitor {

    /**
     * True if the clipboard contains text (string) data.
     */
    private volatile boolean fHasText = false;

    /**
     * The list of currently registered clipboard listeners.
     */
    private List fListeners = new ArrayList();

    /**
     * The single instance of this class.
     */
    private static ClipboardMonitor sTheMonitor = new ClipboardMonitor();

    /**
     * The period in ms to poll the clipboard status.
     */
    private static final int POLL_PERIOD = 500;

    /**
     * The timer that checks the state of the clipboard.
     */
    private Timer fTimer;

    /**
     * The static set of DataFlavors returned when text is on the clipboard.
     */
    private static final DataFlavor[] sStringFlavor = new DataFlavor[] {DataFlavor.stringFlavor};

    /**
     * Private constructor.
     */
    private ClipboardMonitor() {
    }


    /**
     * Runs on the timer's own thread, not the event thread.
     */
    class ClipboardTT extends TimerTask {
        public void run() {
            notifyListeners();
        }
    }


    /**
     * Start up the clipboard poller.
     */
    private void startTimer() {
        // skip it on Unix
        if (!PlatformInfo.isUnix()) {
            // A daemon timer keeps the JVM from being held open. On Unix nothing polls, so
            // listeners are never told of changes and getFlavors() stays null.
            fTimer = new Timer(true);
            // First check at once, then every POLL_PERIOD msecs.
            fTimer.scheduleAtFixedRate(sTheMonitor.new ClipboardTT(), 0, POLL_PERIOD);
        }
    }

    /**
     * Kill the clipboard poller.
     */
    private void stopTimer() {
        if (fTimer != null) {
            fTimer.cancel();
            fTimer = null;
        }
    }

    /**
     * Add a listener to receive notification of changes to the clipboard status.
     *
     * @param listener The listener to be added.
     */
    public static void addListener(ClipboardListener listener) {
        synchronized (sTheMonitor) {
            // The poller only starts when the list goes from empty to one entry; cleared
            // references still count toward the size.
            boolean firstListener = sTheMonitor.fListeners.size() == 0;

            // Held weakly, so a listener the caller does not keep alive is dropped without notice.
            // Adding the same listener twice stores two entries.
            sTheMonitor.fListeners.add(new WeakReference(listener));

            if (firstListener) {
                sTheMonitor.startTimer();
            }
        }
    }

    /**
     * Remove a listener from clipboard change notification.
     *
     * @param listener The listener to be removed.
     */
    public static void removeListener(ClipboardListener listener) {
        synchronized (sTheMonitor) {
            int n = sTheMonitor.fListeners.size();
            // Matches by identity and removes only the first match.
            for (int i = 0; i < n; i++) {
                WeakReference wr = (WeakReference) sTheMonitor.fListeners.get(i);
                if (wr.get() == listener) {
                    sTheMonitor.fListeners.remove(wr);
                    break;
                }
            }
            if (sTheMonitor.fListeners.size() == 0) {
                sTheMonitor.stopTimer();
            }
        }
    }

    /**
     * Return the types of data on the clipboard (DataFlavors).
     */
    public static DataFlavor[] getFlavors() {
        // Returns null, not an empty array, when there is no text, and the same shared array each
        // time there is.
        return sTheMonitor.fHasText ? sStringFlavor : null;
    }

    /**
     * Hint that data has been placed on the clipboard. If clipboard data has
     * changed, you should call this method to check right away, instead of waiting
     * for the next POLL_PERIOD.
     */
    public static void dataPlacedOnClipboard() {
        if (!PlatformInfo.isUnix()) {
            sTheMonitor.notifyListeners();
        }
    }

    /**
     * Check to see if the state of the clipboard has changed. If so,
     * immediately notify all listeners.
     */
    private synchronized void notifyListeners() {
        boolean hasText;

        // Without the native library text is always reported, so listeners hear of it once and
        // never of a change back.
        if (NativeJava.nativeLibraryExists()) {
            hasText = NativeJava.winClipboardHasText();
        } else {
            // Without the native library, assume text exists.
            hasText = true;
        }

        // Listeners are told only when the state changes; fHasText starts false, so the first text
        // found triggers a notice.
        synchronized (sTheMonitor) {
            if (hasText != fHasText) {
                fHasText = hasText;

                // Tell registered listeners.
                for (Iterator i = sTheMonitor.fListeners.iterator(); i.hasNext();) {
                    WeakReference wr = (WeakReference) i.next();
                    ClipboardListener listener = (ClipboardListener) wr.get();
                    if (listener == null) {
                        // References whose listener was collected are pruned here through the
                        // iterator.
                        i.remove();
                        continue;
                    }

                    // Listeners are called on the event thread with the flavors current at this
                    // moment.
                    SwingUtilities.invokeLater(new TypeChangedNotifier(listener, getFlavors()));
                }
                // The poller stops once every listener has been removed or collected.
                if (sTheMonitor.fListeners.size() == 0) {
                    sTheMonitor.stopTimer();
                }
            }
        }
    }


    /**
     * Convenience class for notifying clipboard listeners. Must be invoked on the event thread.
     */
    class TypeChangedNotifier implements Runnable {

        /**
         * The clipboard listener to notify.
         */
        private ClipboardListener lListener;

        /**
         * The currently available flavors of data.
         */
        private DataFlavor[] lFlavors;


        TypeChangedNotifier(ClipboardListener listener, DataFlavor[] flavors) {
            lListener = listener;
            lFlavors = flavors;
        }

        public void run() {
            // Runs on the event thread through invokeLater.
            lListener.clipboardContentTypeChanged(lFlavors);
        }
    }
}
