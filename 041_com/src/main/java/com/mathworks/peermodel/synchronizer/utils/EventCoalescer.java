package com.mathworks.peermodel.synchronizer.utils;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.PeerSynchronizer;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.impl.EventImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Queues incoming events, coalesces them, and dispatches them as a List of Operation Messages
 *
 * Events are collected until either the max queue size is reached, an immediate event arrives,
 * the max delay since the last message has passed, or the min delay timeout fires.
 */
public class EventCoalescer {

    /**
     * Events of these types are queued and then flushed at once by add(), without waiting for a
     * delay.
     */
    private static final List<String>IMMEDIATE_EVENTS = new ArrayList<String>();

    /**
     * Events which are considered complete, and do not merge into the current queue
     */
    static {
        IMMEDIATE_EVENTS.add("rootSet");
        IMMEDIATE_EVENTS.add("rootDestroyed");
        IMMEDIATE_EVENTS.add("childMoved");
        IMMEDIATE_EVENTS.add("childDetached");
        IMMEDIATE_EVENTS.add("childReattached");
        IMMEDIATE_EVENTS.add("peerEvent");
    }

    /**
     * Interface to notify a listener when the coalesced events are published
     */
    interface CoalescerListener {
        void eventsPublished(List<Event> events);
    }

    private final PeerSynchronizer peerSynchronizer;
    /**
     * Daemon threads, so neither pool keeps the JVM alive on exit.
     */
    private final ExecutorService es = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("event coalescer");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Delays are in milliseconds. The queue size counts queued events after coalescing.
     */
    private static final int DEFAULT_MIN_DELAY = 150;
    private static final int DEFAULT_MAX_DELAY = 1000;
    private static final int DEFAULT_MAX_QUEUE_SIZE = 200;

    /**
     * Static, so the lookup cache is shared by every EventCoalescer instance. Keys are the
     * synchronizer class name plus the method name.
     */
    private static final Map<String, Method> publishMethods = new HashMap<String, Method>();

    /**
     * The single pending timed flush. add() cancels it before deciding again, so each add restarts
     * the minDelay window.
     */
    private volatile ScheduledFuture<?> futureFlush;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("event coalescer");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Not final: the coalesce helpers may return a new list, which replaces this one. It is read
     * and written under the instance lock.
     */
    private volatile List<Event> queuedOperation;
    private volatile CoalescerListener listener = null;
    /**
     * Milliseconds at which the current batch started, or at which the last flush ran. -1 until
     * either happens.
     */
    private volatile long lastUpdated = -1;
    /**
     * Counts every add() over the object's lifetime. It is never reset and is only logged.
     */
    private volatile long eventsCoalesced = 0;

    private int minDelay = DEFAULT_MIN_DELAY;
    private int maxDelay = DEFAULT_MAX_DELAY;
    private int maxQueueSize = DEFAULT_MAX_QUEUE_SIZE;

    public EventCoalescer(PeerSynchronizer peerSynchronizer) {
        this.queuedOperation = new ArrayList<Event>();
        this.peerSynchronizer = peerSynchronizer;
    }

    /**
     * Flush the queue now
     *
     * @param reason The reason to flush (used for logging)
     * @return The List of events to be published
     */
    public List<Event> flushNow(String reason) {
        // The queue is copied and cleared under the lock; publishing and notification run after
        // the lock is released. An add() arriving meanwhile starts a new batch instead of waiting
        // for publication.
        long flushStartTime = System.currentTimeMillis();
        final List<Event> copy;
        CoalescerListener listenerCopy;

        synchronized (EventCoalescer.this) {
            // Set even when the queue is empty, so the maxDelay check in add() measures from the
            // latest flush.
            lastUpdated = flushStartTime;

            if (queuedOperation.size() == 0) {
                return new ArrayList<Event>(0);  // shouldn't be necessary, but failsafe check
            } else {
                peerSynchronizer.log(new String[] { "flushing " + queuedOperation.size() +
                                                    " (" + eventsCoalesced + ")", reason} );

                // The copy is what gets published and returned, since the queue itself is cleared
                // next.
                copy = new ArrayList<Event>(queuedOperation);
                queuedOperation.clear();
                // The listener is read under the same lock, so the one captured here is the one
                // notified for this batch.
                listenerCopy = listener;
            }
        }

        // Runs on whichever thread called flushNow: the caller of add() or the Swing event thread
        // for timed flushes.
        publishOperations(copy);

        if (listenerCopy != null) {
            listenerCopy.eventsPublished(copy);
        }

        peerSynchronizer.log(new String[] { "done flushing", Long.toString(System.currentTimeMillis() - flushStartTime) });

        return copy;
    }

    /**
     * Take all events, and forget that you've seen them.
     */
    public synchronized void clearAll() {
        // Queued events are dropped unpublished. A pending timed flush still fires and then finds
        // an empty queue.
        queuedOperation.clear();
    }

    /**
     * Add this event to the queue
     * @param event The event to be added
     */
    public void add(Event event) {
        // The flush decision is made under the lock, but flushNow is called after releasing it,
        // because flushNow takes the lock itself.
        String doFlushNowReason = null;

        synchronized (EventCoalescer.this) {
            eventsCoalesced++;

            // cancel(false) does not interrupt a flush that is already running. With defaults,
            // events arriving every 100 ms keep postponing the 150 ms timer until an add finds the
            // batch 1000 ms old.
            if (futureFlush != null) {
                futureFlush.cancel(false);
            }

            final long currentTime = System.currentTimeMillis();

            // Set only when a batch starts, so it tracks the batch's age rather than the time of
            // the latest event.
            if (queuedOperation.isEmpty()) {
                lastUpdated = currentTime;
            }

            coalesceEvent(event);

            // Checked after coalescing, so merged events do not count. With the default of 200 the
            // flush happens at 201 entries. Order matters: size first, then immediate type, then
            // elapsed time. A minDelay of 0 or less flushes on every add.
            if (queuedOperation.size() > maxQueueSize) {
                // coalesced messages is over the size cap, so immediately publish
                doFlushNowReason = "Max queue size reached.";
            } else if (IMMEDIATE_EVENTS.contains(event.getType())) {
                // the incoming message is one that is considered complete, and need not wait around.
                doFlushNowReason = "Immediate event received.";
            } else if (minDelay <= 0 || (lastUpdated >= 0 && (currentTime - lastUpdated) >= maxDelay)) {
                // no delay is wanted, or too much time has passed since the last message, so publish now
                doFlushNowReason = "Time since last message was too long.";
            } else {
                // no need to immediately publish, so schedule a later publish
                try {
                    // The timer thread only hands the flush to the Swing event thread. currentTime
                    // is this add's time; lastUpdated is read when the flush runs. Both appear
                    // only in the log reason.
                    futureFlush = scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        flushNow("Timeout: " + lastUpdated + "," + currentTime);
                                    }
                                });
                            } catch (Exception e) {
                                if (e instanceof InterruptedException) {
                                    flushNow("Timeout: " + lastUpdated + "," + currentTime);
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }, minDelay, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException ex) {
                    // Scheduling is rejected once cleanUp has shut the scheduler down. The event
                    // then stays queued until a later flush.
                    peerSynchronizer.log(new String[] { "Exception while scheduling a future flush: " + ex.getMessage() });
                }
            }
        }

        if (doFlushNowReason != null) {
            flushNow(doFlushNowReason);
        }
    }

    /**
     * Coalesce an incoming event into the queue.
     *
     * @param event The incoming event
     */
    private void coalesceEvent(Event event) {
        // Switching on a String throws NullPointerException when the type is null.
        String eventType = event.getType();

        // Each event handled specially, using util functions for easy testing
        switch (eventType) {
            // Everything queued before a rootDestroyed is discarded. Being an immediate event too,
            // it is then flushed on its own.
            case "rootDestroyed":
                queuedOperation.clear();
                queuedOperation.add(event);
                break;
            case "childAdded":
                queuedOperation = coalesceChildAdded(queuedOperation, event);
                break;
            case "subTreeDestroyed":
                queuedOperation = coalesceSubTreeDestroyed(queuedOperation, event);
                break;
            case "propertySet":
                queuedOperation = coalescePropertySet(queuedOperation, event);
                break;
            case "propertyUnset":
                queuedOperation = coalescePropertyUnset(queuedOperation, event);
                break;
            // Unhandled types are appended unchanged, in arrival order.
            default:
                queuedOperation.add(event);
        }
    }

    /**
     * If a child is added, queue up a subtree added to that child
     *
     * @param queuedOperation The queue to sink this event into
     * @param event The ChildAdded event consume
     * @return The state of the queue
     */
    List<Event> coalesceChildAdded(List<Event> queuedOperation, Event event) {
        // A childAdded is queued as a subTreeAdded with the same target and data. It is skipped
        // when a queued subTreeAdded's child already contains this child as a descendant.
        PeerNode child = (PeerNode)event.getData().get("child");

        List<Event> subTreeAdded = getQueuedOfTypeAndDescendant(queuedOperation, "subTreeAdded", child);

        if (subTreeAdded.size() == 0) {
            queuedOperation.add(new EventImpl("subTreeAdded", event.getTarget(), event.getData()));
        }

        return queuedOperation;
    }

    /**
     *  If a subtree is destroyed, consume the subTreeDestroyeds, and all properties, etc. that
     *  belonged to that subtree
     *
     * @param queuedOperation The queue to sink this event into
     * @param event The SubTreeDestroyed event consume
     * @return The state of the queue
     */
    List<Event> coalesceSubTreeDestroyed(List<Event> queuedOperation, Event event) {
        PeerNode target = event.getTarget();
        // Node matches here and below use identity (==), not ids, except where hasDescendant
        // compares by id.
        List<Event> subTreeAdded = getQueuedOfTypeAndDescendantOrChild(queuedOperation, "subTreeAdded", target);

        // if there is a subTreeAdded that adds this node, the queue is left unchanged
        if (subTreeAdded.size() == 0) {
            // otherwise, we add this node to the queue of ops to publish, consuming any descendent ops
            // if this child was first moved then added, only put the add in the queue. Otherwise, only put the destroy

            PeerNode child = (PeerNode)event.getData().get("child");
            // True when a queued subTreeAdded added exactly this child. Add and destroy then
            // cancel out, and no subTreeDestroyed is queued.
            boolean isSameNode = false;
            // Survivors are collected into a new list rather than being removed from the list
            // being iterated.
            List<Event> list = new ArrayList<Event>();

            for (Event e : queuedOperation) {
                PeerNode c = (PeerNode)e.getData().get("child");
                String type = e.getType();

                isSameNode = isSameNode || (e.getType().equals("subTreeAdded") && (c == child));

                // if we are a parent or the same element, eliminate all operations
                if ((type.equals("subTreeAdded") && (child == c || child.hasDescendant(c.getId()))) ||
                    (type.equals("subTreeDestroyed") && child == e.getTarget()) ||
                    ((type.equals("propertiesSet") || type.equals("propertiesUnset")) && child == e.getTarget())) {
                    // TODO this could cause problems when descendant elements still exist and are supposed to be at
                    // incorrect indices, because the order of events back to the server is not guaranteed

                    // if we're eliminating a subTreeAdded op for this child, we need to update the indices of all remaining
                    // child ops (which were moved up by the elimination of this child)
                    if (type.equals("subTreeAdded") && child == c) {
                        updateChildOperationIndices(queuedOperation, e.getTarget(), (Integer)event.getData().get("index"));
                        updateChildOperationIndices(list, e.getTarget(), (Integer)event.getData().get("index"));
                    }

                    continue;
                }

                // if we haven't determined we should just remove *everything*, add the operation to be published
                list.add(e);
            }

            // The filtered list becomes the returned queue, which coalesceEvent stores in the
            // field.
            queuedOperation = list;

            if (!isSameNode) {
                queuedOperation.add(new EventImpl("subTreeDestroyed", target, event.getData()));
            }
        }

        return queuedOperation;
    }

    /**
     * Part of an overall goal to coalesce the six property ops into two ops. Property
     * events are put into "groups" of property sets or property unsets that target
     * the same associated PeerNode. Only one such "propertiesSet" or "propertiesUnset" group
     * exists per PeerNode. This method consumes the incoming property event and adds
     * it to the proper group, and removes the event from the dependent "propertyUnset" group (or vice versa for
     * property unset events).
     *
     * @param queuedOperation The queue to sink this event into
     * @param event The event to consume
     * @return The state of the queue
     */
    List<Event> coalescePropertySet(List<Event> queuedOperation, Event event) {
        PeerNode target = event.getTarget();
        // When the target or one of its ancestors is added in this batch, the property is not
        // grouped and this event is not queued. Only the propertiesUnset cleanup below still runs.
        List<Event> subTreeAdded = getQueuedOfTypeAndDescendantOrChild(queuedOperation, "subTreeAdded", target);

        Map<String, Object> props;

        if (subTreeAdded.size() == 0) {
            // At most one propertiesSet group exists per target, so only the first match is used.
            List<Event> propertiesSet = getSubListWithEventTypeAndTarget(queuedOperation, "propertiesSet", target);

            if (propertiesSet.size() == 0) {
                props = new HashMap<String, Object>();
                props.put("newValues", new HashMap<String, Object>());

                if (event.getData().containsKey("versionVector")) {
                    props.put("versionVector", event.getData().get("versionVector"));
                }

                PropertyEventImpl propertiesSetEvent = new PropertyEventImpl("propertiesSet", target, props);
                queuedOperation.add(propertiesSetEvent);
            } else {
                PropertyEventImpl propertiesSetEvent = (PropertyEventImpl)propertiesSet.get(0);
                props = propertiesSetEvent.getData();
            }

            Map<String, Object>properties = (Map<String, Object>)props.get("newValues");
            // Later sets of the same key overwrite earlier ones. Setting x=1 and then x=2 leaves
            // newValues {x: 2}.
            properties.put((String)event.getData().get("key"), event.getData().get("newValue"));

            // Later version vector entries overwrite earlier ones with the same key.
            if (event.getData().containsKey("versionVector")) {
                if (!props.containsKey("versionVector")) {
                    props.put("versionVector", new HashMap<String, Object>());
                }

                ((Map<String, Object>)props.get("versionVector")).putAll((Map<String, Object>)event.getData().get("versionVector"));
            }
        }

        // we don't want to simply remove the complex type, because we can't know the order in which the ObjectModel
        // sends the events. So, if there is a propertiesUnset that targets the same key as the incoming propertySet,
        // then we must also remove it from the propertiesUnset op. If that op is empty because of this, then remove the op

        List<Event> list = new ArrayList<Event>();

        // The pending unset group's map is edited in place. Example: pending unset {a, b}, then
        // set a leaves {b}; a later set b drops the group.
        for (Event e : queuedOperation) {
            if (e.getType().equals("propertiesUnset") && e.getTarget() == event.getTarget()) {
                Map<String, Object> oldValues = (Map<String, Object>)e.getData().get("oldValues");
                oldValues.remove((String)event.getData().get("key"));

                // if there are still items to unset, then add the op
                if (oldValues.size() > 0) {
                    list.add(e);
                }
            } else {
                list.add(e);
            }
        }

        // Always a new list, even when nothing was removed.
        return list;
    }

    /**
     * Part of an overall goal to coalesce the six property ops into two ops. Property
     * events are put into "groups" of property sets or property unsets that target
     * the same associated PeerNode. Only one such "propertiesSet" or "propertiesUnset" group
     * exists per PeerNode. This method consumes the incoming property event and adds
     * it to the proper group, and removes the event from the dependent "propertyUnset" group (or vice versa for
     * property unset events).
     *
     * @param queuedOperation The queue to sink this event into
     * @param event The event to consume
     * @return The state of the queue
     */
    List<Event> coalescePropertyUnset(List<Event> queuedOperation, Event event) {
        PeerNode target = event.getTarget();
        List<Event> subTreeAdded = getQueuedOfTypeAndDescendantOrChild(queuedOperation, "subTreeAdded", target);

        Map<String, Object> props;

        if (subTreeAdded.size() == 0) {
            List<Event> propertiesUnset = getSubListWithEventTypeAndTarget(queuedOperation, "propertiesUnset", target);

            if (propertiesUnset.size() == 0) {
                props = new HashMap<String, Object>();
                props.put("oldValues", new HashMap<String, Object>());

                PropertyEventImpl propertiesUnsetEvent = new PropertyEventImpl("propertiesUnset", target, props);
                queuedOperation.add(propertiesUnsetEvent);
            } else {
                PropertyEventImpl propertiesUnsetEvent = (PropertyEventImpl)propertiesUnset.get(0);
                props = propertiesUnsetEvent.getData();
            }

            Map<String, Object>properties = (Map<String, Object>)props.get("oldValues");
            // Records the key with its old value. Unset groups carry no versionVector.
            properties.put((String)event.getData().get("key"), event.getData().get("oldValue"));
        }

        // we don't want to simply remove the complex type, because we can't know the order in which the ObjectModel
        // sends the events. So, if there is a propertiesSet that targets the same key as the incoming propertyUnset,
        // then we must also remove it from the propertiesSet op. If that op is empty because of this, then remove the op

        List<Event> list = new ArrayList<Event>();

        for (Event e : queuedOperation) {
            // Mirror of the cleanup in coalescePropertySet: a pending set of this key is dropped,
            // and so is the group once it is empty.
            if (e.getType().equals("propertiesSet") && e.getTarget() == event.getTarget()) {
                Map<String, Object> values = (Map<String, Object>)e.getData().get("newValues");
                values.remove(event.getData().get("key"));  // remove this property

                // if there are still items to set, then add the op
                if (values.size() > 0) {
                    list.add(e);
                }
            } else {
                list.add(e);
            }
        }

        return list;
    }

    /**
     * Iterate through all of the operations on the queue and, if they have an index parameter, verify it is correct
     * and update it if necessary
     *
     * @param list The list of operations
     * @param parent The PeerNode whose child operations are to be updated
     * @param index The index that was removed for that parent
     * @return The updated List
     */
    private List<Event> updateChildOperationIndices(List<Event> list, PeerNode parent, int index) {

        // Example: removing index 2 under parent P turns a queued op for P whose child now sits at
        // index 3 from index 3 into index 2.
        for (int i = 0; i < list.size(); i++) {
            Event event = list.get(i);

            if (event.getData().containsKey("index")) {
                int eventIndex = (Integer)event.getData().get("index");
                // The comparison uses the child's current position in the tree, while the
                // decrement applies to the stored index.
                int childIndex = event.getTarget().getChildIndex((PeerNode)event.getData().get("child"));

                if (event.getTarget() == parent && childIndex >= index) {
                    // Entries are replaced by copies rather than having their data maps mutated.
                    list.set(i, changeEventData(event, "index", eventIndex - 1));
                }
            }
        }

        return list;
    }

    /**
     * Creates a clone of the oldEvent with the same type and target. The data map must have the given key changed to the
     * new value
     *
     * @param oldEvent The event with the old index
     * @param key The key of the data field that was changed
     * @param newValue The value of the data field that was changed
     * @return The new event
     */
    private Event changeEventData(Event oldEvent, String key, Object newValue) {
        // The data map is copied, so the old event's map is left unchanged.
        Map<String, Object> data = new HashMap<String, Object>(oldEvent.getData());
        data.put(key, newValue);

        return new EventImpl(oldEvent.getType(), oldEvent.getTarget(), data);
    }

    /**
     * Publish each operation
     * @param operations The operations to be published
     */
    public void publishOperations(List<Event> operations) {
        // Operations are published in queue order.
        for (Event event : operations) {
            Method publishMethod = getMethod(event);

            try {
                publishMethod.invoke(peerSynchronizer, event);
            } catch(Exception ex) {
            }
        }
    }

    /**
     * Get the method to process the incoming Event
     *
     * @param event The incoming Event
     * @return The Method
     */
    private synchronized Method getMethod(Event event) {
        // the methods all follow a naming pattern: "publish" + UCFirst(event.getType()) + "Message"
        String type = event.getType();
        // Example: "propertiesSet" maps to "publishPropertiesSetMessage". An empty type throws
        // StringIndexOutOfBoundsException.
        String methodName = ("publish" + type.substring(0, 1).toUpperCase() + type.substring(1) + "Message");

        // Only successful lookups are cached, so a missing method is looked up again on every
        // event of that type.
        String key = peerSynchronizer.getClass().getName() + "." + methodName;
        synchronized (publishMethods) {
            if (!publishMethods.containsKey(key)) {
                try {
                    // getMethod finds public methods only, including inherited ones, taking exactly
                    // one Event parameter.
                    Method m = peerSynchronizer.getClass().getMethod(methodName, Event.class);
                    publishMethods.put(key, m);
                } catch (NoSuchMethodException ex) {
                }
            }

            return publishMethods.get(key);
        }
    }

    // UTILITY METHODS FOR QUEUE MANIPULATION

    /**
     * Get the sublist of Events from queuedOperation that match the given eventType and are targeted toward the given target
     *
     * @param queuedOperation The queue to search through
     * @param eventType The event type to filter by
     * @param target The target to filter by
     * @return The filtered list of events
     */
    private List<Event> getSubListWithEventTypeAndTarget(List<Event> queuedOperation, String eventType, PeerNode target) {
        List<Event> list = new ArrayList<Event>();

        for (Event event : queuedOperation) {
            if (event.getType().equals(eventType) && event.getTarget() == target) {
                list.add(event);
            }
        }

        return list;
    }

/**
     * Get the sublist of Events from queuedOperation that match the given eventType and are targeted toward a parent of the given target
     *
     * @param queuedOperation The queue to search through
     * @param eventType The event type to filter by
     * @param target The target to filter by
     * @return The filtered list of events
     */
    private List<Event> getQueuedOfTypeAndDescendant(List<Event> queuedOperation, String eventType, PeerNode target) {
        List<Event> list = new ArrayList<Event>();

        for (Event event : queuedOperation) {
            PeerNode child = (PeerNode)event.getData().get("child");

            // Matches only when the target is a descendant of the event's child by id; the child
            // itself does not match.
            if (event.getType().equals(eventType) && child.hasDescendant(target.getId())) {
                list.add(event);
            }
        }

        return list;
    }

    /**
     * Get the sublist of Events from queuedOperation that match the given eventType and are targeted toward a parent,
     * or the same target of the given target
     *
     * @param queuedOperation The queue to search through
     * @param eventType The event type to filter by
     * @param target The target to filter by
     * @return The filtered list of events
     */
    private List<Event> getQueuedOfTypeAndDescendantOrChild(List<Event> queuedOperation, String eventType, PeerNode target) {
        List<Event> list = new ArrayList<Event>();

        for (Event event : queuedOperation) {
            // Events without a child entry are skipped. Unlike the helper above, the child itself
            // also matches.
            if (event.getData().containsKey("child")) {
                PeerNode child = (PeerNode)event.getData().get("child");

                if (event.getType().equals(eventType) && (child.hasDescendant(target.getId()) || child == target)) {
                    list.add(event);
                }
            }
        }

        return list;
    }

    /**
     * Clean up the thread pools
     */
    public void cleanUp() {
        // Both pools are shut down before either is awaited, so total waiting is at most about 2
        // seconds. Under the scheduled executor's default policy, timers already scheduled still
        // run after shutdown.
        es.shutdown();
        scheduler.shutdown();

        try {
            es.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
        }

        try {
            scheduler.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Set the coalescer listener
     *
     * @param listener The listener to be notified when events are published
     */
    public void listenForPublish(CoalescerListener listener) {
        // Only one listener is kept; a new call replaces it, and null stops notification.
        this.listener = listener;
    }

    /**
     * Set the minimum time to hold messages before publishing
     *
     * @param minDelay The number of milliseconds to hold messages
     */
    public synchronized void setMinDelay(int minDelay) {
        // Takes effect from the next add(). A value of 0 or less makes every add flush
        // immediately.
        this.minDelay = minDelay;
    }

    /**
     * Retrieve the minimum time to hold messages before publishing
     *
     * @return The number of milliseconds to hold messages
     */
    public synchronized int getMinDelay() {
        return minDelay;
    }

    /**
     * Set the maximum time to hold messages before publishing
     *
     * @param maxDelay The number of milliseconds to hold messages
     */
    public synchronized void setMaxDelay(int maxDelay) {
        // Compared against the batch age only when an add() arrives; no timer enforces it.
        this.maxDelay = maxDelay;
    }

    /**
     * Retrieve the maximum time to hold messages before publishing
     *
     * @return The number of milliseconds to hold messages
     */
    public synchronized int getMaxDelay() {
        return maxDelay;
    }

    /**
     * Set the queue size threshold to hold messages before publishing
     *
     * @param maxQueueSize The queue size threshold
     */
    public synchronized void setMaxQueueSize(int maxQueueSize) {
        // The flush triggers once the coalesced queue exceeds this value, not when it reaches it.
        this.maxQueueSize = maxQueueSize;
    }

    /**
     * Retrieve the queue size threshold to hold messages before publishing
     *
     * @return The queue size threshold
     */
    public synchronized int getMaxQueueSize() {
        return maxQueueSize;
    }
}
