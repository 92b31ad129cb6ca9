package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An abstract class that allows ModuleAction's to listen to arbitrary event
 * streams.
 * 
 *
 */
public abstract class TargetSource {
    /**
     * A plain list: adding or removing a listener from inside targetUpdated throws
     * ConcurrentModificationException.
     */
    private final ArrayList<TargetSourceListener> fListeners = new ArrayList<TargetSourceListener>();

    public void addTargetSourceListener(TargetSourceListener listener) {
        // Duplicates are kept. A listener added twice is notified twice, and one remove drops one
        // copy.
        fListeners.add(listener);
    }

    public void removeTargetSourceListener(TargetSourceListener listener) {
        fListeners.remove(listener);
    }
    
    /**
     * Fire an event to any listeners registered with this TargetSource.
     * 
     */
    protected void fireTargetsChanges() {
        for (final TargetSourceListener listener : fListeners) {
            // Evaluated again for each listener, so each one gets the value current at that
            // moment.
            listener.targetUpdated(areTargetsProper());
        }
    }
    
    /**
     * Get the list of targets managed by this TargetSource.
     * 
     * @return A collection of ServiceInfo instances.
     */
    public abstract Collection<ServiceInfo> getTargets();
    
    /**
     * Abstract method asking the TargetSource if the selection
     * is currently one of appropriate quantity and / or nature
     * to enable the ModuleActions connected to the TargetSource.
     * 
     * @return Whether or not the target source has selected the
     *         "right" targets.
     */
    protected abstract boolean areTargetsProper();
}
