package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IndirectCommunicationGroup behaves like a CommunicationGroup, but unlike DirectCommunicationGroup,
 * will be able to communicate with instances who are not directly connected.
 * 
 * To achieve this, it keeps a RoutingTable that is updated locally when connections are added or lost,
 * and when a TopologyMessage arrives from another instance. A ResponseTracker instance is used to wait
 * until connection information has been exchanged between neighbouring ICGs.
 */
public class IndirectCommunicationGroup implements CommunicationGroup {
    private final DirectCommunicationGroup fDirectCommunicationGroup;
    
    private final RoutingTable fRoutingTable;
    private final ObservableMessageRegistry fObservableMessageRegistry;
    
    // Registered communication observers.
    // A synchronized list is used, as it needs to be accessed without the
    // routing lock, but not concurrently modified
    private final List<CommunicationObserver> fCommunicationObservers = Collections.synchronizedList(new LinkedList<CommunicationObserver>());

    // Used to ensure exclusive access to the routing table, as some methods try to access this from multiple threads
    // default constructor instantiates a non-fair lock
    private final ReentrantLock fRoutingLock = new ReentrantLock();

    // Set once a dispatcher has been installed on the DCG; until then no topology
    // information is exchanged and connected instances come straight from the DCG
    private boolean fCanRoute = false;

    // Every instance seen so far, either via a direct connection or via a topology message.
    // Sends to instances not in here are rejected. This set is never cleared, even if some
    // instances are removed.
    private final Set<Instance> fSeenInstances = new HashSet<Instance>();
    // Used to keep track of which instances need to respond to our information
    private final ResponseTracker<Instance> fResponseTracker = new ResponseTracker<Instance>();

    /**
     * Entry point that should be used for construction.
     */
    public static IndirectCommunicationGroup build(ErrorHandler errorHandler,
                                                   ObservableMessageRegistry registry,
                                                   Connection[] connections,
                                                   Instance localInstance) {
        // Create the wrapper CommunicationGroup to delegate to
        final ForwardingErrorHandler forwardingHandler = new ForwardingErrorHandler(errorHandler);
        // The DCG starts with no connections and with a registry that must not be used. Every
        // connection goes through addConnection below, so that fSeenInstances records it.
        final DirectCommunicationGroup group =
            DirectCommunicationGroup.build(forwardingHandler,
                                           new NullReturnRegistry(),
                                           EMPTY_CONNECTION_ARRAY,
                                           localInstance);
        
        final IndirectCommunicationGroup communicationGroup = new IndirectCommunicationGroup(group, registry);

        // Internal circular dependence here, must tie the knot.
        forwardingHandler.setIndirectCommunicationGroup(communicationGroup);
        
        // Connections are added only after the handler knows its group, so a loss on any of them
        // reaches communicationLost. fCanRoute is still false at this point, so no topology is
        // sent until setDispatcher.
        for (Connection connection : connections) {
            communicationGroup.addConnection(connection);
        }
        return communicationGroup;
    }

    /**
     * Avoid doing anything unnecessary in constructor.  See build() function.
     */
    private IndirectCommunicationGroup(DirectCommunicationGroup directCommunicationGroup,
                                       ObservableMessageRegistry observableMessageRegistry) {
        fDirectCommunicationGroup = directCommunicationGroup;
        fObservableMessageRegistry = observableMessageRegistry;
        // Construct the RoutingTable with our local instance as the sole instance
        fRoutingTable = new RoutingTable(directCommunicationGroup.getLocalInstance());

        // To be able to tell ourselves exists in the system
        fSeenInstances.add(directCommunicationGroup.getLocalInstance());
    }

    /**
     * ObservableMessageRegistry for the underlying DCG. Observable messages are tracked by
     * this ICG's own registry, so this one should never be used.
     */
    private static class NullReturnRegistry implements ObservableMessageRegistry {

        /**
         * Implement Dispatcher by asserting that it should not be called.
         */
        private static class NullReturnDispatcher implements Dispatcher<ReturnMessage> {
            public void dispatch(ReturnMessage message,
                                 Instance source) {
                // With assertions disabled, this call and addReturnMessageObserver do nothing.
                assert false;
            }
        }
        private final Dispatcher<ReturnMessage> fNullDispatcher = new NullReturnDispatcher();

        public void addReturnMessageObserver(ObservableMessage message,
                                             Collection<Instance> instances,
                                             MessageObserver resultObserver) {
            assert false;
        }

        public Dispatcher<ReturnMessage> getDispatcher() {
            return fNullDispatcher;
        }

        public void destroy() {
        }
        
    }

    /** Empty array passed to the underlying DCG; connections are added to it afterwards */
    private static final Connection[] EMPTY_CONNECTION_ARRAY = new Connection[0];
    
    /**
     * Implement the ErrorHandler by forwarding the call to the local passed
     * in ErrorHandler, except for "lostCommunication" in which it notifies the local
     * IndirectCommunicationGroup of the loss and then additionally forwards on to the
     * passed in ErrorHandler.
     */
    private static class ForwardingErrorHandler implements ErrorHandler {
        private final ErrorHandler fErrorHandler;
        private IndirectCommunicationGroup fCommunicationGroup = null;

        private ForwardingErrorHandler(ErrorHandler errorHandler) {
            fErrorHandler = errorHandler;
        }
        
        private void setIndirectCommunicationGroup(IndirectCommunicationGroup communicationGroup) {
            fCommunicationGroup = communicationGroup;
        }
        
        public void readError(Instance instance, Throwable t) {
            fErrorHandler.readError(instance, t);
        }

        public void writeError(Instance instance, Throwable t) {
            fErrorHandler.writeError(instance, t);
        }
        
        public void lostCommunication(Instance instance, Throwable cause) {
            // The ICG updates its routing table and tells the other instances before the outer
            // handler hears of the loss. build sets fCommunicationGroup before any connection is
            // added, which keeps it non-null here.
            fCommunicationGroup.communicationLost(instance);
            fErrorHandler.lostCommunication(instance, cause);
        }
        
        public void executorError(Throwable t) {
            fErrorHandler.executorError(t);
        }
        
        public void communicationError(Error e) {
            fErrorHandler.communicationError(e);
        }

        public void activate(ShutdownHandler shutdownHandler) {
            fErrorHandler.activate(shutdownHandler);
        }
        
        public void deactivate() {
            fErrorHandler.deactivate();
        }
    }
    
    /**
     * Implement the Dispatcher interface that we will install on the local DCG to intercept messages.
     * These messages should all be MessageFacade instances, which are forwarded on and/or dispatched
     * locally; wrapped TopologyMessages are handled by this ICG itself.
     */
    private final class ForwardingDispatcher implements Dispatcher<Message> {

        private final Dispatcher<Message> fMessageDispatcher;

        private ForwardingDispatcher(Dispatcher<Message> dispatcher) {
            fMessageDispatcher = dispatcher;
        }

        public void dispatch(Message message,
                             Instance source) {
            if (message instanceof MessageFacade) {
                final MessageFacade realMessage = (MessageFacade) message;
                // The real message is the original message that was sent.
                final Message originalMessage = realMessage.getOriginal();
                // The original source of this message
                final Instance originalSource = realMessage.getSource();
                // The set of the original destinations for this message
                final List<Instance> originalTargets = realMessage.getDestinations();
                
                // Remove the local instance from the targets; any that remain may need forwarding
                final Instance localInstance = getLocalInstance();

                final List<Instance> targets = new ArrayList<Instance>(originalTargets);
                // The copy is needed because getDestinations returns an unmodifiable view. remove
                // drops a single occurrence and reports whether this instance was addressed.
                boolean mustDispatchLocally = targets.remove(localInstance);
                 
                fRoutingLock.lock(); // Needed to synchronize access to fRoutingTable
                // Filter the list of destinations to only include those that are forwarded through this instance
                try {
                    fRoutingTable.filterForwardList(source,
                                                    targets);
                } finally {
                    fRoutingLock.unlock();
                }
                
                // Forwarding runs before local dispatch, so a slow local handler cannot delay
                // delivery to further instances.
                if (!targets.isEmpty()) {
                    Log.LOGGER.fine("IndirectCommunicationGroup: Forwarding of " + originalMessage + " to " + targets);
                    forwardTo(originalSource,
                              targets,
                              originalMessage);
                }

                if (mustDispatchLocally) {
                    Log.LOGGER.fine("IndirectCommunicationGroup: Redispatch of " + originalMessage + " from "
                                    + originalSource);
                    // The local instance was in destinations list so we should dispatch locally
                    redispatch(originalMessage,
                               originalSource);
                }
            } else {
                // A message that is not wrapped is logged and dropped. With assertions disabled,
                // the warning is the only trace of it.
                Log.LOGGER.warning("IndirectCommunicationGroup unexpectedly received message of class: "
                                   + message.getClass());
                assert false : "Unexpectedly did not get MessageFacade";
            }
        }

        private void redispatch(Message originalMessage,
                                Instance originalSource) {
            // Topology messages are consumed by the ICG and never reach the user dispatcher.
            if (originalMessage instanceof TopologyMessage) {				
				TopologyMessage tpm = (TopologyMessage) originalMessage;
				handleTopologyMessage(tpm, originalSource);
             } else {
            fMessageDispatcher.dispatch(originalMessage,
                    originalSource);
             }
            
        }

    }

    /**
     * Handler for topology messages that have been received.  Just passes off to update
     * the fRoutingTable and notify any observers who may be listening for changes.
     */
    private void handleTopologyMessage(TopologyMessage tpm,
                                       Instance instance) {
        Log.LOGGER.fine("Got a topology message: " + tpm + " from " + instance);
        fRoutingLock.lock();
        try {
            // The routing table and fSeenInstances change together under the lock. Loss messages
            // never remove anything from fSeenInstances.
            fRoutingTable.handleTopologyMessage(tpm);
            // Update this when we Add things, but never remove old information.
            if (tpm.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
                fSeenInstances.add(tpm.getSource());
                fSeenInstances.addAll(tpm.getTargets());
            }
        } finally {
            fRoutingLock.unlock();
        }
        
        // Defensive copy to avoid having to hold the fRoutingLock whilst notifying
        // and to avoid concurrent modification exceptions with registers/unregisters.
        final List<CommunicationObserver> observersCopy = new ArrayList<CommunicationObserver>(fCommunicationObservers);
        // Observers are called outside the routing lock. Each observer gets one call per target,
        // even for instances it already knew. Any type other than ESTABLISHED_COMMUNICATION is
        // reported as a loss.
        if (tpm.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
            notifyListenersCommunicationEstablished(observersCopy, tpm.getTargets());
        } else {
            notifyListenersCommunicationLost(observersCopy, tpm.getTargets());
        }
        
        // This is recorded only after the routing table and the observers have been updated. The
        // instance passed in is the original source of the topology message, which need not be the
        // neighbour it arrived from.
        fResponseTracker.addResponder(instance);
    }

    /**
     * Call the observer's communicationLost method for every instance in lostInstances collection.
     */
    private void notifyListenersCommunicationLost(final List<CommunicationObserver> observersCopy,
                                                  final Collection<Instance> lostInstances) {
        for (CommunicationObserver observer : observersCopy) {
            for (Instance lostInstance : lostInstances) {
                observer.communicationLost(lostInstance,
                                           null);
            }
        }
    }

    /**
     * Call the observer's communicationEstablished method for every instance in establishedInstances collection.
     */
    private void notifyListenersCommunicationEstablished(final List<CommunicationObserver> observersCopy,
                                                         final Collection<Instance> establishedInstances) {
        for (CommunicationObserver observer : observersCopy) {
            for (Instance establishedInstance : establishedInstances) {
                observer.communicationEstablished(establishedInstance);
            }
        }
    }
    
    /**
     * From the CommunicationGroup interface.
     */
    public Awaitable setDispatcher(Dispatcher<Message> dispatcher,
                                   ExecutorService executorService) {
        fRoutingLock.lock();
        try {
            // Installing the dispatcher, setting fCanRoute and the first topology exchange all
            // happen under one hold of the routing lock, so addConnection cannot interleave with
            // them. A connection added earlier is in the DCG list that routePendingInstances
            // reads. A connection added later sees fCanRoute true and announces itself.
            fDirectCommunicationGroup.setDispatcher(new ForwardingDispatcher(dispatcher),
                                                    executorService);
            fCanRoute = true;
            
            routePendingInstances();
            // The caller waits on this for the neighbours named in routePendingInstances to answer
            // with their own topology information.
            return fResponseTracker;
        } finally {
            fRoutingLock.unlock();
        }
    }

    private void routePendingInstances() {
        // Callers must hold the routing lock. The assertion is checked only when assertions are
        // enabled.
        assert fRoutingLock.isHeldByCurrentThread() : "Cannot route unless lock is held";

        final List<Instance> pendingInstances = fDirectCommunicationGroup.getConnectedInstances();

        // With no direct connections the list is empty, so nothing is sent and the set of expected
        // responders is empty.
        final TopologyMessage topologyMessage = TopologyMessage.buildConnectionEstablished(pendingInstances,
                                                                                           getLocalInstance());
        Log.LOGGER.info("routePendingInstances() - sending information to " + pendingInstances);
        fRoutingTable.handleTopologyMessage(topologyMessage);
        // Send our connections to every directly connected instance, and expect each of
        // them to respond with its own topology information.
        fResponseTracker.setExpectedResponders(pendingInstances);
        sendTo(pendingInstances,
               topologyMessage);
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void addConnection(Connection connection) {
        fRoutingLock.lock();
        try {
            fSeenInstances.add(connection.getRemoteInstance());

            fDirectCommunicationGroup.addConnection(connection);
            if (fCanRoute) {
                // Send topology update of new connection
                final List<Instance> connected = getConnectedInstances();
                // The announcement lists every instance this ICG already knows, plus the new one.
                // connected was read before the table update and may not include the new instance,
                // so that instance is sent the message separately below.
                final Set<Instance> newConnection = new HashSet<Instance>(connected);
                newConnection.add(connection.getRemoteInstance());
                final TopologyMessage topologyMessage =
                    TopologyMessage.buildConnectionEstablished(newConnection,
                                                               getLocalInstance());
                Log.LOGGER.info("Sending topology message from " + getLocalInstance() + " now connected to "
                                + connection.getRemoteInstance());
                fRoutingTable.handleTopologyMessage(topologyMessage);
                // This goes through the routed sendTo, so instances reached only through a proxy
                // are told as well.
                sendTo(connected,  topologyMessage);
                // Send new instance to Connection
                sendTo(connection.getRemoteInstance(), topologyMessage);
                Log.LOGGER.info("Adding connection info from " + getLocalInstance() + " to "
                                + connection.getRemoteInstance());
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    /*
     * Whenever communication is lost with an instance, update the routing table, inform all
     * connected instances and notify local observers.
     */
    private void communicationLost(Instance instance) {
        Log.LOGGER.warning("Lost communication from " + getLocalInstance()
                           + " to " + instance);
        fRoutingLock.lock();
        try {
            // The loss message names only the lost instance. The local table applies it before the
            // recipient list is read, and the message goes to whatever getConnectedInstances
            // reports after that update.
            final TopologyMessage toSend =
                TopologyMessage.buildConnectionLost(Arrays.asList(instance));
            fRoutingTable.handleTopologyMessage(toSend);
            final List<Instance> connected = getConnectedInstances();
            sendTo(connected,
                   toSend);
            // Defensive copy to avoid concurrent modification exceptions with registers/unregisters.
            final List<CommunicationObserver> observersCopy = new ArrayList<CommunicationObserver>(fCommunicationObservers);
            // Unlike handleTopologyMessage, these observers are called while the routing lock is
            // held, so an observer that blocks also holds up routing on other threads. The lock is
            // reentrant, which lets removeInstance call this method while already holding it.
            notifyListenersCommunicationLost(observersCopy,
                                             Collections.singleton(instance));
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Inform the recipients in recipients that they have lost communication to all the instances
     * in lostInstances.
     */
    private void informCommunicationLost(List<Instance> recipients,
                                         Collection<Instance> lostInstances) {
        sendTo(recipients,
               TopologyMessage.buildConnectionLost(lostInstances));
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void removeInstance(Instance instance) {
        fRoutingLock.lock();
        try {
            // Only a directly connected instance is removed. Removing an instance reached only
            // through a proxy, or one already removed, does nothing.
            if (fDirectCommunicationGroup.getConnectedInstances().contains(instance)) {
                fDirectCommunicationGroup.removeInstance(instance);
                communicationLost(instance);
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void addCommunicationObserver(CommunicationObserver observer) {
        // The list allows duplicates: an observer added twice is notified twice, and each remove
        // takes out a single occurrence.
        fCommunicationObservers.add(observer);
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void removeCommunicationObserver(CommunicationObserver observer) {
        fCommunicationObservers.remove(observer);
    }

    /**
     * MessageFacade to hold onto the underlying message, its source, and its destinations.
     */
    private static abstract class MessageFacade implements ObservableMessage {
        private final Instance fSource;
        private final List<Instance> fDestinations;
        private final long fSequence;

        protected MessageFacade(Instance source, Collection<Instance> targets) {
            fSource = source;
            // Copied, so later changes to the caller's collection do not change the addressed set.
            fDestinations = new ArrayList<Instance>(targets);
            // Each facade takes a fresh number from the generator, distinct from the number of the
            // message it wraps.
            fSequence = ObservableMessage.SequenceGenerator.nextID();
        }

        /**
         * Get the original underlying Message so that it can be re-sent.
         */
        abstract Message getOriginal();

        private Instance getSource() {
            return fSource;
        }

        private List<Instance> getDestinations() {
            return Collections.unmodifiableList(fDestinations);
        }

        public final long getSequenceNumber() {
            return fSequence;
        }
    }

    /**
     * BufferTransferrable implementation so that we maintain the ability to transfer arbitrary
     * ByteBuffer instances.
     */
    private static class BufferTransferrableMessageFacade extends MessageFacade implements BufferTransferrable {

        private final BufferTransferrable fRealMessage;
        
        /**
         * This check runs only when assertions are enabled. Otherwise a realMessage that is not a
         * Message fails later, with ClassCastException, in getOriginal.
         */
        private BufferTransferrableMessageFacade(Instance source, Collection<Instance> targets, BufferTransferrable realMessage) {
            super(source, targets);
            // The parameter type is BufferTransferrable, so confirm that it really is a Message too.
            assert realMessage instanceof Message;
            fRealMessage = realMessage;
        }
        
        public ByteBufferHandle[] getByteBuffers() {
            return fRealMessage.getByteBuffers();
        }

        public void setByteBuffers(ByteBufferHandle[] byteBufferHandles) {
            fRealMessage.setByteBuffers(byteBufferHandles);
        }

        @Override
        Message getOriginal() {
            return (Message) fRealMessage;
        }
        
    }

    /**
     * MessageFacade used to wrap a Message that is not BufferTransferrable.
     */
    private static class PlainMessageFacade extends MessageFacade {

        private final Message fRealMessage;
        
        private PlainMessageFacade(Instance source, Collection<Instance> targets, Message realMessage) {
            super(source, targets);
            fRealMessage = realMessage;
        }

        @Override
        Message getOriginal() {
            return fRealMessage;
        }
        
    }

    /**
     * Method to return a wrapped form of Message as a MessageFacade.  This MessageFacade is
     * sent across the DCG, and is routed on by the receiving ICGs.
     */
    private ObservableMessage wrap(Instance source,
                                   Collection<Instance> targets,
                                   Message message) {
        // A buffer-carrying message keeps its ByteBuffers reachable through the facade's
        // BufferTransferrable methods.
        if (message instanceof BufferTransferrable) {
            return new BufferTransferrableMessageFacade(source, targets, (BufferTransferrable) message);
        } else {
            return new PlainMessageFacade(source, targets, message);
        }
    }

    /**
     * Route an observable message to the targets, registering the observer for its returns.
     */
    private void sendToWithObserverImpl(Instance source,
                                        List<Instance> targets,
                                        ObservableMessage fireAndForget,
                                        MessageObserver frontend) {
        new MessageRouting(targets, fireAndForget).sendWithObserver(source,
                                                                    fireAndForget,
                                                                    frontend);
    }
    
    /**
     * Returns the instances that returns are expected from. The public sendTo overloads discard
     * this value.
     */
    private List<Instance> sendToImpl(Instance source,
                                      Collection<Instance> targets,
                                      Message message)
    {
        return new MessageRouting(targets, message).send(source, message);
    }
    
    /**
     * Forward a message from source on to the targets, and inform the source of any
     * targets that could not be reached.
     */
    private void forwardTo(Instance source,
                           List<Instance> targets,
                           Message message)
    {
        // Instances that require messages to be forwarded to them
        final List<Instance> delivered = sendToImpl(source,
                                                    targets,
                                                    message);
        // If all destinations were delivered to then no action required
        if (!delivered.containsAll(targets)) {
            // There is at least one instance that had no communication path.
            final Set<Instance> missingInActionSet = new HashSet<Instance>(targets);
            // delivered is the list of instances returns are expected from. Any target missing
            // from it is reported back to the original source as lost.
            missingInActionSet.removeAll(delivered);
            
            Log.LOGGER.warning("Missing in action: " + missingInActionSet);
            // The notice is a connection-lost topology message, sent to the original source
            // through the same routing as any other message.
            informCommunicationLost(Arrays.asList(source),
                                    missingInActionSet);
        }
    }

    /**
     * Computes how a message is routed to its destinations, and sends it.
     */
    private class MessageRouting {
        /**
         * The destinations that we send directly to, with the message addressed
         * only to them.
         */
        private final List<Instance> fExclusivelyDirectDestinations;

        /**
         * The destinations that we need to send, that are proxying through
         * another instance. The message will be wrapped up in a MessageFacade
         * that specifies the originator, so that the receiving instance knows
         * who sent the message and can send any results.
         */
        private final List<Instance> fProxyingAndProxiedDestinations;

        /**
         * The destinations that we should send the proxy message to. As an
         * example of the distinction between fProxyingDestinations and
         * fProxyingAndProxiedDestinations, consider sending a message to instances C and D
         * where C is available via proxy A, and D is also available via proxy
         * A. In this case the proxied destinations will be { C, D } and
         * fProxyingDestinations will be { A }.
         */
        private final List<Instance> fProxyingDestinations;

        /**
         * The destinations that we should expect return messages
         * from.
         */
        private final List<Instance> fExpectReturnsFrom;

        /**
         * Keep a copy of the original list of the destinations for logging.
         */
        private final List<Instance> fOriginalDestinations;
        
        /**
         * Implementation method for sending plain message
         */
        private List<Instance> send(Instance source,
                                    Message message) {
            innerSend(source, message);
            // forwardTo treats this list as the set of destinations that were delivered to.
            return fExpectReturnsFrom;
        }

        private void sendWithObserver(Instance source,
                                      ObservableMessage message,
                                      MessageObserver frontend) {
            // The expected returns are registered with the observer and the registry before
            // anything is sent. A return that arrives quickly therefore finds its observer already
            // in place.
            frontend.expectReturnsFrom(message.getSequenceNumber(),
                                       fExpectReturnsFrom);
            fObservableMessageRegistry.addReturnMessageObserver(message,
                                                                fExpectReturnsFrom,
                                                                frontend);
            innerSend(source, message);
        }
        
        
        /**
         * Implementation method that sends the wrapped message as long as it is required
         */
        private void innerSend(Instance source,
                               Message message) {
            Log.LOGGER.finer("Send from " + IndirectCommunicationGroup.this.getLocalInstance() + " to "
                             + fOriginalDestinations
                             + "\n\tdirectly: " + fExclusivelyDirectDestinations
                             + "\n\tindirectly: " + fProxyingAndProxiedDestinations
                             + "\n\tindirectly via: " + fProxyingDestinations
                             + "\n\texpecting returns from: " + fExpectReturnsFrom);
            
            // The two branches send separate facades, and each target appears in only one of the
            // two lists.
            if (!fExclusivelyDirectDestinations.isEmpty()) {
                // Send directly to the destinations
                fDirectCommunicationGroup.sendTo(fExclusivelyDirectDestinations,
                                                 wrap(source,
                                                      fExclusivelyDirectDestinations,
                                                      message));
            }
            if (!fProxyingAndProxiedDestinations.isEmpty()) {
                // Proxy, message wrapped up for proxy instances
                fDirectCommunicationGroup.sendTo(fProxyingDestinations,
                                                 wrap(source,
                                                      fProxyingAndProxiedDestinations,
                                                      message));
            }
            
        }

        // Compute the routing of the message under the routing lock.
        private MessageRouting(Collection<Instance> targets,
                               Message message) {
            fOriginalDestinations = Collections.unmodifiableList(new ArrayList<Instance>(targets));
            fRoutingLock.lock();
            try {
                // Only an instance never seen makes the send fail, and the exception names only
                // the first such instance. fSeenInstances never shrinks, so a target that was once
                // known but is now unreachable passes this check.
                final Set<Instance> unknownInstances = setDifference(targets, fSeenInstances);
                if (!unknownInstances.isEmpty()) {
                    throw new UnableToSendDueToNoAddressBookEntryException(
                            message, unknownInstances.iterator().next());
                }
                
                // Learn about potential targets via our direct connection
                final Set<Instance> directTargets = setIntersection(
                        targets, fDirectCommunicationGroup.getConnectedInstances());
                
                // Learn about potential targets via the routing table. Use any that are not
                // directly connected that this ICG knows about via the network topology
                final Set<Instance> indirectTargetCandidates = setDifference(targets, directTargets);
                // A target that is neither directly connected nor known to the routing table drops
                // out here. It is then in none of the lists below, and it is sent nothing.
                final Set<Instance> indirectTargets = setIntersection(
                        indirectTargetCandidates,
                        fRoutingTable.getAllKnownInstances());
                // Map the indirect targets to the neighbours that proxy for them (first),
                // and those that are only reached through a proxy (second).
                final Pair<Collection<Instance>, Collection<Instance>> mapping =
                    fRoutingTable.mapDestinations(indirectTargets);

                final Collection<Instance> proxyingDestinations = mapping.getFirst();
                final Collection<Instance> proxiedDestinations = mapping.getSecond();
                
                // Returns are expected from every reachable target except those only
                // reached through a proxy.
                final Set<Instance> mustExpectReturns = setDifference(
                        setUnion(directTargets, indirectTargets),
                        proxiedDestinations);
                
                // mustExpectReturns was computed from the sets before the move below. Moving a
                // direct target into the proxying list therefore does not change whom returns are
                // expected from.
                Set<Instance> targetInstanceInDirectDestinations = directTargets;
                Set<Instance> targetInstanceIndirectDestinations = indirectTargets;
                
                // Direct targets that also act as proxies receive the proxied message instead,
                // so that they are not sent the message twice.
                if (!indirectTargets.isEmpty() && !directTargets.isEmpty()) {
                    // Worked example: the targets are {A, C}, A is directly connected and also
                    // proxies C. Then directTargets is {A}, indirectTargets is {C} and
                    // proxyingDestinations is {A}. A is moved across, so the exclusively-direct
                    // list becomes empty and a single facade addressed to {A, C} goes to A. A then
                    // dispatches it locally and forwards it on to C. Without this move A would be
                    // sent the message twice.
                    final Set<Instance> movedToProxying = setIntersection(
                            directTargets, proxyingDestinations);
                    Log.LOGGER.fine("Moving instances: " + movedToProxying
                                    + " from exclusively-direct to proxying-and-proxied list.");
                    targetInstanceInDirectDestinations = setDifference(directTargets, movedToProxying);
                    targetInstanceIndirectDestinations = setUnion(indirectTargets, movedToProxying);
                }

                fExclusivelyDirectDestinations = Collections.unmodifiableList(new ArrayList<Instance>(targetInstanceInDirectDestinations));
                fProxyingAndProxiedDestinations = Collections.unmodifiableList(new ArrayList<Instance>(targetInstanceIndirectDestinations));
                fExpectReturnsFrom = Collections.unmodifiableList(new ArrayList<Instance>(mustExpectReturns));
                fProxyingDestinations = Collections.unmodifiableList(new ArrayList<Instance>(proxyingDestinations));
            } finally {
                fRoutingLock.unlock();
            }
        }
    }

    /**
     * Return an unmodifiable set of the union of the first and second collections.
     */
    private static <V> Set<V> setUnion(Collection<V> first, Collection<V> second) {
        // These helpers return unmodifiable HashSets, so duplicates collapse and order is lost.
        // For example, targets [B, B] produce a single send to B.
        final Set<V> union = new HashSet<V>(first);
        union.addAll(second);
        return Collections.unmodifiableSet(union);
    }

    /**
     * Return an unmodifiable set representing the instances in first but not second.
     */
    private static <V> Set<V> setDifference(Collection<V> first, Collection<V> second) {
        final Set<V> difference = new HashSet<V>(first);
        difference.removeAll(second);
        return Collections.unmodifiableSet(difference);
    }
    
    /**
     * Return an unmodifiable set of the intersection of the first and second collections.
     */
    private static <V> Set<V> setIntersection(Collection<V> first, Collection<V> second) {
        final Set<V> intersection = new HashSet<V>(first);
        intersection.retainAll(second);
        return Collections.unmodifiableSet(intersection);
    }
    
    /**
     * From the CommunicationGroup interface.
     */
    public void sendTo(List<Instance> targets,
                       Message message) throws NoSuchDestinationException
    {
        sendToImpl(getLocalInstance(), targets, message);
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void sendTo(List<Instance> targets,
                       ObservableMessage fireAndForget,
                       MessageObserver frontend) throws NoSuchDestinationException
    {
        sendToWithObserverImpl(getLocalInstance(), targets, fireAndForget, frontend);
    }
        
    /**
     * From the CommunicationGroup interface.
     */
    public void sendTo(Instance target,
                       ObservableMessage fireAndForget,
                       MessageObserver frontend) throws NoSuchDestinationException
    {
        sendToWithObserverImpl(getLocalInstance(), Arrays.asList(target), fireAndForget, frontend);
    }
    
    /**
     * From the CommunicationGroup interface.
     */
    public void sendTo(Instance target,
                       Message message) throws NoSuchDestinationException
    {
        sendToImpl(getLocalInstance(), Arrays.asList(target), message);
    }

    /**
     * Clear the routing table and close the DCG streams.
     */
    public void closeStreams() {
        fRoutingLock.lock();
        try {
            // The table is cleared under the lock, but the DCG is closed only after the lock is
            // released. fSeenInstances and fCanRoute keep their values.
            fRoutingTable.clear();
        } finally {
            fRoutingLock.unlock();
        }
        fDirectCommunicationGroup.closeStreams();
    }

    /**
     * Get a list of the connected instances, which is everything in the routing table except this instance.
     */
    public List<Instance> getConnectedInstances() {
        fRoutingLock.lock();
        try {
            // Before routing starts, only direct connections are reported. After that, every
            // instance the routing table knows is reported, including those reached through a
            // proxy.
            if (fCanRoute) {
                final Set<Instance> allInstances = new HashSet<Instance>(fRoutingTable.getAllKnownInstances());
                // Must explicitly remove ourselves from our set of connected instances:
                allInstances.remove(getLocalInstance());
                return Collections.unmodifiableList(new ArrayList<Instance>(allInstances));
            } else {
                return Collections.unmodifiableList(new ArrayList<Instance>(fDirectCommunicationGroup.getConnectedInstances()));
            }
        } finally {
            fRoutingLock.unlock();
        }
    }
    
    /**
     * From the CommunicationGroup interface.
     */
    public Instance getLocalInstance() {
        return fDirectCommunicationGroup.getLocalInstance();
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void returnTo(List<Instance> target,
                         ReturnMessage message) throws NoSuchDestinationException
    {
        // Return messages use the same routing as ordinary sends, wrapped in a facade with this
        // instance as the source.
        sendToImpl(getLocalInstance(), target, message);
    }

    /**
     * From the CommunicationGroup interface.
     */
    public void returnTo(Instance target,
                         ReturnMessage message) throws NoSuchDestinationException
    {
        sendToImpl(getLocalInstance(), Arrays.asList(target), message);
    }
}
