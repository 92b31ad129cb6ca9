package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.EOFException;
import java.io.IOException;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@link OutputGroup} and {@link ReturnGroup} containing communication information
 * to each entity participating in a distributed computation. This class is thread safe.
 */
public final class CommunicationGroup implements Runnable, OutputGroup, ReturnGroup {
    // This is really a ConcurrentLinkedQueue except its ADT is a theoretical Set as
    // opposed to CLQ's ADT of theoretical List.  That is to say CLQ allows duplicates,
    // while ConcurrentUniqueQueue does not.
    private final static class ConcurrentUniqueQueue<E> {
        private final ReentrantLock fLock = new ReentrantLock();
        private final Queue<E> fQueue = new LinkedList<E>();
        private final Set<E> fSet = new HashSet<E>();

        /**
         * A value already waiting in the queue is dropped here, so each distinct element is
         * pending at most once. Repeated AddOpWrite requests for one channel therefore collapse
         * into one, because AddOpWrite compares equal by channel.
         */
        private void add(final E o) {
            if (o == null) {
                throw new NullPointerException("A ConcurrentUniqueQueue can not contain nulls");
            }
            fLock.lock();
            try {
                if (fSet.add(o)) {
                    fQueue.add(o);
                }
            } finally {
                fLock.unlock();
            }
        }

        /**
         * The element also leaves fSet, so the same value can be queued again as soon as it has
         * been taken. Returns null when the queue is empty, which is why nulls are refused in add.
         */
        private E poll() {
            fLock.lock();
            try {
                final E ret = fQueue.poll();
                if (ret != null) {
                    fSet.remove(ret);
                }
                return ret;
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Only the select thread drains this queue. Any work that touches the selector or
     * fExpectedInstances is routed through it.
     */
    private final ConcurrentUniqueQueue<Runnable> fRunnables = new ConcurrentUniqueQueue<Runnable>();
    private final Selector fSelector;

    // Map for all instance -> TransmissionChannel to give t_potential_ robust lookups
    // from any thread.  It is possible that there are messages sitting in the queue for
    // instances that have already been disconnected using notifyLostCommunication - it is
    // the user's responsibility to ensure this does not happen.
    private final Map<Instance, TransmissionChannel> fTransmissionChannelAddressBook;

    // The Dispatcher to be used on all TransmissionChannels (and any future
    // TransmissionChannels added after a setDispatcher() call)
    private Dispatcher<Message> fDispatch = null;
    private Executor fDispatchExec = null;

    // The main thread runs the transmit-receive loop
    private final AtomicBoolean fKeepGoing;
    /**
     * This is assigned in startSelectThread, after the constructor has already queued the
     * registration runnables. Those runnables wait here until the thread starts and runs its first
     * drain.
     */
    private Thread fThread;

    /** The {@link ErrorHandler} to pass interesting events to. */
    private final ErrorHandler fErrorHandler;

    /** Where to register replies. */
    private final ObservableMessageRegistry fReturnRegistry;

    /** Number of Instances that this group was initialized with. */
    private final int fInitialNumLabs;

    /** The Instance this group runs on. */
    private final Instance fThisInstance;

    /**
     * Expected set of Instances that we are supposed to be listening to. Used to check
     * that they don't silently vanish.
     */
    private final Set<Instance> fExpectedInstances = new HashSet<Instance>();

    /**
     * Construct a CommunicationGroup to a collection of previously established
     * Connections
     * 
     * @param errorHandler
     * @param returnRegistry
     * @param connections
     * @param thisInstance
     * @throws IOException
     */
    private CommunicationGroup(final ErrorHandler errorHandler,
            final ObservableMessageRegistry returnRegistry,
            final Collection<Connection> connections,
            final Instance thisInstance) throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "In CommunicationGroup " +
                "constructor with " + connections.size() + " Connections.");
        fErrorHandler = errorHandler;
        fReturnRegistry = returnRegistry;
        fInitialNumLabs = connections.size();
        fThisInstance = thisInstance;

        fKeepGoing = new AtomicBoolean(true);
        // Senders on any thread read and write this map directly. The selector side of each
        // channel changes only on the select thread.
        fTransmissionChannelAddressBook = Collections.synchronizedMap(new HashMap<Instance, TransmissionChannel>());

        // Initialize the selector
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "About to call Selector.open()");
        fSelector = Selector.open();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Called Selector.open()");
        // Each call only creates the channel and queues its registration. Nothing is registered
        // with the selector until the select thread runs.
        for (Connection connection : connections) {
            addConnection(connection);
        }

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Exiting CommunicationGroup " +
                "constructor.");
    }

    /**
     * Acquire a runnable CommunicationGroup and start the select() thread.
     * 
     * @param errorHandler
     * @param returnRegistry
     * @param connections
     * @param thisInstance
     * @return CommunicationGroup constructed fron the connections and running its thread
     * @throws IOException
     */
    public static CommunicationGroup build(final ErrorHandler errorHandler,
            final ObservableMessageRegistry returnRegistry,
            final Collection<Connection> connections,
            final Instance thisInstance) throws IOException {
        final CommunicationGroup toReturn = new CommunicationGroup(errorHandler,
                returnRegistry, connections, thisInstance);
        toReturn.startSelectThread();
        return toReturn;
    }

    /**
     * Acquire a runnable CommunicationGroup and start the select() thread.
     * 
     * @param errorHandler
     * @param returnRegistry
     * @param connections
     * @param expectedSources
     * @param thisInstance
     * @return CommunicationGroup constructed fron the connections and running its thread
     * @throws IOException
     */
    public static CommunicationGroup build(final ErrorHandler errorHandler,
            final ObservableMessageRegistry returnRegistry, final Connection[] connections,
            final Instance[] expectedSources, final Instance thisInstance) throws IOException {
        // This is only checked when assertions are enabled. Without them, arrays of different
        // lengths pass unnoticed.
        assert connections.length == expectedSources.length : "Must construct with " +
                "same length arrays";
        final List<Connection> connectionsList = Arrays.asList(connections);
        final CommunicationGroup toReturn = new CommunicationGroup(errorHandler,
                returnRegistry, connectionsList, thisInstance);
        toReturn.startSelectThread();
        return toReturn;
    }

    /*
     * Starts the select() thread.
     */
    private void startSelectThread() {
        fThread = new Thread(this, "CommGroup select thread " + toString());
        // As a daemon, this thread does not keep the JVM alive. closeStreams depends on that when
        // the join times out.
        fThread.setDaemon(true);
        fThread.start();
    }

    /**
     * Set a {@link Dispatcher} to be used on all {@link TransmissionChannel}s that this
     * CommunicationGroup might at any point contain.
     * 
     * @param dispatcher
     * @param dispatchExec
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void setDispatcher(final Dispatcher<Message> dispatcher,
            final Executor dispatchExec) throws IOException, ClassNotFoundException {
        // Only the channels in the address book at this moment receive the dispatcher here. A
        // connection whose registration runnable runs later picks up fDispatch in addConnection.
        fDispatch = dispatcher;
        fDispatchExec = dispatchExec;
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Attaching dispatcher: " + fDispatch +
                             " to " + getAddressBookSize() + " channels");
        for (TransmissionChannel txChan : new ArrayList<TransmissionChannel>(fTransmissionChannelAddressBook.values())) {
            txChan.setDispatcher(fDispatch, fDispatchExec);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * To be run in the client process only. Will send a Message to all
     * LabProcessInstances.
     */
    public void sendToAll(final Message message) {
        // This is enforced only with assertions enabled. Otherwise a worker-side call goes ahead
        // and sends to every channel.
        assertOnClientProcessInstance();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "sendToAll - that's " +
                getAddressBookSize());
        for (TransmissionChannel txChan : new ArrayList<TransmissionChannel>(fTransmissionChannelAddressBook.values())) {
            sendToChannel(txChan, message);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * To be run in the worker process only.
     */
    public void returnTo(final Instance dest, final ReturnMessage returnMessage) {
        sendTo(dest, returnMessage);
    }

    /**
     * {@inheritDoc}
     * 
     * To be run in the worker process only.
     */
    public void returnToAll(final ReturnMessage returnMessage) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "returnToAll - that's " +
                getAddressBookSize());
        for (TransmissionChannel txChan : new ArrayList<TransmissionChannel>(fTransmissionChannelAddressBook.values())) {
            sendToChannel(txChan, returnMessage);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * To be run in the client process only. Will register the
     * {@link MessageObserver} and send the message to each
     * LabProcessInstance.
     */
    public void sendToAll(final ObservableMessage message,
                          final MessageObserver observer) {
        assertOnClientProcessInstance();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "sendToAll with observer - that's " +
                getAddressBookSize());
        for (TransmissionChannel txChan : new ArrayList<TransmissionChannel>(fTransmissionChannelAddressBook.values())) {
            // The observer is registered before the message is sent, so a reply cannot arrive
            // before anything is waiting for it.
            fReturnRegistry.addReturnMessageObserver(message, txChan.getRemoteProcess(),
                    observer);
            sendToChannel(txChan, message);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void sendTo(final Instance instance, // Destination instance
                       final ObservableMessage message,
                       final MessageObserver observer) {
        // Lookup the 'instance' param in the address book to see if we have a
        // TransmissionChannel for this destination.  If so, write to it,
        // otherwise throw.
        final TransmissionChannel txChan = fTransmissionChannelAddressBook.get(instance);
        if (txChan == null) {
            // No mapping for instance found to a TransmissionChannel, so we need to
            // throw an exception
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to enqueue " +
                    "message: " + message + " - No channel for " + instance);
            // This is unchecked, so callers that do not catch it have the exception propagate to
            // their own thread.
            throw new NoSuchDestinationException(message, instance);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "sendTo with observer: " +
                    observer + " of message: " + message + " to: " + instance);
            // Registration comes before sending for the same reason as in sendToAll: a fast reply
            // must find its observer.
            fReturnRegistry.addReturnMessageObserver(message, instance, observer);
            sendToChannel(txChan, message);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void sendTo(final Instance instance, // Destination instance
                       final Message message) {
        // Lookup the 'instance' param in the address book to see if we have a
        // TransmissionChannel for this destination.  If so, write to it,
        // otherwise throw.
        final TransmissionChannel txChan = fTransmissionChannelAddressBook.get(instance);
        if (txChan == null) {
            // No mapping for instance found to a TransmissionChannel, so we need to
            // throw an exception
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unable to enqueue " +
                    "message: " + message + " - No channel for " + instance);
            throw new NoSuchDestinationException(message, instance);
        } else {
            sendToChannel(txChan, message);
        }
    }

    public static class NoSuchDestinationException extends RuntimeException {
        public NoSuchDestinationException(final Message message, final Instance dest) {
            super("Unable to send message " + message + ". No entry for " + dest +
                  " in address book.");
        }
    }

    /*
     * Enqueue the given Message for sending on the given channel.
     */
    private void sendToChannel(final TransmissionChannel txChan, final Message message) {
        try {
            // Enqueue the message for sending
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Enqueuing a message: " +
                    message + " to: " + txChan.getRemoteProcess());
            // The message is queued before write interest is requested. When OP_WRITE fires there
            // is already data to send.
            txChan.enqueueMessageForSending(message);
            // Changing the interest ops needs to happen on fThread
            invokeOnSelectThread(new AddOpWrite(txChan));
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "IOException during sendTo", e);
            // Send failures are reported against the remote process, not thrown to the caller.
            fErrorHandler.writeError(txChan.getRemoteProcess(), e);
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "InterruptedException during sendTo", e);
            fErrorHandler.writeError(txChan.getRemoteProcess(), e);
        }
    }

    /** {@inheritDoc} */
    @Deprecated
    public int getNumDestinations() {
        assertOnClientProcessInstance();
        // This is the count at construction. Later addConnection or removeInstance calls do not
        // change it.
        return fInitialNumLabs;
    }

    // DEBUG METHOD
    private int getAddressBookSize() {
        return fTransmissionChannelAddressBook.size();
    }

    /* Only call this at client side */
    private void assertOnClientProcessInstance() {
        assert fThisInstance instanceof ProcessInstance : "This method must " +
                "only be called on a ProcessInstance, not a " +
                fThisInstance.getClass().getSimpleName();
        assert ((ProcessInstance)fThisInstance).getProcessType() == ProcessInstance.ProcessType.CLIENT :
                "This method must only be called on the CLIENT process";
    }

    /**
     * {@inheritDoc}
     * 
     * The purpose of this method is to attempt to close all outputStreams in the
     * address book.
     */
    public void closeStreams() {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing channels");

        // Tell the select() thread to stop looping, and wake it up...
        fKeepGoing.set(false);
        // The flag is set before the wakeup, so a select that returns early sees it and starts the
        // shutdown countdown.
        fSelector.wakeup();

        // Give it a moment and if it doesn't finish, don't worry about it as it is
        // a daemon thread.
        try {
            // A 200 ms wait is longer than the select thread's 100 ms grace period. Normally the
            // thread has already returned and no longer touches the channels closed below.
            fThread.join(200);
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Joined select() thread, " +
                    "closing channels. fThread.isAlive() = " + fThread.isAlive());
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Interruption during join", e);
        }

        // Now that (hopefully) all channels have finished writing to us with the
        // select() thread, we can shut down our sockets and empty our list of connections
        for (TransmissionChannel txChan : new ArrayList<TransmissionChannel>(fTransmissionChannelAddressBook.values())) {
            // An IOException thrown by one channel should not prevent the others
            // from being closed
            try {
                txChan.close();
            } catch (IOException e) {
                // Don't notify the error handler - it just doesn't matter anymore
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "IOException during close: ", e);
            }
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Clearing TransmissionChannelAddressBook");
        // The map is cleared only after every channel has been closed. A close failure on one
        // channel is logged and does not stop the others.
        fTransmissionChannelAddressBook.clear();

        // And now shut down the selector - no more channels should be pointing at it.
        try {
            // If the select thread is still alive, closing the selector makes its next select
            // throw ClosedSelectorException. doSelect logs that as expected, because fKeepGoing is
            // false, and the thread ends.
            fSelector.close();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "IOException during " +
                                   "selector close: ", e);
        }
    }

    /**
     * Add a new {@link Connection} to this group. May be called from any thread, but
     * may not block. Creates a Runnable that registers the channel and executes the
     * Runnable on the select thread, where any IOException thrown by the channel is
     * caught and logged.
     * 
     * @param connection
     * @throws IOException
     */
    public void addConnection(final Connection connection) throws IOException {
            final TransmissionChannel txChan = new TransmissionChannel(connection,
                    fErrorHandler);
            // The channel goes in the address book at once, so sendTo works before registration.
            // The registration runnable is queued ahead of any AddOpWrite for this channel, so
            // write interest is added only after registration.
            fTransmissionChannelAddressBook.put(connection.getRemoteInstance(), txChan);
            invokeOnSelectThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                                "Registering " + txChan + " with selector.");
                        // The channel is its own key attachment. doSelect and
                        // getRegisteredInstances both rely on this to map a key back to its remote
                        // process.
                        txChan.registerWithSelector(fSelector, SelectionKey.OP_READ, txChan);
                        // The instance is expected once registration is attempted. A failed
                        // registration is then reported as a loss by detectLostInstances.
                        fExpectedInstances.add(connection.getRemoteInstance());
                        if (fDispatch != null) {
                            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                                    "Adding dispatcher to " + txChan);
                            txChan.setDispatcher(fDispatch, fDispatchExec);
                        }
                    } catch (IOException e) {
                        // Log at level 2 because not much we can do.  If this error
                        // causes no registration, then the selector will be closed due
                        // to lost communication, and the error handler will be notified
                        // upon that error.
                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                "IOException while adding a new connection", e);
                        fExpectedInstances.add(connection.getRemoteInstance());
                    }
                }
                public String toString() {
                    return "addConnection( " + connection + " )";
                }
            });
    }

    /**
     * Close the {@link TransmissionChannel} associated with a remote
     * {@link Instance}, and stop listening to that Instance.
     * 
     * The actual cleanup is performed on the select() thread.
     * 
     * @param rogue
     */
    public void removeInstance(final Instance rogue) {
        // Removal from the address book is immediate, so later sendTo calls for this instance
        // throw NoSuchDestinationException.
        final TransmissionChannel txChan = fTransmissionChannelAddressBook.remove(rogue);
        if (txChan == null) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "Attempted to remove " + rogue + " that is not in address book");
        }

        // The runnable is queued even when no channel was found, so the instance is still dropped
        // from fExpectedInstances.
        invokeOnSelectThread(new Runnable() {
            @Override
            public void run() {
                safeCloseTransmissionChannel(txChan);
                fExpectedInstances.remove(rogue);
            }

            private void safeCloseTransmissionChannel(TransmissionChannel txChan) {
                if (txChan == null) {
                    return;
                }
                try {
                    txChan.close();
                } catch (IOException e) {
                    // Nothing much we can do, most likely the other process fell off the edge
                    //  but the first notification gets sent to the ErrorHandler and they will
                    //  close the Instance anyway.
                    PackageInfo.LOGGER.log(DistcompLevel.TWO,
                            "IOException closing " + txChan, e);
                }
            }

            public String toString() {
                return "removeInstance( " + rogue + " )";
            }
        });
    }

    /*
     * Invoke a Runnable on the select thread.
     */
    private void invokeOnSelectThread(final Runnable runnable) {
        fRunnables.add(runnable);
        // wakeup makes a blocked select return at once, so the queued runnable runs without
        // waiting for the timeout. If no select is in progress, the next one returns immediately.
        fSelector.wakeup();
    }

    /**
     * {@inheritDoc}
     * 
     * Continuously polls the selector for completed sends or receives, and fixes up the
     * control plane information in the {@link TransmissionChannel}s if required,
     * before passing on the completed send or receive to the right place (enqueue for
     * sending, or hand back to {@link Dispatcher}).
     * 
     * If a {@link TransmissionChannel} breaks, the ErrorHandler is notified, and the
     * Instance is removed from the Registry and the TransmissionChannel cleaned up.
     */
    public void run() {
        long shutDownTime = -1;
        // Outside shutdown, the thread wakes at least every 5 s, so detectLostInstances runs even
        // when there is no traffic.
        long selectTimeout = 5000;
        while (true) {
            // The purpose of this blocked of code is to allow the queue added by the
            // removeInstances() and closeStreams() to flush before we shutdown the
            // select() thread
            if (!fKeepGoing.get() && shutDownTime == -1) {
                // When shutdown is first seen, a deadline is set 100 ms ahead and selects are cut
                // to 50 ms. That gives roughly two or three more passes, enough to drain runnables
                // queued by closeStreams or removeInstance.
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "Shutting down select() thread");
                // Set up for shutdown, and give ourselves 100ms break
                shutDownTime = System.currentTimeMillis() + 100;
                selectTimeout = 50;
            }
            // This is checked before draining, so the last pass that starts before the deadline is
            // the final chance for queued runnables to run.
            if (shutDownTime != -1 && System.currentTimeMillis() > shutDownTime) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                        "select() thread returning");
                return;
            }

            // -----------------------------------
            // Manage the queue of pending 'fRunnables'
            // -----------------------------------
            drainRunnableQueue();

            // Blocking select()
            // Do it once per visit to this method - if there are more ready channels
            // we'll want the next call to drainRunnableQueue() to get us right back
            if (doSelect(selectTimeout)) {
                // A true result means the selector failed or is closed, and the thread stops at
                // once without waiting out the shutdown deadline.
                return;
            }

            // If we haven't just dropped an instance, check to see if we're expecting
            // anything that has silently disconnected.
            detectLostInstances();
        }
    }

    /**
     * Runnables queued by other threads while this loop runs are also executed in the same pass,
     * and the loop stops only when the queue is empty.
     */
    private void drainRunnableQueue() {
        Runnable run = fRunnables.poll();
        while (run != null) {
            try {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Running " + run +
                        " on select thread");
                // Only RuntimeException is caught, so one failing runnable does not end the select
                // thread. An Error still ends it.
                run.run();
            } catch (RuntimeException e) {
                // Log at level one because this is unexpected and a developer needs
                // to deal with it
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                       "Exception thrown by runnable on select thread.", e);
            }

            // Get the next runnable.
            run = fRunnables.poll();
        }
    }

    /**
     * Returns true only when the select thread should stop: an IOException or a closed selector.
     * Broken channels are handled here, and false is returned.
     */
    private boolean doSelect(final long timeout) {
        int numKeys = 0; // Number of keys ready for I/O
        try {
            numKeys = fSelector.select(timeout); // May wake for <any> I/O
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "IOException calling select() - returning", e);
            return true;
        } catch (ClosedSelectorException e) {
            if (fKeepGoing.get()) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO,
                        "Selector was closed unexpectedly - returning", e);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                        "Selector was closed as expected - returning", e);
            }
            // return regardless because there's no point carrying on without a selector
            return true;
        }
        // Zero keys means a timeout or a wakeup from invokeOnSelectThread or closeStreams. The
        // queued work is picked up on the next loop pass.
        if (numKeys == 0) {
            // Timed out or woken up with no ready channels - nothing to handle
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "fSelector.select() returned zero");
        } else {
            // Get the selected-key set and step through the keys
            final List<BrokenInstance> brokenInstances = new LinkedList<BrokenInstance>();
            for (Iterator<SelectionKey> ii = fSelector.selectedKeys().iterator(); ii.hasNext();) {
                final SelectionKey key = ii.next();
                // The selector never clears its selected-key set. Without this removal, the same
                // key would be handled again after the next select.
                ii.remove();
                final Object key_attachment = key.attachment();
                if (key_attachment instanceof Selectable) {
                    final Selectable sele = (Selectable)key_attachment;
                    Exception ioException = null; // Collect information about what happened
                    try {
                        // Should throw if the channel is broken
                        sele.handleSelect();
                        // A successful handleSelect skips the broken-instance bookkeeping below.
                        continue;
                    } catch (EOFException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                                "EOF during handleSelect() on " + fThisInstance);
                        ioException = e;
                    } catch (IOException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                "Exception during handleSelect() on " + fThisInstance +
                                        ": ", e);
                        ioException = e;
                    } catch (RuntimeException re) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                "Exception during handleSelect() on " + fThisInstance +
                                        ": ", re);
                        ioException = re;
                    }
                    // Add the exception to the list of broken instances
                    brokenInstances.add(new BrokenInstance(sele.getRemoteProcess(), ioException));
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Couldn't handle attachment: " + key_attachment);
                    assert false : "Failed to handle SelectionKey attachment";
                }
            }
            // Channel closing is deferred until all keys have been processed. removeInstance only
            // queues the close, which runs on the next drain, while the error handler is notified
            // right away.
            if (!brokenInstances.isEmpty()) {
                removeInstancesAndNotifyErrorHandler(brokenInstances);
            }
        }
        return false;
    }

    private void removeInstancesAndNotifyErrorHandler(final List<BrokenInstance> brokenInstances) {
        for (BrokenInstance brokenInstance : brokenInstances) {
            brokenInstance.removeInstanceAndNotifyErrorHandler(this);
        }
    }

    /**
     * This runs on the select thread, the only thread that touches fExpectedInstances, so a plain
     * HashSet is enough.
     */
    private void detectLostInstances() {
        // If we've been shut down explicitly (not via a broken instance)
        // then we should not check for silently disconnected instances.
        if (fKeepGoing.get()) {
            final Collection<Instance> registered = getRegisteredInstances();
            // Look for expected instance that are not present in the selector.
            for (final Instance lost : setdiff(fExpectedInstances, registered)) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Expected " + lost +
                        " to be registered with selector but it was not");

                // Corresponds to removeInstancesAndNotifyErrorHandler(List<BrokenInstances>)
                // when it was an exception that occurred.
                removeInstance(lost);
                // A null root cause marks a silent loss rather than an exception. The queued
                // removeInstance drops the instance from fExpectedInstances before the next check,
                // so each loss is reported once.
                notifyLostCommunication(lost, null);
            }

            // Look for instances that are present in the selector but not expected.
            final Collection<Instance> unexpected = setdiff(registered, fExpectedInstances);
            if (!unexpected.isEmpty()) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "CommunicationGroup in unexpected state - there are " +
                                "Instances registered with the selector that we did " +
                                "not put there.");
                assert false : "Unexpected instance registered with selector";
            }
        }
    }

    /**
     * Returns the elements of a that are absent from b, keeping duplicates and order from a. The
     * comparison uses Instance.equals, e.g. a = [x, y, z], b = [y] gives [x, z].
     */
    private Collection<Instance> setdiff(final Collection<Instance> a,
            final Collection<Instance> b) {
        final List<Instance> result = new ArrayList<Instance>(a);
        result.removeAll(b);
        return result;
    }

    private Collection<Instance> getRegisteredInstances() {
        // Reads the selector's key set without synchronizing on it, so it must only be called from
        // the select thread.
        final int size = fSelector.keys().size();
        final List<Instance> registered = new Vector<Instance>(size);
        for (final SelectionKey key : fSelector.keys()) {
            final Object key_attachment = key.attachment();
            if (key_attachment instanceof Selectable) {
                registered.add(((Selectable) key_attachment).getRemoteProcess());
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "CommunicationGroup in unexpected state - found " +
                        "non-Selectable [" + key_attachment + "] attached to " +
                        "selection key.");
                assert false : "Found non-Selectable attached to selection key";
            }
        }
        return registered;
    }

    /*
     * Notify the error handler that we have broken connections to the given instance. 
     */
    private void notifyLostCommunication(final Instance instance, final Throwable rootCause) {
        assert instance != null : "Must specify the instance we've lost communication to";
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                "Notifying error handler of loss of communication to " + instance);
        fErrorHandler.lostCommunication(instance, rootCause);
    }

    /**
     * Records the instance and the exception so that removal and notification can happen after
     * iteration over the selected keys has finished.
     */
    private static class BrokenInstance {
        private final Instance fInstance;
        private final Throwable fThrownException;

        private BrokenInstance(final Instance instance,
                               final Throwable  exception) {
            fInstance        = instance;
            fThrownException = exception;
        }

        private void removeInstanceAndNotifyErrorHandler(final CommunicationGroup commGroup) {
            commGroup.removeInstance(fInstance);
            commGroup.notifyLostCommunication(fInstance, fThrownException);
        }
    }

    /**
     * Changing interest ops is done only on the select thread, so senders queue this object
     * instead of calling addInterestOps directly.
     */
    private static final class AddOpWrite implements Runnable {
        private final TransmissionChannel fTransmissionChannel;

        public AddOpWrite(final TransmissionChannel txChan) {
            fTransmissionChannel = txChan;
        }

        @Override
        public void run() {
            fTransmissionChannel.addInterestOps(SelectionKey.OP_WRITE);
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            final AddOpWrite that = (AddOpWrite) other;
            if (!fTransmissionChannel.equals(that.fTransmissionChannel)) {
                return false;
            }
            return true;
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
}
