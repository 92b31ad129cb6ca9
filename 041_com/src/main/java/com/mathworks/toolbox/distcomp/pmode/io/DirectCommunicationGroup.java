package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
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
import com.mathworks.toolbox.distcomp.util.PackageInfo;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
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
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.jetbrains.annotations.Nullable;

/**
 * This is an implementation of CommunicationGroup where the messages are sent
 * through TransmissionChannels maintained by this class and serviced by a
 * dedicated select thread.
 */
public final class DirectCommunicationGroup implements Runnable, CommunicationGroup {

    private static final int MAX_SELECT_THREADS = 8;
    private static final int MAX_DISPATCHER_THREADS = 8;
    private static final long THREAD_TIMEOUT_MILLISECONDS = 60000;


    private final Selector fSelector;
    private final Map<Instance, TransmissionChannel> fTransmissionChannelAddressBook;

    /**
     * The set of channels that the last call to selector.selectedKeys()
     * indicated would be ready to read. Store this set as a field so that if
     * work scheduled on fChannelHandleExec is incomplete, can do it again on
     * the next call to doSelect() without having to call select again.
     */
    private HashSet<TransmissionChannel> fPendingChannels;

    /**
     * A queue of Runnables to be executed on the "select" thread.
     */
    private final ConcurrentUniqueQueue<Runnable> fRunnables = new ConcurrentUniqueQueue<Runnable>();

    /**
     * A dispatcher that will get attached to each TransmissionChannel in this
     * CommunicationGroup
     */
    private ChannelDispatcher<Message> fDispatch = null;

    private final SequentialExecutor fDispatchExec;

    private final AtomicBoolean fKeepGoing;
    private Thread fThread;
    private final ObservableMessageRegistry fReturnRegistry;
    private final ErrorHandler fErrorHandler;
    private final Instance fThisInstance;
    private final Set<Instance> fExpectedInstances = new HashSet<Instance>();

    /**
     * These limiters are static, so every group built without explicit limiters shares the same
     * incoming and outgoing flow-control state.
     */
    private static final RateLimiter INCOMING_RATE_LIMITER = new RateLimiter("INCOMING",
            51200, 512000);
    private static final RateLimiter OUTGOING_RATE_LIMITER = new RateLimiter("OUTGOING",
            51200, 512000);


    /**
     * The rate limiter used by this group for applying flow
     * control to messages from the remote party
     */
    private final RateLimiter fIncomingRateLimiter;
    private final RateLimiter fOutgoingRateLimiter;

    /**
     * Used to notify ErrorHandler of loss of communication
     */
    private final ExecutorService fCommunicationLostExecutor = Executors
        .newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
            getClass().getSimpleName() + " fCommunicationLostExecutor-", PackageInfo.LOGGER));

    private final List<CommunicationObserver> fCommunicationObservers = new CopyOnWriteArrayList<CommunicationObserver>();
    private final ExecutorService fChannelHandleExec;

    /**
     * How long the select() call can block on the select thread.
     */
    private final long fSelectTimeoutMillis;

    /**
     * The shortened select() timeout to use when some channels have work
     * remaining for reason of flow control from {@linkplain ChannelDispatcher}
     */
    private final long fShortSelectTimeoutMillis;

    private DirectCommunicationGroup(final ErrorHandler errorHandler,
                                     final ObservableMessageRegistry returnRegistry,
                                     final Instance thisInstance,
                                     final RateLimiter incomingRateLimiter,
                                     final RateLimiter outgoingRateLimiter,
                                     final long selectTimeoutMillis,
                                     final long shortSelectTimeoutMillis) {
        fSelectTimeoutMillis = selectTimeoutMillis;
        fShortSelectTimeoutMillis = shortSelectTimeoutMillis;
        fIncomingRateLimiter = incomingRateLimiter;
        fOutgoingRateLimiter = outgoingRateLimiter;

        Log.LOGGER.log(DistcompLevel.FIVE, "In DirectCommunicationGroup constructor.");

        fErrorHandler = errorHandler;
        fReturnRegistry = returnRegistry;
        fThisInstance = thisInstance;
        fKeepGoing = new AtomicBoolean(true);
        fTransmissionChannelAddressBook = Collections
            .synchronizedMap(new HashMap<Instance, TransmissionChannel>());
        fPendingChannels = new LinkedHashSet<TransmissionChannel>();
        Log.LOGGER.log(DistcompLevel.FOUR, "Executing handle select using thread pool");
        fChannelHandleExec = ConcurrencyUtil.createThreadPool("fChannelHandleExec",
                MAX_SELECT_THREADS,
                THREAD_TIMEOUT_MILLISECONDS);

        Log.LOGGER.log(DistcompLevel.SIX, "About to call Selector.open()");
        try {
            fSelector = 	Selector.open();
        } catch (final IOException e) {
            // The checked IOException is wrapped, because a group cannot exist without a selector.
            throw new PeerMessagingRuntimeException(
                    "Unexpected IOException while opening a selector for " + thisInstance, e);
        }
        Log.LOGGER.log(DistcompLevel.SIX, "Called Selector.open()");
        fDispatchExec = new SequentialExecutor("fDispatcher", MAX_DISPATCHER_THREADS
                ,
                60 * 1000);
        Log.LOGGER.log(DistcompLevel.FIVE, "Exiting DirectCommunicationGroup constructor.");

    }

    /**
     * Builder method which constructs and fully initialises an
     * {@code
     * DirectCommunicationGroup}
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                 final ObservableMessageRegistry returnRegistry,
                                                 final Instance thisInstance,
                                                 final RateLimiter incomingRateLimiter,
                                                 final RateLimiter outgoingRateLimiter,
                                                 final long selectTimeoutMillis,
                                                 final long shortSelectTimeoutMillis) {
        final DirectCommunicationGroup group = new DirectCommunicationGroup(errorHandler,
                returnRegistry, thisInstance, incomingRateLimiter,
                outgoingRateLimiter, selectTimeoutMillis, shortSelectTimeoutMillis);
        // The select thread is started only after construction completes, so it never sees a
        // partly built object. Because the constructor is private, build() is the only way to
        // obtain a group.
        group.startSelectThread();
        return group;
    }

    /**
     * Builder method which constructs and fully initialises an
     * {@code
     * DirectCommunicationGroup}
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                 final ObservableMessageRegistry returnRegistry,
                                                 final Instance thisInstance,
                                                 final RateLimiter incomingRateLimiter,
                                                 final RateLimiter outgoingRateLimiter) {
        // The defaults are a 5000 ms select timeout and a 200 ms shortened timeout for when
        // channels have deferred work.
        return build(errorHandler, returnRegistry, thisInstance, incomingRateLimiter,
                outgoingRateLimiter, 5000, 200);
    }


    /**
     * Builder method which constructs and fully initialises an
     * {@code
     * DirectCommunicationGroup}
     */
    public static DirectCommunicationGroup build(final ErrorHandler errorHandler,
                                                 final ObservableMessageRegistry returnRegistry,
                                                 final Instance thisInstance) {
        return build(errorHandler, returnRegistry, thisInstance, INCOMING_RATE_LIMITER,
                OUTGOING_RATE_LIMITER);
    }


    private void startSelectThread() {
        fThread = new Thread(this, "CommGroup select thread " + this.toString());
        // As a daemon thread, the select thread does not keep the JVM alive.
        fThread.setDaemon(true);
        fThread.start();
    }


    private TransmissionChannel[] getAllTransmissionChannels() {
        // Iterating a view of a Collections.synchronizedMap requires holding the map's lock.
        // Holding it here also keeps the array size and the copied values consistent.
        synchronized (fTransmissionChannelAddressBook) {
            final TransmissionChannel[] channels = new TransmissionChannel[fTransmissionChannelAddressBook
                .values().size()];
            return fTransmissionChannelAddressBook.values()
                .toArray(channels);

        }
    }


    /**
     * Set a dispatcher for this CommunicationGroup. This dispatcher will be
     * attached to each TransmissionChannel in the group, and will receive all
     * messages received by the group. All channels in the group will have the
     * new dispatcher attached before the returned Awaitable indicates completion.
     * 
     * @param dispatch
     *            the dispatcher to set
     */
    @Override
    public Awaitable setDispatcher(Dispatcher<Message> dispatch) {
        return setDispatcher(new ForwardingDispatcher(dispatch));
    }

    /**
     * Attaches the dispatcher to all current channels and keeps it for
     * channels added later.
     * 
     * @param dispatch
     *            the dispatcher to set
     */
    public Awaitable setDispatcher(final ChannelDispatcher<Message> dispatch) {
        // Store the dispatcher so that we can add the dispatcher to remotes
        // added after connection
        fDispatch = dispatch;
        Log.LOGGER.log(DistcompLevel.FIVE,
            "Attaching dispatcher: " + dispatch + " to " + getAddressBookSize() + " channels");
        // Add the dispatcher to all of the channels
        for (final TransmissionChannel channel : getAllTransmissionChannels()) {
            channel.setDispatcher(dispatch, fDispatchExec);
        }
        // Every current channel was given the dispatcher synchronously above, so completion is
        // reported at once.
        return new Awaitable() {
            @Override
            public boolean await(long timeout, TimeUnit unit) {
                return true;
            }

        };
    }

    /**
     * Sends a message to a list of instances.
     */
    @Override
    public void sendTo(final List<Instance> instances, final Message message) {
        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER.log(DistcompLevel.FIVE, "sendTo(list) - that's " + instances.size());
        }
        sendToImpl(instances, message);
    }

    /**
     * Sends a ReturnMessage to an instance.
     */
    @Override
    public void returnTo(final Instance instance, final ReturnMessage message) {
        sendToImpl(Collections.singletonList(instance), message);
    }

    @Override
    public void returnTo(final List<Instance> instances, final ReturnMessage message) {
        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER.log(DistcompLevel.FIVE, "returnTo(list) - that's " + instances.size());
        }
        sendToImpl(instances, message);
    }

    /**
     * Sends a message to a list of instances and observe when returns come
     * back.
     * 
     * In other words specify an observer if you want to know when the
     * recipients return.
     */
    @Override
    public void sendTo(final List<Instance> instances, final ObservableMessage message,
                       final MessageObserver observer) {

        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER
                .log(DistcompLevel.FIVE, "sendTo(list) with observer - that's " + instances.size());
        }
        sendToWithObserverImpl(instances, message, observer);

    }

    /**
     * Send message to instance and observe when returns come back.
     */
    @Override
    public void sendTo(final Instance instance, final ObservableMessage message,
                       final MessageObserver observer) {
        sendToWithObserverImpl(Collections.singletonList(instance), message, observer);
    }

    /**
     * Send message to instance without observing return.
     */
    @Override
    public void sendTo(final Instance instance, final Message message) {
        sendToImpl(Collections.singletonList(instance), message);
    }

    private Map<Instance, TransmissionChannel> getCurrentDestinations(
                                                                      final List<Instance> instances,
                                                                      final Message message) {

        final Map<Instance, TransmissionChannel> destinations = new HashMap<Instance, TransmissionChannel>();
        for (final Instance instance : instances) {
            // Instances without a channel are logged and skipped; the error handler is not told
            // about them.
            final TransmissionChannel outputStream = fTransmissionChannelAddressBook.get(instance);
            if (outputStream == null) {
                Log.LOGGER
                    .log(DistcompLevel.TWO,
                        "DirectCommunicationGroup cannot send " + message + " to " + instance);
            } else {
                destinations.put(instance, outputStream);
            }
        }

        return destinations;
    }

    private void sendToWithObserverImpl(final List<Instance> specifiedDestinations,
                                        final ObservableMessage message,
                                        final MessageObserver observer) {

        final Map<Instance, TransmissionChannel> destinations = getCurrentDestinations(
                specifiedDestinations, message);

        // Tell observer who message was sent to
        observer.expectReturnsFrom(message.getSequenceNumber(), new ArrayList<>(destinations.keySet()));

        // We might not have anyone to send the message to, so log and early
        // return in that case
        if (destinations.isEmpty()) {
            Log.LOGGER
                .log(DistcompLevel.ONE,
                    "DirectCommunicationGroup cannot send command "
                            + message
                            + " None of the specified destinations were found in the address book: "
                            + specifiedDestinations);
            return;
        }

        // Register the observer for returns from the specified destinations
        fReturnRegistry.addReturnMessageObserver(message, specifiedDestinations, observer);

        sendToChannel(destinations.values(), message);
    }

    private void sendToImpl(final List<Instance> specifiedDestinations, final Message message) {
        final Map<Instance, TransmissionChannel> destinations = getCurrentDestinations(
                specifiedDestinations, message);
        sendToChannel(destinations.values(), message);
    }

    private void sendToChannel(final Collection<TransmissionChannel> destinations,
                               final Message message) {
        // Send to all identified channels
        for (final TransmissionChannel transmissionChannel : destinations) {
            try {

                if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "Enqueuing a message: " + message
                            + " to: " + transmissionChannel.getRemoteProcess());
                }
                transmissionChannel.enqueueMessageForSending(message);
                // Interest ops are changed only on the select thread. The wakeup inside
                // invokeOnSelectThread makes a blocked select() return so the new OP_WRITE
                // interest takes effect promptly.
                invokeOnSelectThread(new AddOpWrite(transmissionChannel));

            } catch (final IOException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "IOException during sendTo", e);
                fErrorHandler.writeError(transmissionChannel.getRemoteProcess(), e);
            } catch (final Throwable t) {
                  // An Error, or an exception whose cause is an OutOfMemoryError, is thrown out of
                  // this loop, so the remaining destinations are skipped. Any other failure is
                  // reported for this channel only, and sending continues with the next one.
                  final RuntimeException runtimeException = launderThrowable(t);
                Log.LOGGER.log(DistcompLevel.ONE, "RuntimeException during sendTo: ",
                        runtimeException);
                fErrorHandler.writeError(
                        transmissionChannel.getRemoteProcess(), runtimeException);
            }
        }
    }

    /**
     * Launder a throwable, throwing the same {@link Error} if passed in, or returning
     * a {@link RuntimeException} if passed in, else throwing an {@link IllegalStateException}.
     * We also accept a throwable that wraps an error, by getting the cause of that throwable
     * and rethrowing it rather than trying to re-throwing the wrapping exception. 
     *
     * @param t throwable to clean up
     * @return laundered exception
     */
    private RuntimeException launderThrowable(Throwable t) {
      if (t instanceof Error) {
            throw (Error)t;
      } else if (t.getCause() instanceof OutOfMemoryError) {
        throw (Error)t.getCause();
      } else if (t instanceof RuntimeException) {
            return (RuntimeException)t;
        } else {
            // A checked exception other than IOException reaches here and is wrapped, so callers
            // only ever see unchecked exceptions.
            throw new IllegalStateException("Not unchecked", t);
        }
    }

    @Override
    public List<Instance> getConnectedInstances() {

        // The copy is taken under the map's lock, as iteration over a synchronized map's key set
        // requires.
        synchronized (fTransmissionChannelAddressBook) {
            return new ArrayList<Instance>(fTransmissionChannelAddressBook.keySet());
        }
    }

    @Override
    public Instance getLocalInstance() {
        return fThisInstance;
    }
    
    @Override
    public Map<Instance, Pair<Long, Long>> getBytesTransferredToInstances() {

        final Map<Instance, Pair<Long, Long>> results = new HashMap<Instance, Pair<Long, Long>>();

        synchronized (fTransmissionChannelAddressBook) {
            for (Instance remote : fTransmissionChannelAddressBook.keySet()) {
                final TransmissionChannel transmissionChannel = fTransmissionChannelAddressBook
                    .get(remote);
                results.put(remote, new Pair<Long, Long>(transmissionChannel.getTotalReadBytes(), 
                                                         transmissionChannel.getTotalWriteBytes())); 
            }
        }
        return results;
    }

    private int getAddressBookSize() {
        return fTransmissionChannelAddressBook.size();
    }

    @Override
    public void closeStreams() {
        Log.LOGGER.log(DistcompLevel.FIVE, "Closing channels");
        // The flag is cleared before the wakeup, so the woken select thread sees shutdown
        // requested and begins its short shutdown timing.
        fKeepGoing.set(false);
        fSelector.wakeup();
        try {
            // The wait is bounded. If the select thread is still alive, closing the selector below
            // makes its next select() throw ClosedSelectorException, which it treats as the
            // expected end.
            fThread.join(200);
            Log.LOGGER.log(DistcompLevel.FIVE, "Joined select() thread, closing channels. "
                    + "fThread.isAlive() = " + fThread.isAlive());
        } catch (final InterruptedException e) {
            Log.LOGGER.log(DistcompLevel.FIVE, "Interruption during join", e);
            // The interrupt status is restored so the caller can still see it.
            Thread.currentThread().interrupt();
        }

        for (final TransmissionChannel transmissionChannel : getAllTransmissionChannels()) {
            try {
                transmissionChannel.close();
            } catch (final IOException e) {
                Log.LOGGER.log(DistcompLevel.TWO, "IOException during close: ", e);
            }
        }

        Log.LOGGER.log(DistcompLevel.FIVE, "Clearing TransmissionChannelAddressBook");
        fTransmissionChannelAddressBook.clear();

        try {
            fSelector.close();
        } catch (final IOException e) {
            Log.LOGGER.log(DistcompLevel.TWO, "IOException during selector close: ", e);
        }
        // shutdownNow interrupts any handleSelect() or dispatch work still running on the pools.
        fChannelHandleExec.shutdownNow();
        fDispatchExec.shutdownNow();
        fCommunicationLostExecutor.shutdown();

    }

    @Override
    public void addConnection(final Connection connection, SessionProfilingListener sessionProfilingListener) {

        final TransmissionChannel transmissionChannel = TransmissionChannelFactory
            .buildTransmissionChannel(connection, fErrorHandler, fIncomingRateLimiter,
                fOutgoingRateLimiter, sessionProfilingListener);

        final Instance remoteInstance = connection.getRemoteInstance();
        // With assertions disabled, a duplicate remote instance is only logged, and the new
        // channel replaces the previous entry in the map.
        assert (!fTransmissionChannelAddressBook.containsKey(remoteInstance)) :
            "Address book should not contain the same remote instance twice";
        if (fTransmissionChannelAddressBook.containsKey(remoteInstance)) {
            Log.LOGGER.log(DistcompLevel.ONE, "Adding remoteInstance " + remoteInstance
                    + " to address book already containing this instance, will overwrite old instance.");
        }
        fTransmissionChannelAddressBook.put(remoteInstance, transmissionChannel);

        // Observers are notified on the caller's thread, before the channel is registered with the
        // selector.
        for (final CommunicationObserver observer : fCommunicationObservers) {
            observer.communicationEstablished(connection.getRemoteInstance());
        }

        invokeOnSelectThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                        Log.LOGGER.log(DistcompLevel.FIVE, "Registering "
                                + transmissionChannel + " with selector.");
                    }
                    transmissionChannel.registerWithSelector(fSelector, SelectionKey.OP_READ,
                        transmissionChannel);
                    // The instance becomes expected only after registration succeeds. If
                    // registration throws, the instance is removed and reported lost below.
                    fExpectedInstances.add(connection.getRemoteInstance());

                    // Add the dispatcher to the TransmissionChannel (if we have
                    // one)
                    if (fDispatch != null) {
                        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                            Log.LOGGER.log(DistcompLevel.FIVE, "Adding dispatcher to "
                                    + transmissionChannel);
                        }
                        transmissionChannel.setDispatcher(fDispatch, fDispatchExec);
                    }
                } catch (final IOException e) {
                    Log.LOGGER.log(DistcompLevel.TWO, "IOException while adding a new connection", e);
                    removeInstanceNoNotification(connection.getRemoteInstance());
                    notifyLostCommunication(connection.getRemoteInstance(), e);
                }
            }

            @Override
            public String toString() {
                return "addConnection(" + connection + ")";
            }
        });

    }

    @Override
    public void addConnection(final Connection connection) {
        addConnection(connection, null);
    }

    @Override
    public void removeInstance(final Instance instance) {
        removeInstanceNoNotification(instance);
        // The loss is reported even when the instance was not in the address book.
        notifyLostCommunication(instance, null);
    }

    /**
     * Removes the instance from the group, without notifying the error handler of loss of
     * communication.
     * 
     * @param instance
     *            the instance to remove
     */
    private void removeInstanceNoNotification(final Instance instance) {
        // remove may return null. The runnable below is still queued: closing a null channel is
        // skipped, and the instance is still dropped from fExpectedInstances.
        final TransmissionChannel transmissionChannel = fTransmissionChannelAddressBook.remove(instance);

        if (transmissionChannel == null) {
            if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                Log.LOGGER.log(DistcompLevel.FIVE, "Attempted to remove " + instance + " that is not in address book");
            }
        }

        invokeOnSelectThread(new Runnable() {
            @Override
            public void run() {
                if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "About to call safeCloseTransmissionChannel for "
                            + instance);
                }
                safeCloseTransmissionChannel(transmissionChannel);

                if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "About to remove " + instance
                            + " from fExpectedInstances");
                }
                fExpectedInstances.remove(instance);

                if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "Finished removing " + instance
                            + " from fExpectedInstances");
                }
            }

            private void safeCloseTransmissionChannel(final TransmissionChannel tc) {
                if (tc == null) {
                    return;
                }
                try {
                    tc.close();
                } catch (final IOException e) {
                    Log.LOGGER.log(DistcompLevel.TWO, "IOException closing " + tc, e);
                }
            }

            @Override
            public String toString() {
                return "removeInstance(" + instance + ")";
            }
        });

    }

    @Override
    public void addCommunicationObserver(final CommunicationObserver observer) {
        fCommunicationObservers.add(observer);
    }

    @Override
    public void removeCommunicationObserver(final CommunicationObserver observer) {
        fCommunicationObservers.remove(observer);
    }

    /**
     * Run the specified Runnable on the select thread. The Runnable will be
     * executed in FIFO relation to other Runnables submitted with this method;
     * a Runnable equal to one already queued is not queued again.
     * 
     * @param runnable
     *            the work to run on the select thread
     */
    private void invokeOnSelectThread(final Runnable runnable) {
        fRunnables.add(runnable);
        fSelector.wakeup();
    }

    @Override
    public void run() {
        try {
        // A value of -1 means shutdown has not started yet; once set, it holds the absolute time
        // after which run() returns.
        long shutdownDeadline = -1;
        // It's OK to assign these mutable local vars here, they are only used on the select() thread.
        long selectTimeout = fSelectTimeoutMillis;
        long shortSelectTimeout = fShortSelectTimeoutMillis;
        for (;;) {

            // Once shutdown is requested, keep servicing channels with short
            // timeouts until the deadline passes
            if (!fKeepGoing.get() && shutdownDeadline == -1) {
                Log.LOGGER.log(DistcompLevel.FIVE, "Shutting down select() thread");
                shutdownDeadline = System.currentTimeMillis() + 100;
                selectTimeout = 50;
                shortSelectTimeout = selectTimeout / 2;
            }

            if (shutdownDeadline != -1 && System.currentTimeMillis() > shutdownDeadline) {
                Log.LOGGER.log(DistcompLevel.FIVE, "select() thread returning");
                    return;
            }

            // The order within each pass matters. Write interest is requested first, then queued
            // runnables (registrations, removals, AddOpWrite) run before select(), so new channels
            // and pending writes take part in the same select() call.
            detectAndHandleShouldAddWriteOp();

            // All selector registration and every change to fExpectedInstances happen through this
            // queue. That keeps fExpectedInstances, which is a plain HashSet, confined to the
            // select thread.
            drainRunnableQueue();

            final boolean caughtSelectorClosed = doSelect(selectTimeout, shortSelectTimeout);

            if (caughtSelectorClosed) {
                    Log.LOGGER.log(DistcompLevel.FIVE,
                            "DirectCommunicationGroup.doSelect() returned TRUE, select thread exiting");
                return;
            }

            // This runs after select(). Any expected instance whose key is no longer registered
            // with the selector is removed and reported as lost.
            detectLostInstances();
            detectAndHandleReconnections();
            }
        } catch (final Error e) {
            Log.LOGGER.log(DistcompLevel.ONE, "DirectCommunicationGroup caught an Error.", e);
            
            fErrorHandler.communicationError(e);
            throw e;
         
        } finally {
            Log.LOGGER.log(DistcompLevel.TWO, "DirectCommunicationGroup select thread exiting.");
        }

    }

    private void drainRunnableQueue() {
        Runnable r = fRunnables.poll();

        while (r != null) {
            try {
                if (Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                    Log.LOGGER.log(DistcompLevel.SIX, "Running " + r + " on select thread");
                }
                // A RuntimeException from one runnable is logged, and the remaining runnables
                // still run. An Error stops the drain and leaves the rest of the runnables queued.
                r.run();
            } catch (final RuntimeException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "RuntimeException thrown by runnable on select thread.", e);
            } catch (final Error e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Error thrown by runnable on select thread.", e);
                throw e;
            }
            r = fRunnables.poll();
        }

    }

    /*
     * Use the selector to obtain the SelectionKeys that are associated with
     * ready TransmissionChannels and add those channels to the pending set.
     * Hand each pending channel to the channel-handling executor and wait for
     * all of them. Channels that report deferred work are kept for the next
     * iteration of the select thread; channels that failed are removed.
     * Returns true if the select thread should exit.
     */
    private boolean doSelect(final long selectTimeout, final long shortSelectTimeout) {
        assert (selectTimeout >= shortSelectTimeout) : "shortSelectTimeout expected "
            + "to be less than or equal to selectTimeout";
        int numberOfConnections = 0;
        try {

            final long timeoutSelect;
            // When deferred channels remain, the short timeout keeps the loop turning. For
            // example, with the defaults a deferred channel is retried after at most 200 ms
            // instead of 5000 ms, even if no new data arrives.
            if (fPendingChannels.isEmpty()) {
                // use the regular timeout if fPendingChannels is empty - i.e.
                // we've read all the available messages
                timeoutSelect = selectTimeout;
            } else {
                // if fPendingChannels is not empty, we've stopped reading
                // messages for reason of flow control on dispatching, so use a
                // shortened select() timeout, so that flow control timers can
                // expire
                // and messages can be delivered
                timeoutSelect = shortSelectTimeout;
                    if (Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                        Log.LOGGER.log(DistcompLevel.SIX, "doSelect(): # keys deferred:"
                        + fPendingChannels.size());
                }
            }
            numberOfConnections = fSelector.select(timeoutSelect);

            // There is work to do if keys were selected or channels are still
            // pending from the previous round
             if (numberOfConnections <= 0 && fPendingChannels.isEmpty()) {
                numberOfConnections = 0;
            } else {
                numberOfConnections = 1;
            }
            
        } catch (final CancelledKeyException e) {
            // A key cancelled during select() does not end the select thread. The loop simply runs
            // again.
            logInvalidKeys(DistcompLevel.FIVE, fSelector);
            Log.LOGGER.log(DistcompLevel.TWO,
                "CancelledKeyException calling select() - select thread will continue.");
            return false;
        } catch (final IOException e) {
            Log.LOGGER.log(DistcompLevel.TWO, "IOException calling select() - returning", e);
            // Any other IOException from select() makes run() return, which stops the select
            // thread for good.
            return true;
        } catch (final ClosedSelectorException e) {
            // suppress this error if comm group was expected to be closed
            if (fKeepGoing.get()) {
                Log.LOGGER.log(DistcompLevel.TWO, "Selector was closed unexpectedly - returning", e);
            } else {
                Log.LOGGER.log(DistcompLevel.FOUR, "Selector was closed as expected - returning", e);
            }
            // A closed selector always ends the select thread. Only the log level depends on
            // whether closeStreams() requested it.
            return true;
        }

        // Drop out if there is nothing to process
        if (numberOfConnections == 0) {
            return false;
        }
        // Otherwise add the ready channels to the pending set
        final Set<SelectionKey> selectedKeys = fSelector.selectedKeys();

        for (final SelectionKey selectionKey : selectedKeys) {
            final Object attachment = selectionKey.attachment();
            assert attachment instanceof TransmissionChannel : "Failed to handle SelectionKey: "
                    + "attachment must be instance of TransmissionChannel";
            try {
                final TransmissionChannel tc = (TransmissionChannel) attachment;
                // Adding to a set means a channel that was deferred last round and is also
                // selected this round is handled only once.
                fPendingChannels.add(tc);
            } catch (final ClassCastException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to handle SelectionKey attachment: "
                        + attachment + " must be instance of TransmissionChannel: ", e);
            }
        }
        // The selector never removes keys from its selected-key set on its own. Without this
        // clear, every key would be reported again on later rounds even when it is not ready.
        selectedKeys.clear();

        final List<ChannelHandle> results = new ArrayList<ChannelHandle>();
        for (final TransmissionChannel transmissionChannel : fPendingChannels) {
            // All handleSelect() tasks are submitted before any result is awaited, so the ready
            // channels are serviced in parallel on fChannelHandleExec rather than one after
            // another.
            results.add(new ChannelHandle(transmissionChannel, fChannelHandleExec));
        }
        final HashSet<TransmissionChannel> thisIterationRemaining = new HashSet<TransmissionChannel>();
        final List<BrokenInstance> brokenInstances = new LinkedList<BrokenInstance>();

        // Each future is awaited in turn, so the select thread does not return to select() until
        // every handleSelect() call from this round has finished. Because of this, a channel is
        // never handled by two pool threads at once.
        for (final ChannelHandle result : results) {
            boolean workDeferred = false;
            final TransmissionChannel transmissionChannel = result.getChannel();
            // For each TransmissionChannel that had work deferred, store it for
            // processing at the next iteration
            try {
                workDeferred = result.getWorkDeferred();

            } catch (final EOFException e) {
                if (Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                    Log.LOGGER.log(DistcompLevel.SIX, "EOF during handleSelect() on "
                            + fThisInstance);
                }
                // The EOF's cause, which may be null, becomes the reported exception.
                // notifyLostCommunication accepts a null exception.
                brokenInstances.add(new BrokenInstance(transmissionChannel.getRemoteProcess(), e.getCause()));

            } catch (final Throwable t) {
                Log.LOGGER
                    .log(DistcompLevel.ONE, "Throwable during handleSelect() on " + fThisInstance
                        + ": ", t);
                brokenInstances.add(new BrokenInstance(transmissionChannel.getRemoteProcess(), t));

            } finally {
                // This runs in finally so the deferred flag is honoured on every path. After an
                // exception the flag is still false, so the broken channel is never deferred.
                if (workDeferred) {
                    thisIterationRemaining.add(transmissionChannel);
                }
            }
        }
        // Only channels that reported deferred work are carried into the next round. Channels that
        // finished, and channels that threw, drop out of the pending set; a failing channel is
        // never kept because workDeferred stays false when getWorkDeferred() throws.
        fPendingChannels = thisIterationRemaining;

        if (!brokenInstances.isEmpty()) {
            // Removal happens only after every future has been drained, so no handleSelect() task
            // is still running on a channel when it is closed here.
            removeInstancesAndNotifyErrorHandler(brokenInstances);
        }

        return false;
    }

    private static void logInvalidKeys(final Level logLevel, final Selector selector) {
        // Selector#keys() returns all currently registered keys for this
        // selector
        // Selector#selectedKeys() returns the subset of these keys that are
        // ready for an IO operation.
        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            for (final SelectionKey key : selector.keys()) {
                // Key could have been cancelled after being retrieved from the
                // set
                if (!key.isValid()) {
                    Log.LOGGER.log(logLevel, key + " is not valid.");
                }
            }
        }
    }
    /**
     * Removes instances from the group, and notifies the error handler of the
     * loss of communication.
     * 
     * @param brokenInstances
     *            the instances to remove
     */
    private void removeInstancesAndNotifyErrorHandler(final List<BrokenInstance> brokenInstances) {
        for (final BrokenInstance brokenInstance : brokenInstances) {
            brokenInstance.removeInstanceAndNotifyErrorHandler(this);
        }
    }

    private void detectLostInstances() {

        // Only bother if still on
        if (fKeepGoing.get()) {
            final Collection<Instance> registeredInstances = getRegisteredInstances();

            // Set difference - instances we expected that are not registered
            // with the selector
            final Collection<Instance> expectedNotFound = setdiff(fExpectedInstances,
                registeredInstances);
            for (final Iterator<Instance> iterator = expectedNotFound.iterator(); iterator
                .hasNext();) {
                final Instance instance = iterator.next();

                if (Log.LOGGER.isLoggable(DistcompLevel.FOUR)) {
                    Log.LOGGER
                        .log(DistcompLevel.FOUR, "Expected " + instance
                            + " to be registered with selector but it was not");
                }

                // removeInstance() only queues the close and the fExpectedInstances removal. That
                // work runs in drainRunnableQueue() before this method runs again, so a lost
                // instance is reported once from here.
                removeInstance(instance);
            }

            // Set difference, should always be empty since instances are
            // registered and expected together in addConnection()
            final boolean shouldBeNone = !setdiff(registeredInstances, fExpectedInstances).isEmpty();
            if (shouldBeNone) {
                Log.LOGGER
                    .log(DistcompLevel.ONE,
                        "DirectCommunicationGroup in unexpected state - there are Instances registered with the selector that we did not put there.");
                assert (false) : "Unexpected instance registered with selector";
            }
        }

    }

    private void detectAndHandleReconnections() {
        try {
            // Keys are gathered first and re-registered afterwards, so the selector's key set is
            // not changed while it is being iterated.
            List<SelectionKey> selectionKeysToReregister = new ArrayList<SelectionKey>();
            for (final SelectionKey key : fSelector.keys()) {
                final Object attachment = key.attachment();
                if (attachment instanceof TransmissionChannel) {
                    if (((TransmissionChannel) attachment).shouldReregister()) {
                        selectionKeysToReregister.add(key);
                    }
                }
            }

            for (final SelectionKey key : selectionKeysToReregister) {
                final Object attachment = key.attachment();
                if (attachment instanceof TransmissionChannel) {
                    final TransmissionChannel reconnectedTransmissionChannel = (TransmissionChannel) attachment;
                if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
                    Log.LOGGER.log(DistcompLevel.TWO,
                        "DirectCommunicationGroup attempting to reregister transmissionChannel");
                }
                // The old key is cancelled before the channel registers again with OP_READ and
                // itself as the attachment, matching the registration made in addConnection().
                key.cancel();
                    // Re-register with the selector
                    reconnectedTransmissionChannel.registerWithSelector(fSelector,
                        SelectionKey.OP_READ, reconnectedTransmissionChannel);
                    }
            }
        } catch (final ClosedChannelException e) {
            Log.LOGGER.log(DistcompLevel.ONE,
                "Unable to reregister selection key after reconnection.", e);
        } catch (final ClosedSelectorException e1) {
            // suppress this error if comm group was expected to be closed
            if (fKeepGoing.get()) {
                Log.LOGGER
                    .log(DistcompLevel.ONE,
                        "Selector was found to be closed unexpectedly in detectAndHandleReconnections - returning",
                        e1);
            } else {
                Log.LOGGER.log(
                    DistcompLevel.FOUR,
                    "Selector was found to be closed as expected in detectAndHandleReconnections - returning",
                    e1);
            }
        }
    }

    private void detectAndHandleShouldAddWriteOp() {

        try {
            final Set<SelectionKey> selectionKeys = fSelector.keys();

            for (final SelectionKey selectionKey : selectionKeys) {
                final Object attachment = selectionKey.attachment();
                if (attachment instanceof TransmissionChannel) {
                    final TransmissionChannel file = (TransmissionChannel) attachment;
                    if (file.shouldAddWriteInterestOp()) {
                        try {
                            file.addInterestOps(SelectionKey.OP_WRITE);
                        } catch (final CancelledKeyException e) {
                            Log.LOGGER.log(DistcompLevel.TWO, "Attempted to send acknowledgement on "
                                + "TransmissionChannel with cancelled selection key, which probably means the "
                                + "TransmissionChannel has been closed");
                        }
                    }
                }
            }
        } catch (final ClosedSelectorException e1) {
            // suppress this error if comm group was expected to be closed
            if (fKeepGoing.get()) {
                Log.LOGGER.log(DistcompLevel.ONE, "Selector was found to be closed unexpectedly "
                        + "in detectAndHandleShouldAddWriteOp - returning", e1);
            } else {
                Log.LOGGER.log(DistcompLevel.FOUR, "Selector was found to be closed as expected "
                        + "in detectAndHandleShouldAddWriteOP - returning", e1);
            }
        }
    }


    private Collection<Instance> setdiff(final Collection<Instance> left,
                                         final Collection<Instance> right) {
        // The result is a new list, so neither argument is modified. removeAll drops every element
        // of left that is equal to one in right.
        final List<Instance> result = new ArrayList<Instance>(left);
        result.removeAll(right);
        return result;
    }

    private Collection<Instance> getRegisteredInstances() {

        final Collection<Instance> registeredInstances = new Vector<Instance>(fSelector.keys()
            .size());

        for (final SelectionKey selectionKey : fSelector.keys()) {
            final Object attachment = selectionKey.attachment();
            if (attachment instanceof TransmissionChannel) {
                final TransmissionChannel transmissionChannel = (TransmissionChannel) attachment;

                registeredInstances.add(transmissionChannel.getRemoteProcess());
            } else {
                Log.LOGGER
                    .log(DistcompLevel.ONE,
                        "DirectCommunicationGroup in unexpected state "
                                + "- found non-Selectable [" + attachment
                                + "] attached to selection key.");
                assert (false) : "Found non-Selectable attached to selection key";
            }
        }
        return registeredInstances;
    }
    /**
     * Notify the communication observers and the error handler that we could
     * no longer communicate with the specified instance
     * @param instance - this can not be null. 
     * @param exception - may be null
     */
    private void notifyLostCommunication(final Instance instance, final @Nullable Throwable exception) {

        assert (instance != null) : "Must specify the instance we've lost communication to";

        if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER.log(DistcompLevel.FIVE,
                "Notifying error handler of loss of communication to " + instance);
        }
        // The single-thread executor runs notifications one at a time in submission order, off the
        // caller's thread. Observers are always told before the error handler.
        try {
            fCommunicationLostExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    for (final CommunicationObserver observer : fCommunicationObservers) {
                        observer.communicationLost(instance, exception);
                    }
                    fErrorHandler.lostCommunication(instance, exception);
                }
            });
        } catch (final RejectedExecutionException e) {
            // closeStreams has shut the executor down; the group is gone, so nobody is told.
            Log.LOGGER.log(DistcompLevel.FIVE, "Group closed, not notifying loss of communication to " + instance);
        }
    }
    /**
     * An instance whose TransmissionChannel failed during
     * TransmissionChannel.handleSelect, together with the cause of the failure.
     */
    private static class BrokenInstance {
        private final Instance fInstance;
        private final Throwable fThrownException;

        private BrokenInstance(final Instance instance, final Throwable thrownException) {
            super();
            this.fInstance = instance;
            this.fThrownException = thrownException;
        }

        private void removeInstanceAndNotifyErrorHandler(final DirectCommunicationGroup commGroup) {
            // The instance is removed from the group before anyone is told about the loss.
            commGroup.removeInstanceNoNotification(fInstance);
            commGroup.notifyLostCommunication(fInstance, fThrownException);
        }
    }
    /**
     * Runnable to add write to the selection key of a TransmissionChannel.
     */
    private static final class AddOpWrite implements Runnable {
        private final TransmissionChannel fTransmissionChannel;

        private AddOpWrite(final TransmissionChannel channel) {
            fTransmissionChannel = channel;
        }

        @Override
        public void run() {
            // This runs on the select thread through fRunnables, like every other interest-op
            // change made by this class.
            fTransmissionChannel.addInterestOps(SelectionKey.OP_WRITE);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final AddOpWrite that = (AddOpWrite) o;

            // Equality follows the channel, so sends to the same channel collapse into a single
            // pending AddOpWrite in fRunnables.
            return fTransmissionChannel.equals(that.fTransmissionChannel);

        }

        @Override
        public int hashCode() {
            return fTransmissionChannel.hashCode();
        }

        @Override
        public String toString() {
            return "addInterestOps(SelectionKey.OP_WRITE) for " + fTransmissionChannel;
        }
    }

    /**
     * Queue that only allows unique elements. Thread safe for any combination
     * of enqueue and dequeue operations from multiple threads. Operations on
     * this queue do not iterate over elements.
     */
    private static final class ConcurrentUniqueQueue<E> {
        /**
         * One lock guards both collections, so the set always holds exactly the items waiting in
         * the queue.
         */
        private final ReentrantLock lock = new ReentrantLock();
        private final Queue<E> fQueue = new LinkedList<E>();
        private final Set<E> fSet = new HashSet<E>();

        private void add(final E item) {
            // Nulls are rejected because poll() uses null to signal an empty queue.
            if (item == null) {
                throw new NullPointerException("A ConcurrentUniqueQueue can not contain nulls");
            }
            lock.lock();
            try {
                // Equal items collapse into one queued entry. Repeated AddOpWrite for the same
                // channel is queued once, while the anonymous runnables compare by identity and
                // are always queued.
                if (fSet.add(item)) {
                    fQueue.add(item);
                }
            } finally {
                lock.unlock();
            }
        }

        private E poll() {
            lock.lock();
            try {
                final E result = fQueue.poll();
                if (result != null) {
                    // The item leaves the set as soon as it is taken. An equal item added while
                    // this one is running is therefore queued again rather than dropped.
                    fSet.remove(result);
                }
                return result;
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Class implementing the ChannelDispatcher interface
     * and simply forwarding to an existing Dispatcher
     */
    private static final class ForwardingDispatcher implements ChannelDispatcher<Message> {

        private final Dispatcher<Message> fMessageDispatcher;

        private ForwardingDispatcher(final Dispatcher<Message> messageDispatcher) {
            this.fMessageDispatcher = messageDispatcher;
        }

        @Override
        public void dispatch(final Message message, final Instance recipient,
                final MessageInfo messageInfo) {
            // The MessageInfo is not passed on; the wrapped Dispatcher receives only the message
            // and the recipient.
            this.fMessageDispatcher.dispatch(message, recipient);
        }

        @Override
        public String toString() {
            return "ForwardingDispatcher";
        }

    }
    /**
     * Class that asynchronously executes a call to {@link TransmissionChannel#handleSelect()}. 
     */
    private static final class ChannelHandle {

        private final TransmissionChannel fTransmissionChannel;
        private final Future<Boolean> fFuture;

        ChannelHandle(final TransmissionChannel transmissionChannel, final ExecutorService execService) {
            this.fTransmissionChannel = transmissionChannel;
            // handleSelect() starts as soon as the handle is built; the result is collected later
            // by getWorkDeferred().
            fFuture = execService.submit(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    return fTransmissionChannel.handleSelect();
                }

            });

        }

        /**
         * This blocks until handleSelect() completes. It returns true when the channel has work
         * left over, and it rethrows the task's own exception rather than the ExecutionException.
         */
        private boolean getWorkDeferred() throws Throwable {

            try {
                return fFuture.get();
            } catch (final ExecutionException e) {
                // Unpack the low-level cause from inside the Future: we don't care about the fact
                // that we may have been executing on a different thread.
                // Note that EOFExceptions will get propagated as EOFException's on the getCause() value
                throw e.getCause();
            } catch (final InterruptedException e) {
                throw e.getCause();
            }
        }

        private TransmissionChannel getChannel() {
            return fTransmissionChannel;
        }

    }
}
