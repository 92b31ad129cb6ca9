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
 * Monitors the content of the system clipboard and notifies listeners
 * when its content type has changed.
 * <p>
 * Add a ClipboardListener to this ClipboardMonitor if you would
 * like its clipboardContentTypeChanged() method to be called
 * whenever the content type on the clipboard is likely to have changed.
 * Call removeListener if you do not want this monitoring to continue.
 * The DataFlavor array that gets passed to your clipboardContentTypeChanged()
 * method can be considered read-only, and can be used to examine
 * the content the clipboard claims to hold.
 *
 * @see java.awt.datatransfer.Clipboard
 */
public class ClipboardMonitor
{
    private volatile boolean fHasText = false;
    /**
     * Listeners are held through WeakReferences, so registering does not keep a listener alive.
     * Entries whose referent was collected are dropped during the next notification.
     */
    private List fListeners = new ArrayList();
    /**
     * The single instance is created eagerly. Its monitor is also the lock that guards fListeners,
     * both in the static methods and on the timer thread.
     */
    private static ClipboardMonitor sTheMonitor = new ClipboardMonitor();
    private Timer fTimer;
    private static final int POLL_PERIOD = 500;
    private static final DataFlavor sStringFlavor[] = new DataFlavor[] { DataFlavor.stringFlavor };
    
    private ClipboardMonitor()
    {
    }

    class ClipboardTT extends TimerTask
    {
        public void run()
        {
            notifyListeners();
        }
    }

    private void startTimer()
    {
        // On Unix no polling timer is ever started, so listeners on that platform only hear about
        // changes through other code paths, not from this monitor.
        if (PlatformInfo.isUnix())
            return;             
            
        fTimer = new Timer("ClipboardMonitor Timer", true);
        // The daemon flag keeps this thread from holding the JVM open. The zero initial delay
        // polls at once, but listeners hear about it only if the result differs from fHasText,
        // which starts false.
        fTimer.scheduleAtFixedRate(sTheMonitor.new ClipboardTT(), 0, POLL_PERIOD);
    }
    
    private void stopTimer()
    {
        if (fTimer != null)
        {
            fTimer.cancel();
            fTimer = null;
        }
    }
    
    /**
     * Adds a listener to receive notifications
     * when the content of the system clipboard has changed type.
     * @param listener A clipboardContentTypeChanged() method of this listener will be called
     *                 when the clipboard content type is likely to have changed.
     */
    public static void addListener(ClipboardListener listener)
    {
        synchronized (sTheMonitor)
        {
            // The timer is started only when the list goes from empty to non-empty. Later adds
            // reuse the running timer.
            boolean startTheTimer = (sTheMonitor.fListeners.size() == 0);
            sTheMonitor.fListeners.add(new WeakReference(listener));
            if (startTheTimer)
                sTheMonitor.startTimer();
        }
    }
    
    /**
     * Removes a monitor previously added by addListener()
     * @param listener The ClipboardListener to be removed
     */
    public static void removeListener(ClipboardListener listener)
    {
        synchronized (sTheMonitor)
        {
            int size = sTheMonitor.fListeners.size();
            
            for (int i = 0; i < size; i++)
            {
                WeakReference wr = (WeakReference)sTheMonitor.fListeners.get(i);
                ClipboardListener l = (ClipboardListener)wr.get();

                if (l == listener)
                {
                    // Only the first matching entry is removed. A listener added twice stays
                    // registered once.
                    sTheMonitor.fListeners.remove(wr);
                    break;
                }
            }

            // Stopping when the list is empty pairs with the start in addListener, so the next add
            // starts a fresh timer.
            if (sTheMonitor.fListeners.size() == 0)
                sTheMonitor.stopTimer();
        }
    }

    /**
     * Returns the flavors the clipboard is currently known to hold,
     * or null if it holds no text.
     */
    static public DataFlavor[] getFlavors()
    {
        // Every caller gets the same shared array instance, which is why receivers must treat it
        // as read-only.
        return sTheMonitor.fHasText ? sStringFlavor : null;
    }
    
    /**
     * Call this after you place data on the clipboard to guarantee an immediate call
     * to clipboardContentTypeChanged for any listeners, instead of waiting for
     * the next poll of the clipboard type.
     */
    static public void dataPlacedOnClipboard()
    {
        if (PlatformInfo.isUnix())
            return;
            
        sTheMonitor.notifyListeners();
    }
    
    private synchronized void notifyListeners()
    {
        // Without the native library this is always true. After the first change to true, no later
        // poll differs, so listeners are not notified again.
        boolean hasText = (NativeJava.nativeLibraryExists()) ? NativeJava.winClipboardHasText() : true;
        
        // Listeners are told only when the text/no-text state flips, not on every poll.
        synchronized(sTheMonitor)
        {
            if (hasText != fHasText)
            {
                fHasText = hasText;
                
                Iterator iter = fListeners.iterator();
                while (iter.hasNext())
                {
                    WeakReference wr = (WeakReference)iter.next();
                    ClipboardListener l = (ClipboardListener)wr.get();
                    
                    if (l == null)
                    {
                        // Clean up if the referent has been garbage collected
                        iter.remove();
                    }
                    else
                    {
                        // The callback runs later on the event dispatch thread, not on the timer
                        // thread that is still holding the lock.
                        SwingUtilities.invokeLater(new TypeChangedNotifier(l, getFlavors()));
                    }
                }
                
                // If every referent has been collected, polling stops until a new listener is
                // added.
                if (sTheMonitor.fListeners.size() == 0)
                    stopTimer();
            }     
        }
    }

    class TypeChangedNotifier implements Runnable
    {
        private ClipboardListener lListener;
        private DataFlavor lFlavors[];
        
        TypeChangedNotifier(ClipboardListener l, DataFlavor flavors[])
        {
            lListener = l;
            lFlavors = flavors;
        }
        
        public void run()
        {
            lListener.clipboardContentTypeChanged(lFlavors);
        }
    }
}
