package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;

/**
 * Keeps the registered listeners with a per-listener event count. When a matching event is
 * recorded, it queues remote events for delivery.
 */
public abstract class DistcompListenableImpl implements DistcompListenable, Identifiable, Serializable {

    /**
     * Store the ListenerInfo, and number of events that have occurred for
     * that listener
     */
    protected Map<ListenerInfo, Long> fListenerInfoToNumEvents = initMap();
    
    /**
     * Increases by one for every event generated, across all listeners of this object.
     */
    private long fSeqNum = 0;
    
    /**
     * Given event ID, will execute through all event listeners tied to the
     * events, and addDeferredNotification will be called. If a ClassNotFoundexception
     * is thrown while recovering the callback content, it will be logged and ignored.
     * @param eventID
     */
    protected void recordEvent( long eventID ) {
        Set<RemoteListenerAndEvent> eventAndListeners = new HashSet<RemoteListenerAndEvent>();

        // Iterating a synchronizedMap requires holding its lock. Calling put on an existing key
        // only replaces a value, so the entry-set iteration stays valid.
        synchronized (fListenerInfoToNumEvents) {
            for( Map.Entry<ListenerInfo, Long> listenerInfoAndCount : fListenerInfoToNumEvents.entrySet() ) {
                ListenerInfo listener = listenerInfoAndCount.getKey();
                Long eventsSinceNotify = listenerInfoAndCount.getValue();
                // If the entry applies to this workitem's state or to all
                // states
                long listenerEventID = listener.getEventID();
                if( listenerEventID == eventID || listenerEventID == ALL_EVENTS ) {
                    // If number of events since notify, plus this event
                    // exceeds interval size
                    long eventInterval = listener.getInterval();
                    // The interval is how many matching events are skipped between notifications.
                    // With interval 2, events 1 and 2 only raise the count and event 3 notifies,
                    // then the count resets to 0. With interval 0, every event notifies.
                    if( eventsSinceNotify < eventInterval ) {
                        // No need to actually notify, and increment events
                        // since notify
                        fListenerInfoToNumEvents.put(listener, eventsSinceNotify + 1);
                    } else {
                        // Need to notify, and set events since notify to zero
                        // again
                        try {
                            // Generate event and insert into queue atomically inside lock
                            RemoteEvent rEvent = new RemoteEvent(this.getID(), eventID, fSeqNum++,
                                    listener.getHandback());
                            // If unmarshalling the listener fails, the error is logged and no
                            // event is queued. The sequence number is already used up, and the
                            // count still resets below.
                            RemoteEventListener rListener = (RemoteEventListener) listener.getListener().get();
                            eventAndListeners.add(new RemoteListenerAndEvent(rListener, rEvent));

                        } catch( IOException e ) {
                            ( new ErrorPrinterImpl() ).printError( "Unable to recover event listener", e );
                        } catch( ClassNotFoundException e ) {
                            ( new ErrorPrinterImpl() ).printError( "Unable to recover event listener", e );
                        }

                        fListenerInfoToNumEvents.put( listener, 0L );
                    }
                }
            }
        }
        // Delivery is handed off after the map lock is released, so listeners are called on the
        // notifier's thread and never under this lock. An empty set is passed as well.
        EventNotifier.getInstance().addDeferredNotification(eventAndListeners);
    }
    
    public void addEventListener(RemoteEventListener listener, long eventID, long interval,
            MarshalledObject handback) {
        try {
            // The listener is stored in marshalled form. A key equal to an existing one resets
            // that entry's count to zero.
            ListenerInfo listenerInfo = new ListenerInfo( new MarshalledObject<RemoteEventListener>(listener), eventID,
                                                          interval, handback );
            fListenerInfoToNumEvents.put( listenerInfo, 0L );
        } catch( IOException e ) {
            ( new ErrorPrinterImpl() ).printError( "Unable to register listener for callbacks", e );
        }

    }
    
    public void removeEventListener(RemoteEventListener listener, long eventID, long interval) {
        try {
            // The handback is null here, so an entry is found only if ListenerInfo equality does
            // not depend on the handback.
            fListenerInfoToNumEvents.remove( new ListenerInfo( new MarshalledObject<RemoteEventListener>(listener),
                    eventID, interval, null ) );
        } catch( IOException e ) {
            ( new ErrorPrinterImpl() ).printError( "Unable to register listener for callbacks", e );
        }
    }
    
    public void removeEventListener(RemoteEventListener listener) {
            removeEventListener(listener,0,0);
    }
    
    /**
     * Rebuilds the map from saved listener infos with every count set to zero. A null array gives
     * an empty map.
     */
    protected static Map<ListenerInfo, Long> createListenerInfosMap( ListenerInfo[] listenerInfos ) {
        Map<ListenerInfo, Long> newMap = initMap();

        if( listenerInfos != null ) {
            for( ListenerInfo info : listenerInfos ) {
                newMap.put( info, 0L );
            }
        }
        return newMap;
    }

    protected static ListenerInfo[] getListenerInfosFromMap( Map<ListenerInfo, Long> map ) {
        // Only the listener entries are returned; the counts are dropped.
        return map.keySet().toArray( new ListenerInfo[0] );
    }

    /**
     * Synchronized because recordEvent and the add and remove methods can run on different
     * threads.
     */
    private static Map<ListenerInfo, Long> initMap() {
        return Collections.synchronizedMap( new HashMap<ListenerInfo, Long>() );
    }
}
