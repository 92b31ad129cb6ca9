/*
 * Batches outgoing peer-model sync traffic: tree and property events are handed to an
 * EventCoalescer instead of being published one by one. Observers on the manager and on each node
 * first check shouldSync and isReady; apart from peer events, anything that fails the check is
 * dropped. Node listeners are attached and detached recursively as subtrees come and go, whether
 * or not the event itself syncs. A pending child move forces an immediate flush, and a full update
 * clears the coalescer before the snapshot is published. Same-shaped image property changes are
 * sent as pixel-difference events rather than whole images.
 */
package com.mathworks.peermodel.synchronizer;

import com.mathworks.messageservice.MessageService;
import com.mathworks.peermodel.PeerModelManagerSyncable;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.impl.EventImpl;
import com.mathworks.peermodel.synchronizer.utils.EventCoalescer;
import com.mathworks.peermodel.synchronizer.utils.ImageDifferencer;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BatchedPeerSynchronizer extends PeerSynchronizer {
    /**
     * Built with this synchronizer as its owner. Field initializers run only after the superclass
     * constructor returns, so the field is null for any code that the super constructor runs.
     */
    protected EventCoalescer eventCoalescer = new EventCoalescer(this);

    public BatchedPeerSynchronizer(String namespace, PeerModelManagerSyncable manager, 
            MessageService messageService) {
        super(namespace, manager, messageService);
    }
    
    public BatchedPeerSynchronizer(String namespace, PeerModelManagerSyncable manager,
                                   MessageService messageService, boolean isClient) {
        super(namespace,manager,messageService,isClient);
    }

    @Override
    public void remove() {
        super.remove();
        // The base teardown runs first, and only then is the coalescer's own state released.
        eventCoalescer.cleanUp();
    }

    public EventCoalescer getEventCoalescer() { return eventCoalescer; }

    // coalescer settings are delegated to the event coalescer
    @Override
    public void setCoalescerMinDelay(int newMinDelay) { eventCoalescer.setMinDelay(newMinDelay); }
    @Override
    public int getCoalescerMinDelay() { return eventCoalescer.getMinDelay(); }
    @Override
    public void setCoalescerMaxDelay(int newMaxDelay) { eventCoalescer.setMaxDelay(newMaxDelay); }
    @Override
    public int getCoalescerMaxDelay() { return eventCoalescer.getMaxDelay(); }
    @Override
    public void setCoalescerMaxQueueSize(int newMaxQueueSize) { 
        eventCoalescer.setMaxQueueSize(newMaxQueueSize); }
    @Override
    public int getCoalescerMaxQueueSize() { return eventCoalescer.getMaxQueueSize(); }
    /**
     * Sends everything queued right away. The string is the reason handed to the coalescer.
     */
    @Override
    public void flushCoalescer() { eventCoalescer.flushNow("Explicit flush"); }

    @Override
    protected void publishFullUpdate() {
        // Queued events are discarded before the snapshot goes out, so the full update is the only
        // thing the coalescer holds at that point.
        eventCoalescer.clearAll();
        super.publishFullUpdate();
    }

    @Override
    public void rootSetObserver(Event event) {
            // The new root gets its node listeners even when the event is not synced, so its later
            // changes are still observed.
            addNodeListeners(event.getTarget());
            if (shouldSync(event) && isReady()) {
                    eventCoalescer.add(event);
            }
    }

    @Override
    public void rootDestroyedObserver(Event event) {
            if (shouldSync(event) && isReady()) {
                eventCoalescer.add(event);
            }
    }

    @Override
    public void childMovedObserver(Event event) {
            if (shouldSync(event) && isReady()) {
                eventCoalescer.add(event);
            }
    }

    public void childMovingObserver(Event event) {
            if (shouldSync(event) && isReady()) {
                    // Nothing is queued for this event. Whatever is already batched is flushed
                    // first, so those events are published ahead of the childMoved event that the
                    // move will produce.
                    eventCoalescer.flushNow("Child will be moved.");
            }
    }

    @Override
    public void childAddedObserver(Event event) {
            PeerNode child = (PeerNode) event.getData().get("child");
            // The child and its descendants get listeners whether or not this event syncs, so
            // their later changes are still seen.
            addNodeListenersRecursive(child);

            // publish message
            if (shouldSync(event) && isReady()) {
                eventCoalescer.add(event);
            }
    }


    @Override
    public void subTreeDestroyedObserver(Event event) {
            log("subTreeDestroyedObserver: ", event);
            // The destroyed subtree loses its listeners whether or not the event syncs.
            removeNodeListenersRecursive((PeerNode) (event.getData().get("child")));
            if (shouldSync(event) && isReady()) {
                eventCoalescer.add(event);
            }
    }

    public void propertySetObserver(Event event) {
            // Property changes on a node with no parent are not synced unless that node is the
            // manager's root. This keeps detached nodes out of the stream.
            if (shouldSync(event) 
                    && isReady()
                    && (event.getTarget().hasParent() || event.getTarget().equals(manager.getRoot()))) {
                Object newValue = event.getData().get("newValue");
                Object oldValue = event.getData().get("oldValue");

                // if old and new value are BufferedImage, add the image difference events, rather than the raw property value event
                if (newValue instanceof BufferedImage) {
                    // A whole-image event is queued when there is no usable old image or when the
                    // two images differ in type, width or height. For example, a 100x50 image
                    // replaced by a 100x60 one is sent in full.
                    if ((oldValue == null) 
                            || !(oldValue instanceof BufferedImage) 
                            || (((BufferedImage) newValue).getType() != ((BufferedImage) oldValue).getType())
                            || (((BufferedImage) newValue).getWidth() != ((BufferedImage) oldValue).getWidth())
                            || (((BufferedImage) newValue).getHeight() != ((BufferedImage) oldValue).getHeight())) {
                        eventCoalescer.add(event);
                    } else {
                        Collection<Map<String,Object>> diffImages = ImageDifferencer.
                                  computeImageDifferences((BufferedImage) oldValue, (BufferedImage) newValue);

                        // An empty difference collection means no pixels changed, so nothing at
                        // all is queued for this change.
                        if (!diffImages.isEmpty()) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("key", event.getData().get("key"));
                            data.put("newValue", diffImages);       
                            // The replacement event carries only the property key and the
                            // collection of difference maps, and it is typed "imageUpdate" so that
                            // it travels on its own channel.
                            Event imageUpdateEvent = new EventImpl("imageUpdate", originator, event.getTarget(), data);
                            eventCoalescer.add(imageUpdateEvent);
                        }
                    }
                } else {
                    eventCoalescer.add(event);
                }
            }
    }

    public void propertyUnsetObserver(Event event) {
            if (shouldSync(event) && isReady()) {
                eventCoalescer.add(event);
            }
    }
    

    @Override
    public void peerEventObserver(Event event) {
            if (shouldSync(event)) {
                // Readiness is checked, and the destination chosen, while queueLock is held.
                // Unlike the other observers, a peer event that arrives before the synchronizer is
                // ready is held in peerEventQueue rather than dropped.
                synchronized (queueLock) {
                    if(isReady()){
                        eventCoalescer.add(event);
                    } else{
                        peerEventQueue.add(event);
                    }
                }
            }
    }


    // ------- messaging listeners ------------------
    @Override
    protected void addSyncManagerListeners() {
        super.addSyncManagerListeners();
        // This manager-level listener is what drives childMovingObserver.
        addListener(manager, "childMoving");
    }

    @Override
    protected void removeSyncManagerListeners() {
        super.removeSyncManagerListeners();
        removeListener(manager, "childMoving");
    }

    @Override
    protected void addNodeListeners(PeerNode target) {
        // This list must mirror removeNodeListeners, or listeners left on discarded nodes would
        // keep firing.
        addListener(target, "childAdded");
        addListener(target, "childDetached");
        addListener(target, "childReattached");
        addListener(target, "subTreeDestroyed");
        addListener(target, "propertySet");
        addListener(target, "propertyUnset");
        addListener(target, "peerEvent");
    }

    @Override
    protected void removeNodeListeners(PeerNode target) {
        removeListener(target, "childAdded");
        removeListener(target, "childDetached");
        removeListener(target, "childReattached");
        removeListener(target, "subTreeDestroyed");
        removeListener(target, "propertySet");
        removeListener(target, "propertyUnset");
        removeListener(target, "peerEvent");
    }

    @Override
    protected void addSyncMessageSubscriptions() {
        // Incoming channel names. They must match removeSyncMessageSubscriptions one for one, and
        // imageUpdate is needed to receive the difference events built above.
        subscribe("rootSet");
        subscribe("rootDestroyed");
        subscribe("getFullUpdate");
        subscribe("fullUpdate");
        subscribe("childMoved");
        subscribe("childDetached");
        subscribe("childReattached");
        subscribe("subTreeAdded");
        subscribe("subTreeDestroyed");
        subscribe("propertiesSet");
        subscribe("imageUpdate");
        subscribe("propertiesUnset");
        subscribe("peerEvent");
    }

    @Override
    protected void removeSyncMessageSubscriptions() {
        unsubscribe("rootSet");
        unsubscribe("rootDestroyed");
        unsubscribe("getFullUpdate");
        unsubscribe("fullUpdate");
        unsubscribe("childMoved");
        unsubscribe("childDetached");
        unsubscribe("childReattached");
        unsubscribe("subTreeAdded");
        unsubscribe("subTreeDestroyed");
        unsubscribe("propertiesSet");
        unsubscribe("imageUpdate");
        unsubscribe("propertiesUnset");
        unsubscribe("peerEvent");
    }
}
