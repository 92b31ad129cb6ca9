/*
 * Routes messages between instances on top of a direct communication group, reaching instances
 * that are not directly connected by forwarding through neighbours. On the way out, MessageRouting
 * splits the destinations into directly reachable and proxied sets and wraps the message in a
 * facade that records the original source and destinations. On arrival, ForwardingDispatcher
 * unwraps each facade, forwards to any destinations still left and redispatches locally when this
 * instance is a destination. Topology messages are sent when routing starts, when a connection is
 * added and when communication is lost; they keep the RoutingTable, the seen instances and the
 * observers current. fRoutingLock guards the shared routing state, and setDispatcher must be
 * called before topology is announced or the routed view of connected instances is used.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances are created only through the static build methods. They wire the
 * ForwardingErrorHandler back to the new group, so a connection lost in the direct group also
 * updates routing.
 */
public class IndirectCommunicationGroup implements CommunicationGroup {

    /**
     * List of communication observers.
     */
    private final List<CommunicationObserver> fCommunicationObservers= Collections.synchronizedList( new LinkedList<CommunicationObserver>() );

    /**
     * Owns the real connections; every send here ends as a direct send to one or more neighbours,
     * and every incoming message arrives through the ForwardingDispatcher installed on it.
     */
    private final DirectCommunicationGroup fDirectCommunicationGroup;
    
    /**
     * Ties an observable message to the observer awaiting its return messages; sendWithObserver
     * registers the expected responders here before the message leaves.
     */
    private final ObservableMessageRegistry fObservableMessageRegistry;

    /**
     * Guards fRoutingTable, fSeenInstances and fCanRoute. It is reentrant because removeInstance
     * calls communicationLost, and setDispatcher calls routePendingInstances, both while already
     * holding it.
     */
    private final ReentrantLock fRoutingLock = new ReentrantLock();
    
    /**
     * Seeded with the local instance and changed only through handleTopologyMessage calls made
     * under fRoutingLock, or cleared in closeStreams.
     */
    private final RoutingTable fRoutingTable;

    /**
     * Stays false until setDispatcher. While it is false, addConnection announces nothing and
     * getConnectedInstances reports only direct neighbours.
     */
    private boolean fCanRoute = false;
    
    /**
     * Instances learned from connections or from ESTABLISHED topology messages. Entries are only
     * ever added, and MessageRouting rejects any destination missing from this set.
     */
    private final Set<Instance> fSeenInstances = new HashSet<Instance>();

    /**
     * Returned by setDispatcher as the Awaitable. It expects one topology reply from each direct
     * neighbour when routing starts, and every topology message that arrives records its sender as
     * a responder.
     */
    private final ResponseTracker<Instance> fResponseTracker = new ResponseTracker<Instance>();

    /**
     * Keyed by destination, this map holds each destination's share of the bytes of facades
     * forwarded or redispatched here; TransferSizeReturnMessage hands a copy of it to whoever
     * asks.
     */
    private final Map<Instance, AtomicLong> fBytesForwardedMap = new HashMap<Instance, AtomicLong>();
    /**
     * Keyed by the original source of each received facade, this map holds the full message size
     * per facade.
     */
    private final Map<Instance, AtomicLong> fBytesReceivedMap = new HashMap<Instance, AtomicLong>();
    
    /**
     * The local instance is marked as seen so that facades naming this instance as a destination
     * pass the address book check in MessageRouting.
     */
    private IndirectCommunicationGroup( final DirectCommunicationGroup aDirectCommunicationGroup, 
                                        final ObservableMessageRegistry aObservableMessageRegistry ) {
        fDirectCommunicationGroup = aDirectCommunicationGroup;
        fObservableMessageRegistry = aObservableMessageRegistry;
        
        fRoutingTable = new RoutingTable( fDirectCommunicationGroup.getLocalInstance() );
        fSeenInstances.add( fDirectCommunicationGroup.getLocalInstance() );
    }

    /**
     * The handler needs the finished group before lostCommunication can call communicationLost, so
     * the back-reference is set only after construction.
     */
    private static IndirectCommunicationGroup buildImpl( final ObservableMessageRegistry aObservableMessageRegistry, 
                                                    final ForwardingErrorHandler aErrorHandler,
                                                    final DirectCommunicationGroup aDirectCommunicationGroup ) {
        final IndirectCommunicationGroup result = new IndirectCommunicationGroup( aDirectCommunicationGroup, 
                                                                   aObservableMessageRegistry );
        aErrorHandler.setIndirectCommunicationGroup( result );
        
        return result;
    }
    
    /**
     * The same ForwardingErrorHandler is handed to the direct group, so every error it reports
     * passes through here first.
     */
    public static IndirectCommunicationGroup build( final ErrorHandler aErrorHandler,
                                                    final ObservableMessageRegistry aObservableMessageRegistry,
                                                    final Instance aInstance ) {
        final ForwardingErrorHandler forwardingErrorHandler = new ForwardingErrorHandler(aErrorHandler);

        return buildImpl( aObservableMessageRegistry, 
                          forwardingErrorHandler,
                          DirectCommunicationGroup.build( forwardingErrorHandler, aObservableMessageRegistry, aInstance ));
    }
    
    /**
     * Same as the other build method, with rate limiters for outgoing and incoming bytes passed on
     * to the direct group.
     */
    public static IndirectCommunicationGroup build( final  ErrorHandler aErrorHandler, 
                                                    final  ObservableMessageRegistry aObservableMessageRegistry, 
                                                    final  Instance aInstance,
                                                    final  RateLimiter aOutgoingBytesRateLimiter,
                                                    final  RateLimiter aIncomingBytesRateLimiter ) {
        final ForwardingErrorHandler forwardingErrorHandler = new ForwardingErrorHandler(aErrorHandler);
        
        return buildImpl( aObservableMessageRegistry, 
                          forwardingErrorHandler,
                          DirectCommunicationGroup.build( forwardingErrorHandler, 
                                                          aObservableMessageRegistry, 
                                                          aInstance,
                                                          aOutgoingBytesRateLimiter,
                                                          aIncomingBytesRateLimiter ));
    }

    
    /**
     * Passes each callback unchanged to the wrapped handler, except lostCommunication, which first
     * updates the routing topology.
     */
    private static class ForwardingErrorHandler implements ErrorHandler {

        private IndirectCommunicationGroup fCommunicationGroup = null;
        private final ErrorHandler fErrorHandler;
        
        private ForwardingErrorHandler( final ErrorHandler aErrorHandler ) {
            fErrorHandler = aErrorHandler;
        }
        
        private void setIndirectCommunicationGroup( final IndirectCommunicationGroup aCommunicationGroup ) {
            fCommunicationGroup = aCommunicationGroup;
        }
        
        public void readError( Instance aInstance, Throwable aThrowable ) { 
            fErrorHandler.readError( aInstance, aThrowable );
        }

        public void writeError( Instance aInstance, Throwable aThrowable ) { 
            fErrorHandler.writeError( aInstance, aThrowable );
        }

        /**
         * The topology update, the broadcast to the remaining peers and the observer notification
         * all finish before the wrapped handler hears of the loss.
         */
        public void lostCommunication( Instance aInstance, Throwable aThrowable ) { 
            fCommunicationGroup.communicationLost( aInstance );
            
            fErrorHandler.lostCommunication( aInstance, aThrowable );
        }

        public void executorError( Throwable aThrowable ) { 
            fErrorHandler.executorError( aThrowable );
        }

        public void communicationError( Error aError ) { 
            fErrorHandler.communicationError( aError );
        }
        
        public void activate( final ShutdownHandler aShutdownHandler ) {
            fErrorHandler.activate( aShutdownHandler );
        }
        
        public void deactivate() {
            fErrorHandler.deactivate();
        }
    }
    
    /**
     * Installed on the direct group by setDispatcher. It sees every incoming message and decides
     * whether to forward it, redispatch it locally, answer a transfer size request, or pass it
     * straight to the outer dispatcher.
     */
    private final class ForwardingDispatcher implements ChannelDispatcher<Message> {

        private final Dispatcher<Message> fMessageDispatcher;
        
        private ForwardingDispatcher( final Dispatcher<Message> aMessageDispatcher ) {
            fMessageDispatcher = aMessageDispatcher;
        }

        /**
         * Facades carry routing data; transfer size requests are answered here and never reach the
         * outer dispatcher; any other message came unwrapped and is delivered as is.
         */
        public void dispatch( Message aMessage, Instance aSender, MessageInfo aMessageInfo ) {
            if ( aMessage instanceof MessageFacade ) {
                final MessageFacade facade = ((MessageFacade)aMessage);
                final Message originalMessage = facade.getOriginal();
                final Instance originalSource = facade.getSource();
                final List<Instance> originalDestinations = facade.getDestinations();
                final Instance localInstance = getLocalInstance();
                
                // Remove self from destinations temporarily
                final List<Instance> destWithoutLocal = new ArrayList<Instance>( originalDestinations );
                // remove returns true when the local instance was listed, which marks that the
                // original message must also be delivered here.
                final boolean localMustReDispatch = destWithoutLocal.remove( localInstance );
                
                // The routing table is shared with topology updates, so filtering against it takes
                // the lock.
                fRoutingLock.lock();

                try {
                    /* Filter any destinations that the sender would have forwarded to anyway */ 
                    fRoutingTable.filterForwardList( aSender, destWithoutLocal );
                } finally {
                    fRoutingLock.unlock();
                }
                
                // Increment number of bytes received from origin
                updateBytesReceived(aMessageInfo, originalSource);
                
                // Counts the local instance as a recipient when it must redispatch. For example,
                // destinations [local, A, B] where filtering drops B leave [A] plus local, so the
                // count is 2.
                final long numberOfRecipients = destWithoutLocal.size() + (localMustReDispatch ? 1 : 0);  
                if ( !destWithoutLocal.isEmpty() ) {
                    Log.LOGGER.fine( "IndirectCommunicationGroup: Forwarding of "  + originalMessage +" to " + destWithoutLocal );

                    // The original source is passed as the responder, so the new facades keep
                    // naming the sender that started the message.
                    forwardTo( originalSource, destWithoutLocal, originalMessage );
                    
                    updateBytesForwarded(aMessageInfo, destWithoutLocal, numberOfRecipients);
                }
                
                if (localMustReDispatch) {
                    Log.LOGGER.fine( "IndirectCommunicationGroup: Redispatch of "  + originalMessage +" from " + originalSource );
                    // Redispatching with the original source makes the local dispatcher see the
                    // real sender rather than the neighbour that relayed the facade.
                    redispatch( originalMessage, originalSource );
                    
                    // The local instance is charged its share of the size just like a forwarding
                    // target.
                    updateBytesForwarded(aMessageInfo, localInstance, numberOfRecipients);
                }
            } else if ( aMessage instanceof TransferSizeRequestMessage) {
                // Replies straight to the neighbour that asked, with a return message carrying a
                // copy of this group's forwarded-bytes map.
                fDirectCommunicationGroup.returnTo( aSender,
                        ((TransferSizeRequestMessage)aMessage).createReturnMessage(IndirectCommunicationGroup.this) );
            } else {
                /* Not wrapped, so deliver locally without forwarding */
                fMessageDispatcher.dispatch( aMessage, aSender );
            }
        }

        /**
         * Redispatches the given message to the dispatcher of the {@link IndirectCommunicationGroup}.
         * 
         * @param aMessage
         * @param aSender
         */
        private void redispatch( final Message aMessage, 
                                 final Instance aSender ) {
            // Topology messages are consumed by the routing layer and never reach the outer
            // dispatcher.
            if ( aMessage instanceof TopologyMessage ) {
                handleTopologyMessage( (TopologyMessage)aMessage, aSender );
            } else {
                fMessageDispatcher.dispatch( aMessage, aSender );
            }
        }
        
        /**
         * Updates the accounting of number of bytes forwarded to an instance.
         * 
         * @param aMessageInfo
         * @param aDestination
         * @param numberOfForwards
         */
        private void updateBytesForwarded( final MessageInfo aMessageInfo, 
                                      final Instance aDestination,
                                      final long numberOfForwards ) {
            AtomicLong value = fBytesForwardedMap.get( aDestination );
            if (value == null) {
                value = new AtomicLong(0);
                fBytesForwardedMap.put(aDestination, value);
            }
            value.addAndGet(aMessageInfo.getMessageSizeInBytes() / numberOfForwards);
        }
        
        /**
         * Charges each destination in the list one share of the same division.
         */
        private void updateBytesForwarded(final MessageInfo aMessageInfo, final List<Instance> aDestinations,
                                          final long numberOfForwards) {
            for ( Instance origDest : aDestinations ) {
                updateBytesForwarded(aMessageInfo, origDest, numberOfForwards);
            }
        }

        /**
         * Updates the accounting of number of bytes received from an instance.
         * 
         * @param aMessageInfo
         * @param aSource
         */
        private void updateBytesReceived( final MessageInfo aMessageInfo, 
                                          final Instance aSource ) {
            AtomicLong value = fBytesReceivedMap.get(aSource);
            if (value == null) {
                value = new AtomicLong(0);
                fBytesReceivedMap.put(aSource, value);
            }
            value.addAndGet(aMessageInfo.getMessageSizeInBytes());
        }
    }

    /**
     * Handles topology messages sent to this {@link IndirectCommunicationGroup}.
     *   
     * @param aTopologyMessage
     * @param aSender
     */
    private void handleTopologyMessage( final TopologyMessage aTopologyMessage,
                                        final Instance aSender ) {
        Log.LOGGER.fine( "Got a topology message: " + aTopologyMessage + " from " + aSender );
        
        fRoutingLock.lock();

        try {
            fRoutingTable.handleTopologyMessage( aTopologyMessage );

            // Only ESTABLISHED messages add to the seen set; other types change the routing table
            // but leave seen instances as they are.
            if ( aTopologyMessage.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION) {
                fSeenInstances.add( aTopologyMessage.getSource() );
                fSeenInstances.addAll( aTopologyMessage.getTargets() );
            }
        } finally {
            fRoutingLock.unlock();
        }

        // The copy lets observers be added or removed during the callbacks without disturbing this
        // iteration.
        final List<CommunicationObserver> observers = new ArrayList<CommunicationObserver>(fCommunicationObservers);

        if ( aTopologyMessage.getType() == TopologyChangeType.ESTABLISHED_COMMUNICATION ) {
            notifyListenersCommunicationEstablished( observers, aTopologyMessage.getTargets() );
        } else {
            notifyListenersCommunicationLost( observers, aTopologyMessage.getTargets() );
        }

        /* Record that the sender has responded */
        fResponseTracker.addResponder( aSender );
    }

    /**
     * Notifies listeners that communication with the given remote instances has been lost.
     * 
     * @param aCommunicationObservers
     * @param aRemoteInstances
     */
    private void notifyListenersCommunicationLost( final List<CommunicationObserver> aCommunicationObservers,
                                                   final Collection<Instance> aRemoteInstances ) {
        for ( final CommunicationObserver someObserver : aCommunicationObservers ) {
            for ( final Instance someRemoteInstance : aRemoteInstances ) {
                someObserver.communicationLost( someRemoteInstance, null );
            }
        }
    }
    
    /**
     * Notifies listeners that communication with the given remote instances has been established.
     * 
     * @param aCommunicationObservers
     * @param aRemoteInstances
     */
    private void notifyListenersCommunicationEstablished( final List<CommunicationObserver> aCommunicationObservers,
                                                          final Collection<Instance> aRemoteInstances ) {
        for ( final CommunicationObserver someObserver : aCommunicationObservers ) {
            for ( final Instance someRemoteInstance : aRemoteInstances ) {
                someObserver.communicationEstablished( someRemoteInstance );
            }
        }
    }

    /**
     * Everything runs under the lock, so no addConnection can slip in between enabling routing and
     * announcing the current neighbours. The caller can await the returned tracker until every
     * neighbour has replied with its own topology message.
     */
    public Awaitable setDispatcher( final Dispatcher<Message> aMessageDispatcher,
                                    final ExecutorService aExecutorService ) {
        fRoutingLock.lock();

        try {
            fDirectCommunicationGroup.setDispatcher( new ForwardingDispatcher( aMessageDispatcher ), aExecutorService );

            fCanRoute = true;
            
            /* Route any instances pending */
            routePendingInstances();
            
            return fResponseTracker;
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Announces the directly connected instances to the routing table and to all
     * connected instances, and expects a response from each of them.
     * Must be called with the routing lock held.
     */
    private void routePendingInstances() {
        // Relies on the caller's lock; the assertion only fires when assertions are enabled.
        assert fRoutingLock.isHeldByCurrentThread() : "Cannot route unless lock is held";

        // The direct group's list is used because, before routing starts, the routing table may
        // know nothing beyond the local instance.
        final List<Instance> connectedInstances = fDirectCommunicationGroup.getConnectedInstances();
        final TopologyMessage topologyMessage = TopologyMessage.buildConnectionEstablished( connectedInstances, getLocalInstance() );
        Log.LOGGER.info( "routePendingInstances() - sending information to " + connectedInstances);
        // The local table learns about the neighbours before anything is sent.
        fRoutingTable.handleTopologyMessage( topologyMessage );
        // Expected responders are set before the topology message goes out, so a quick reply is
        // already being waited for when it arrives.
        fResponseTracker.setExpectedResponders( connectedInstances );

        /* Inform all remote instances of what we can see */
        sendTo( connectedInstances, topologyMessage );
    }

    /**
     * The remote instance is marked as seen before any sending, so MessageRouting accepts it as a
     * destination.
     */
    public void addConnection( final Connection aConnection ) {
        fRoutingLock.lock();

        try {
            fSeenInstances.add( aConnection.getRemoteInstance() );
            
            
            // Before setDispatcher the connection is only recorded; routePendingInstances
            // announces it later with all other neighbours.
            fDirectCommunicationGroup.addConnection( aConnection );
            if ( fCanRoute ) {
                /* Route immediately since senders & receivers are listening */
                final List<Instance> connectedInstances = getConnectedInstances();
                final Set<Instance> message_destinations = new HashSet<Instance>( connectedInstances );
                message_destinations.add( aConnection.getRemoteInstance() ); // Need to send the message to the new instance too
                final TopologyMessage topologyMessage = TopologyMessage.buildConnectionEstablished( message_destinations, getLocalInstance() );
                Log.LOGGER.info( "Sending topology message from " + getLocalInstance() + " now connected to "+aConnection.getRemoteInstance() );
                // The local table is updated from the same message that is broadcast, keeping the
                // local view in step with what peers are told.
                fRoutingTable.handleTopologyMessage( topologyMessage );
    
                /* Inform all current instance peers that they can now forward to this new instance */
                sendTo( connectedInstances, topologyMessage );
                
                /* Inform the new instance that we exist */
                sendTo( aConnection.getRemoteInstance(), topologyMessage );
                
                Log.LOGGER.info( "Adding connection info from " + getLocalInstance() + " to "+ aConnection.getRemoteInstance() );
            }
        } finally {
            fRoutingLock.unlock();
        }
    }
    
    /**
     * Updates topology when communication with an instance has been lost.
     * 
     * @param aLostDestination
     */
    private void communicationLost( final Instance aLostDestination ) {
        Log.LOGGER.warning( "Lost communication from " + getLocalInstance() + " to "+ aLostDestination );
        
        fRoutingLock.lock();

        try {
            // A lost-connection message built without a source, carrying the single lost instance
            // as its target.
            final TopologyMessage lostCommunicationMessage = TopologyMessage.buildConnectionLost( Arrays.asList( aLostDestination ) );
            fRoutingTable.handleTopologyMessage( lostCommunicationMessage );
            // The peer list is taken after the table update, so it reflects the topology without
            // the lost link.
            sendTo( getConnectedInstances(), lostCommunicationMessage );
            
            final List<CommunicationObserver> observers = new ArrayList<CommunicationObserver>( fCommunicationObservers );
            
            notifyListenersCommunicationLost( observers, 
                                              Collections.singleton( aLostDestination ) );
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Forces the given {@link Instance}s to update their view of the distributed topology
     * by observing an the lost communication between the sender and the given list of targets.
     * 
     * @param aRemoteInstances
     * @param aLostDestinations
     */
    private void informCommunicationLost( final List<Instance> aRemoteInstances, final Collection<Instance> aLostDestinations ) {
        sendTo( aRemoteInstances, TopologyMessage.buildConnectionLost(aLostDestinations) );
    }
    
    /**
     * Only a direct neighbour is removed; an instance known only through routing is left as it is.
     */
    public void removeInstance( final Instance aRemoteInstance ) {
        fRoutingLock.lock();

        try {
            if ( fDirectCommunicationGroup.getConnectedInstances().contains( aRemoteInstance ) ) {
                fDirectCommunicationGroup.removeInstance( aRemoteInstance );
                 
                /* Update topology when communication has been lost */
                communicationLost( aRemoteInstance );
            }
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * The list is synchronized, so observers may be added from any thread.
     */
    public void addCommunicationObserver( final CommunicationObserver aCommunicationObserver ) {
        fCommunicationObservers.add( aCommunicationObserver );
    }

    /**
     * Removal also goes through the synchronized list.
     */
    public void removeCommunicationObserver( final CommunicationObserver aCommunicationObserver ) {
        fCommunicationObservers.remove( aCommunicationObserver );
    }

    /**
     * {@link MessageFacade}s can represent forwarded messages as well as
     * messages sent to multiple locations via the routing layers.
     */
    private static abstract class MessageFacade implements ObservableMessage {

        private static final long serialVersionUID = -1323375067214425334L;
        
        private final Instance fSource;
        private final List<Instance> fDestinations;
        private final long fSequence;
        
        protected MessageFacade( final Instance aSource,
                                 final Collection<Instance> aDestinations ) {
            fSource = aSource;
            // The destinations are copied, so later changes to the caller's collection do not
            // alter what the facade carries.
            fDestinations = new ArrayList<Instance>( aDestinations );
            fSequence = ObservableMessage.SequenceGenerator.nextID();
        }
        
        /**
         * @return the original {@link Message} embedded within the {@link MessageFacade}.
         */
        abstract Message getOriginal();

        /**
         * @return the original source of the facaded {@link Message}.
         */
        private Instance getSource() {
            return fSource;
        }
        
        /**
         * @return the original destinations of the facaded {@link Message}.
         */
        private List<Instance> getDestinations() {
            // Receivers get a read-only view; ForwardingDispatcher copies it before removing
            // entries.
            return Collections.unmodifiableList( fDestinations );
        }
        
        public final long getSequenceNumber() {
            return fSequence;
        }
    }
    
    /**
     * Message facade appropriate for {@link BufferTransferrable} {@link Message}s.
     */
    private static class BufferTransferrableMessageFacade extends MessageFacade implements BufferTransferrable {

        private static final long serialVersionUID = 6129935776886239938L;

        private final BufferTransferrable fRealMessage;
        
        private BufferTransferrableMessageFacade( final Instance aSource,
                                                  final Collection<Instance> aDestinations,
                                                  final BufferTransferrable aRealMessage ) {
            super( aSource, aDestinations );
            // Getting the original back requires the wrapped object to also be a Message.
            assert aRealMessage instanceof Message;
            fRealMessage = aRealMessage;
        }

        public ByteBufferHandle[] getByteBuffers() {
            return fRealMessage.getByteBuffers();
        }

        public void setByteBuffers( final ByteBufferHandle[] aByteBuffers ) { 
            fRealMessage.setByteBuffers( aByteBuffers );
        }
        
        Message getOriginal() {
            return (Message)fRealMessage;
        }
    }

    /**
     * Message facade appropriate for all other {@link Message}s.
     */
    private static class PlainMessageFacade extends MessageFacade {

        private static final long serialVersionUID = 5616934761323712477L;
        
        private final Message fRealMessage;
        
        private PlainMessageFacade( final Instance aSource,
                                    final Collection<Instance> aDestinations,
                                    final Message aRealMessage ) {
            super( aSource, aDestinations );
            fRealMessage = aRealMessage;
        }

        Message getOriginal() {
            return fRealMessage;
        }
    }

    /**
     * Wraps a {@link Message} inside a {@link MessageFacade} which contains the original source and destination
     * for use with backwards-routing forwarded {@link Message}s or {@link ReturnMessage}s back to where they started
     * from.  This also takes care to preserve the implemented interfaces, specifically the {@link BufferTransferrable} 
     * interface when routing {@link Message}s which have byte buffers attached.
     * 
     * @param aSource The original source.
     * @param someDestinations The original destinations.
     * @param aRealMessage
     * 
     * @return the {@link MessageFacade}.
     */
    private ObservableMessage wrap( final Instance aSource,
                                    final Collection<Instance> someDestinations,
                                    final Message aRealMessage ) {
        // The choice depends on the runtime type, so a message that is both a Message and
        // BufferTransferrable keeps its buffers when wrapped.
        if ( aRealMessage instanceof BufferTransferrable ) {
            return new BufferTransferrableMessageFacade( aSource, someDestinations, (BufferTransferrable)aRealMessage );
        } else {
            return new PlainMessageFacade( aSource, someDestinations, aRealMessage );
        }
    }

    /**
     * @param aResponder 
     * @param someDestinations
     * @param aObservableMessage
     * @param aMessageObserver
     */
    private void sendToWithObserverImpl( final Instance aResponder,
                                         final List<Instance> someDestinations,
                                         final ObservableMessage aObservableMessage,
                                         final MessageObserver aMessageObserver ) {
        fRoutingLock.lock();
        
        try {
            new MessageRouting( someDestinations, aObservableMessage ).sendWithObserver( aResponder, aObservableMessage, aMessageObserver );
        } finally {
            fRoutingLock.unlock();
        }
    }
    
    /**
     * Sends a message indirectly to the given destinations.  This will determine the best possible routes based
     * on the information gained from the {@link TopologyMessage}.
     * 
     * @param aResponder The {@link Instance} being used to direct message forwards
     * @param someDestinations
     * @param aMessage
     * 
     * @return the list of of {@link Instance}s which you should expect to receive return messages from.
     */
    private List<Instance> sendToImpl( final Instance aResponder,
                                       final Collection<Instance> someDestinations,
                                       final Message aMessage ) {
        fRoutingLock.lock();
        
        try {
            return new MessageRouting( someDestinations, aMessage ).send( aResponder, aMessage );
        } finally {
            fRoutingLock.unlock();
        }
    }

    /**
     * Travels the same basic routes that sendTo() would do for a message,
     * but tracks the original source and destination as well as the responder used to
     * direct forwards of the message and checks that messages arrive at their destinations
     * even when the senders communication table used to direct forwards is out of date e.g.
     * processes exit before being told about changes in the topology. 
     * 
     * @param aResponder The original Instance from whom we received the message.
     * @param someDestinations Desired destinations
     * @param aMessage
     */
    private void forwardTo( final Instance aResponder,
                            final List<Instance> someDestinations,
                            final Message aMessage ) {
        // Any destination left out of the expected-returns list was not routed.
        final List<Instance> expectResponsesFrom = sendToImpl( aResponder, someDestinations, aMessage );
        
        // For example, with destinations [A, B] and expected returns [A], B is missing and the
        // responder is told that communication with B is lost, so it updates its topology.
        final Set<Instance> missing = new HashSet<Instance>( someDestinations );
        missing.removeAll( expectResponsesFrom );
        if ( ! missing.isEmpty() ) {
            Log.LOGGER.warning( "Missing in action: " + missing );
            informCommunicationLost( Arrays.asList( aResponder ), missing );
        }
    }
    
    /**
     * Computes the routes once, in the constructor, under the routing lock; send and
     * sendWithObserver then reuse the four lists, which cannot be changed.
     */
    private class MessageRouting {

        /**
         * Direct neighbours that get a facade naming only themselves.
         */
        private final List<Instance> iExclusivelyDirectDestinations;
        /**
         * Proxied destinations plus direct neighbours that also act as proxies; this whole set
         * goes into one facade.
         */
        private final List<Instance> iProxyingAndProxiedDestinations;
        /**
         * The neighbours that actually receive the proxied facade and forward it on.
         */
        private final List<Instance> iProxyingDestinations;
        /**
         * Destinations from which return messages should come.
         */
        private final List<Instance> iExpectReturnsFrom;
        
        /**
         * Kept only for the log line in innerSend.
         */
        private final List<Instance> iOriginalDestinations;

        /**
         * Sends and returns the list of instances that return messages
         * are expected from. 
         * 
         * @param aResponder
         * @param aMessage
         * 
         * @return the list of instances that return messages are expected from.
         */
        private List<Instance> send( final Instance aResponder,
                                     final Message aMessage ) {
            innerSend( aResponder, aMessage ); 
            
            return iExpectReturnsFrom;
        }
        
        /**
         * The observer is told and registered before the message leaves, so a fast return message
         * already has an observer to match.
         */
        private void sendWithObserver( final Instance aResponder, final ObservableMessage aObservableMessage, final MessageObserver aMessageObserver ) {
            aMessageObserver.expectReturnsFrom( aObservableMessage.getSequenceNumber(), iExpectReturnsFrom );
            fObservableMessageRegistry.addReturnMessageObserver( aObservableMessage, iExpectReturnsFrom, aMessageObserver );
            innerSend( aResponder, aObservableMessage );
        }
        
        /**
         * Sends at most two direct sends. Exclusively direct destinations get a facade naming
         * themselves. The proxying neighbours share one facade naming every proxied and proxying
         * destination, and each of them filters and forwards that list on arrival.
         */
        private void innerSend( final Instance aResponder, final Message aMessage ) {
            assert fRoutingLock.isHeldByCurrentThread();
            Log.LOGGER.finer( "Send from " + getLocalInstance() + " to " + iOriginalDestinations +"\n\tdirectly: " + iExclusivelyDirectDestinations + "\n\tindirectly: " + iProxyingAndProxiedDestinations + "\n\tindirectly via: " + iProxyingDestinations + "\n\texpecting returns from: " + iExpectReturnsFrom);

            if (!iExclusivelyDirectDestinations.isEmpty()) {
                fDirectCommunicationGroup.sendTo( iExclusivelyDirectDestinations, 
                                                  wrap( aResponder, iExclusivelyDirectDestinations, aMessage ) );
            }
            if (!iProxyingAndProxiedDestinations.isEmpty()) {
                fDirectCommunicationGroup.sendTo( iProxyingDestinations, 
                                                  wrap( aResponder, iProxyingAndProxiedDestinations, aMessage ) );
            }
        }
        
        private MessageRouting( final Collection<Instance> someDestinations, final Message aMessage ) {
            /* Stash the original destination to mention in errors */
            iOriginalDestinations = Collections.unmodifiableList( new ArrayList<Instance>( someDestinations ) );
            
            assert fRoutingLock.isHeldByCurrentThread();
            
            /* Check that we have seen all instances so that we can actually forward messages to them. */
            final Set<Instance> unknownDestinations = setDifference( someDestinations, fSeenInstances );
            if ( ! unknownDestinations.isEmpty() ) {
                throw new UnableToSendDueToNoAddressBookEntryException( aMessage, unknownDestinations.iterator().next() );
            }
            
            /* Generate routing list to see use of direct & proxied instances */
            final Set<Instance> directInstances = setIntersection( someDestinations, fDirectCommunicationGroup.getConnectedInstances() );
            // The rest of the destinations that the routing table can reach. A destination that
            // was seen but is neither direct nor in the table falls out of every list, and
            // forwardTo reports it as missing.
            final Set<Instance> proxiedInstances = setIntersection(setDifference(someDestinations, directInstances) , fRoutingTable.getAllKnownInstances());
            // The first element of the pair is the set of neighbours to send through; the second
            // is removed from the expected returns below.
            final Pair<? extends Collection<Instance>, ? extends Collection<Instance>> routeForProxiedInstances = fRoutingTable.mapDestinations( proxiedInstances );
            final Collection<Instance> theProxyingDestinations = routeForProxiedInstances.getFirst();
            
            /* Determine which instances we're waiting for return messages from */
            final Set<Instance> expectReturnsFrom = setDifference( setUnion( directInstances, proxiedInstances),
                                                                   routeForProxiedInstances.getSecond() );

            Set<Instance> theExclusivelyDirectDestinations = directInstances;
            Set<Instance> theProxyingAndProxiedDestinations = proxiedInstances;

            // For example, destinations {A, B} with A direct and B reachable via A give direct
            // {A}, proxied {B} and proxying {A}. A moves to the proxied list, so A gets one facade
            // naming A and B instead of two copies.
            if ( ! proxiedInstances.isEmpty() && ! directInstances.isEmpty() ) {
                /* Instances that are connected and within the proxied routes need to be moved */
                final Set<Instance> directViaProxy = setIntersection( directInstances, theProxyingDestinations );
                Log.LOGGER.fine( "Moving instances: " + directViaProxy + " from exclusively-direct to proxying-and-proxied list.");
                
                theExclusivelyDirectDestinations = setDifference(directInstances, directViaProxy);
                theProxyingAndProxiedDestinations = setUnion(proxiedInstances, directViaProxy);
            }
           
            iExclusivelyDirectDestinations = Collections.unmodifiableList( new ArrayList<Instance>(theExclusivelyDirectDestinations) );
            iProxyingAndProxiedDestinations = Collections.unmodifiableList( new ArrayList<Instance>(theProxyingAndProxiedDestinations) );
            iExpectReturnsFrom = Collections.unmodifiableList( new ArrayList<Instance>( expectReturnsFrom ) );
            iProxyingDestinations = Collections.unmodifiableList( new ArrayList<Instance>(theProxyingDestinations) );
        }
    }
  
    /**
     * The helpers copy into a new HashSet, so duplicates collapse and the result cannot be
     * changed; the inputs are left untouched.
     */
    private static <V> Set<V> setUnion(Collection<V> aFirst, Collection<V> aSecond) {
        Set<V> result = new HashSet<V>( aFirst );
        result.addAll( aSecond );
        return Collections.unmodifiableSet(result);
    }
    
    private static <V> Set<V> setDifference(Collection<V> aFirst, Collection<V> aSecond) {
        Set<V> result = new HashSet<V>( aFirst );
        result.removeAll( aSecond );
        return Collections.unmodifiableSet(result);
    }

    private static <V> Set<V> setIntersection(Collection<V> aFirst, Collection<V> aSecond) {
        Set<V> result = new HashSet<V>( aFirst );
        result.retainAll( aSecond );
        return Collections.unmodifiableSet(result);
    }

    /**
     * The local instance is the source, so return messages route back here.
     */
    public void sendTo( final List<Instance> aDestinations, final Message aMessage ) throws NoSuchDestinationException {
        sendToImpl( getLocalInstance(), aDestinations, aMessage );
    }

    public void sendTo( final List<Instance> aDestinations, final ObservableMessage aObservableMessage, final MessageObserver aMessageObserver ) throws NoSuchDestinationException {
        sendToWithObserverImpl( getLocalInstance(), aDestinations, aObservableMessage, aMessageObserver );
    }

    public void sendTo( final Instance aDestination, final ObservableMessage aObservableMessage, final MessageObserver aMessageObserver ) throws NoSuchDestinationException {
        sendToWithObserverImpl( getLocalInstance(), Arrays.asList( aDestination ), aObservableMessage, aMessageObserver );
    }

    public void sendTo( final Instance aDestination, final Message aMessage ) throws NoSuchDestinationException {
        sendToImpl( getLocalInstance(), Arrays.asList( aDestination ), aMessage );
    }

    /**
     * The routing table is cleared under the lock before the direct streams are closed; fCanRoute
     * is left as it is.
     */
    public void closeStreams() {
        fRoutingLock.lock();
        
        try {
            fRoutingTable.clear();
        } finally {
            fRoutingLock.unlock();
        }
        
        fDirectCommunicationGroup.closeStreams();
    }

    public List<Instance> getConnectedInstances() {
        fRoutingLock.lock();
        
        try {
            // Once routing is enabled, the answer covers every instance the routing table knows,
            // including ones reached only through proxies.
            if ( fCanRoute ) {
                final Set<Instance> allInstances = new HashSet<Instance>( fRoutingTable.getAllKnownInstances() );
                allInstances.remove( getLocalInstance() ); // Never return ourselves
    
                return Collections.unmodifiableList( new ArrayList<Instance>( allInstances ) );
            } else {
                return Collections.unmodifiableList( new ArrayList<Instance>( fDirectCommunicationGroup.getConnectedInstances() ) );
            }
        } finally {
            fRoutingLock.unlock();
        }
    }
    
    /**
     * Delegated, so both groups agree on the local identity.
     */
    public Instance getLocalInstance() {
        return fDirectCommunicationGroup.getLocalInstance();
    }
    
    /**
     * Only directly connected instances are asked, through the direct group. The latch counts
     * one per connected instance, so the wait ends once each has completed or aborted its reply,
     * and lasts at most 10 seconds. Each pair is (bytes this instance received from X, bytes the
     * replying instance forwarded to X). With no connected instances nothing is awaited and an
     * empty map is returned.
     */
    public Map<Instance,Pair<Long,Long>> getBytesTransferredToInstances() {
        // Only direct neighbours are asked; the request is never forwarded.
        final List<Instance> directInstances = fDirectCommunicationGroup.getConnectedInstances();
        final CountDownLatch latch = new CountDownLatch(directInstances.size());
        final Map<Instance, Pair<Long, Long>> result = new HashMap<Instance, Pair<Long,Long>>();
        final MessageObserver observer = new AbstractMessageObserver() {
            @Override
            public void completed(final ReturnMessage aDeliverySuccessMessage,
                    final Instance aSender) {
                try {
                    assert aDeliverySuccessMessage instanceof TransferSizeReturnMessage : "Wrong return message";
                    final TransferSizeReturnMessage message = (TransferSizeReturnMessage)aDeliverySuccessMessage;
                    
                    // Replies can complete on different threads, so merging into the map is
                    // serialized.
                    synchronized (result) {
                        // Each reply rewrites the entry for every key it covers, so an instance
                        // named by several neighbours ends with the pair from the last reply
                        // merged. The received half always comes from this instance's own map.
                        for (Instance someInstance : setUnion( fBytesReceivedMap.keySet(), message.getBytesForwarded().keySet() )) {
                            AtomicLong value = fBytesReceivedMap.get( someInstance );
                            final Long valueReceived = ( value == null ? 0l : value.get() );
                            value = message.getBytesForwarded().get( someInstance );
                            final Long valuesForwarded = ( value == null ? 0l : value.get() );
                            result.put(someInstance, new Pair<Long, Long>( valueReceived, valuesForwarded ) );
                        }
                    }
                } finally {
                    latch.countDown();
                }
            }
            
            @Override
            public void aborted(long aSequenceNumber, Instance origin) {
                latch.countDown();
            }
            
        };
        
        fDirectCommunicationGroup.sendTo( directInstances, new TransferSizeRequestMessage(), observer );
        try {
            // The boolean result is ignored; after a timeout the map holds whatever replies
            // arrived so far.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Result map is used regardless of any errors
            Thread.currentThread().interrupt();
        }
        synchronized (result) {
            // The copy is taken under the same lock, so replies arriving after the wait cannot
            // change the map that is returned.
            return new HashMap<Instance, Pair<Long, Long>>(result);
        }
    }
    
    /**
     * Return messages take the same routed path as ordinary sends, so they can reach instances
     * that are not direct neighbours.
     */
    public void returnTo( final List<Instance> someInstances, 
            final ReturnMessage aDeliverySuccessMessage ) throws NoSuchDestinationException {
        sendToImpl( getLocalInstance(), someInstances, aDeliverySuccessMessage );
    }

    public void returnTo( final Instance aInstance,
            final ReturnMessage aDeliverySuccessMessage ) throws NoSuchDestinationException {
        sendToImpl( getLocalInstance(), Arrays.asList( aInstance ), aDeliverySuccessMessage );
    }

    /**
     * Sent only through the direct group, so it arrives unwrapped and is answered by
     * ForwardingDispatcher instead of the outer dispatcher.
     */
    private static class TransferSizeRequestMessage implements ObservableMessage {

        private static final long serialVersionUID = 3447101768796085504L;
        
        private final long fSequence;
        
        protected TransferSizeRequestMessage() {
            fSequence = ObservableMessage.SequenceGenerator.nextID();
        }

        public final long getSequenceNumber() {
            return fSequence;
        }

        /**
         * The request's sequence number is copied into the reply, so the reply matches the
         * observer registered for this request.
         */
        public TransferSizeReturnMessage createReturnMessage(final IndirectCommunicationGroup aIndirectCommunicationGroup) {
            return new TransferSizeReturnMessage( fSequence, aIndirectCommunicationGroup );
        }
    }

    private static class TransferSizeReturnMessage implements ReturnMessage {
        
        private static final long serialVersionUID = 2596496570472825387L;

        private final long fSequence;
        private final Map<Instance, AtomicLong> fBytesForwardedMap;

        private TransferSizeReturnMessage(final long aSequence,
                final IndirectCommunicationGroup aIndirectCommunicationGroup) {
            fSequence = aSequence;
            // The map is copied when the reply is built; the AtomicLong values inside are the same
            // objects, not copies.
            fBytesForwardedMap = new HashMap<Instance, AtomicLong>(aIndirectCommunicationGroup.fBytesForwardedMap);
        }

        public final long getOriginalSequenceNumber() {
            return fSequence;
        }
        
        private Map<Instance,AtomicLong> getBytesForwarded() {
            return Collections.unmodifiableMap( fBytesForwardedMap );
        }
    }
}
