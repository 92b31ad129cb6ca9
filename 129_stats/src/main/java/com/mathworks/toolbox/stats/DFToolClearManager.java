package com.mathworks.toolbox.stats;

import java.util.Vector;

/**
 * Keeps track of a vector of listeners that need
 * to do cleanup when clearing a tool is executed.
 */



public class DFToolClearManager {

    private Vector fListeners = new Vector();
    static DFToolClearManager fDFToolClearManager = null;

    /**
     * Created on first call. This method is not synchronized.
     */
    public static DFToolClearManager getDFToolClearManager() {

        if (fDFToolClearManager == null) {
            fDFToolClearManager = new DFToolClearManager();
        }
        return fDFToolClearManager;
    }

    /**
     * Add a listener to be notified when a tool clear occurs.
     */
    public synchronized void addListener(DFToolClearListener listener) {
        // Matches by equals, so a listener already present is not added twice.
        int index = fListeners.indexOf(listener);
        if (index == -1) {
            fListeners.addElement(listener);
        }
    }

    /**
     * Remove a tool clear listener.
     */
    public synchronized void removeListener(DFToolClearListener listener) {
        int index = fListeners.indexOf(listener);
        // Removing a listener that is not registered does nothing.
        if (index == -1) {
            return;
        }
        fListeners.removeElementAt(index);
    }

    /**
     * Notifies each listener in the order it was added. This method is not synchronized.
     */
    public void listenerTrigger() {
        for (int i=0;i<fListeners.size();i++) {
            ((DFToolClearListener)fListeners.elementAt(i)).dfToolClearing();
        }
    }
}
