package com.mathworks.mwt;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Timer;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Monitors the system clipboard for changes.
 * Uses a highly hackish mechanism, involving a native call.
 */
public class MWClipboardMonitor implements ActionListener
{
    private boolean fHasText = false;        // Flag indicating whether the last-checked clipboard
    // contained text.
    private Vector fListeners = new Vector();
    /**
     * Created when the class loads, so on non-Unix platforms polling starts as soon as the monitor
     * is first referenced.
     */
    private static MWClipboardMonitor sTheMonitor = new MWClipboardMonitor();
    
    /**
     * In milliseconds.
     */
    private static final int POLL_PERIOD = 500; // Poll each half-second.
    private static final DataFlavor[] sStringFlavor = new DataFlavor[] {DataFlavor.stringFlavor};
    
    private MWClipboardMonitor()
    {
        // On Unix no timer runs, and dataPlacedOnClipboard returns early, so fHasText stays false.
        if (!PlatformInfo.isUnix()) {
            // Polling is only done on non-Unix platforms.
            new Timer(POLL_PERIOD, this, "Clipboard Monitoring").start();
        }
    }
    
    public static void addListener(MWClipboardListener l)
    {
        sTheMonitor.fListeners.addElement(l);
    }
    
    public static void removeListener(MWClipboardListener l)
    {
        sTheMonitor.fListeners.removeElement(l);
    }
    
    /**
     * Returns the flavor of data on the clipboard.
     * Oddly useless since will only either be DataFlavor.stringFlavor or null currently.
     * Not exactly what you expect from the name.
     */
    public static DataFlavor[] getFlavors()
    {
        // null means no text, not an empty flavor list.
        return (sTheMonitor.fHasText) ? sStringFlavor : null;
    }
    
    
    /**
     * Called when data has been placed on the clipboard.  Allows us
     * to detect changes immediately rather than waiting for the poller.
     */
    public static void dataPlacedOnClipboard()
    {
        if (PlatformInfo.isUnix())
            return;
        
        // A null event forces notification even if the text state did not change.
        sTheMonitor.actionPerformed(null);
    }
    
    /**
     * Called periodically to update the fHasText field.
     * Notifies listeners on changes, and always when the event is null.
     */
    public void actionPerformed(ActionEvent event)
    {
        boolean hasText = NativeJava.winClipboardHasText();
        if (hasText != fHasText || event == null) {
            fHasText = hasText;
            notifyListeners();
        }
    }
    
    private void notifyListeners()
    {
        // A copy of the list is taken and its size read once before the loop.
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0, n = listeners.size(); i < n; i++) {
            ((MWClipboardListener) (listeners.elementAt(i))).clipboardContentTypeChanged(getFlavors());
        }
    }
}
