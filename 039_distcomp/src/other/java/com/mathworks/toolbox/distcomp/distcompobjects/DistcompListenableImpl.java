package com.mathworks.toolbox.distcomp.distcompobjects;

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
 * Abstract Implementation for objects implementing DistcompListenable.
 */
public abstract class DistcompListenableImpl implements DistcompListenable, Identifiable, Serializable
{
    protected Map<ListenerInfo, Long> fListenerInfoToNumEvents = initMap();
    private long fSeqNum = 0;

    /**
     * Retrieve listeners who are interested in this type of event and
     * send them this event.
     * @param thisEventID type of event triggered.
     */
    protected void recordEvent(long thisEventID)
    {
        // Collect all of the notifications we need to send and then
        // send them, so that they do not happen whilst inside the
        // synchronized block.
        Set<RemoteListenerAndEvent> waitingNotifications = new HashSet<RemoteListenerAndEvent>();
        synchronized(fListenerInfoToNumEvents)
        {
            // Iterate through each of the types of listeners that have registered.
            for(Map.Entry<ListenerInfo, Long> nextInfoAndCount : fListenerInfoToNumEvents.entrySet())
            {
                ListenerInfo nextListenerInfo = nextInfoAndCount.getKey();
                Long currentCount = nextInfoAndCount.getValue();
                // Check to see if this listener is interested in this
                // type of event.
                if(nextListenerInfo.getEventID() == thisEventID ||
                   nextListenerInfo.getEventID() == 0)
                {
                    // If the number of events is under the critical amount then send one.
                    long numPerEvent = nextListenerInfo.getInterval();
                    if((long)currentCount < numPerEvent)
                    {
                        // Add to the count of events for this listener.
                        fListenerInfoToNumEvents.put(nextListenerInfo, currentCount + 1);
                    }
                    else
                    {
                        // Create a new event to be passed to the listener.
                        try
                        {
                            RemoteEvent evt = new RemoteEvent(getID(),
                                                              thisEventID,
                                                              fSeqNum++,
                                                              nextListenerInfo.getHandback());
                            RemoteEventListener listener =
                                (RemoteEventListener) nextListenerInfo.getListener().get();
                            waitingNotifications.add(new RemoteListenerAndEvent(listener, evt));
                        }
                        catch(IOException ioe)
                        {
                            new ErrorPrinterImpl().printError("Unable to recover event listener", ioe);
                        }
                        catch(ClassNotFoundException cnfe)
                        {
                            new ErrorPrinterImpl().printError("Unable to recover event listener", cnfe);
                        }
                        // Reset the count for this listener, ready for next notification.
                        fListenerInfoToNumEvents.put(nextListenerInfo, 0L);

                    }
                }
            }
        }
        EventNotifier.getInstance().addDeferredNotification(waitingNotifications);
    }
    
    /**
     * Record that an listener is to be notified for a particular event type.
     * @param listener what to notify.
     * @param eventID the event id that this listener is interested in.
     * @param numPerEvent the number of <code>eventID</code> events for each notification made.
     * @param handback handback that will be put in a <code>RemoteEvent</code>.
     */
    @Override
    public void addEventListener(RemoteEventListener listener,
                                 long eventID,
                                 long numPerEvent,
                                 MarshalledObject handback)
    {
        try
        {
            ListenerInfo listenerInfo = new ListenerInfo(
                new MarshalledObject<RemoteEventListener>(listener),
                eventID, numPerEvent, handback);
            fListenerInfoToNumEvents.put(listenerInfo, 0L);
        }
        catch(IOException e)
        {
            new ErrorPrinterImpl().printError("Unable to register listener for callbacks", e);
        }
    }

    /**
     * Record that a listener is to no longer be notified for a particular type of event.
     * @param listener what to notify.
     * @param eventID the event id that this listener is interested in.
     * @param numPerEvent the number of <code>eventID</code> events between notifications.
     */
    @Override
    public void removeEventListener(RemoteEventListener listener,
                                    long eventID,
                                    long numPerEvent)
    {
        try
        {
            ListenerInfo listenerInfo = new ListenerInfo
                (new MarshalledObject<RemoteEventListener>(listener),
                 eventID,
                 numPerEvent,
                 null);
            // Remove the listener for this event
            fListenerInfoToNumEvents.remove(listenerInfo);
        }
        catch(IOException e)
        {
            new ErrorPrinterImpl().printError("Unable to register listener for callbacks", e);
        }
    }

    /**
     * Remove the specific event listener.
     * @param listener listener who should no longer be notified.
     */
    @Override
    public void removeEventListener(RemoteEventListener listener)
    {
        removeEventListener(listener, 0, 0);
    }

    /**
     * Create a map assigning info about each listener to some status information.
     * @param listeners set of listener info objects
     * @return a thread-safe map containing the listener infos as keys.
     */
    protected static Map<ListenerInfo, Long> createListenerInfosMap(ListenerInfo[] listeners)
    {
        Map<ListenerInfo, Long> listenerInfosMap = initMap();
        if(listeners != null)
        {
            for(ListenerInfo nextInfo : listeners)
            {
                listenerInfosMap.put(nextInfo, 0L);
            }
        }
        return listenerInfosMap;
    }

    /**
     * Extract an array of listener info objects from the map.
     * @return set of listener infos.
     */
    protected static ListenerInfo[] getListenerInfosFromMap(Map<ListenerInfo, Long> map)
    {
        return map.keySet().toArray(new ListenerInfo[]{});
    }

    /**
     * Create and return a new map, marked as being synchronized.
     * @return new empty thread-safe mapping.
     */
    private static Map<ListenerInfo, Long> initMap()
    {
        return Collections.synchronizedMap(new HashMap<ListenerInfo, Long>());
    }
}
