/*
 * Routes messages between instances that may not be directly connected, layering forwarding over a
 * direct connection group. Each outgoing message is split by a MessageRouting, built under
 * fRoutingLock, into destinations reached directly and destinations reached through proxy
 * instances; each part is wrapped in a facade that carries the originator and its final
 * destination list. Incoming facades pass through ForwardingDispatcher, which removes the local
 * instance, forwards the rest and dispatches locally when required. Topology messages update the
 * routing table, the seen-instance set, observers and the response tracker. Routing starts only
 * once setDispatcher is called, and byte counters gathered along the way can be queried from the
 * neighbours with a request/return message pair.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * This class maintains connections with other Instances via a communication group.
 *
 * The API of this class mirrors that of DirectCommunicationGroup.
 *
 * The key to the forwarding logic is contained in the
 * MessageRouting class.  This builds upon the routing table to
 * determine which instances can be sent to directly, which instances
 * can be sent to via another instance, and which instances need a
 * combination of both.
 *
 * The CommunicationGroup is layered as follows:
 * IndirectCommunicationGroup - handles instances that are not directly connected
 * -- DirectCommunicationGroup - handles directly connected instances
 */
public class IndirectCommunicationGroup implements CommunicationGroup {
    /**
     * Contains CommunicationObserver that we tell about connection
     * changes.  This is a synchronized list as it can be
     * iterated over during operations that do not have
     * fRoutingLock.
     */
    private final List<CommunicationObserver>
        fCommunicationObservers = Collections.synchronizedList(new LinkedList<CommunicationObserver>());

    /**
     * Owns the actual connections: every wrapped message, forward and transfer-size reply leaves
     * through it, and its connected set decides which destinations count as direct.
     */
    private final DirectCommunicationGroup fDirectCommunicationGroup;

    /** Connect an incoming ObservableMessage with a local ReturnMessage **/
    private final ObservableMessageRegistry fObservableMessageRegistry;
    /** Guards the routing state. **/
    private final ReentrantLock fRoutingLock = new ReentrantLock();
    /** Comprehensive mapping of all information received so far about the cluster. **/
    private final RoutingTable fRoutingTable;

    /**
     * Whether routing is enabled; set once a dispatcher has been set.
     */
    private boolean fCanRoute = false;
    /** All the instances we've heard of so far. **/
    private final Set<Instance> fSeenInstances = new HashSet<Instance>();
    /**
     * Filled with the expected responders by routePendingInstances and with actual responders by
     * handleTopologyMessage; setDispatcher hands it back to its caller as the Awaitable.
     */
    private final ResponseTracker<Instance> fResponseTracker = new ResponseTracker<Instance>();
    /** Counts how many bytes we've forwarded. **/
    private final Map<Instance, AtomicLong> fBytesForwardedMap = new HashMap<Instance, AtomicLong>();
    /** Counts how many bytes we've received. **/
    private final Map<Instance, AtomicLong> fBytesReceivedMap = new HashMap<Instance, AtomicLong>();

    // Only publicly constructable via build().
    private IndirectCommunicationGroup(final DirectCommunicationGroup directCommunicationGroup,
                                       final ObservableMessageRegistry registry) {
        fDirectCommunicationGroup = directCommunicationGroup;
        fObservableMessageRegistry = registry;
        // The routing table is built around the local instance, which acts as its own root.
        fRoutingTable = new RoutingTable(directCommunicationGroup.getLocalInstance());
        // Marking the local instance as seen means MessageRouting never rejects it for lacking an
        // address book entry, for instance when a facade lists the local instance among its
        // destinations.
        fSeenInstances.add(directCommunicationGroup.getLocalInstance());
    }

    /**
     * The direct group has to be built with the handler before this group exists, so the handler's
     * back reference can only be filled in here, right after construction.
     */
    private static IndirectCommunicationGroup buildImpl(final ObservableMessageRegistry registry,
                                                        final ForwardingErrorHandler forwardingErrorHandler,
                                                        final DirectCommunicationGroup directCommunicationGroup) {
        // Give the error handler a reference to the group it forwards to.
        final IndirectCommunicationGroup communicationGroup =
            new IndirectCommunicationGroup(directCommunicationGroup, registry);
        // Until this line runs, fCommunicationGroup in the handler is null, and lostCommunication
        // would dereference it.
        forwardingErrorHandler.setIndirectCommunicationGroup(communicationGroup);
        return communicationGroup;
    }

    /**
     * Wraps the caller's handler so that a connection loss reported by the direct group also
     * updates routing state before the caller hears of it.
     */
    public static IndirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                   final ObservableMessageRegistry registry,
                                                   final Instance localInstance) {
        final ForwardingErrorHandler forwardingErrorHandler = new ForwardingErrorHandler(errorHandler);
        return buildImpl(registry, forwardingErrorHandler,
                         DirectCommunicationGroup.build(forwardingErrorHandler, registry,
                                                        localInstance));
    }

    /**
     * Same wiring as the three-argument build, with the rate limiters passed through to the direct
     * group.
     */
    public static IndirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                   final ObservableMessageRegistry registry,
                                                   final Instance localInstance,
                                                   final RateLimiter readRateLimiter,
                                                   final RateLimiter writeRateLimiter) {
        final ForwardingErrorHandler forwardingErrorHandler = new ForwardingErrorHandler(errorHandler);
        return buildImpl(registry, forwardingErrorHandler,
                         DirectCommunicationGroup.build(forwardingErrorHandler, registry, localInstance, readRateLimiter, writeRateLimiter));
    }

    /**
     * Passes every callback straight to the wrapped handler; lostCommunication is the only one
     * that does extra work in this group first.
     */
    private static class ForwardingErrorHandler implements ErrorHandler {
        private IndirectCommunicationGroup fCommunicationGroup = null;
        private final ErrorHandler fErrorHandler;

        private ForwardingErrorHandler(final ErrorHandler errorHandler) {
            fErrorHandler = errorHandler;
        }

        private void setIndirectCommunicationGroup(IndirectCommunicationGroup indirectCommunicationGroup) {
            fCommunicationGroup = indirectCommunicationGroup;
        }
        
        @Override
        public void readError(Instance instance, Throwable t) {
            fErrorHandler.readError(instance, t);
        }

        @Override
        public void writeError(Instance instance, Throwable t) {
            fErrorHandler.writeError(instance, t);
        }

        @Override
        public void lostCommunication(Instance instance, Throwable t) {
            // Routing is updated, peers are told and local observers are notified before the
            // wrapped handler sees the loss.
            fCommunicationGroup.communicationLost(instance);
            fErrorHandler.lostCommunication(instance, t);
        }

        @Override
        public void executorError(Throwable t) {
            fErrorHandler.executorError(t);
        }

        @Override
        public void communicationError(Error t) {
            fErrorHandler.communicationError(t);
        }

        @Override
        public void activate(ShutdownHandler shutdownHandler) {
            fErrorHandler.activate(shutdownHandler);
        }

        @Override
        public Serializable hasErrored() {
            return fErrorHandler.hasErrored();
        }

        @Override
        public void deactivate() {
            fErrorHandler.deactivate();
        }
    }

    /**
     * Installed on the direct group by setDispatcher, so it sees every message that arrives over a
     * direct connection and chooses between forwarding, local handling and a transfer-size reply.
     */
    private final class ForwardingDispatcher implements ChannelDispatcher<Message> {
        private final Dispatcher<Message> fMessageDispatcher;

        private ForwardingDispatcher(final Dispatcher<Message> messageDispatcher) {
            fMessageDispatcher = messageDispatcher;
        }

        /**
         * Message could be >> for here << or >> to be forwarded <<.
         */
        @Override
        public void dispatch(final Message msg,
                             final Instance source,
                             final MessageInfo msgInfo) {
            // A facade was sent by some group's MessageRouting; the original sender and the full
            // final destination list travel inside it, while source is only the previous hop.
            if (msg instanceof MessageFacade) {
                final MessageFacade wrappedMsg = (MessageFacade)msg;
                final Message unwrappedMessage = wrappedMsg.getOriginal();
                final Instance originalSource = wrappedMsg.getSource();
                final List<Instance> destinations = wrappedMsg.getDestinations();

                // What we do here is:
                // 1. Determine whether to forward it, and if so, where to.
                // 2. Take care of local dispatch if we're a destination.

                final Instance localInstance = getLocalInstance();
                // Remove ourselves from list of destinations, if present.
                final List<Instance> forwardingInstances = new ArrayList<Instance>(destinations);
                // getDestinations returns a read-only view, so a copy is edited; remove reports
                // whether the local instance was a destination, and it drops only one occurrence.
                final boolean locallyDispatch = forwardingInstances.remove(localInstance);

                fRoutingLock.lock();
                try {
                    // The routing table receives the remaining list together with the hop the
                    // message came from; whatever is left in the list afterwards is forwarded. The
                    // lock is needed because topology handling changes the table concurrently.
                    fRoutingTable.filterForwardList(source, forwardingInstances);
                } finally {
                    fRoutingLock.unlock();
                }

                // The message size is split evenly among all destinations, including ourselves.
                updateBytesReceived(msgInfo, originalSource);
                // For a 900-byte message forwarded to two instances and also dispatched here, the
                // count is 3 and each destination is credited 300; integer division drops any
                // remainder, so 1000 bytes give 333 each. When the list is empty and there is no
                // local dispatch, the count is 0, but neither update runs, so there is no division
                // by zero.
                final long destinationCount = (long) forwardingInstances.size() + (locallyDispatch ? 1 : 0);
                if (!forwardingInstances.isEmpty()) {
                    Log.LOGGER.fine("IndirectCommunicationGroup: Forwarding of " + unwrappedMessage + " to " + forwardingInstances);
                    // The original source is kept as sender, so later hops and any
                    // lost-communication report refer to the originator and not to this hop.
                    forwardTo(originalSource, forwardingInstances, unwrappedMessage);
                    updateBytesForwarded(msgInfo, forwardingInstances, destinationCount);
                }

                if (locallyDispatch) {
                    Log.LOGGER.fine("IndirectCommunicationGroup: Redispatch of " + unwrappedMessage + " from " + originalSource);
                    // This source is the originator of the message.
                    redispatch(unwrappedMessage, originalSource);
                    updateBytesForwarded(msgInfo, localInstance, destinationCount);
                } else if (unwrappedMessage instanceof BufferTransferrable) {
                    final ByteBufferHandle[] byteBuffers = ((BufferTransferrable)unwrappedMessage).getByteBuffers();
                    ByteBufferHandle.freeBuffers(byteBuffers);
                }
            } else if (msg instanceof TransferSizeRequestMessage) {
                final TransferSizeRequestMessage requestMessage = (TransferSizeRequestMessage)msg;
                // Transfer-size requests are answered directly to the asking neighbour with a
                // snapshot of this group's forwarded-byte counters, and are never passed to the
                // application dispatcher.
                fDirectCommunicationGroup.returnTo(source, requestMessage.createReturnMessage(IndirectCommunicationGroup.this));
            } else {
                // Anything that is neither a facade nor a transfer-size request goes to the
                // application dispatcher, with the direct source as sender.
                fMessageDispatcher.dispatch(msg, source);
            }
        }

        private void redispatch(Message msg, Instance source) {
            // Topology messages are handled by this group and never reach the application
            // dispatcher.
            if (msg instanceof TopologyMessage) {
                // Local destination - should handle the TopologyMessage.
                handleTopologyMessage((TopologyMessage)msg, source);
            } else {
                fMessageDispatcher.dispatch(msg, source);
            }
        }

        /**
         * Counters are created lazily, one per destination; the key is the instance the share was
         * credited to, not the original sender.
         */
        private void updateBytesForwarded(MessageInfo msgInfo, Instance instance, long totalDestinationCount) {
            AtomicLong counter = fBytesForwardedMap.get(instance);
            if (null == counter) {
                counter = new AtomicLong(0);
                fBytesForwardedMap.put(instance, counter);
            }
            counter.addAndGet(msgInfo.getMessageSizeInBytes() / totalDestinationCount);
        }

        private void updateBytesForwarded(MessageInfo msgInfo,
                                          List<Instance> destinations,
                                          long totalDestinationCount) {
            for (Instance instance : destinations) {
                updateBytesForwarded(msgInfo, instance, totalDestinationCount);
            }
        }

        /**
         * The received counter is keyed by the original sender and credited with the full message
         * size, not with a per-destination share.
         */
        private void updateBytesReceived(MessageInfo msgInfo, Instance instance) {
            AtomicLong counter = fBytesReceivedMap.get(instance);
            if (null == counter) {
                counter = new AtomicLong(0);
                fBytesReceivedMap.put(instance, counter);
            }
            counter.addAndGet(msgInfo.getMessageSizeInBytes());
        }

        @Override
        public String toString() {
            return "ForwardingDispatcher";
        }
    }

    /**
     * The table and the seen set are changed under the lock, but observers are notified outside
     * it. Only ESTABLISHED_COMMUNICATION adds to the seen set, and nothing in this group ever
     * removes from it; any other message type is treated as a loss.
     */
    private void handleTopologyMessage(TopologyMessage msg, Instance source) {
        Log.LOGGER.fine("Got a topology message: " + msg + " from " + source);

        fRoutingLock.lock();
        try {
            fRoutingTable.handleTopologyMessage(msg);
            if (msg.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
                fSeenInstances.add(msg.getSource());
                fSeenInstances.addAll(msg.getTargets());
            }
        } finally {
            fRoutingLock.unlock();
        }

        // Observers are called on a snapshot copy, so adding or removing an observer during a
        // callback does not disturb the iteration.
        final List<CommunicationObserver> communicationObservers = new ArrayList<CommunicationObserver>(fCommunicationObservers);
        // Inform / disconnect local delegates.
        if (msg.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
            notifyListenersCommunicationEstablished(communicationObservers, msg.getTargets());
        } else { // Lost communication
            notifyListenersCommunicationLost(communicationObservers, msg.getTargets());
        }
        // Record the response for the ResponseTracker.
        fResponseTracker.addResponder(source);
    }

    /**
     * Each observer is told about each target in turn, with a null cause, because topology
     * messages carry no exception.
     */
    private void notifyListenersCommunicationLost(List<CommunicationObserver> communicationObservers,
                                                  Collection<Instance> targets) {
        for (CommunicationObserver obs : communicationObservers) {
            for (Instance target : targets) {
                obs.communicationLost(target, null);
            }
        }
    }

    /**
     * Each observer is told about each target in turn; with 2 observers and 3 targets this makes 6
     * calls.
     */
    private void notifyListenersCommunicationEstablished(List<CommunicationObserver> communicationObservers,
                                                         Collection<Instance> targets) {
        for (CommunicationObserver obs : communicationObservers) {
            for (Instance target : targets) {
                obs.communicationEstablished(target);
            }
        }
    }

    /**
     * Installing the dispatcher, enabling routing and announcing pending connections all happen
     * under one lock hold, so an addConnection running at the same time either sees fCanRoute
     * false and is included in this announcement, or sees it true and announces itself.
     */
    @Override
    public Awaitable setDispatcher(Dispatcher<Message> dispatcher) {
        fRoutingLock.lock();
        try {
            fDirectCommunicationGroup.setDispatcher(new ForwardingDispatcher(dispatcher));
            fCanRoute = true;
            // Take care of anything that became available while not routing.
            routePendingInstances();
            return fResponseTracker;
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Announces in one topology message that the local instance is connected to every direct
     * neighbour. The local table absorbs the message first; the expected responders are registered
     * before the message is sent, so a reply cannot reach the tracker before it knows to wait for
     * it.
     */
    private void routePendingInstances() {
        assert fRoutingLock.isHeldByCurrentThread() : "Cannot route unless lock is held";

        final List<Instance> connectedInstances = fDirectCommunicationGroup.getConnectedInstances();
        final TopologyMessage msg =
            TopologyMessage.buildConnectionEstablished(connectedInstances,
                                                       getLocalInstance());
        Log.LOGGER.info("routePendingInstances() - sending information to " + connectedInstances);
        fRoutingTable.handleTopologyMessage(msg);
        fResponseTracker.setExpectedResponders(connectedInstances);
        sendTo(connectedInstances, msg);
    }

    /**
     * The remote instance is marked as seen and the connection is added even before routing
     * starts; only the announcement is deferred until setDispatcher.
     */
    @Override
    public void addConnection(final Connection connection,
                              final SessionProfilingListener profilingListener) {
        fRoutingLock.lock();
        try {
            fSeenInstances.add(connection.getRemoteInstance());
            fDirectCommunicationGroup.addConnection(connection, profilingListener);
            // If we don't have the infrastructure in place, we will accept
            // all of the newly added connections as one topology message
            // when setDispatcher is called.
            if (fCanRoute) {
                // The routing-table view, which includes indirect instances, is read before the
                // table learns of the new remote. The remote is therefore added explicitly below.
                final List<Instance> connectedInstances = getConnectedInstances();
                final Set<Instance> alliedInstances = new HashSet<Instance>(connectedInstances);
                // Take note of both the remote instance and all already-connected instances.
                alliedInstances.add(connection.getRemoteInstance());
                // Inform those that we know of allied instances
                // Inform the newly connected instances of instances we knew of.
                final TopologyMessage msg =
                    TopologyMessage.buildConnectionEstablished(alliedInstances, getLocalInstance());
                Log.LOGGER.info("Sending topology message from " + getLocalInstance() + " now connected to " + connection.getRemoteInstance());
                fRoutingTable.handleTopologyMessage(msg);
                // Sent through routing, so indirect instances are reached through proxies. For
                // example, with B direct, C known through B and new remote D, the message "local
                // connected to {B, C, D}" goes to B and C, and then separately to D.
                sendTo(connectedInstances, msg);
                sendTo(connection.getRemoteInstance(), msg);
                Log.LOGGER.info("Adding connection info from " + getLocalInstance() + " to " + connection.getRemoteInstance());
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    @Override
    public void addConnection(final Connection connection) {
        // Delegates with no profiling listener.
        addConnection(connection, null);
    }

    /**
     * Reached from ForwardingErrorHandler and from removeInstance. The loss message carries no
     * source instance. The connected set used for broadcasting is read only after the table has
     * absorbed the loss. Unlike handleTopologyMessage, observers here are notified while the lock
     * is held.
     */
    private void communicationLost(Instance lostInstance) {
        Log.LOGGER.warning("Lost communication from " + getLocalInstance() + " to " + lostInstance);
        fRoutingLock.lock();
        try {
            final TopologyMessage msg =
                TopologyMessage.buildConnectionLost(Collections.singletonList(lostInstance));
            fRoutingTable.handleTopologyMessage(msg);
            sendTo(getConnectedInstances(), msg);
            // Also notify local listeners.
            final List<CommunicationObserver> communicationObservers = new ArrayList<CommunicationObserver>(fCommunicationObservers);
            notifyListenersCommunicationLost(communicationObservers, Collections.singleton(lostInstance));
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Used by forwardTo to tell the original sender which destinations this hop could not reach.
     */
    private void informCommunicationLost(List<Instance> destinations,
                                         Collection<Instance> lostInstances) {
        final TopologyMessage msg = TopologyMessage.buildConnectionLost(lostInstances);
        sendTo(destinations, msg);
    }

    @Override
    public void removeInstance(Instance instance) {
        fRoutingLock.lock();
        try {
            // Only a directly connected instance is removed; any other instance is ignored. The
            // lock is held across both steps, and communicationLost takes it again, which the
            // ReentrantLock allows.
            if (fDirectCommunicationGroup.getConnectedInstances().contains(instance)) {
                fDirectCommunicationGroup.removeInstance(instance);
                communicationLost(instance);
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    @Override
    public void addCommunicationObserver(final CommunicationObserver observer) {
        // fCommunicationObservers is a synchronized list, so registration needs no routing lock.
        fCommunicationObservers.add(observer);
    }

    @Override
    public void removeCommunicationObserver(final CommunicationObserver observer) {
        fCommunicationObservers.remove(observer);
    }

    /**
     * Envelope that carries the originator, the final destination list and a fresh sequence
     * number. The destinations are copied at construction, so later changes to the caller's
     * collection do not reach the message.
     */
    private static abstract class MessageFacade implements ObservableMessage {
        private static final long serialVersionUID = -1323375067214425334L;

        private final Instance fSource;
        private final List<Instance> fDestinations;
        private final long fSequence;

        MessageFacade(final Instance source, final Collection<Instance> destinations) {
            fSource = source;
            fDestinations = new ArrayList<Instance>(destinations);
            fSequence = SequenceGenerator.nextID();
        }

        abstract Message getOriginal();

        private Instance getSource() {
            return fSource;
        }

        private List<Instance> getDestinations() {
            return Collections.unmodifiableList(fDestinations);
        }

        @Override
        public final long getSequenceNumber() {
            return this.fSequence;
        }
    }

    /**
     * Communication with large byte buffers uses additional infrastructure.
     * This facade reflects the properties of the message it wraps.
     */
    private static class BufferTransferrableMessageFacade extends MessageFacade
        implements BufferTransferrable
    {
        private static final long serialVersionUID = 6129935776886239938L;

        /**
         * The buffer accessors delegate to this field, so setting buffers on the facade replaces
         * the buffers of the wrapped message.
         */
        private final BufferTransferrable fRealMessage;

        private BufferTransferrableMessageFacade(final Instance source,
                                                 final Collection<Instance> destinations,
                                                 final BufferTransferrable message) {
            super(source, destinations);
            // getOriginal casts fRealMessage to Message, which relies on this assertion holding.
            assert message instanceof Message : "BufferTransferrable message instances are also Message derivations.";
            fRealMessage = message;
        }

        @Override
        public ByteBufferHandle[] getByteBuffers() {
            return fRealMessage.getByteBuffers();
        }

        @Override
        public void setByteBuffers(ByteBufferHandle[] buffers) {
            fRealMessage.setByteBuffers(buffers);
        }

        @Override
        Message getOriginal() {
            return (Message) fRealMessage;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{fRealMessage = " + fRealMessage + "}";
        }
    }

    /**
     * Used for any message that carries no byte buffers.
     */
    private static class PlainMessageFacade extends MessageFacade {
        private static final long serialVersionUID = 5616934761323712477L;

        private final Message fRealMessage;

        private PlainMessageFacade(final Instance source,
                                   final Collection<Instance> destinations,
                                   final Message message) {
            super(source, destinations);
            fRealMessage = message;
        }

        @Override
        Message getOriginal() {
            return fRealMessage;
        }

        @Override
        public String toString() {
            return "PlainMessageFacade{fRealMessage=" + fRealMessage + "}";
        }
    }

    /**
     * A message with byte buffers is wrapped in a facade that itself exposes those buffers as
     * BufferTransferrable.
     */
    private ObservableMessage wrap(final Instance sender,
                                   final Collection<Instance> destinations,
                                   final Message msg) {
        if (msg instanceof BufferTransferrable) {
            return new BufferTransferrableMessageFacade(sender, destinations, (BufferTransferrable)msg);
        } else {
            return new PlainMessageFacade(sender, destinations, msg);
        }
    }

    /**
     * Building the routing also registers the observer and its expected responders, before
     * anything is sent.
     */
    private void sendToWithObserverImpl(final Instance sender,
                                        final List<Instance> destinations,
                                        final ObservableMessage msg,
                                        final MessageObserver observer) {
        createMessageRoutingWithObserver(destinations, msg, observer).sendWithObserver(sender, msg);
    }

    /**
     * Returns the instances the routing expects to reach, which forwardTo compares against what it
     * asked for.
     */
    private List<Instance> sendToImpl(final Instance sender,
                                      final Collection<Instance> destinations,
                                      final Message msg) {
        return createMessageRouting(destinations, msg).send(sender, msg);
    }

    /**
     * Example: forwarding to {C, D} when routing expects only C leaves missing as {D}, so the
     * original sender gets a loss message for D, routed like any other send.
     */
    private void forwardTo(final Instance sender,
                           final List<Instance> forwardingDestinations,
                           final Message msg) {
        final List<Instance> expectingResponseFrom = sendToImpl(sender, forwardingDestinations, msg);

        // We don't expect the message to arrive at some instances.  If we are just a hop on the path,
        // we're missing a link to some other servers.
        Set<Instance> missing = new HashSet<Instance>(forwardingDestinations);
        missing.removeAll(expectingResponseFrom);
        if (!missing.isEmpty()) {
            Log.LOGGER.warning("Missing in action: " + missing);
            informCommunicationLost(Collections.singletonList(sender), missing);
        }
    }

    /**
     * Computes the routing of a message to the given destinations under the routing lock.
     */
    private MessageRouting createMessageRouting(final Collection<Instance> destinations,
                                                final Message msg) {
        // Routing is computed under the lock so that it sees a consistent routing table.
        fRoutingLock.lock();
        try {
            // Only the construction is locked; the sending in send and sendWithObserver runs after
            // the unlock, using the frozen lists.
            return new MessageRouting(destinations, msg);
        } finally {
            fRoutingLock.unlock();
        }
    }

    private MessageRouting createMessageRoutingWithObserver(final Collection<Instance> destinations,
                                                            final ObservableMessage msg,
                                                            final MessageObserver observer) {
        // Routing is computed under the lock so that it sees a consistent routing table.
        fRoutingLock.lock();
        try {
            // The observer constructor registers with the observer and the registry, so that
            // registration also runs inside the lock.
            return new MessageRouting(destinations, msg, observer);
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * A snapshot of how one message is split, computed from the routing state at construction. All
     * lists are read-only copies, so sending can safely happen without the lock.
     */
    private class MessageRouting {
        private final List<Instance> iExclusivelyDirectDestinations; // to send to directly
        /**
         * Instances reached through proxies; this list becomes the destination list inside the
         * proxied facade.
         */
        private final List<Instance> iProxyingAndProxiedDestinations;
        /**
         * The proxy hops the proxied facade is actually sent to.
         */
        private final List<Instance> iProxyingDestinations;
        private final List<Instance> iExpectReturnsFrom; // will receive return message
        /**
         * Kept only for the log line in innerSend.
         */
        private final List<Instance> iOriginalDestinations;

        /**
         * The returned list is what forwardTo checks for missing destinations.
         */
        private List<Instance> send(Instance sender, Message msg) {
            innerSend(sender, msg);
            return iExpectReturnsFrom;
        }

        private void sendWithObserver(final Instance sender, final ObservableMessage msg) {
            innerSend(sender, msg);
        }

        /**
         * At most two direct-group sends: one facade to the exclusively direct destinations, and
         * one facade naming every proxied target, sent to each proxy hop.
         */
        private void innerSend(Instance sender, Message msg) {
            Log.LOGGER.finer("Send from " + getLocalInstance() + " to " + iOriginalDestinations + "\n"
                             + "\tdirectly: " + iExclusivelyDirectDestinations + "\n"
                             + "\tindirectly: " + iProxyingAndProxiedDestinations + "\n"
                             + "\tindirectly via: " + iProxyingDestinations + "\n"
                             + "\texpecting returns from: " + iExpectReturnsFrom);

            if (!iExclusivelyDirectDestinations.isEmpty()) {
                fDirectCommunicationGroup.sendTo(iExclusivelyDirectDestinations,
                                                 wrap(sender, iExclusivelyDirectDestinations, msg));
            }
            if (!iProxyingAndProxiedDestinations.isEmpty()) {
                fDirectCommunicationGroup.sendTo(iProxyingDestinations,
                                                 wrap(sender, iProxyingAndProxiedDestinations, msg));
            }
        }

        /** Computes the routing of a message to the given destinations. **/
        private MessageRouting(Collection<Instance> destinations, Message msg) {
            iOriginalDestinations = Collections.unmodifiableList(new ArrayList<Instance>(destinations));
            assert fRoutingLock.isHeldByCurrentThread() : "Must be routing under lock.";

            // These are instances we should know something about.  If not, this is bad.
            final Set<Instance> notInAddressBook = setDifference(destinations, fSeenInstances);
            if (!notInAddressBook.isEmpty()) {
                throw new UnableToSendDueToNoAddressBookEntryException(msg, notInAddressBook.iterator().next());
            }

            // Direct destinations are those the direct group is currently connected to.
            Set<Instance> directInstances =
                setIntersection(destinations, fDirectCommunicationGroup.getConnectedInstances());
            // Destinations that have been seen but are neither direct nor in the routing table
            // fall into neither set, so they are not sent to and no reply is expected from them.
            Set<Instance> indirectInstances =
                setIntersection(setDifference(destinations, directInstances), fRoutingTable.getAllKnownInstances());

            // The first half of the pair gives the proxy hops; the instances in the second half
            // are left out of the expected-reply set just below.
            final Pair<Collection<Instance>, Collection<Instance>> forwarding = fRoutingTable.mapDestinations(indirectInstances);
            final Collection<Instance> forwardDestinations = forwarding.getFirst();
            Set<Instance> expectsReturnFrom =
                setDifference(setUnion(directInstances, indirectInstances), forwarding.getSecond());

            // By default the direct and proxied sets are sent as separate facades.
            Set<Instance> exclusivelyDirect = directInstances;
            Set<Instance> proxyingAndProxied = indirectInstances;

            // Make sure that mixed sending is contained to a single unit of messaging
            if (!indirectInstances.isEmpty() && !directInstances.isEmpty()) {
                // If there is mixed sending...
                final Set<Instance> switchingInstances = setIntersection(directInstances, forwardDestinations);
                Log.LOGGER.fine("Moving instances: " + switchingInstances + " from exclusively-direct to proxying-and-proxied list.");
                // Example: destinations {B, C}, with B direct and C reachable only through B, give
                // forwardDestinations {B} and switching {B}. The direct set becomes {} and the
                // proxied set {B, C}, so B receives one facade naming B and C, dispatches it
                // locally and forwards it to C, and is not sent the message twice.
                exclusivelyDirect = setDifference(directInstances, switchingInstances);
                proxyingAndProxied = setUnion(indirectInstances, switchingInstances);
            }

            // Read-only copies are made so the lists stay fixed once the routing lock is released.
            iExclusivelyDirectDestinations = Collections.unmodifiableList(new ArrayList<Instance>(exclusivelyDirect));
            iProxyingAndProxiedDestinations = Collections.unmodifiableList(new ArrayList<Instance>(proxyingAndProxied));
            iExpectReturnsFrom = Collections.unmodifiableList(new ArrayList<Instance>(expectsReturnFrom));
            iProxyingDestinations = Collections.unmodifiableList(new ArrayList<Instance>(forwardDestinations));
        }

        /**
         * If routing throws, for example for an unseen destination, neither the observer nor the
         * registry is told anything.
         */
        private MessageRouting(Collection<Instance> destinations, ObservableMessage msg, MessageObserver observer) {
            this(destinations, msg);
            // Instruct the observer of expected instances...
            observer.expectReturnsFrom(msg.getSequenceNumber(), iExpectReturnsFrom);
            // Instruct the ObservableMessageRegistry to listen for incoming ReturnMessages
            // and deliver them to the given observer.
            fObservableMessageRegistry.addReturnMessageObserver(msg, iExpectReturnsFrom, observer);
        }
    }


    /////////////////////////////// Set Operation Helpers ///////////////////////////////

    private static <V> Set<V> setUnion(Collection<V> c1, Collection<V> c2) {
        // Each helper copies c1 into a new HashSet, so neither argument is changed and duplicates
        // collapse; the result is read-only.
        final Set<V> result = new HashSet<V>(c1);
        result.addAll(c2);
        return Collections.unmodifiableSet(result);
    }

    private static <V> Set<V> setDifference(Collection<V> c1, Collection<V> c2) {
        final Set<V> result = new HashSet<V>(c1);
        result.removeAll(c2);
        return Collections.unmodifiableSet(result);
    }
    private static <V> Set<V> setIntersection(Collection<V> c1, Collection<V> c2) {
        final Set<V> result = new HashSet<V>(c1);
        result.retainAll(c2);
        return Collections.unmodifiableSet(result);
    }

    /////////////////////////////// External accessors that "send messages" ///////////////////////////////

    @Override
    public void sendTo(List<Instance> destinations, Message msg) throws
                                                                 NoSuchDestinationException {
        // Every public send uses the local instance as originator and goes through routing, so
        // destinations reachable only through proxies are accepted too.
        sendToImpl(getLocalInstance(), destinations, msg);
    }

    @Override
    public void sendTo(List<Instance> destinations,
                       ObservableMessage msg,
                       MessageObserver observer) throws NoSuchDestinationException {
        sendToWithObserverImpl(getLocalInstance(), destinations, msg, observer);
    }

    @Override
    public void sendTo(Instance destination,
                       ObservableMessage msg,
                       MessageObserver observer) throws NoSuchDestinationException {
        sendToWithObserverImpl(getLocalInstance(), Collections.singletonList(destination), msg, observer);
    }

    @Override
    public void sendTo(Instance destination, Message msg) throws NoSuchDestinationException {
        sendToImpl(getLocalInstance(), Collections.singletonList(destination), msg);
    }

    @Override
    public void closeStreams() {
        fRoutingLock.lock();
        try {
            // The table is cleared before the direct streams close. fCanRoute stays true, so
            // getConnectedInstances afterwards reports from the cleared table.
            fRoutingTable.clear();
        } finally {
            fRoutingLock.unlock();
        }
        fDirectCommunicationGroup.closeStreams();
    }

    /**
     * Get all connected instances.
     */
    @Override
    public List<Instance> getConnectedInstances() {
        fRoutingLock.lock();
        try {
            // Once routing is on, the result is every instance in the routing table except the
            // local one, including instances reached indirectly. Before that, only direct
            // connections are reported.
            if (fCanRoute) {
                final Set<Instance> knownInstances = new HashSet<Instance>(fRoutingTable.getAllKnownInstances());
                knownInstances.remove(getLocalInstance());
                return Collections.unmodifiableList(new ArrayList<Instance>(knownInstances));
            } else {
                return Collections.unmodifiableList(new ArrayList<Instance>(fDirectCommunicationGroup.getConnectedInstances()));
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    @Override
    public Instance getLocalInstance() {
        return fDirectCommunicationGroup.getLocalInstance();
    }

    @Override
    public Map<Instance, Pair<Long, Long>> getBytesTransferredToInstances() {
        // The latch is released once every connected instance has completed or aborted its reply.
        // The wait is capped at 10 seconds, and an interrupt
        // restores the flag and returns what has been gathered.
        final List<Instance> directInstances = fDirectCommunicationGroup.getConnectedInstances();
        // One count per direct neighbour; with no neighbours the latch starts at zero and await
        // returns at once.
        final CountDownLatch done = new CountDownLatch(directInstances.size());

        final Map<Instance, Pair<Long, Long>> result = new HashMap<Instance, Pair<Long, Long>>();
        AbstractMessageObserver observer = new AbstractMessageObserver() {
            @Override
            public void completed(ReturnMessage msg, Instance source) {
                try {
                    assert (msg instanceof TransferSizeReturnMessage) : "Wrong return message";
                    TransferSizeReturnMessage returnMessage = (TransferSizeReturnMessage)msg;

                    synchronized (result) {
                        // For each instance, the pair holds the bytes received here from that
                        // originator and the bytes the replying neighbour forwarded to it. When
                        // several neighbours report the same instance, the entry from the reply
                        // processed last is kept.
                        for (Instance instance : setUnion(fBytesReceivedMap.keySet(), returnMessage.getBytesForwarded().keySet())) {
                            AtomicLong receivedCounter = fBytesReceivedMap.get(instance);
                            Long receivedValue = receivedCounter == null ? 0L : receivedCounter.get();
                            AtomicLong forwardedCounter = returnMessage.getBytesForwarded().get(instance);
                            Long forwardedValue = forwardedCounter == null ? 0L : forwardedCounter.get();
                            result.put(instance, new Pair<Long, Long>(receivedValue, forwardedValue));
                        }
                    }
                } finally {
                    // The countDown runs in finally, so a failed cast or merge still releases the
                    // waiting thread.
                    done.countDown();
                }
            }

            @Override
            public void aborted(long sequenceNumber, Instance source) {
                done.countDown();
            }
        };

        // The request is sent on the direct group and not through routing, so only immediate
        // neighbours are asked, and each answers through its ForwardingDispatcher.
        fDirectCommunicationGroup.sendTo(directInstances,
                                         new TransferSizeRequestMessage(),
                                         observer);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Filter out any information on unconnected instances - they may have sent us some data, but are not getting it.
        List<Instance> connectedInstances = getConnectedInstances();
        // The filtered copy is taken under the same lock as the merge, because replies arriving
        // after the timeout may still be writing to result.
        synchronized (result) {
            return result.entrySet().stream().filter(e -> connectedInstances.contains(e.getKey()))
                         .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
    }

    @Override
    public void returnTo(List<Instance> destinations, ReturnMessage msg) throws NoSuchDestinationException {
        // Return messages are routed like ordinary sends, so they may reach their destination
        // through proxies as facades.
        sendToImpl(getLocalInstance(), destinations, msg);
    }

    @Override
    public void returnTo(Instance destination, ReturnMessage msg) throws NoSuchDestinationException {
        sendToImpl(getLocalInstance(), Collections.singletonList(destination), msg);
    }

    /////////////////////////////// Send-related messages for information discovery. ///////////////////////////////
    private static class TransferSizeRequestMessage implements ObservableMessage {
        private static final long serialVersionUID = 3447101768796085504L;

        /**
         * The returned TransferSizeReturnMessage reuses this sequence number, which is how its
         * reply is matched to this request.
         */
        private final long fSequence;

        TransferSizeRequestMessage() {
            fSequence = SequenceGenerator.nextID();
        }

        @Override
        public final long getSequenceNumber() {
            return fSequence;
        }

        /**
         * The snapshot is taken when the request is answered, not when it was sent.
         */
        TransferSizeReturnMessage createReturnMessage(IndirectCommunicationGroup communicationGroup) {
            return new TransferSizeReturnMessage(fSequence, communicationGroup);
        }
    }

    private static class TransferSizeReturnMessage implements ReturnMessage {
        private static final long serialVersionUID = 2596496570472825387L;

        private final long fSequence;
        private final Map<Instance, AtomicLong> fBytesForwardedMap;

        private TransferSizeReturnMessage(long sequence, IndirectCommunicationGroup communicationGroup) {
            fSequence = sequence;
            // Only the map is copied: its AtomicLong values are the same objects the group keeps
            // adding to.
            fBytesForwardedMap = new HashMap<Instance, AtomicLong>(communicationGroup.fBytesForwardedMap);
        }

        @Override
        public final long getOriginalSequenceNumber() {
            return fSequence;
        }

        /**
         * Read by the requester's observer to fill the forwarded half of each pair.
         */
        private Map<Instance, AtomicLong> getBytesForwarded() {
            return Collections.unmodifiableMap(fBytesForwardedMap);
        }
    }
}
