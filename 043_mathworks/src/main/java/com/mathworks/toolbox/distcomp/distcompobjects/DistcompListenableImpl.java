/*
 * Keeps a registry of remote event listeners, each keyed by its marshalled listener, event type
 * and interval, with a count of matching events skipped so far. Each recordEvent call walks the
 * registry under the map's lock, counts up listeners whose interval has not passed, and builds an
 * event for those that are due. The built events are handed to the shared EventNotifier only after
 * the lock is released, so the remote calls run on the notifier's thread. The static helpers turn
 * a listener array into a fresh map and back.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

public abstract class DistcompListenableImpl extends DistcompUnique implements DistcompListenable {
    
    // Maps each registered listener to the number of events skipped since its last notification
    protected Map<ListenerInfo, Long> fListenerInfoToNumEvents = initMap();
    
    // Sequence numbers for events
    private long fSeqNum = 0;
    
    /**
     * Example: a listener with interval 2 sees its count go 0 to 1 on the first matching event, 1
     * to 2 on the second, and is notified on the third, where its count goes back to 0. So it
     * hears one of every three events, and with interval 0 it hears every one.
     */
    protected void recordEvent(long eventID) {
        Set<RemoteListenerAndEvent> listenerSet = new HashSet<RemoteListenerAndEvent>();
        // Iterating a synchronized map needs a manual lock on the map. The puts inside the loop
        // only replace values of existing keys, so they do not upset the iteration.
        synchronized (fListenerInfoToNumEvents) {
            for (Map.Entry<ListenerInfo, Long> oneEntry : this.fListenerInfoToNumEvents.entrySet()) {
                ListenerInfo oneListenerInfo = oneEntry.getKey();
                Long numEvents = oneEntry.getValue();
                
                // Only process current listeners, or those that want all events
                if (oneListenerInfo.getEventID() == eventID ||
                        oneListenerInfo.getEventID() == ALL_EVENTS) {
                    // Skip this event if the interval hasn't elapsed yet
                    long numToSkip = oneListenerInfo.getInterval();
                    if (numEvents < numToSkip) {
                        // Increase the count and store in map
                        fListenerInfoToNumEvents.put(oneListenerInfo, new Long(numEvents + 1));
                        continue;
                    }
                    // Perform notification
                    try {
                        // Get the actual remote listener and queue an event for it
                        RemoteEvent event = new RemoteEvent(getID(), eventID, fSeqNum++, oneListenerInfo.getHandback());
                        // The sequence number is taken before the listener is unmarshalled, so a
                        // failed unmarshal still uses up a number.
                        RemoteEventListener listener = (RemoteEventListener)oneListenerInfo.getListener().get();
                        listenerSet.add(new RemoteListenerAndEvent(listener, event));
                    }
                    catch (IOException unableToMarshall) {
                        // After the error is printed, control falls through to the reset below, so
                        // a listener that cannot be unmarshalled is not notified but its count
                        // still restarts.
                        new ErrorPrinterImpl().printError("Unable to recover event listener", unableToMarshall);
                    }
                    catch (ClassNotFoundException unableToMarshall) {
                        new ErrorPrinterImpl().printError("Unable to recover event listener", unableToMarshall);
                    }
                    // Restart the skip count for this listener
                    fListenerInfoToNumEvents.put(oneListenerInfo, new Long(0));
                }
            }
        }
        // Runs outside the lock. The set may be empty when no listener was due.
        EventNotifier.getInstance().addDeferredNotification(listenerSet);
    }
    
    /**
     * @see DistcompListenable#addEventListener
     */
    public void addEventListener( RemoteEventListener listener, 
            long eventID, long interval, MarshalledObject handback ) {
        // Set up the list of listeners
        try {
            ListenerInfo oneInfo = new ListenerInfo(new MarshalledObject(listener), eventID, interval, handback);
            // If an equal key already exists (same listener, event ID and interval), HashMap keeps
            // the old key with its old handback and only resets the count to zero.
            fListenerInfoToNumEvents.put(oneInfo, new Long(0));
        }
        catch (IOException marshalException) {
            new ErrorPrinterImpl().printError("Unable to register listener for callbacks", marshalException);
        }
        
    }
    
    /**
     * @see DistcompListenable#removeEventListener
     */
    public void removeEventListener( RemoteEventListener listener,
            long eventID, long interval ) {
        try {
            // Removal needs the same event ID and interval used at registration. A listener added
            // for event 1 with interval 2 is not removed by a call with interval 0.
            ListenerInfo dummyInfo = new ListenerInfo(new MarshalledObject(listener), eventID, interval, null);
            // Matches correctly without a handback
            fListenerInfoToNumEvents.remove(dummyInfo);
        }
        catch (IOException marshalException) {
            new ErrorPrinterImpl().printError("Unable to register listener for callbacks", marshalException);
        }
    }
    
    /**
     * @see DistcompListenable#removeEventListener
     */
    public void removeEventListener( RemoteEventListener listener ) {
        // Removes only the registration made with ALL_EVENTS and interval 0. A listener added for
        // ALL_EVENTS with interval 5, or for a single event type, stays registered.
        removeEventListener(listener, ALL_EVENTS, 0);
    }
    
    /**
     * A null array gives an empty map. Equal infos collapse into one entry, and every count starts
     * at zero.
     */
    protected static Map<ListenerInfo, Long> createListenerInfosMap(ListenerInfo[] infos) {
        Map<ListenerInfo, Long> infosMap = initMap();
        if (infos != null)
            for (ListenerInfo oneInfo : infos)
                infosMap.put(oneInfo, new Long(0));
        return infosMap;
    }
    
    /**
     * Only the keys are returned, so the skip counts are lost.
     */
    protected static ListenerInfo[] getListenerInfosFromMap(Map<ListenerInfo, Long> infosMap) {
        return infosMap.keySet().toArray(new ListenerInfo[0]);
    }
    
    
    /**
     * A synchronized map makes each single put or remove in the add and remove methods wait for
     * the block in recordEvent that locks on the same map.
     */
    private static Map<ListenerInfo, Long> initMap() {
        return Collections.synchronizedMap(new HashMap<ListenerInfo, Long>());
    }
    
}
