package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A communication group multiplexes all sends, receives and error messages to and from a set of nodes at a distributed site.
 *
 * Once communication is established any important changes in the world are propagated as follows:
 * a) The Dispatcher is invoked with any messages sent from remote sites.
 * b) The ErrorHandler is notified of write errors and of lost communication to remote sites.
 * c) CommunicationObservers are informed when communication to an Instance is established or lost.
 */
public final class DirectCommunicationGroup implements Runnable, CommunicationGroup {
    private final Selector fSelector;

    private final Map<Instance, TransmissionChannel> fTransmissionChannelAddressBook;
    private final Set<Instance> fSeenInstances;
    private HashSet<Selectable> fPendingChannels;

    private final ErrorHandler fErrorHandler;

    private final ObservableMessageRegistry fReturnRegistry;

    private final ConcurrentUniqueQueue<Runnable> fRunnables = new ConcurrentUniqueQueue<Runnable>();

    private final Instance fThisInstance;

    private ChannelDispatcher<Message> fDispatch = null;
    private ExecutorService fDispatchExec = null;

    // Threading stuff
    private final AtomicBoolean fKeepGoing;
    private Thread fThread;

    // The set of instances that we expect to see through doSelect().  Accessed only on the select thread.
    // Does not include the Instances for which we currently have no connection due to error.
    private final Set<Instance> fExpectedInstances = new HashSet<Instance>();

    /* The maximum rate limit incurred when receiving data, in bytes/s. */
    private static final int DEFAULT_INCOMING_DATA_RATE  = 50 * 1024;
    /* The maximum burst of data that can be received before incurring the rate limit, in bytes. */
    private static final int DEFAULT_INCOMING_BURST_SIZE = 10 * DEFAULT_INCOMING_DATA_RATE;

    /**
     * One limiter per direction, shared by every group built with the defaults: 50 * 1024 = 51,200
     * bytes/s, with a burst of 10 * 51,200 = 512,000 bytes.
     */
    private static final RateLimiter INCOMING_RATE_LIMITER =
        new RateLimiter("INCOMING", DEFAULT_INCOMING_DATA_RATE, DEFAULT_INCOMING_BURST_SIZE);


    /* The maximum rate limit incurred when sending data, in bytes/s. */
    private static final int DEFAULT_OUTGOING_DATA_RATE  = 50 * 1024;
    /* The maximum burst of data that can be sent before incurring the rate limit, in bytes. */
    private static final int DEFAULT_OUTGOING_BURST_SIZE = 10 * DEFAULT_OUTGOING_DATA_RATE;

    /* Rate limiter used when transmitting data. */
    private static final RateLimiter OUTGOING_RATE_LIMITER =
        new RateLimiter("OUTGOING", DEFAULT_OUTGOING_DATA_RATE, DEFAULT_OUTGOING_BURST_SIZE);

    /* Rate limiter used when receiving data. */
    private final RateLimiter fIncomingRateLimiter;

    private final RateLimiter fOutgoingRateLimiter;


    /**
     * Constructor
     *
     * @param errorHandler   Who to notify of communication errors
     * @param registry       Who to tell about return messages we receive
     * @param thisInstance   The Instance that this group represents.
     */
    private DirectCommunicationGroup(final ErrorHandler errorHandler, final ObservableMessageRegistry registry,
                                     final Instance thisInstance, final RateLimiter incomingRateLimiter,
                                     final RateLimiter outgoingRateLimiter) {
        this.fIncomingRateLimiter = incomingRateLimiter;
        this.fOutgoingRateLimiter = outgoingRateLimiter;
        Log.LOGGER.log(DistcompLevel.FIVE, "In DirectCommunicationGroup constructor.");
        fErrorHandler = errorHandler;
        fReturnRegistry = registry;
        fThisInstance = thisInstance;

        fKeepGoing = new AtomicBoolean(true);

        fTransmissionChannelAddressBook = Collections.synchronizedMap(new HashMap<Instance, TransmissionChannel>());
        fSeenInstances = Collections.synchronizedSet(new HashSet<Instance>());

        fPendingChannels = new LinkedHashSet<Selectable>();

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        Log.LOGGER.log(DistcompLevel.SIX, "About to call Selector.open()");
        try {
            fSelector = Selector.open();
        } catch (final IOException e) {
            throw new PeerMessagingRuntimeException("Unexpected IOException while opening a selector for " + thisInstance, e);
        }
        Log.LOGGER.log(DistcompLevel.SIX, "Called Selector.open()");
        ///////////////////////////////////////////////////////////////////////////////////////////////////

        Log.LOGGER.log(DistcompLevel.FIVE, "Exiting DirectCommunicationGroup constructor.");
    }


    /**
     *
     * @param errorHandler   Who to notify of communication errors
     * @param registry       Who to tell about return messages we receive
     * @param thisInstance   The Instance that this group represents.
     * @param incomingRateLimiter The RateLimiter to use when receiving data.
     * @param outgoingRateLimiter The RateLimiter to use when transmitting data.
     * @return A DirectCommunicationGroup whose select thread has been started
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler, final ObservableMessageRegistry registry,
                                                 final Instance thisInstance, final RateLimiter incomingRateLimiter,
                                                 final RateLimiter outgoingRateLimiter) {
        final DirectCommunicationGroup directCommunicationGroup =
            new DirectCommunicationGroup(errorHandler, registry, thisInstance, incomingRateLimiter, outgoingRateLimiter);
        directCommunicationGroup.startSelectThread();
        return directCommunicationGroup;
    }

    /**
     * Builds a group using the default rate limiters.
     *
     * @param errorHandler   Who to notify of communication errors
     * @param registry       Who to tell about return messages we receive
     * @param thisInstance   The Instance that this group represents.
     * @return A DirectCommunicationGroup with default behaviour
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler, final ObservableMessageRegistry registry,
                                                 final Instance thisInstance) {
        return DirectCommunicationGroup.build(errorHandler, registry, thisInstance, INCOMING_RATE_LIMITER, OUTGOING_RATE_LIMITER);
    }


    private void startSelectThread() {
        // Called from build once construction has finished, so the thread never sees a partly
        // built object. The daemon flag keeps this thread from holding the JVM open.
        fThread = new Thread(this, "CommGroup select thread " + toString());
        fThread.setDaemon(true);
        fThread.start();
    }


    private TransmissionChannel[] getAllTransmissionChannels() {
        // Iterating a synchronized map's views needs the map's own lock; the copy lets callers use
        // the channels without holding it.
        synchronized (fTransmissionChannelAddressBook) {
            TransmissionChannel[] channelsCopy = new TransmissionChannel[fTransmissionChannelAddressBook.values().size()];
            channelsCopy = fTransmissionChannelAddressBook.values().toArray(channelsCopy);
            return channelsCopy;
        }
    }


    public Awaitable setDispatcher(final Dispatcher<Message> dispatch, final ExecutorService execService) {
        return setDispatcher(new ForwardingDispatcher(dispatch), execService);
    }

    public Awaitable setDispatcher(final ChannelDispatcher<Message> dispatch, final ExecutorService execService) {
        // Save the dispatcher in case we connect to anything later on
        fDispatch = dispatch;
        fDispatchExec = execService;
        
        Log.LOGGER.log(DistcompLevel.FIVE, "Attaching dispatcher: " + dispatch + " to " + getAddressBookSize() + " channels");

        TransmissionChannel[] channels = getAllTransmissionChannels();
        // Inform every connection we know about
        for (TransmissionChannel channel : channels) {
            channel.setDispatcher(dispatch, execService);
        }

        // Completes at once, because the dispatcher has already been handed to every known
        // channel.
        return new Awaitable() {
                public boolean await(long timeout, TimeUnit units) { return true; }
            };
    }

    public void sendTo(final List<Instance> destinations, final Message message) {
        Log.LOGGER.log(DistcompLevel.FIVE, "sendTo(list) - that's " + destinations.size());
        sendToImpl(destinations, message);
    }

    public void returnTo(final Instance destination, final ReturnMessage message) {
        sendToImpl(Arrays.asList(destination), message);
    }

    public void returnTo(final List<Instance> destinations, final ReturnMessage message) {
        Log.LOGGER.log(DistcompLevel.FIVE, "returnTo(list) - that's " + destinations.size());
        sendToImpl(destinations, message);
    }

    @Override
    public void sendTo(List<Instance> destinations, ObservableMessage message, MessageObserver observer) {
        Log.LOGGER.log(DistcompLevel.FIVE, "sendTo(list) with observer - that's " + destinations.size());
        sendToWithObserverImpl(destinations, message, observer);
    }

    @Override
    public void sendTo(Instance destination, ObservableMessage message, MessageObserver observer) {
        sendToWithObserverImpl(Arrays.asList(destination), message, observer);
    }

    public void sendTo(final Instance destination, final Message message) {
        sendToImpl(Arrays.asList(destination), message);
    }

    private Map<Instance, TransmissionChannel> getCurrentDestinations(final List<Instance> destinations,
                                                                      final Message message) {
        Map<Instance, TransmissionChannel> valueSet = new HashMap<Instance, TransmissionChannel>();

        for (final Instance destination : destinations) {
            final TransmissionChannel transmissionChannel = fTransmissionChannelAddressBook.get(destination);
            if (transmissionChannel != null) {
                valueSet.put(destination, transmissionChannel);
            } else if (fSeenInstances.contains(destination)) {
                /* The destination was previously present in the address book but has since been removed.
                 * We just continue here, without failing. */
                Log.LOGGER.log(DistcompLevel.TWO, "DirectCommunicationGroup can no longer send " + message + " to " +
                               destination);
            } else {
                Log.LOGGER.log(DistcompLevel.TWO, "DirectCommunicationGroup cannot send " + message + " to " +
                               destination);
                // All channels are looked up before anything is enqueued, so one never-seen
                // destination means no destination receives the message.
                throw new UnableToSendDueToNoAddressBookEntryException(message, destination);
            }
        }

        return valueSet;
    }

    private void sendToWithObserverImpl(final List<Instance> destinations, final ObservableMessage message,
                                                  final MessageObserver observer) {
        final Map<Instance, TransmissionChannel> channelSet = getCurrentDestinations(destinations, message);
        // The observer expects returns only from destinations that currently have a channel, while
        // the registry is given the full destination list.
        observer.expectReturnsFrom(message.getSequenceNumber(),
                                   new ArrayList<Instance>(channelSet.keySet()));
        // Registered before the message is sent, so a return cannot arrive before its observer is
        // known.
        fReturnRegistry.addReturnMessageObserver(message, destinations, observer);
        sendToChannel(channelSet.values(), message);
    }

    private void sendToImpl(final List<Instance> destinations, final Message message) {
        final Map<Instance, TransmissionChannel> channelSet = getCurrentDestinations(destinations, message);
        sendToChannel(channelSet.values(), message);
    }

    /**
     * Sends the given message to the given channels.
     *
     * @param channels a collection of TransmissionChannel instances
     * @param message a Message instance
     */
    private void sendToChannel(final Collection<TransmissionChannel> channels, final Message message) {
        for (TransmissionChannel channel : channels) {
            try {
                Log.LOGGER.log(DistcompLevel.FIVE, "Enqueuing a message: " + message + " to: " + channel.getRemoteProcess());
                // The message is queued on the caller's thread; interest ops are changed only on
                // the select thread.
                channel.enqueueMessageForSending(message);
                invokeOnSelectThread(new AddOpWrite(channel));
            }
            catch (IOException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "IOException during sendTo", e);
                fErrorHandler.writeError(channel.getRemoteProcess(), e);
            }
            catch (Throwable e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Unhandled Throwable during sendTo: ", e);
                fErrorHandler.writeError(channel.getRemoteProcess(), e);
            }
        }
    }
    
    public List<Instance> getConnectedInstances() {
        synchronized (fTransmissionChannelAddressBook) {
            return new ArrayList<Instance>(fTransmissionChannelAddressBook.keySet());
        }
    }
    
    public Instance getLocalInstance() {
        return fThisInstance;
    }

    public Map<Instance, Pair<Long, Long>> getBytesTransferredToInstances() {
        Map<Instance, Pair<Long, Long>> instanceData = new HashMap<Instance, Pair<Long, Long>>();
        synchronized (fTransmissionChannelAddressBook) {
        Set<Instance> knownInstances = fTransmissionChannelAddressBook.keySet();
        for(Instance i : knownInstances) {
            TransmissionChannel channel = fTransmissionChannelAddressBook.get(i);
            instanceData.put(i, new Pair<Long, Long>(channel.getTotalReadBytes(), channel.getTotalWriteBytes()));
        }
        }
        return instanceData;
    }


    private int getAddressBookSize() {
        return fTransmissionChannelAddressBook.size();
    }


    public void closeStreams() {
        Log.LOGGER.log(DistcompLevel.FIVE, "Closing channels");
        fKeepGoing.set(false);
        // Wakes a select() that could otherwise block for up to 5 seconds, so the cleared flag is
        // seen promptly.
        fSelector.wakeup();        
        
        try {
            // The 200 ms wait exceeds the 100 ms grace period plus a 50 ms select, so the thread
            // has usually exited before the channels are closed here. If it has not, closing the
            // selector makes its next select throw ClosedSelectorException and it returns.
            fThread.join(200);
            Log.LOGGER.log(DistcompLevel.FIVE, "Joined select() thread, closing channels. fThread.isAlive() = " + fThread.isAlive());
        }
        catch (InterruptedException e) {
            Log.LOGGER.log(DistcompLevel.FIVE, "Interruption during join", e);
        }        

        TransmissionChannel[] channels = getAllTransmissionChannels();
        for (TransmissionChannel channel : channels) {
            try {
                channel.close();
            }
            catch (IOException e) {
                Log.LOGGER.log(DistcompLevel.TWO, "IOException during close: ", e);
            }
        }

        Log.LOGGER.log(DistcompLevel.FIVE, "Clearing TransmissionChannelAddressBook");
        fTransmissionChannelAddressBook.clear();
        
        try {
            fSelector.close();
        }
        catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.TWO, "IOException during selector close: ", e);
        }
        
    }


    /**
     * Puts a new connection into the group to talk to. Hooks set up:
     * <ul>
     *   <li>Fire communication observers (for all channels)
     *   <li>Request selector callback (for all channels)
     * </ul>
     *
     * @param connection   A setup and established socket to initialise the new Instance with
     */
    public void addConnection(final Connection connection) {
        final TransmissionChannel transmissionChannel =
            new TransmissionChannel(connection, fErrorHandler, fIncomingRateLimiter, fOutgoingRateLimiter);

        final Instance remoteInstance = connection.getRemoteInstance();
        // The channel enters the address book at once, so sends made from now on find it and can
        // enqueue messages before the select thread has registered it.
        fTransmissionChannelAddressBook.put(remoteInstance, transmissionChannel);
        // Entries are only ever added to fSeenInstances, so after a later removal, sends to this
        // instance are skipped with a log instead of throwing.
        fSeenInstances.add(remoteInstance);

        // Inform observers that this connection is now up
        for (final CommunicationObserver observer : new ArrayList<CommunicationObserver>(fCommunicationObservers)) {
            // Observers hear of the connection before the select thread has registered the
            // channel.
            observer.communicationEstablished(connection.getRemoteInstance());
        }

        invokeOnSelectThread(new Runnable() {
                public void run() {
                    try {
                        Log.LOGGER.log(DistcompLevel.FIVE, "Registering " + transmissionChannel + " with selector.");
                        transmissionChannel.registerWithSelector(fSelector, SelectionKey.OP_READ, transmissionChannel);
                        // The instance is expected only after registration succeeded; on
                        // IOException it stays out of fExpectedInstances and detectLostInstances
                        // does not report it.
                        fExpectedInstances.add(connection.getRemoteInstance());

                        // A dispatcher set before this point is applied here; one set later
                        // reaches this channel through setDispatcher's loop over the address book.
                        if (fDispatch != null) {
                            Log.LOGGER.log(DistcompLevel.FIVE, "Adding dispatcher to " + transmissionChannel);
                            transmissionChannel.setDispatcher(fDispatch, fDispatchExec);
                        }

                    }
                    catch (IOException e) {
                        Log.LOGGER.log(DistcompLevel.TWO, "IOException while adding a new connection", e);
                        removeInstanceNoNotification(connection.getRemoteInstance());
                        notifyLostCommunication(connection.getRemoteInstance(), e);
                    }
                }

                public String toString() {
                    return "addConnection( " + connection + " )";
                }
            });
    }

    public void removeInstance(final Instance instance) {
        removeInstanceNoNotification(instance);
        // Observers and the error handler are told with a null cause.
        notifyLostCommunication(instance, null);        
    }

    private void removeInstanceNoNotification(final Instance instance) {
        // Removed from the address book at once so no further sends reach it; closing the channel
        // and forgetting the expected instance happen later on the select thread.
        final TransmissionChannel transmissionChannel =
            fTransmissionChannelAddressBook.remove(instance);
        if (transmissionChannel == null) {
            Log.LOGGER.log(DistcompLevel.FIVE, "Attempted to remove " + instance + " that is not in address book");
        }
        // Queued even when no channel was found, so the instance is still dropped from
        // fExpectedInstances.
        invokeOnSelectThread(new Runnable() {
                public void run() {
                    Log.LOGGER.log(DistcompLevel.FIVE, "About to call safeCloseTransmissionChannel for " +
                                   instance);
                    safeCloseTransmissionChannel(transmissionChannel);
                    Log.LOGGER.log(DistcompLevel.FIVE, "About to remove " + instance + " from " +
                                   "fExpectedInstances");
                    fExpectedInstances.remove(instance);
                    Log.LOGGER.log(DistcompLevel.FIVE, "Finished removing " + instance + " from " +
                                   "fExpectedInstances");
                }

                private void safeCloseTransmissionChannel(final TransmissionChannel transmissionChannel) {
                    if (transmissionChannel == null) {
                        return;
                    }
                    try {
                        transmissionChannel.close();
                    } catch (IOException ioe) {
                        Log.LOGGER.log(DistcompLevel.TWO, "IOException closing " + transmissionChannel, ioe);
                    }
                }

                public String toString() {
                    return "removeInstance( " + instance + " )";
                }
            });
    }


    private final List<CommunicationObserver> fCommunicationObservers = Collections.synchronizedList(new LinkedList<CommunicationObserver>());

    public void addCommunicationObserver(final CommunicationObserver observer) {
        fCommunicationObservers.add(observer);
    }

    public void removeCommunicationObserver(final CommunicationObserver observer) {
        fCommunicationObservers.remove(observer);
    }


    private static final class AddOpWrite implements Runnable {

        private final TransmissionChannel fTransmissionChannel;

        private AddOpWrite(final TransmissionChannel transmissionChannel) {
            fTransmissionChannel = transmissionChannel;
        }

        public void run() {
            fTransmissionChannel.addInterestOps(SelectionKey.OP_WRITE);
        }

        /**
         * Equality by channel lets ConcurrentUniqueQueue hold at most one pending write-interest
         * request per channel.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AddOpWrite that = (AddOpWrite) o;

            return fTransmissionChannel.equals(that.fTransmissionChannel);
        }

        @Override public int hashCode() {
            return fTransmissionChannel.hashCode();
        }

        @Override public String toString() {
            return "addInterestOps(SelectionKey.OP_WRITE) for " + fTransmissionChannel;
        }
    }


    private void invokeOnSelectThread(final Runnable runnable) {
        fRunnables.add(runnable);
        fSelector.wakeup();
    }

    //#################################################################################################################
    // Start of Select Thread methods.
    // Anything that happens thereafter happens on the select thread until Runnable.run() returns
    //


    /**
     * Main body thread method. Services selector and any changes to selection key methods (addition of new TransmissionChannel etc).
     */
    public void run() {
        long keepGoingTestTimeMillis = -1;
        try {
            boolean terminating = false;
            long timeBetweenKeepGoingTests = 5000L;
            long timeBetweenKeepGoingTestsWhenTerminating = 200L;
            do {
                if (!fKeepGoing.get() && !terminating) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "Shutting down select() thread");
                    terminating = true;
                    // During shutdown the select timeouts become 50 ms and 25 ms, so the deadline
                    // is rechecked several times within the 100 ms grace period.
                    timeBetweenKeepGoingTests = 100/2;
                    timeBetweenKeepGoingTestsWhenTerminating = timeBetweenKeepGoingTests/2;

                    // Keep servicing the selector for a short grace period before returning.
                    keepGoingTestTimeMillis = System.currentTimeMillis() + 100;
                }
                // The grace deadline is set once, when shutdown is first seen; the loop ends at
                // the first check after it has passed.
                if (terminating && System.currentTimeMillis() > keepGoingTestTimeMillis) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "select() thread returning");
                    break;
                }
                // Must do this before select() as well as later.
                drainRunnableQueue();

                if (doSelect(timeBetweenKeepGoingTests, timeBetweenKeepGoingTestsWhenTerminating)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "DirectCommunicationGroup.doSelect() returned TRUE, select thread exiting");
                    break;
                }
                detectLostInstances();
            } while (true);
        } catch (Error e) {
            // The error handler hears of the Error before it is rethrown, which ends the select
            // thread.
            Log.LOGGER.log(DistcompLevel.ONE, "DirectCommunicationGroup caught an Error.", e);
            fErrorHandler.communicationError(e);
            throw e;
        } finally {
            Log.LOGGER.log(DistcompLevel.TWO, "DirectCommunicationGroup select thread exiting.");
        }
    }


    /**
     * Called by the select() while loop each time round to drain the job run list.
     */
    private void drainRunnableQueue() {
        Runnable runnable = fRunnables.poll();
        while (runnable != null) {
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "Running " + runnable + " on select thread");
                runnable.run();
            } catch (RuntimeException re) {
                // A failing runnable is logged and the rest of the queue still runs; an Error
                // stops the drain and leaves later runnables queued.
                Log.LOGGER.log(DistcompLevel.ONE, "RuntimeException thrown by runnable on select thread.", re);
            } catch (Error err) {
                Log.LOGGER.log(DistcompLevel.ONE, "Error thrown by runnable on select thread.", err);
                throw err;
            }
            runnable = fRunnables.poll();
        }
    }


    /**
     * The MessageInfo is dropped; the wrapped dispatcher sees only the message and its source.
     */
    private static final class ForwardingDispatcher implements ChannelDispatcher<Message> {
        private final Dispatcher<Message> fMessageDispatcher;

        private ForwardingDispatcher(final Dispatcher<Message> messageDispatcher) {
            fMessageDispatcher = messageDispatcher;
        }

        @Override public void dispatch(final Message message, final Instance source, final MessageInfo info) {
            fMessageDispatcher.dispatch(message, source);
        }
    }

    /**
     * Waits for the next IO operations and services the channels that are ready or still pending.
     *
     * @param maxKeepGoingTest           time in millis to wait in select() when no channels are pending.
     * @param iterationTimeout           time in millis to wait in select() when channels are still pending.
     * @return true if the select thread should exit.
     */
    private boolean doSelect(long maxKeepGoingTest, long iterationTimeout) {
        // Normally 5000 and 200 ms; during shutdown 50 and 25 ms.
        assert maxKeepGoingTest >= iterationTimeout : "shortSelectTimeout expected to be less than or equal to selectTimeout";
        // Block until next events / ops are ready
        int keysReadyForOp = 0;

        try {
            final long busyLoopAvoidanceThreshold;
            if(fPendingChannels.isEmpty()) {
                busyLoopAvoidanceThreshold = maxKeepGoingTest;
                Log.LOGGER.log(DistcompLevel.SIX, "doSelect(): fresh select");
            } else {
                // We may have got out of select with pending channels,
                // so wait around to avoid busy-loop. If we time-out, then we re-test the pending channels.
                busyLoopAvoidanceThreshold = iterationTimeout;
                Log.LOGGER.log(DistcompLevel.SIX, "doSelect(): # keys deferred:" +fPendingChannels.size());
            }
            // With channels pending the shorter timeout is used, so they are retried soon without
            // spinning.
            keysReadyForOp = fSelector.select(busyLoopAvoidanceThreshold);
            // A timeout with channels still pending counts as ready, so channels deferred in the
            // last round are serviced again even when no key fired.
            keysReadyForOp = (keysReadyForOp > 0 || !fPendingChannels.isEmpty()) ? 1 : 0;
        } catch (CancelledKeyException cke) {
            logInvalidKeys(DistcompLevel.FIVE, fSelector);
            Log.LOGGER.log(DistcompLevel.TWO, "CancelledKeyException calling select() - select thread will continue.");
            // A cancelled key does not stop the thread; the next loop selects again.
            return false;
        } catch (IOException ioe) {
            Log.LOGGER.log(DistcompLevel.TWO, "IOException calling select() - returning", ioe);
            // An IOException or a closed selector ends the select thread.
            return true;
        } catch (ClosedSelectorException cse) {
            if (fKeepGoing.get()) {
                Log.LOGGER.log(DistcompLevel.TWO, "Selector was closed unexpectedly - returning", cse);
            } else {
                Log.LOGGER.log(DistcompLevel.FOUR, "Selector was closed as expected - returning", cse);
            }
            return true;
        }

        if (keysReadyForOp != 0) {

            final List<BrokenInstance> exceptionalInstances = new LinkedList<BrokenInstance>();

            // NB this is the list of *ready* keys, not the list of all registered keys.
            final Set<SelectionKey> selectedKeys = fSelector.selectedKeys();

            // We add all ready to be serviced keys to the pending-key-to-be-processed list.
            // If they return false from handleSelect, we remove them from the deferred list.
    
            for (final SelectionKey key : selectedKeys) {
                final Object attachment = key.attachment();
                assert attachment instanceof Selectable :
                        "Failed to handle SelectionKey: attachment must be instance of Selectable";
                try {
                    if (key.isValid() && key.isWritable()) {
                        Log.LOGGER.log(DistcompLevel.SIX, "doSelect(): Key " + key.hashCode() + " writable");
                    }
                    final Selectable channel = (Selectable) attachment;
                    // fPendingChannels is a set, so a channel that becomes ready again while still
                    // pending from an earlier round is held only once.
                    fPendingChannels.add(channel);
                } catch (ClassCastException cce) {
                    Log.LOGGER.log(DistcompLevel.ONE, "Failed to handle SelectionKey attachment: " + attachment +
                                   " must be instance of Selectable: ", cce);
                }
            }

            // The selector never removes keys from its selected set by itself; without this a key
            // would be reported again on every later select.
            selectedKeys.clear();

            //
            // from now on, be careful where to operate on.
            // the KEYS below refer to all keys ever registered,
            // whereas the CHANNELS are those which have data to transfer
            //
            for (Iterator<Selectable> channelsToUpdateIterator = fPendingChannels.iterator();
                 channelsToUpdateIterator.hasNext();) {
                Selectable selectable = channelsToUpdateIterator.next();
                boolean handleSelectReturn = false;
                try {
                    handleSelectReturn = selectable.handleSelect();
                } catch (EOFException eof) {
                    Log.LOGGER.log(DistcompLevel.SIX, "EOF during handleSelect() on " + fThisInstance);
                    exceptionalInstances.add(new BrokenInstance(selectable.getRemoteProcess(), eof));
                } catch (IOException | RuntimeException ioe) {
                    Log.LOGGER.log(DistcompLevel.ONE, "Exception during handleSelect() on " + fThisInstance + ": ", ioe);
                    exceptionalInstances.add(new BrokenInstance(selectable.getRemoteProcess(), ioe));
                } finally {
                    // A channel stays pending only when handleSelect returned true. An exception
                    // leaves the flag false, so a broken channel is always dropped from the
                    // pending set.
                    if (!handleSelectReturn) {
                        channelsToUpdateIterator.remove();
                    }
                }
            }

            if (!exceptionalInstances.isEmpty()) {
                // Removal runs after the loop so the pending-set iterator is not disturbed. The
                // channel close itself is only queued, and happens when the runnable queue is next
                // drained.
                removeInstancesAndNotifyErrorHandler(exceptionalInstances);
            }
        }

        return false;
    }


    private static void logInvalidKeys(final Level level, final Selector selector) {
        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            for (SelectionKey key : selector.keys()) {
                if (!key.isValid()) {
                    Log.LOGGER.log(level, key + " is not valid.");
                }
            }
        }
    }


    /**
     * Collected during the pending loop so that removal and notification wait until the iteration
     * is over.
     */
    private static class BrokenInstance {
        private final Instance fInstance;
        private final Throwable fThrownException;

        private BrokenInstance(final Instance instance, final Throwable thrownException) {
            fInstance = instance;
            fThrownException = thrownException;
        }

        private void removeInstanceAndNotifyErrorHandler(final DirectCommunicationGroup directCommunicationGroup) {
            directCommunicationGroup.removeInstanceNoNotification(fInstance);
            directCommunicationGroup.notifyLostCommunication(fInstance, fThrownException);
        }
    }


    private void removeInstancesAndNotifyErrorHandler(final List<BrokenInstance> exceptionalInstances) {
        for (BrokenInstance brokenInstance : exceptionalInstances) {
            brokenInstance.removeInstanceAndNotifyErrorHandler(this);
        }
    }


    /**
     * Compares the instances this thread registered against those whose keys the selector still
     * holds. Closing a channel cancels its key, and the key leaves keys() only after a later
     * select, so a loss is noticed a round later.
     */
    private void detectLostInstances() {
        // During shutdown channels are closed on purpose, so missing keys are not treated as lost
        // communication.
        if (!fKeepGoing.get()) {
            return;
        }
        final Collection<Instance> instancesRegisteredWithSelector = getRegisteredInstances();
        final Collection<Instance> missingInstances = setdiff(fExpectedInstances, instancesRegisteredWithSelector);
        // removeInstance only queues the removal from fExpectedInstances. The queue is drained at
        // the top of the next loop before this method runs again, so each missing instance is
        // reported once.
        for (final Iterator<Instance> iterator = missingInstances.iterator(); iterator.hasNext();) {
            final Instance missingInstance = iterator.next();
            Log.LOGGER.log(DistcompLevel.FOUR,
                           "Expected " + missingInstance + " to be registered with selector but it was not");

            // Remove the instance from the address book and notify observers and the error handler.
            removeInstance(missingInstance);
        }

        final Collection<Instance> keysNotInFExpectedInstances = setdiff(instancesRegisteredWithSelector, fExpectedInstances);
        if (!keysNotInFExpectedInstances.isEmpty()) {
            Log.LOGGER.log(DistcompLevel.ONE, "DirectCommunicationGroup in unexpected state - there are Instances registered with the selector that we did not put there.");
            assert false : "Unexpected instance registered with selector";
        }
    }


    private Collection<Instance> setdiff(final Collection<Instance> firstSet, final Collection<Instance> listToRemove) {
        // Not a true set difference: duplicates in the first collection are kept.
        final List<Instance> result = new ArrayList<Instance>(firstSet);
        result.removeAll(listToRemove);
        return result;
    }


    private Collection<Instance> getRegisteredInstances() {
        final int nKeysRegisteredWithSelector = fSelector.keys().size();
        // The initial size of this list is the number of keys currently held by the selector,
        // which may be an overestimate since some of them may have been cancelled.
        final List<Instance> result = new Vector<Instance>(nKeysRegisteredWithSelector);
        for (final SelectionKey key : fSelector.keys()) {
            final Object attachment = key.attachment();
            if (attachment instanceof Selectable) {
                result.add(((Selectable) attachment).getRemoteProcess());
            } else {
                Log.LOGGER.log(DistcompLevel.ONE, "DirectCommunicationGroup in unexpected state - found non-Selectable [" +
                                                          attachment + "] attached to selection key.");
                assert false : "Found non-Selectable attached to selection key";
            }
        }
        return result;
    }


    private void notifyLostCommunication(final Instance lostInstance, @Nullable final Throwable thrownException) {
        assert lostInstance != null : "Must specify the instance we've lost communication to";
        Log.LOGGER.log(DistcompLevel.FIVE, "Notifying error handler of loss of communication to " + lostInstance);
        // Observers are told before the error handler; the cause is null when removal was
        // requested through removeInstance.
        for (final CommunicationObserver observer : new ArrayList<CommunicationObserver>(fCommunicationObservers)) {
            observer.communicationLost(lostInstance, thrownException);
        }
        fErrorHandler.lostCommunication(lostInstance, thrownException);
    }


    /**
     * A lock-guarded queue that only permits each Object to occur at most once in the queue.
     */
    private static final class ConcurrentUniqueQueue<E> {
        private final ReentrantLock fLock = new ReentrantLock();
        private final Queue<E> fQueue = new LinkedList<E>();
        private final Set<E> fSet = new HashSet<E>();

        private void add(final E element) {
            // Nulls are rejected because poll uses null to mean the queue is empty.
            if (element == null) {
                throw new NullPointerException("A ConcurrentUniqueQueue can not contain nulls");
            }
            fLock.lock();
            try {
                // Only the first of several equal elements is queued, and an element can be added
                // again once poll has taken it. With AddOpWrite's equality this turns many sends
                // on one channel into a single pending write-interest update. The anonymous
                // runnables keep identity equality, so they are never merged.
                if (fSet.add(element)) {
                    fQueue.add(element);
                }
            } finally {
                fLock.unlock();
            }
        }

        private E poll() {
            fLock.lock();
            try {
                final E result = fQueue.poll();
                if (result == null) {
                    return null;
                } else {
                    // Dropping the set entry here is what lets the same element be queued again
                    // after it has been taken.
                    fSet.remove(result);
                    return result;
                }
            } finally {
                fLock.unlock();
            }
        }
    }
}
