/*
 * Listener that turns work-unit events into remote notifications for a ListenerInfo registration.
 * create chooses a subclass based on the registered event ID. eventOccurred filters events by type
 * and an interval counter, and for each event it accepts it builds an EventNotification and queues
 * it on EventNotifier. When the queued notification runs, it sends a RemoteEvent to the listener
 * held in the ListenerInfo. The state-only path sends the StateEvent code as the event ID, while
 * the generic path sends the EventType code and attaches the event data.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;

import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.util.concurrent.atomic.AtomicLong;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * An {@link DistcompEventListener} that is used for when users perform callbacks from MATLAB to perform some action
 * during a WorkUnits lifetime.
 */
public abstract class ListenerInfoEventListener implements DistcompEventListener, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The sequence counter is static, so numbers increase across all listeners in the process
     * rather than per listener. Being static, it is not part of any serialized listener.
     */
    private static AtomicLong sSequenceNumber = new AtomicLong(0L);

    protected final ListenerInfo fListenerInfo;
    protected final Uuid fSourceID;
    /**
     * The count is a serialized field, so a deserialized listener resumes counting from its saved
     * position.
     */
    private final AtomicLong fCount = new AtomicLong(0L);
    private final EventType fRegisteredEventType;

    /**
     * The constructor is private, so only the nested subclasses in this file can extend the class.
     */
    private ListenerInfoEventListener(final ListenerInfo listenerInfo,
                                      final Uuid sourceID,
                                      final EventType eventType) {
        fListenerInfo = listenerInfo;
        fSourceID = sourceID;
        fRegisteredEventType = eventType;
    }

    public static ListenerInfoEventListener create(final ListenerInfo listenerInfo, final Uuid sourceID) {
        // Code 0 must be handled here because EventType.getFromCode(0) finds no EventType.
        if (listenerInfo.getEventID() == EventType.LEGACY_STATE_ONLY_EVENT_CODE) {
            return new StateOnlyListenerInfoEventListener(listenerInfo, sourceID);
        } else {
            return new GenericListenerInfoEventListener(listenerInfo, sourceID);
        }
    }


    @Override
    public boolean eventOccurred(final Event event) {

        // The counter advances only for events of the registered type, because && skips the update
        // otherwise. With interval 2 the count goes 0→1, 1→2, then 2→0, so the third, sixth and
        // later multiples of three fire. With interval 0 every matching event fires.
        if (fRegisteredEventType == event.getType() &&
                fCount.updateAndGet((x) -> x == fListenerInfo.getInterval() ? 0 : x + 1) == 0) {
            final EventNotification notification = getNotification(event);
            // The notification is queued rather than called, so eventOccurred returns without
            // waiting for the remote call.
            EventNotifier.getInstance().addDeferredNotification(notification);
            return true;
        }

        return false;
    }

    protected abstract EventNotification getNotification(final Event event);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListenerInfoEventListener that = (ListenerInfoEventListener) o;
        // Equality uses only the class and fListenerInfo, ignoring fSourceID and fCount. Two
        // listeners with equal ListenerInfo but different sources therefore compare equal.
        return fListenerInfo != null ? fListenerInfo.equals(that.fListenerInfo) : that.fListenerInfo == null;
    }

    @Override
    public int hashCode() {
        return fListenerInfo != null ? fListenerInfo.hashCode() : 0;
    }

    /**
     * Holds the source ID used as the executor key and the ListenerInfo that supplies the handback
     * and target listener.
     */
    private static abstract class AbstractListenerInfoEventNotification implements EventNotification {

        private final Uuid fSourceID;
        private final ListenerInfo fListenerInfo;

        AbstractListenerInfoEventNotification(final Uuid sourceID, final ListenerInfo listenerInfo) {
            fSourceID = sourceID;
            fListenerInfo = listenerInfo;
        }

        @Override
        public Uuid getSourceID() {
            return fSourceID;
        }

        ListenerInfo getListenerInfo() {
            return fListenerInfo;
        }
    }

    //Maintaining compatibility with state-only callbacks
    private static final class StateOnlyListenerInfoEventListener extends ListenerInfoEventListener {

        private static final long serialVersionUID = 1L;

        /**
         * A legacy registration always listens for STATE, whatever its event ID.
         */
        private StateOnlyListenerInfoEventListener(final ListenerInfo listenerInfo, final Uuid sourceID) {
            super(listenerInfo, sourceID, EventType.STATE);
        }

        @Override
        protected EventNotification getNotification(final Event event) {
            // The cast relies on STATE events carrying a StateEvent as their data; the assertion
            // checks this only when assertions are enabled.
            assert event.getData() instanceof EventType.StateEvent : "Wrong event data for STATE event";
            return new StateOnlyListenerInfoEventNotification(fSourceID, fListenerInfo, ((EventType.StateEvent) event.getData()).getCode());
        }

    }

    private static final class StateOnlyListenerInfoEventNotification extends AbstractListenerInfoEventNotification {

        private final long fEventID;

        private StateOnlyListenerInfoEventNotification(final Uuid sourceID, final ListenerInfo listenerInfo, final long eventID) {
            super(sourceID, listenerInfo);
            fEventID = eventID;
        }

        @Override
        public Void call() throws Exception {
            // The event ID sent is the StateEvent code, so FINISHED arrives as 3. A failed cast,
            // or a failure getting or notifying the listener, propagates out of call and is
            // printed by EventNotifier.
            final RemoteEvent remoteEvent = new RemoteEvent(getSourceID(), fEventID, sSequenceNumber.getAndIncrement(), getListenerInfo().getHandback());
            ((RemoteEventListener) getListenerInfo().getListener().get()).notify(remoteEvent);
            return null;
        }
    }


    private static final class GenericListenerInfoEventListener extends ListenerInfoEventListener {

        private static final long serialVersionUID = 1L;

        private GenericListenerInfoEventListener(final ListenerInfo listenerInfo, final Uuid sourceID) {
            // The stored event ID is non-zero here, since create routes code 0 to the state-only
            // subclass.
            super(listenerInfo, sourceID, EventType.getFromCode(listenerInfo.getEventID()));
        }

        @Override
        protected EventNotification getNotification(final Event event) {
            return new ListenerInfoEventNotification(fSourceID, fListenerInfo, event.getType(), event.getData());
        }
    }

    private static final class ListenerInfoEventNotification extends AbstractListenerInfoEventNotification {

        private final EventType fEventType;
        private final Serializable fEventData;

        private ListenerInfoEventNotification(final Uuid sourceID,
                                              final ListenerInfo listenerInfo,
                                              final EventType eventType,
                                              final Serializable eventData) {
            super(sourceID, listenerInfo);
            fEventType = eventType;
            fEventData = eventData;
        }
        @Override
        public Void call() throws Exception {
            // The event ID sent is the EventType code, not the state code. A STATE event whose
            // data is RUNNING goes out with ID 1 and RUNNING in getData, where the state-only path
            // would send ID 2.
            final GenericRemoteEvent remoteEvent = new GenericRemoteEvent(getSourceID(), fEventType.getCode(), sSequenceNumber.getAndIncrement(), getListenerInfo().getHandback(), fEventData);
            ((RemoteEventListener) getListenerInfo().getListener().get()).notify(remoteEvent);
            return null;
        }
    }

    /**
     * A RemoteEvent subclass that carries the event data so receivers can read it through getData.
     */
    private static final class GenericRemoteEvent extends RemoteEvent {

        private static final long serialVersionUID = 1L;
        private final Serializable fEventData;

        private GenericRemoteEvent(final Object source,
                                   final long eventID,
                                   final long sequenceNumber,
                                   final MarshalledObject handback,
                                   final Serializable eventData) {
            super(source, eventID, sequenceNumber, handback);
            fEventData = eventData;
        }

        public Serializable getData() {
            return fEventData;
        }
    }

}
