package com.mathworks.hg.peer;

import com.mathworks.hg.util.HGUtils;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Posts echo events to the AWT queue, so listeners run on the event thread after the events
 * already pending.
 */
public class Echo {

    private class FireRunnable implements Runnable {

        EchoEvent fEvent;

        public FireRunnable(EchoEvent aEvent) {
            this.fEvent = aEvent;
        }

        public void run() {
            doFireEchoEvent(fEvent);
        }
    }

    /**
     * Guarded by its own monitor. Duplicates are allowed, and a listener added twice is notified
     * twice.
     */
    private transient Vector fEchoListeners;

    public Echo() {
        this.fEchoListeners = new Vector();
    }

    /**
     * Subscribe to the EchoListener from this Object.
     * @param e an Echo listener to subscribe
     * @see EchoListener
     */
    public void addEchoListener(EchoListener e) {
        synchronized (fEchoListeners) {
            fEchoListeners.addElement(e);
        }
    }

    /**
     * Unsubscribe a EchoListener from this object.
     * @param e an Echo Listener to unsubscribe
     * @see EchoListener
     */
    public void removeEchoListener(EchoListener e) {
        synchronized (fEchoListeners) {
            fEchoListeners.removeElement(e);
        }
    }

    private boolean sReturnWhenQueueEmpty = false;

    public void retrunWhenQueueEmpty(boolean aFlag) {
        sReturnWhenQueueEmpty = aFlag;
    }

    public int fireEchoEvent(int aId, boolean aForceEvent) throws EchoRuntimeException {
        EventQueue lEventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

        // Do nothing if the event queue is empty and the flag allows it
        if (sReturnWhenQueueEmpty && (null == lEventQueue.peekEvent())) {
            return 0;
        }


        // While rendering is blocked, the caller gets a checked exception instead of an event.
        if (FigureRenderLocker.isBlocked()) {
            throw new EchoRuntimeException();
        } else if (aForceEvent || HGUtils.isEchoNeeded()) {

            // Listeners are notified later on the event thread; the caller gets aId back
            // immediately.
            EventQueue.invokeLater(new FireRunnable(new EchoEvent(aId)));

            HGUtils.clearEchoNeeded();
            // Return the identifier for processing.
            return aId;
        }
        // 0 means nothing was queued, so an aId of 0 cannot be told apart from that case.
        return 0;
    }

    private void doFireEchoEvent(EchoEvent aEvent) {
        if (fEchoListeners == null) {
            return;
        }

        Vector targets = null;
        synchronized (fEchoListeners) {
            // A snapshot is taken under the lock, so listeners may add or remove listeners during
            // dispatch.
            targets = (Vector) fEchoListeners.clone();
        }

        if (targets == null) {
            return;
        }

        Enumeration e = targets.elements();
        for (; e.hasMoreElements();) {
            EchoListener target = (EchoListener) e.nextElement();

            if (target != null) {
                target.echoEvent(aEvent);
            }
        }
    }

    /**
     * Checked exception despite its name; callers of fireEchoEvent must handle it.
     */
    public class EchoRuntimeException extends Exception {

    }
}
