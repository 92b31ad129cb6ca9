package com.mathworks.peermodel.synchronizer;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.peermodel.PeerModelManagerSyncable;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.PeerNodeSyncable;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observable;
import com.mathworks.peermodel.events.ObservableSyncable;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.peermodel.impl.EventImpl;
import com.mathworks.peermodel.synchronizer.utils.ImageDifferencer;

import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

/**
 * Bridges a peer model manager and message channels in both directions. Local model events reach
 * the *Observer methods and are published; incoming messages reach the *Subscriber methods and are
 * applied with a shared originator. A getStatus/status/getFullUpdate/fullUpdate handshake decides
 * when publishing starts.
 */
public class PeerSynchronizer implements com.mathworks.peermodel.PeerSynchronizer, Observer, Subscriber {
    /**
     * Static, so one setting controls logging for every synchronizer whose namespace matches.
     */
    public static String debugNamespace = null;

    public static void setDebugNamespace(String namespace) {
        PeerSynchronizer.debugNamespace = namespace;
    }

    private String namespace; // the namespace used in the message channels
    protected final PeerModelManagerSyncable manager;
    protected MessageService messageService;

    // message related variables
    private final AtomicInteger messageCount = new AtomicInteger(0);
    private final AtomicBoolean handshook = new AtomicBoolean(false);
    /**
     * Set when a getFullUpdate request is published and cleared when a fullUpdate arrives.
     */
    private final AtomicBoolean pendingFullUpdate = new AtomicBoolean(false); // variable to keep track of whether or not a pending fullUpdate message is outstanding
    private boolean client = false;
    /**
     * A random id per instance, used as this peer's key in syncEnabled and sent in getStatus and
     * status messages.
     */
    private String clientId = UUID.randomUUID().toString();
    /**
     * Keyed by client id, holding this peer's own flag and the last flag reported by each remote
     * peer.
     */
    private Map<String, Boolean> syncEnabled = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private ConcurrentMap<String, Method> observerMethodMap = new ConcurrentHashMap<>();
    private ConcurrentMap<String, Method> subscriberMethodMap = new ConcurrentHashMap<>();
    /**
     * Every manager change driven by a received message passes this object as originator.
     * shouldSync(Event) compares it by identity to tell remote-applied changes from local ones, so
     * it must stay one shared instance.
     */
    protected final Object originator = new Object(); // the common originator object for the entire synchronizer
    protected List<Event> peerEventQueue = new ArrayList<>(); // the queue for peerEvents that get created prior to the handshake finishing
    protected final Object queueLock = new Object(); // guards peerEventQueue between event and message threads

    // lock variables for determining what we should lock on
    private Lock eventLock = new ReentrantLock(true); // lock with fairness set to true
    private Lock messageLock = new ReentrantLock(true);

    // ======================================
    // ============= Constructors ===========
    // ======================================

    public PeerSynchronizer(String namespace, PeerModelManagerSyncable manager, MessageService messageService) {
        this(namespace, manager, messageService, false);
    }

    public PeerSynchronizer(String namespace, PeerModelManagerSyncable manager, MessageService messageService, boolean isClient) {
        this.namespace = namespace;
        this.manager = manager;
        this.messageService = messageService;
        this.client = isClient;
        syncEnabled.put(clientId, manager.isSyncEnabled());
        // No handshake is started here; startHandshake runs only from syncChangedObserver. Until
        // then, isReady stays false unless a getFullUpdate or fullUpdate message completes the
        // handshake.
        addManagerListeners();
        addMessageSubscriptions();
    }

    // ======================================
    // ===== Coalescer Related Methods ======
    // ======================================

    /**
     * This synchronizer does not use a coalescer, so this does nothing.
     */
    @Override
	public void setCoalescerMinDelay(int newMinDelay) {
        // empty on purpose
    }

    /**
     * This synchronizer does not use a coalescer.
     * 
     * @returns 0
     */
    @Override
	public int getCoalescerMinDelay() {
        return 0;
    }

    /**
     * This synchronizer does not use a coalescer, so this does nothing.
     */
    @Override
	public void setCoalescerMaxDelay(int newMaxDelay) {
        // empty on purpose
    }

    /**
     * This synchronizer does not use a coalescer.
     * 
     * @returns 0
     */
    @Override
	public int getCoalescerMaxDelay() {
        return 0;
    }

    /**
     * This synchronizer does not use a coalescer, so this does nothing.
     */
    @Override
	public void setCoalescerMaxQueueSize(int newMaxQueueSize) {
        // empty on purpose
    }

    /**
     * This synchronizer does not use a coalescer.
     * 
     * @returns 0
     */
    @Override
	public int getCoalescerMaxQueueSize() {
        return 0;
    }

    /**
     * This synchronizer does not use a coalescer, so this does nothing.
     */
    @Override
	public void flushCoalescer() {
        // empty on purpose
    }

    /**
     * When the synchronizer is no longer needed, this method needs to be called to remove the synchronizer registration from the manager, and still keep the manager able to be
     * garbage collected. After removing the synchronizer registration, the synchronizer is still able to be garbage collected.
     */
    @Override
	public void remove() {
        // Both calls check the current sync state, so sync-specific subscriptions and listeners
        // are removed only when sync is on now.
        removeMessageSubscriptions();
        removeManagerListeners();
    }

    // ======================================
    // ==============  Sync Methods =========
    // ======================================

    // ============== Server/Client Handshake methods ===============

    /**
     * Starts the handshake procedure by publishing a getStatus message. This is executed when sync is turned on.
     */
    private void startHandshake() {
        log("Starting handshake");
        Map<String, Object> data = createNewMessage();
        data.put("clientId", clientId);
        data.put("syncEnabled", manager.isSyncEnabled());
        // The request carries this peer's id and sync state, so the receiver can record it before
        // answering with a status message.
        publish(getChannel("getStatus"), data);
    }

    /**
     * handshakeComplete is a helper method that is executed when the handshake has completed. It marks the handshake as complete and processes any peerEvents that are in the
     * queue.
     *
     * @return - true if the handshake had already been marked as complete when this method was entered and false otherwise
     */
    private boolean handshakeComplete() {
        log("Handshake complete");
        // getAndSet reports the previous state. fullUpdateSubscriber relies on it to choose
        // between merging into an existing model and replacing it on first sync.
        boolean oldHandshook = handshook.getAndSet(true);
        processQueue();
        return oldHandshook;
    }

    /**
     * processQueue is a helper method that publishes any peerEvents that are in the queue and is executed when the handshake has completed.
     */
    private void processQueue() {
        // The list is swapped out before iterating. Anything added while publishing goes to the
        // fresh list instead of modifying the one being walked.
        List<Event> oldQueue;
        synchronized (queueLock) {
            oldQueue = peerEventQueue;
            peerEventQueue = new ArrayList<Event>();
        }
        log("Processing queue", oldQueue);
        for (Event event : oldQueue) {
            // Publish the peer event only if the node exists
            if (manager.hasById(event.getTarget().getId())) {
                publishPeerEventMessage(event);
            }
        }
    }

    /**
     * isReady checks to see if the handshake has completed and is used to determine if events should be dropped, queued or published. While the handshake has not completed,
     * PeerEvents are queued until the handshake is completed and other events are not published. After the handshake has completed, events are published.
     *
     * @returns true if the handshake has completed and false otherwise.
     */
    protected boolean isReady() {
        return handshook.get();
    }

    // ============== Sync Enabled vars methods ===============

    /**
     * When the sync value of the manager has changed, then we need to update our local syncEnabled map. Since we are not sure of the remote sync value, a handshake needs to be
     * performed to ensure that changes to the sync value are propagated properly. Therefore, the handshook boolean is set to false again. In addition, since the sync value may have
     * been changed on either the server or client, their event listeners need to be added or removed accordingly.
     *
     * @param event
     */
    public void syncChangedObserver(Event event) {
        syncEnabled.put(clientId, manager.isSyncEnabled());
        // handshook is reset before listeners and subscriptions are re-added. Peer events raised
        // until the next handshake completes are queued, and other outgoing changes are not
        // published.
        handshook.set(false);
        if (manager.isSyncEnabled()) {
            addSyncMessageSubscriptions();
            addSyncManagerListeners();
            startHandshake();
        } else {
            removeSyncManagerListeners();
            removeSyncMessageSubscriptions();
        }
    }

    /**
     * A getStatus message is sent at the beginning of the handshake. Upon receiving it, this synchronizer publishes a status message containing its own syncEnabled value, whether it
     * is a client, and its client id, so the client knows when it can request a getFullUpdate message. After sending the status message, the statusSubscriber method is invoked
     * directly with the received message so that the sender's syncEnabled value is recorded.
     *
     * @param message
     */
    public void getStatusSubscriber(Message message) {
        Map<String, Object> status = createNewMessage();
        status.put("syncEnabled", manager.isSyncEnabled());
        status.put("isClient", this.isClient());
        status.put("clientId", clientId);
        publish(getChannel("status"), status);
        // The getStatus message carries clientId and syncEnabled under the same keys as a status
        // message, so passing it on records the sender's sync state here.
        statusSubscriber(message);
    }

    /**
     * The statusSubscriber is executed upon receiving a status message, and also from getStatusSubscriber. The syncEnabled property gets set for the reported client. If sync is
     * enabled on this manager, this synchronizer is a client and the reported client has sync enabled, then this client tests whether a getFullUpdate message is currently
     * outstanding. If not, then a getFullUpdate message is published.
     *
     * @param message
     */
    public void statusSubscriber(Message message) {
        log("Status received", message);
        Map data = (Map) message.getData();
        String clientId = (String) data.get("clientId");
        Boolean newSyncEnabled = (Boolean) data.get("syncEnabled");
        syncEnabled.put(clientId, newSyncEnabled);
        // Order matters: getAndSet runs only when the other conditions hold. The pending flag is
        // therefore set only when a request is actually published. While it is set, further status
        // messages do not send duplicate getFullUpdate requests. fullUpdateSubscriber clears it.
        if (manager.isSyncEnabled() && this.isClient() && newSyncEnabled && !pendingFullUpdate.getAndSet(true)) {
            publish(getChannel("getFullUpdate"), createNewMessage());
        }
    }

    /**
     * When a getFullUpdate message is received, it means that the client wants the current state of the server. The server will then process this getFullUpdate message by creating a
     * full snapshot of the model and publishing this full snapshot to all of the clients attached to the server. To prevent the model from changing as the full update is being created,
     * the tree reads are locked. After publishing the full update, the handshakeComplete command must be executed.
     *
     * @param message
     */
    public void getFullUpdateSubscriber(Message message) {
        log("getFullUpdate requested");
        if (manager.isSyncEnabled() && !this.isClient()) {
            // lock the manager
            synchronized(manager) {
                Object locks = manager.lockTreeReads();
                publishFullUpdate();
                // From here on, this server publishes changes without waiting for a new handshake.
                handshakeComplete(); // since a fullUpdate was just sent to all of the clients, the handshake can consider itself completed for all subsequently attached clients.
                manager.unlockTreeReads(locks);
            }
        }
    }

    /**
     * Publish the full update using the messageService on the full update channel. This method is separate from getFullUpdateSubscriber for remote peerSynchronizers to be able to
     * manually control when the fullUpdate goes out.
     */
    protected void publishFullUpdate() {
        // With no root, the log shows "[]" instead of the root.
        log("creating full update", manager.hasRoot() ? manager.getRoot() : "[]");
        publish(getChannel("fullUpdate"), manager.snapshot());
    }

    /**
     * When the fullUpdate message is received, first we must verify that the sync property is turned on and if the synchronizer is a client. Then the entire model is updated to be in
     * sync with the model received in the fullUpdate message. If this method is called and a full update has already happened before, then we merge the new snapshot instead.
     *
     * @param message
     */
    public void fullUpdateSubscriber(Message message) {
        log("fullUpdate received", message);
        if (shouldSync() && this.isClient()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();

            // set the handshake completed before updating the entire tree so that peerEvent messages do not get queued
            boolean alreadyHandshook = handshakeComplete();
            // Cleared after the handshake is marked, so a later status message may request another
            // full update.
            pendingFullUpdate.set(false);
            if (alreadyHandshook) {
                // A full update can arrive after this client already synced, because the server
                // publishes it to every client on any request. Merging keeps the existing nodes
                // instead of rebuilding the tree.
                manager.mergeFromSnapshot(data, originator);
            } else {
                manager.updateFromSnapshot(data, originator);
            }
        }
    }

    // ============== Sync Root set/unset methods ===============

    /**
     * When a new root is set, the listeners are added to the new root. If sync is enabled, the event did not come from this synchronizer and the handshake has completed, a rootSet
     * message is published.
     *
     * @param event
     */
    public void rootSetObserver(Event event) {
        // Listeners go onto the new root even when nothing is published, so later changes under it
        // are still observed.
        addNodeListeners(event.getTarget());
        if (shouldSync(event) && isReady()) {
            publishRootSetMessage(event);
        }
    }

    /**
     * When a new root is set, this method packages and publishes up a rootSet message to the message service.
     *
     * @param event
     */
    public void publishRootSetMessage(Event event) {
        Map<String, Object> message = createNewMessage();
        // A snapshot of the root node is sent, not just its id, because the receiver rebuilds the
        // root from it.
        message.put("target", manager.snapshotNode(event.getTarget()));
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a rootSet message is received, the synchronizer first tests to see if sync is turned on for this manager. If it is, then we manipulate the manager so that it matches the
     * changes that happened at the rootSet message.
     *
     * @param message
     */
    public void rootSetSubscriber(Message message) {
        if (shouldSync()) {
            Map root = (Map) ((Map) message.getData()).get("target");
            // The current root is destroyed with this originator, so that destruction is not
            // published back.
            if (manager.hasRoot()) {
                manager.getRoot().destroy(originator);
            }

            // Missing or non-map properties fall back to an empty map, matching getDataProperties.
            if (root.get("properties") instanceof Map) {
                manager.setRoot((String) root.get("id"), (String) root.get("type"), (Map) root.get("properties"), originator);
            } else {
                manager.setRoot((String) root.get("id"), (String) root.get("type"), new HashMap<String, Object>(), originator);
            }
        }
    }

    /**
     * When a root node is removed, the synchronizer should publish a rootDestroyed message to the clients and/or server. Unlike a rootSet message, only the id of the root is
     * sent instead of a snapshot of the root.
     *
     * @param event
     */
    public void rootDestroyedObserver(Event event) {
        if (shouldSync(event) && isReady()) {
            publishRootDestroyedMessage(event);
        }
    }

    /**
     * When a root node is removed, this method packages and publishes up a rootDestroyed message to the message service.
     *
     * @param event
     */
    public void publishRootDestroyedMessage(Event event) {
        Map<String, Object> message = createNewMessage();
        message.put("targetId", event.getTarget().getId());
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a rootDestroyed message is received, the node that is to be removed is identified based on its id. If the id matches the root id, then that node is removed. If it does not
     * match the root id, or the root id does not exist, then we cannot process this method. If this instance does not need to be synchronized, then this method does not need to be
     * processed.
     *
     * @param message
     */
    public void rootDestroyedSubscriber(Message message) {
        if (shouldSync()) {
            // The root is destroyed only if its id matches targetId. Without a root, or on any
            // mismatch, the message is only logged.
            if (manager.hasRoot() && manager.getRoot().getId().equals(((Map) message.getData()).get("targetId"))) {
                manager.getRoot().destroy(originator);
            } else {
                log("Tried to unset the wrong root. " + namespace);
            }
        }
    }

    // ============== Sync Child moved methods ===============

    /**
     * When a child is moved, the synchronizer should publish a childMoved message to the clients and/or server, if sync is enabled and the handshake has completed.
     *
     * @param event
     */
    public void childMovedObserver(Event event) {
        if (shouldSync(event) && isReady()) {
            publishChildMovedMessage(event);
        }
    }

    /**
     * When a child is moved, this method packages and publishes the childMoved message to the message service. The message holds the target id, the old and new parent ids and
     * the old and new indices.
     *
     * @param event
     */
    public void publishChildMovedMessage(Event event) {
        Map<String, Object> message = createNewMessage();
        message.put("targetId", event.getTarget().getId());
        // The event data must hold the old and new parents as PeerNode values; only their ids are
        // sent.
        message.put("oldParentId", ((PeerNode) (event.getData().get("oldParent"))).getId());
        message.put("oldIndex", event.getData().get("oldIndex"));
        message.put("newParentId", ((PeerNode) (event.getData().get("newParent"))).getId());
        message.put("newIndex", event.getData().get("newIndex"));
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a childMoved message is received, and if the manager associated with this synchronizer is sync enabled, then the move detailed by the message is executed if the child
     * has a parent, and if the new parent has a parent or is the root.
     *
     * @param message
     */
    public void childMovedSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map) message.getData();
            PeerNode child = manager.getById((String) data.get("targetId"));
            PeerNode newParent = manager.getById((String) data.get("newParentId"));
            int newIndex;
            // Numbers may arrive as Integer or Double depending on serialization. A Double is
            // truncated by intValue, so 3.0 becomes 3.
            if (data.get("newIndex") instanceof Integer) {
                newIndex = (Integer) data.get("newIndex");
            } else {
                newIndex = ((Double) data.get("newIndex")).intValue();
            }
            // The move is applied only when the child is attached and the new parent is in the
            // tree (has a parent, or is the root). Otherwise it is logged and skipped.
            if (child.hasParent() && (newParent.hasParent() || newParent == manager.getRoot())) {
                manager.move(child, newParent, newIndex, originator);
            } else {
                log("Unable to move node. ", child, newParent);
            }
        }
    }

    // ============== Sync Child Added methods ===============

    /**
     * When a child is added, the synchronizer should publish a sub tree added message to the clients and/or server. Listeners are added to the child first. The message is only
     * published if sync is enabled and the handshake has completed.
     *
     * @param event
     */
    public void childAddedObserver(Event event) {
        // Listeners are added to the new child before anything is published, so its later changes
        // are observed even while sync is not ready.
        PeerNode child = (PeerNode) event.getData().get("child");
        addNodeListenersRecursive(child);
        if (shouldSync(event) && isReady()) {
            publishSubTreeAddedMessage(event);
        }
    }

    /**
     * When a subTreeAdded message is received, and if the manager associated with this synchronizer is sync enabled, then the child detailed by the message is added to the parent
     * with the given parent id, and its subtree is updated from the snapshot in the message.
     *
     * @param message
     */
    public void subTreeAddedSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String parentId = (String) data.get("parentId");
            Map<String, Object> childData = (Map<String, Object>) data.get("child");
            PeerNodeSyncable node = (PeerNodeSyncable) manager.getById(parentId);
            int index;
            // Same Integer/Double handling as childMovedSubscriber, with the check in the other
            // order.
            if (data.get("index") instanceof Double) {
                index = ((Double) data.get("index")).intValue();
            } else {
                index = (Integer) data.get("index");
            }
            // The child is created under its parent first; its properties and descendants are then
            // filled in from the same snapshot.
            PeerNodeSyncable child = node.addChild((String) childData.get("id"), (String) childData.get("type"), getDataProperties(childData), index, originator);
            manager.updateNodeRecursiveFromSnapshot(child, childData, false, originator);
        }
    }

    /**
     * When a child is added, this method packages and publishes up a subTreeAdded message to the message service.
     *
     * @param event
     */
    public void publishSubTreeAddedMessage(Event event) {
        Map<String, Object> message = createNewMessage();
        PeerNode child = (PeerNode) event.getData().get("child");
        message.put("parentId", event.getTarget().getId());
        // The snapshot includes the child's whole subtree, so the receiver can rebuild nodes that
        // were attached before the child was added.
        message.put("child", manager.snapshotNodesRecursive(child, (Integer) event.getData().get("index")));
        message.put("index", event.getData().get("index"));
        publish(getChannel("subTreeAdded"), message);
    }

    // ============== Sync Child Detached methods ===============

    /**
     * When a child is detached from the tree, the synchronizer should publish a childDetached message to the clients and/or server, if sync is enabled and the handshake has
     * completed.
     *
     * @param event
     */
    public void childDetachedObserver(Event event) {
        if (shouldSync(event) && isReady()) {
            publishChildDetachedMessage(event);
        }
    }

    /**
     * When a child is detached, this method packages and publishes up a childDetached message to the message service.
     *
     * @param event
     */
    public void publishChildDetachedMessage(Event event) {
        PeerNode child = (PeerNode) event.getData().get("child");
        Map<String, Object> message = createNewMessage();
        message.put("parentId", event.getTarget().getId());
        message.put("childId", child.getId());
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a childDetached message is received, and if the manager associated with this synchronizer is sync enabled, then the child detailed in the message is detached if the
     * node is known by the manager.
     *
     * @param message
     */
    public void childDetachedSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String childId = (String) data.get("childId");
            if (manager.hasById(childId)) {
                manager.getById(childId).detach(originator);
            } else {
                log("Unable to detach node. No node found." + childId);
            }
        }
    }

    // ============== Sync Child Reattached methods ===============

    /**
     * When a child is reattached to the tree, the synchronizer should publish a childReattached message to the clients and/or server, if sync is enabled and the handshake has
     * completed.
     *
     * @param event
     */
    public void childReattachedObserver(Event event) {
        if (shouldSync(event) && isReady()) {
            publishChildReattachedMessage(event);
        }
    }

    /**
     * When a child is reattached, this method packages and publishes up a childReattached message to the message service.
     *
     * @param event
     */
    public void publishChildReattachedMessage(Event event) {
        PeerNode child = (PeerNode) event.getData().get("child");
        Map<String, Object> message = createNewMessage();
        message.put("parentId", event.getTarget().getId());
        message.put("childId", child.getId());
        message.put("index", event.getData().get("index"));
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a childReattached message is received, and if the manager associated with this synchronizer is sync enabled, then the child detailed in the message is reattached at the
     * given index if the node is known by the manager.
     *
     * @param message
     */
    public void childReattachedSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String childId = (String) data.get("childId");
            if (manager.hasById(childId)) {
                Object index = data.get("index");
                // the index may arrive as a Double depending on how the message was serialized
                if (index instanceof Double) {
                    // For example, 2.0 becomes 2.
                    index = ((Double) index).intValue();
                }
                // Any other numeric type fails this cast, which handle reports and swallows.
                manager.getById(childId).reattach((Integer) index, originator);
            } else {
                log("Unable to reattach node. No node found." + childId);
            }
        }
    }

    // ============== Sync Sub tree Destroyed methods ===============

    /**
     * When a subtree has been destroyed, the listeners are removed from the entire subtree, and the synchronizer should publish a subTreeDestroyed message to the clients and/or
     * server, if sync is enabled and the handshake has completed.
     *
     * @param event
     */
    public void subTreeDestroyedObserver(Event event) {
        // Listeners are removed from the whole subtree whether or not anything is published, so
        // destroyed nodes no longer call back into this synchronizer.
        PeerNode child = (PeerNode) event.getData().get("child");
        removeNodeListenersRecursive(child);
        if (shouldSync(event) && isReady()) {
            publishSubTreeDestroyedMessage(event);
        }
    }

    /**
     * When a subtree has been destroyed, this method packages and publishes up a subTreeDestroyed message to the message service.
     *
     * @param event
     */
    public void publishSubTreeDestroyedMessage(Event event) {
        PeerNode child = (PeerNode) event.getData().get("child");
        Map<String, Object> message = createNewMessage();
        message.put("childId", child.getId());
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a SubTreeDestroyed message is received, and if the manager associated with this synchronizer is sync enabled, then the removal detailed by the message is executed if
     * the child id is known by the manager.
     *
     * @param message
     */
    public void subTreeDestroyedSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String targetId = (String) data.get("childId");
            if (manager.hasById(targetId)) {
                manager.getById(targetId).destroy(originator);
            } else {
                log("Unable to destroy subtree. No node found." + targetId);
            }
        }

    }

    // ============== Sync properties set methods ===============

    /**
     * When a property is set, the synchronizer should publish a propertiesSet message to the clients and/or server. If the target node, which the property is being set on, has a
     * parent or is the root, then the propertiesSet message should get published.
     *
     * Images merit special consideration since sending them across is potentially very expensive. When an image replaces an image of the same type and size, only the differences
     * between them are sent in an imageUpdate message.
     *
     * @param event
     */
    public void propertiesSetObserver(Event event) {
        // Property changes are published only for nodes in the tree, that is, nodes with a parent
        // or the root itself. Changes on detached nodes are not sent.
        if (shouldSync(event) && isReady() && (event.getTarget().hasParent() || event.getTarget().equals(manager.getRoot()))) {
            Map<String, Object> oldValues = (Map<String, Object>) event.getData().get("oldValues");
            Map<String, Object> newValues = (Map<String, Object>) event.getData().get("newValues");
            for (Map.Entry<String, Object> entry : newValues.entrySet()) {
                Object newValue = entry.getValue();
                Object oldValue = oldValues.get(entry.getKey());

                // If this value was an image, and an image of the same type and size previously existed, generate a diff and send that. Otherwise, just send the full properties.
                if (entry.getValue() instanceof BufferedImage && oldValue!=null && oldValue instanceof BufferedImage && 
                    ((BufferedImage) newValue).getType() == ((BufferedImage) oldValue).getType() && 
                    ((BufferedImage) newValue).getWidth() == ((BufferedImage) oldValue).getWidth() && 
                    ((BufferedImage) newValue).getHeight() == ((BufferedImage) oldValue).getHeight() ) { 
                    
                    Collection<Map<String,Object>> diffImages = ImageDifferencer.computeImageDifferences((BufferedImage)oldValue,(BufferedImage)newValue);
                    // An empty diff means the images are identical, so nothing is published for
                    // this key.
                    if (!diffImages.isEmpty()) {// only send something back if there is actually an update to be made
                        Map<String,Object> data = new HashMap<String,Object>();
                        data.put("key", (String)entry.getKey());
                        data.put("newValue", diffImages);
                        // The synthetic event carries this synchronizer's originator and exists
                        // only to pass key and diffs to publishImageUpdateMessage.
                        Event imageUpdateEvent = new EventImpl("imageUpdate",originator,event.getTarget(),data);
                        publishImageUpdateMessage(imageUpdateEvent);
                    }
                } else {
                    publishPropertiesSetMessage(event);            
                }
            }
        }
    }

    /**
     * This method packages and publishes up an imageUpdate message holding the image differences to the message service.
     * 
     * @param event
     */
    public void publishImageUpdateMessage(Event event) {
        Map<String,Object> imageUpdateMessage = createNewMessage();
        imageUpdateMessage.put("targetId",event.getTarget().getId());
        // Copies "key" and "newValue" from the event data into the message beside targetId.
        imageUpdateMessage.putAll(event.getData());
        publish(getChannel("imageUpdate"),imageUpdateMessage);
   }

    /**
     * When a propertiesSet message needs to be published, this method packages and publishes up a propertiesSet message to the message service.
     *
     * @param event
     */
    public void publishPropertiesSetMessage(Event event) {
        // Nothing is sent for a node the manager no longer knows.
        if (manager.hasById(event.getTarget().getId())) {
            Map<String, Object> message = createNewMessage();
            message.put("targetId", event.getTarget().getId());
            message.put("properties", event.getData().get("newValues"));
            publish(getChannel(event.getType()), message);
        }
    }

    /**
     * When a propertiesSet message is received, and if the manager associated with this synchronizer is sync enabled, then the properties detailed in the message are set for the
     * targetId in the message, if the node id is known by the manager.
     *
     * @param message
     */
    public void propertiesSetSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String targetId = (String) data.get("targetId");
            if (manager.hasById(targetId)) {
                PeerNode node = manager.getById(targetId);
                Map properties = (Map) data.get("properties");
                node.setProperties(properties, originator);
            }
        }
    }

   /**
     * When an imageUpdate message is received, then apply the image differences to the image property accordingly.
     * 
     * @param message
     */
    public void imageUpdateSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String targetId = (String) data.get("targetId");
            if (manager.hasById(targetId)) {
                PeerNode node = manager.getById(targetId);
                Collection<Map<String, Object>> diffImages = (Collection<Map<String,Object>>)data.get("newValue");                    
                String key = (String)data.get("key");
                if (key != null && node.hasProperty(key)) {
                    // Diffs are applied to the local current value of the property. This assumes
                    // it equals the sender's old image; the key must already exist locally.
                    BufferedImage newImage = ImageDifferencer.applyImageDifferences((BufferedImage)node.getProperty(key),diffImages);
                    node.setProperty(key, newImage, originator);
                }
            } else {
                log("Unable to image. No node found." + targetId);
            }
        }
    }

    // ============== Sync properties unset methods ===============

    /**
     * When a set of properties is unset, the synchronizer should publish a propertiesUnset message to the clients and/or server, if sync is enabled and the handshake has
     * completed.
     *
     * @param event
     */
    public void propertiesUnsetObserver(Event event) {
        if (shouldSync(event) && isReady()) {
            publishPropertiesUnsetMessage(event);
        }
    }

    /**
     * When a propertiesUnset message needs to be published, this method packages and publishes up a propertiesUnset message to the message service.
     *
     * @param event
     */
    public void publishPropertiesUnsetMessage(Event event) {
        if (manager.hasById(event.getTarget().getId())) {
            Map<String, Object> message = createNewMessage();
            message.put("targetId", event.getTarget().getId());
            Map<String, Object> oldValues = (Map<String, Object>) event.getData().get("oldValues");
            // Only the unset keys are sent, as an Object[] of the old value map's keys.
            message.put("keys", oldValues.keySet().toArray());
            publish(getChannel(event.getType()), message);
        }
    }

    /**
     * When a propertiesUnset message is received, and if the manager associated with this synchronizer is sync enabled, then the properties detailed in the message are unset for
     * the targetId in the message, if the node id is known by the manager.
     *
     * @param message
     */
    public void propertiesUnsetSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String targetId = (String) data.get("targetId");
            if (manager.hasById(targetId)) {
                PeerNode node = manager.getById(targetId);
                Object[] keysAsObjectArray = (Object[]) data.get("keys");
                // Arrays.copyOf into String[] throws ArrayStoreException if any key is not a
                // String. The cast above requires the keys to arrive as an Object[].
                String[] keys = Arrays.copyOf(keysAsObjectArray, keysAsObjectArray.length, String[].class);
                node.unsetProperties(keys, originator);
            } else {
                log("Unable to unset property. No node found." + targetId);
            }
        }
    }

    // ============== Sync peerEvent methods ===============

    /**
     * When a new peerEvent is dispatched, the synchronizer should publish a peerEvent message to the clients and/or server if sync is enabled. If the handshake has not completed
     * yet, then the peerEvent is queued.
     *
     * @param event
     */
    public void peerEventObserver(Event event) {
        if (shouldSync(event)) {
            synchronized (queueLock) {
                if (isReady()) {
                    publishPeerEventMessage(event);
                } else {
                    // Only peer events are queued before the handshake completes; processQueue
                    // publishes them once it finishes. Other event types are not sent at all until
                    // then.
                    peerEventQueue.add(event);
                }
            }
        }
    }

    /**
     * This method packages and publishes up a peerEvent message to the message service.
     *
     * @param event
     */
    public void publishPeerEventMessage(Event event) {
        Map<String, Object> message = createNewMessage();
        message.put("targetId", event.getTarget().getId());
        message.put("data", event.getData());
        publish(getChannel(event.getType()), message);
    }

    /**
     * When a peerEvent message is received, and if the manager associated with this synchronizer is sync enabled, then the peerEvent detailed by the message is dispatched on the
     * target node, if the target id is known by the manager.
     *
     * @param message
     */
    public void peerEventSubscriber(Message message) {
        if (shouldSync()) {
            Map<String, Object> data = (Map<String, Object>) message.getData();
            String targetId = (String) data.get("targetId");
            if (manager.hasById(targetId)) {
                PeerNode node = manager.getById(targetId);
                // The event is re-dispatched with this originator, so peerEventObserver does not
                // publish it again.
                node.dispatchEvent("peerEvent", originator, node, (Map) data.get("data"));
            } else {
                log("Peer event ignored because node does not exist: " + targetId, data.get("data"));
            }
        }
    }

    // ======================================
    // ========= message servicing ==========
    // ======================================
    /**
     * This method subscribes to all of the messages from the server/client for the synchronizer.
     */
    protected void addMessageSubscriptions() {
        subscribe("status");
        subscribe("getStatus");
        // Sync-specific channels are subscribed only if sync is already on at construction. Later
        // toggles are handled by syncChangedObserver.
        if (manager.isSyncEnabled()) {
            addSyncMessageSubscriptions();
        }
    }

    /**
     * This method unsubscribes from all of the messages from the server/client for the synchronizer.
     */
    protected void removeMessageSubscriptions() {
        unsubscribe("status");
        unsubscribe("getStatus");
        // The current sync state decides whether sync channels are removed. This matches what
        // syncChangedObserver has subscribed up to now.
        if (manager.isSyncEnabled()) {
            removeSyncMessageSubscriptions();
        }
    }

    /**
     * Sync specific messages are only subscribed to when sync is turned on. This method allows them to be subscribed to.
     */
    protected void addSyncMessageSubscriptions() {
        subscribe("rootSet");
        subscribe("rootDestroyed");
        subscribe("getFullUpdate");
        subscribe("fullUpdate");
        subscribe("childMoved");
        subscribe("subTreeAdded");
        subscribe("childDetached");
        subscribe("childReattached");
        subscribe("subTreeDestroyed");
        subscribe("propertiesSet");
        subscribe("imageUpdate");
        subscribe("propertiesUnset");
        subscribe("peerEvent");
    }

    /**
     * Sync specific messages need to be unsubscribed from their associated servers/clients when sync is turned off. This method allows them to be unsubscribed from.
     */
    protected void removeSyncMessageSubscriptions() {
        unsubscribe("rootSet");
        unsubscribe("rootDestroyed");
        unsubscribe("getFullUpdate");
        unsubscribe("fullUpdate");
        unsubscribe("childMoved");
        unsubscribe("subTreeAdded");
        unsubscribe("childDetached");
        unsubscribe("childReattached");
        unsubscribe("subTreeDestroyed");
        unsubscribe("propertiesSet");
        unsubscribe("imageUpdate");
        unsubscribe("propertiesUnset");
        unsubscribe("peerEvent");
    }

    // ======================================
    // ========= listener servicing =========
    // ======================================
    /**
     * This method registers all of the listeners to the manager.
     */
    private void addManagerListeners() {
        addListener(manager, "syncChanged");
        if (manager.isSyncEnabled()) {
            addSyncManagerListeners();
        }
    }

    /**
     * This method removes all of the listeners to the manager that were previously registered.
     */
    private void removeManagerListeners() {
        removeListener(manager, "syncChanged");
        if (manager.isSyncEnabled()) {
            removeSyncManagerListeners();
        }
    }

    /**
     * These listeners should be added when sync is turned on. This method allows the sync related listeners and children listeners to be added based on the root of the tree.
     */
    protected void addSyncManagerListeners() {
        addListener(manager, "rootSet");
        addListener(manager, "rootDestroyed");
        addListener(manager, "childMoved");
        if (manager.hasRoot()) {
            // When sync starts on an existing tree, every node already in it gets listeners, not
            // just the root.
            addNodeListenersRecursive(manager.getRoot());
        }
    }

    /**
     * When sync is turned off, the sync related listeners and the children listeners need to be removed. This method allows the entire tree and associated sync listeners to be
     * removed.
     */
    protected void removeSyncManagerListeners() {
        removeListener(manager, "rootSet");
        removeListener(manager, "rootDestroyed");
        removeListener(manager, "childMoved");
        if (manager.hasRoot()) {
            removeNodeListenersRecursive(manager.getRoot());
        }
    }

    /**
     * This method allows all of the event listeners to be added to a node. This method is used for adding listeners for a node that is part of a tree. This method should be called every
     * time a child node is added to a tree.
     *
     * @param target - the node for which the listeners will be added to
     */
    protected void addNodeListeners(PeerNode target) {
        addListener(target, "childAdded");
        addListener(target, "childDetached");
        addListener(target, "childReattached");
        addListener(target, "subTreeDestroyed");
        addListener(target, "propertiesSet");
        addListener(target, "propertiesUnset");
        addListener(target, "peerEvent");
    }

    /**
     * This method allows all of the event listeners to be removed from a node. This method is used for removing listeners for one node that is part of a tree. This method might be
     * called if an entire tree needs to have associated listeners removed. Instead of calling the removeNodeListenersRecurisve method, you can call removeNodeListeners.
     *
     * @param target - the node for which the listeners will be removed from
     */
    protected void removeNodeListeners(PeerNode target) {
        removeListener(target, "childAdded");
        removeListener(target, "childDetached");
        removeListener(target, "childReattached");
        removeListener(target, "subTreeDestroyed");
        removeListener(target, "propertiesSet");
        removeListener(target, "propertiesUnset");
        removeListener(target, "peerEvent");
    }

    /**
     * This method allows all of the event listeners to be added to an entire model starting at the node. This method is used for adding listeners when sync is started on a tree.
     *
     * @param node - the node for which the listeners will be added to
     */
    protected void addNodeListenersRecursive(PeerNode node) {
        addNodeListeners(node);
        for (PeerNode child : node.getChildren()) {
            // Recursion depth equals the depth of the tree.
            addNodeListenersRecursive(child);
        }
    }

    /**
     * This method allows all of the event listeners to be removed from an entire tree starting from the node. This method is used for removing listeners every time a subtree is
     * destroyed, or when sync is stopped on a tree.
     *
     * @param node - the node for which the listeners will be removed from
     */
    protected void removeNodeListenersRecursive(PeerNode node) {
        removeNodeListeners(node);
        for (PeerNode child : node.getChildren()) {
            // Called for destroyed subtrees and when sync stops, so every descendant is detached
            // from this synchronizer.
            removeNodeListenersRecursive(child);
        }
    }

    // ======================================
    // ======= message channel related ======
    // ======================================
    /**
     * Since each synchronizer can be created for a different namespace, the messageService channel needs to be subscribed to properly.
     *
     * @param messageName - the name of the message to be subscribed to.
     */
    protected void subscribe(String messageName) {
        messageService.subscribe(getChannel(messageName), this);
    }

    /**
     * When a synchronizer instance is being removed, we need to unsubscribe from the original channel at the message service.
     *
     * @param messageName - the name of the message that should be unsubscribed from
     */
    protected void unsubscribe(String messageName) {
        messageService.unsubscribe(getChannel(messageName), this);
    }

    /**
     * This method abstracts the addSyncEventListener to make it easier to override syncEventListeners later.
     *
     * @param observable - the object that is a part of the model.
     * @param eventName - the name of event that is being listened to.
     */
    protected void addListener(Observable observable, String eventName) {
        ((ObservableSyncable) observable).addSyncEventListener(eventName, this);
    }

    /**
     * Removes the sync event listener for the given event name. If the removal fails, the failure is logged and ignored.
     *
     * @param observable - the object that is a part of the model.
     * @param eventName - the name of the event that is being listened to.
     */
    protected void removeListener(Observable observable, String eventName) {
        try {
            ((ObservableSyncable) observable).removeSyncEventListener(eventName, this);
        } catch (Exception e) {
            log("Unable to remove event listener. ", e.getMessage());
        }
    }

    // ======================================
    // ====== event servicing ===============
    // ======================================
    @Override
    public void handle(Event event) {
        // Observer dispatch is serialized on eventLock and subscriber dispatch on the separate
        // messageLock. One local event and one incoming message can therefore run at the same
        // time, but never two of the same kind. Fairness hands the lock to waiting threads roughly
        // in arrival order.
        eventLock.lock();
        try {
            // look for the correct method, if its not there, lets add it and get it
            // if one is not there, then we can raise exception that one event type is not handled and it messes up the stack trace
            if (!observerMethodMap.containsKey(event.getType())) {
                try {
                    // Observers are found by name: event type "childMoved" resolves to the public
                    // method childMovedObserver(Event). Renaming or narrowing the visibility of a
                    // handler breaks dispatch for that type. An unknown type raises
                    // IllegalStateException out of handle.
                    Method method = this.getClass().getMethod(event.getType() + "Observer", Event.class);
                    observerMethodMap.putIfAbsent(event.getType(), method);
                } catch (NoSuchMethodException e) {
                    // this should never get to a point where this happens
                    throw new IllegalStateException("Did not find an observer method for the specified method");
                }
            }
            Method method = observerMethodMap.get(event.getType());
            try {
                // Failures inside a handler are printed and swallowed, so one bad event does not
                // stop later ones. The lock is still released in the finally block.
                method.invoke(this, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                } else {
                    e.printStackTrace();
                }
                System.err.println("Event that caused error: namespace=" + namespace + ", event=" + event.toString());
            } catch (Exception e) { // other exceptions are printed and otherwise ignored
                e.printStackTrace();
                System.err.println("Event that caused error: namespace=" + namespace + ", event=" + event.toString());
            }
        } finally {
            eventLock.unlock();
        }
    }

    /**
     * Dispatches incoming messages by channel name to the matching public *Subscriber method.
     */
    @Override
    public void handle(Message message) {
        messageLock.lock();
        try {
            // look for the correct method, if its not there, lets add it and get it
            // if one is not there, then we can raise exception that one message channel is not handled and it messes up the stack trace
            if (!subscriberMethodMap.containsKey(message.getChannel())) {
                try {
                    // The handler name is the last path segment of the channel, so
                    // "/peermodel/ns/propertiesSet" resolves to propertiesSetSubscriber(Message).
                    // The cache is keyed by the full channel string, not by the segment.
                    String type = message.getChannel().substring(message.getChannel().lastIndexOf("/") + 1);
                    Method method = this.getClass().getMethod(type + "Subscriber", Message.class);
                    subscriberMethodMap.putIfAbsent(message.getChannel(), method);
                } catch (NoSuchMethodException e) {
                    // this should never get to a point where this happens
                    throw new IllegalStateException("Did not find a subscriber method for the specified method");
                }
            }
            Method method = subscriberMethodMap.get(message.getChannel());
            try {
                // As with events, a failing subscriber only prints the error. The message is
                // dropped, and later messages on the channel are still handled.
                method.invoke(this, message);
            } catch (InvocationTargetException e) {
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                } else {
                    e.printStackTrace();
                }
                System.err.println("Message that caused error: namespace=" + namespace + ", channel=" + message.getChannel() + ", data=" + message.getData().toString());
            } catch (Exception e) { // other exceptions are printed and otherwise ignored
                e.printStackTrace();
                System.err.println("Message that caused error: namespace=" + namespace + ", channel=" + message.getChannel() + ", data=" + message.getData().toString());
            }
        } finally {
            messageLock.unlock();
        }
    }

    /**
     * A helper method that tests whether or not sync is enabled and the change will not be re-echoed back to the event publisher.
     *
     * @returns true if sync is enabled and the originator is not the original originator and false otherwise
     */
    protected boolean shouldSync() {
        return shouldSync(null);
    }

    /**
     * A helper method that tests whether or not sync is enabled and the change will not be re-echoed back to the event publisher.
     *
     * @returns true if sync is enabled and the originator is not the original originator and false otherwise
     */
    protected boolean shouldSync(Event event) {
        // Changes applied from incoming messages carry this synchronizer's originator, so their
        // events are not published back; that is what keeps an update from echoing between peers.
        // A null event comes from the subscriber side, where only the local sync flag is checked.
        return syncEnabled.get(clientId) && (event == null || event.getOriginator() != this.originator);
    }

    // ======================================
    // ======== helper methods =============
    // ======================================

    /**
     * Publish a message on a particular channel.
     *
     * @param channel - the channel to which a particular event will be published to
     * @param message - the message that will be published on this channel
     */
    protected void publish(String channel, Object message) {
        log("Publishing message", channel, message);
        messageService.publish(channel, message);
    }

    /**
     * This method is the standard way to get the channel (path) for a particular message type.
     *
     * @param eventType - the event type of the message that will be subscribed
     */
    protected String getChannel(String eventType) {
        // The namespace is inserted verbatim: namespace "/ns" and type "rootSet" give
        // "/peermodel/ns/rootSet". Subscribers and publishers must use the same namespace string
        // to meet.
        return "/peermodel" + namespace + "/" + eventType;
    }

    /**
     * This method is the standard way to create a new message. Each message is numbered with the next value of the message counter.
     */
    protected Map<String, Object> createNewMessage() {
        Map<String, Object> message = new HashMap<>();
        // Numbers start at 0 and increase by one per message from this synchronizer.
        // getAndIncrement keeps them unique across threads until the counter wraps past
        // Integer.MAX_VALUE.
        message.put("message", messageCount.getAndIncrement());
        return message;
    }

    /**
     * This method is the helper method to get the data properties of the node. Since the properties of the node can be null, this method takes the data and automatically returns a
     * set of properties. If properties is not a map, then an empty property set is also returned.
     */
    protected Map<String, Object> getDataProperties(Map data) {
        Map<String, Object> properties;
        // Missing, null or non-map properties all give a fresh empty map.
        if (data.get("properties") instanceof Map) {
            properties = (Map<String, Object>) data.get("properties");
        } else {
            properties = new HashMap<String, Object>();
        }
        return properties;
    }

    /**
     * This method is the logging method for the synchronizer
     *
     * @param args - arguments for logging
     */
    public void log(Object... args) {
        // Logging is on only when debugNamespace is set and this namespace starts with it; for
        // example, "/a" enables "/a" and "/a/b".
        if (PeerSynchronizer.debugNamespace != null && namespace.startsWith(PeerSynchronizer.debugNamespace)) {
            String client = this.isClient() ? "client" : "server";
            System.out.println(System.currentTimeMillis() + ": " + "PeerSynchronizer(" + namespace + "," + client + "): " + StringUtils.join(args, ", "));
            System.out.flush();
        }
    }

    /**
     * This method is the logging method for the synchronizer
     *
     * @param args - arguments for logging
     */
    @Override
	public void log(String... args) {
        // The cast makes this call the Object varargs overload instead of recursing into itself.
        log((Object[]) args);
    }

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public Collection<String> getAllPeers() {
        // Returns the key set backed by syncEnabled, not a copy. It includes this synchronizer's
        // own clientId from construction on.
        return syncEnabled.keySet();
    }
}
