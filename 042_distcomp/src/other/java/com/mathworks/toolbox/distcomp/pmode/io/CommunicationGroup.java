package com.mathworks.toolbox.distcomp.pmode.io;

import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.FIVE;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.FOUR;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.ONE;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.SIX;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.TWO;
import static com.mathworks.toolbox.distcomp.pmode.io.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Dispenses outgoing and incoming messages to other processes.
 *      This contains a set of TransmissionChannels, one to each remote process.
 */
public final class CommunicationGroup
    implements Runnable, OutputGroup, ReturnGroup
{
    private final Selector fSelector;

    /* Synchronized map */
    private final Map<Instance,TransmissionChannel> fTransmissionChannelAddressBook;

    private final ObservableMessageRegistry fReturnRegistry;

    /* Tasks to be run on the select thread. They are not stored once run. */
    private final ConcurrentUniqueQueue<Runnable> fRunnables = new ConcurrentUniqueQueue<Runnable>();

    /* Used to dispatch incoming messages to the relevant part of the framework. */
    private Dispatcher<Message> fDispatch = null;
    private ExecutorService fDispatchExec = null;


    // True until we want to tear down communication
    private final AtomicBoolean fKeepGoing;
    private Thread fThread;

    private final ErrorHandler fErrorHandler;

    // The instance running in this process
    private final Instance fThisInstance;

    /* Records which instances we expect to be registered with the selector.
       Must be accessed only from the select thread.
       Used to detect instances that have dropped off the selector */
    private final Set<Instance> fExpectedInstances = new HashSet<Instance>();

    /**
     * Constructor is private, instances must be created by calling build.
     *
     * @param errorHandler A handler for any problems in sending messages
     * @param connections Connections to remotes must be available for reading already
	 * @param thisInstance The Instance running in this process
     */
    private CommunicationGroup(final ErrorHandler errorHandler,
                               final ObservableMessageRegistry pendingReturns,
                               final Collection<Connection> connections,
                               final Instance thisInstance) {
        LOGGER.log(FIVE, "In CommunicationGroup constructor with " + connections.size() + " Connections.");
        fErrorHandler = errorHandler;
        fReturnRegistry = pendingReturns;

		fThisInstance = thisInstance;

        fKeepGoing = new AtomicBoolean(true);
        fTransmissionChannelAddressBook = Collections.synchronizedMap(new HashMap<Instance, TransmissionChannel>());
        LOGGER.log( SIX, "About to call Selector.open()" );
        try {
            fSelector = Selector.open();
		}
		catch ( final IOException e ) {
			throw new PeerMessagingRuntimeException( "Unexpected IOException while opening a selector for " + thisInstance , e );
		}
        LOGGER.log( SIX, "Called Selector.open()" );
        for ( final Connection connection : connections ) {
            addConnection( connection );
        }

        LOGGER.log(FIVE, "Exiting CommunicationGroup constructor.");
    }

    /**
     * Build a TransmissionChannel for each Connection and add them to the TransmissionChannel address book
     * under the Instance that the respective Connection is to, then start the select thread.
	 * @param thisInstance The Instance running in this process
     */
    public static CommunicationGroup build(final ErrorHandler errorHandler,
                                           final ObservableMessageRegistry pendingReturns,
                                           final Collection<Connection> connections,
                                           final Instance thisInstance) {
        final CommunicationGroup group = new CommunicationGroup( errorHandler, pendingReturns, connections, thisInstance );
        group.startSelectThread();
        return group;
    }

	public static CommunicationGroup build(final ErrorHandler errorHandler,
										   final ObservableMessageRegistry pendingReturns,
										   final Connection[] connections,
										   final Instance thisInstance) throws IOException {
		final List<Connection> connectionList = Arrays.asList(connections);
		final CommunicationGroup communicationGroup = new CommunicationGroup(errorHandler, pendingReturns, connectionList, thisInstance);
		communicationGroup.startSelectThread();
		return communicationGroup;
	}

    /**
     * Runs the select loop in run() on its own daemon thread, so an open group never keeps the JVM
     * alive.
     */
    private void startSelectThread() {
        // Set up the rest to run on the select thread
        fThread = new Thread(this, "CommGroup select thread " + this.toString() );
        fThread.setDaemon( true );
        fThread.start();
    }

    private TransmissionChannel[] getAllTransmissionChannels()
    {
        final TransmissionChannel[] result;
        // A synchronizedMap's views must be iterated under the map's own lock. The array is a
        // snapshot, so callers can loop over it without holding the lock while channels are added
        // or removed.
        synchronized(fTransmissionChannelAddressBook) {
            final TransmissionChannel[] tcArray = new TransmissionChannel[fTransmissionChannelAddressBook.values().size()];
            result = fTransmissionChannelAddressBook.values().toArray( tcArray );
        }
        return result;
    }

    /**
     * Sets up the provided Dispatcher to receive all messages delivered via this CommunicationGroup
     */
    public void setDispatcher( final Dispatcher<Message> dispatcher, final ExecutorService executor)
    {
        // These are stored before the existing channels are updated. Any connection added later
        // then picks the dispatcher up in its registration task on the select thread.
        fDispatch = dispatcher;
        fDispatchExec = executor;
        LOGGER.log(FIVE, "Attaching dispatcher: " + dispatcher + " to " + getAddressBookSize() + " channels");
        final TransmissionChannel[] channels = getAllTransmissionChannels();
        for( final TransmissionChannel channel : channels ) {
            channel.setDispatcher( dispatcher, executor );
        }
    }

    /**
     * Recipients of this message must be TransmissionChannels that exist in TransmissionChannelAddressBook
     *
     * <p>
     * See {@link OutputGroup#sendTo(List, Message)} for details on this method and its contract. 
     */
    @Override
    public void sendTo( final List<Instance> recipients, final Message message )
    {
        LOGGER.log(FIVE, "sendTo(list) - that's " + recipients.size());
        // A recipient with no channel throws NoSuchDestinationException and stops the loop.
        // Earlier recipients in the list have already been sent the message.
        for (final Instance recipient : recipients ) {
            sendTo( recipient, message );
        }
    }

    @Override
    public void returnTo(final Instance recipient, final ReturnMessage message) {
        sendTo(recipient, message);
    }

    @Override
    public void returnTo(final List<Instance> recipients, final ReturnMessage message) {
        LOGGER.log(FIVE, "returnTo(list) - that's " + recipients.size());
        for (final Instance recipient : recipients ) {
            sendTo( recipient, message );
        }
    }

    /**
     * Recipients of this message must be TransmissionChannels that exist in TransmissionChannelAddressBook
     *
     * <p>
     * See {@link OutputGroup#sendTo(List, ObservableMessage, MessageObserver)} for details on this method and
     * its contracts. 
     */
    @Override
    public void sendTo( final List<Instance> recipients, final ObservableMessage message, final MessageObserver messageObserver )
    {
        LOGGER.log(FIVE, "sendTo(list) with observer - that's " + recipients.size());

        // The observer is registered before the message is sent, so a reply that comes back
        // quickly still finds it. The channel is looked up first, so a missing recipient leaves
        // no observer behind.
        for (final Instance recipient : recipients) {
            sendTo( recipient, message, messageObserver );
        }
    }

    /**
     * <p>
     * See {@link OutputGroup#sendTo(Instance, ObservableMessage, MessageObserver)} for details on this method and
     * its contracts. 
     * 
     * @throws NoSuchDestinationException If there is no channel to the recipient, e.g. because it
     * has been removed.
     */
    @Override
    public void sendTo( final Instance recipient, final ObservableMessage message, final MessageObserver messageObserver )
    {
        // The channel is looked up before the observer is registered, so a missing recipient
        // leaves no observer behind.
        final TransmissionChannel channel = fTransmissionChannelAddressBook.get(recipient);

        if ( channel == null ) {
            LOGGER.log(TWO, "Unable to enqueue message: " + message + " - No channel for " + recipient);
            throw new NoSuchDestinationException( message , recipient );
        }

        LOGGER.log(FIVE, "sendTo with observer: " + messageObserver + " of message: " + message + " to: " + recipient);
        fReturnRegistry.addReturnMessageObserver( message, recipient, messageObserver );

        sendToChannel( channel, message );
    }


    /**
     * The recipient of this message must be a TransmissionChannel that exists
     * in TransmissionChannelAddressBook
     *
     * <p>
     * See {@link OutputGroup#sendTo(Instance, Message)} for details on this method and its
     * contracts. 
     * 
     * @throws NoSuchDestinationException If there is no channel to the recipient, e.g. because it
     * has been removed.
     */
    @Override
    public void sendTo( final Instance recipient, final Message message )
    {
        final TransmissionChannel channel = fTransmissionChannelAddressBook.get(recipient);

        if ( channel == null ) {
            LOGGER.log(TWO, "Unable to enqueue message: " + message + " - No channel for " + recipient);
            throw new NoSuchDestinationException( message , recipient );
        }

        sendToChannel( channel, message );
    }

    /**
     * Enqueue failures go to the error handler and are not thrown to the caller. Only a missing
     * channel, checked earlier, reaches the caller as an exception.
     */
    private void sendToChannel( final TransmissionChannel channel, final Message message ) {
        try {
            LOGGER.log(FIVE, "Enqueuing a message: " + message + " to: " + channel.getRemoteProcess());
            // Interest ops are changed only on the select thread. AddOpWrite compares equal per
            // channel, so many sends to one channel before the next drain queue a single task.
            channel.enqueueMessageForSending( message );

            // Ensure we get told when we can next write:
            invokeOnSelectThread(new AddOpWrite(channel));
        }
        catch ( final IOException e ) {
            LOGGER.log(ONE, "IOException during sendTo", e);
            fErrorHandler.writeError( channel.getRemoteProcess(), e );
		}
        catch ( final InterruptedException e ) {
            LOGGER.log(ONE, "InterruptedException during sendTo", e);
            fErrorHandler.writeError( channel.getRemoteProcess(), e );
        }
        catch ( final Throwable e ) {
            LOGGER.log(ONE, "Unhandled Throwable during sendTo: ", e);
            fErrorHandler.writeError( channel.getRemoteProcess(), e );
        }
    }

    /**
     * <p>
     * See {@link OutputGroup#getConnectedInstances} for details on this method and its
     * contracts. 
     */
    @Override
    public List<Instance> getConnectedInstances() {
        final List<Instance> copy;
        synchronized (fTransmissionChannelAddressBook) {
            // The copy is taken under the map's lock because keySet iteration needs it. Callers
            // get a list that later adds and removes do not change.
            copy = new ArrayList<Instance>( fTransmissionChannelAddressBook.keySet() );
        }

        return copy;
    }

    /**
     * <p>
     * See {@link OutputGroup#getLocalInstance} for details on this method and its
     * contracts. 
     */
    @Override
    public Instance getLocalInstance() {
        return fThisInstance;
    }

    private int getAddressBookSize() {
        return fTransmissionChannelAddressBook.size();
    }

    /**
     * Closes all streams. Waits up to 200ms for the select thread to exit,
     * then closes all channels and the selector.
     *
     * <p>
     * See {@link OutputGroup#closeStreams} for details on this method and its contracts. 
     */
    @Override
    public void closeStreams() {
        LOGGER.log(FIVE, "Closing channels");

        // Instruct select thread to begin shutdown
        fKeepGoing.set(false);
        // Wakes a select() that may be blocked for up to 5000 ms, so the thread sees fKeepGoing
        // promptly.
        fSelector.wakeup();

        // Wait briefly for the select thread to terminate
        try {
            // The select thread allows itself about 100 ms of extra work after shutdown is seen,
            // so 200 ms normally covers it. If the thread is still alive, the channels and
            // selector are closed anyway. Closing the selector makes its next select() end the
            // thread through ClosedSelectorException.
            fThread.join(200);
            LOGGER.log(FIVE, "Joined select() thread, closing channels. fThread.isAlive() = " + fThread.isAlive());
        }
        catch ( final InterruptedException e ) {
            LOGGER.log(FIVE, "Interruption during join", e);
        }

        final TransmissionChannel[] tcArray = getAllTransmissionChannels();
        for (final TransmissionChannel channel : tcArray) {
            try {
                channel.close();
            }
            catch (final IOException e) {
                LOGGER.log(TWO, "IOException during close: ", e);
            }
        }

        LOGGER.log(FIVE, "Clearing TransmissionChannelAddressBook");
        fTransmissionChannelAddressBook.clear();

        try {
            fSelector.close();
        }
        catch ( final IOException e ) {
            LOGGER.log(TWO, "IOException during selector close: ", e);
        }
    }

    public void addConnection( final Connection connection ) {
        // The channel goes into the address book at once, so sends to it can be enqueued right
        // away. Registering with the selector happens on the select thread, because register()
        // waits while another thread is inside select().
        final TransmissionChannel transmissionChannel = new TransmissionChannel( connection, fErrorHandler );

        // Add to the address book here so that getConnectedInstances() etc will reflect the newly added connection
        fTransmissionChannelAddressBook.put( connection.getRemoteInstance(), transmissionChannel );

        invokeOnSelectThread(new Runnable() {

            @Override
            public void run() {
                try {
                    LOGGER.log(FIVE, "Registering " + transmissionChannel + " with selector.");
                    // fExpectedInstances is updated once registration is attempted. A failed
                    // registration is then reported as a loss by detectLostInstances.
                    transmissionChannel.registerWithSelector(fSelector, SelectionKey.OP_READ, transmissionChannel);
                    fExpectedInstances.add(connection.getRemoteInstance());

                    /* If we're already dispatching, we have to perform steps to use this for dispatch too */
                    if (fDispatch != null) {
                        LOGGER.log(FIVE, "Adding dispatcher to " + transmissionChannel);
                        transmissionChannel.setDispatcher( fDispatch, fDispatchExec );
                    }
                }
                catch ( final IOException e ) {
                    LOGGER.log(TWO, "IOException while adding a new connection", e);
                    fExpectedInstances.add(connection.getRemoteInstance());
                }
            }

            @Override
            public String toString() {
                return "addConnection( " + connection + " )";
            }
        } );
    }

    /**
     * The address book entry is removed at once, so later sends throw NoSuchDestinationException.
     * Closing the channel is queued for the select thread. The task is queued even when no channel
     * was found, so any fExpectedInstances entry is still dropped.
     */
    public void removeInstance( final Instance instance ) {
        // Remove the channel from the address book - this means no more messages will be enqueued
        final TransmissionChannel transmissionChannel = fTransmissionChannelAddressBook.remove( instance );

        if (null == transmissionChannel) {
            LOGGER.log(FIVE, "Attempted to remove " + instance + " that is not in address book");
        }
        invokeOnSelectThread(new Runnable() {
            @Override
            public void run() {
                // Shut down the channel
                LOGGER.log(FIVE, "About to call safeCloseTransmissionChannel for " + instance);
                safeCloseTransmissionChannel(transmissionChannel);
                LOGGER.log(FIVE, "About to remove " + instance + " from fExpectedInstances");
                fExpectedInstances.remove(instance);
                LOGGER.log(FIVE, "Finished removing " + instance + " from fExpectedInstances");
            }

            private void safeCloseTransmissionChannel(final TransmissionChannel tc) {
                if ( tc == null ) {
                    return;
                }
                try {
                    tc.close();
                }
                catch ( final IOException e ) {
                    LOGGER.log(TWO, "IOException closing " + tc, e);
                }
            }

            @Override
            public String toString() {
                return "removeInstance( " + instance + " )";
            }
        });
    }

    /**
     * Queues a task to be run on the select thread and wakes up the selector.
     * Duplicate pending tasks are only queued once.
     *
     * @param runnable - An object to .run on the select thread
     */
    private void invokeOnSelectThread(final Runnable runnable)
    {
        // Anonymous tasks use identity equality, so each one is always queued. Only equal tasks
        // such as AddOpWrite collapse into one. A wakeup before select() has started makes the
        // next select() return at once, so tasks queued from the constructor run on the first loop
        // pass.
        fRunnables.add(runnable);
        fSelector.wakeup();
    }

    // This is the run method of the CommunicationGroup select thread
    @Override
    public void run() {
        // -1 means shutdown has not started. Once fKeepGoing is false, the deadline is set once to
        // now + 100 ms. Until then the loop keeps draining and selecting with a 50 ms timeout, so
        // at most about two more selects run.
        long forceShutdownAt = -1;
        long selectTimeoutMillis = 5000;

        try {
            // Main loop
            while ( true ) {
                if (!fKeepGoing.get() && (forceShutdownAt == -1) ) {
                    LOGGER.log(FIVE, "Shutting down select() thread");
                    // Keep running for another 100ms to finish pending work, selecting with a shorter timeout
                    forceShutdownAt = System.currentTimeMillis() + 100;
                    selectTimeoutMillis = 50;
                }

                if (( forceShutdownAt != -1 ) && ( System.currentTimeMillis() > forceShutdownAt)) {
                    LOGGER.log(FIVE, "select() thread returning");
                    return;
                }

                // Pending tasks run before each select, so registrations and OP_WRITE requests
                // take effect before the thread blocks again.
                drainRunnableQueue();

                if ( doSelect(selectTimeoutMillis) ) {
                    LOGGER.log(FIVE, "CommunicationGroup.doSelect() returned TRUE, select thread exiting");
                    return;
                }
                // This runs right after select, when the keys of deregistered channels have been
                // cleared. A missing key then means the channel really left the selector.
                detectLostInstances();
            }
        }
        finally {
            LOGGER.log(TWO, "CommunicationGroup select thread exiting.");
        }
    }

    /**
     * Execute all pending tasks. This should only be called from the select thread.
     * RuntimeExceptions thrown by a task are logged; Errors are logged and rethrown.
     */
    private void drainRunnableQueue() {
        // The loop runs until the queue is empty, including tasks added while it drains. A task is
        // removed before it runs, so an equal task can be queued again while the first is running.
        Runnable runnable = fRunnables.poll();
        while (runnable != null) {
            try {
                LOGGER.log(SIX, "Running " + runnable + " on select thread");
                runnable.run();
            }
            catch (final RuntimeException e) {
                LOGGER.log(ONE, "RuntimeException thrown by runnable on select thread.", e);
            }
            catch (final Error error) {
                LOGGER.log(ONE, "Error thrown by runnable on select thread.", error);
                // An Error is rethrown and ends the select thread, because run() has no catch.
                throw error;
            }
            runnable = fRunnables.poll();
        }
    }

    /** @return true if the select thread should exit */
    private boolean doSelect(final long selectTimeoutMillis) {
        int numChans;
        try {
            numChans = fSelector.select( selectTimeoutMillis );
		}
        catch ( final CancelledKeyException cke ) {
            logInvalidKeys(FIVE, fSelector);
            LOGGER.log(TWO, "CancelledKeyException calling select() - select thread will continue.");
			// We don't do anything about it, and carry on.
            return false;
		}
		catch ( final IOException ioe ) {
            LOGGER.log(TWO, "IOException calling select() - returning", ioe);
            // An IOException from select() ends the select thread. A CancelledKeyException does
            // not.
            return true;       // We assume this means the Selector is non recoverable
		}
		catch ( final ClosedSelectorException cse ) {
            if (fKeepGoing.get()) {
                LOGGER.log(TWO, "Selector was closed unexpectedly - returning", cse);
            }
            else {
                LOGGER.log(FOUR, "Selector was closed as expected - returning", cse);
            }
            return true;
        }

        // Zero means the timeout expired or a wakeup came, so there are no keys to handle.
        if (numChans != 0) {
            final List<BrokenInstance> instancesToRemove = new LinkedList<BrokenInstance>();
            final Iterator keyIter = fSelector.selectedKeys().iterator();
            while ( keyIter.hasNext() ) {
                final SelectionKey key = (SelectionKey)keyIter.next();
                // The selector never clears selectedKeys itself. Without this remove, the key
                // would be handled again after the next select.
                keyIter.remove();
                final Object attachment = key.attachment();
                if ( attachment instanceof Selectable) {
                    final Selectable selectableChannel = (Selectable)attachment;
                    try {
                        selectableChannel.handleSelect();
				    }
                    catch (final EOFException eofe ) {
                        LOGGER.log(SIX, "EOF during handleSelect() on " + fThisInstance );
                        // Broken remotes are only collected here and handled after the loop.
                        // Removal itself just queues a close, which runs at the next drain.
                        instancesToRemove.add(new BrokenInstance(selectableChannel.getRemoteProcess(), eofe));
                    }
				    catch (final IOException ioe) {
                        LOGGER.log(ONE, "Exception during handleSelect() on " + fThisInstance + ": ", ioe);
                        instancesToRemove.add(new BrokenInstance(selectableChannel.getRemoteProcess(), ioe));
				    }
                    catch (final RuntimeException rte) {
                        LOGGER.log(ONE, "Exception during handleSelect() on " + fThisInstance + ": ", rte);
                        instancesToRemove.add(new BrokenInstance(selectableChannel.getRemoteProcess(), rte));
                    }
                }
                else {
                    LOGGER.log(ONE, "Couldn't handle attachment: " + attachment);
                    assert false: "Failed to handle SelectionKey attachment";
                }
            }

            if ( ! instancesToRemove.isEmpty()) {
                removeInstancesAndNotifyErrorHandler( instancesToRemove );
            }
        }
        return false;
    }

    /**
     * Scans the contents of the provided Selector and logs all invalid keys. This
     * method exists to assist in the diagnosis of CancelledKeyException
     */
    private static void logInvalidKeys(final Level level, final Selector selector) {

        // We only need to apply this check and perform string conversions if the
        // FIVE level is loggable. If it is not loggable we don't need to scan
        // the selector's contents at all.
        if (LOGGER.isLoggable(FIVE)) {
            for (final SelectionKey key : selector.keys()) {
                if (!key.isValid()) {
                    LOGGER.log(level, key + " is not valid.");
                }
            }
        }
    }

    private void removeInstancesAndNotifyErrorHandler(List<BrokenInstance> instancesToRemove)
    {
        for (final BrokenInstance instance : instancesToRemove) {
            instance.removeInstanceAndNotifyErrorHandler(this);
        }
    }

    /**
     * Detect instances which have been removed from the selector but have not
     * explicitly been removed by a call to removeInstance().
     */
    private void detectLostInstances() {
        // During shutdown, channels are closed and leave the selector on purpose. Checking now
        // would report them as lost communication.
        if (!fKeepGoing.get()) {
            return;
        }

        final Collection<Instance> registeredInstances = getRegisteredInstances();

        Collection<Instance> missingInstances;
        missingInstances = setdiff( fExpectedInstances, registeredInstances );
        for (final Instance missingInstance : missingInstances) {
            LOGGER.log(FOUR, "Expected " + missingInstance + " to be registered with selector but it was not");
            // removeInstance queues the close and the removal from fExpectedInstances. The next
            // loop pass drains that task before this check runs again, so each loss is reported
            // once.
            removeInstance( missingInstance );
            notifyLostCommunication( missingInstance, null );
        }

        Collection<Instance> unexpectedInstances;
        unexpectedInstances = setdiff( registeredInstances, fExpectedInstances );
        if ( ! unexpectedInstances.isEmpty() ) {
            LOGGER.log(ONE, "CommunicationGroup in unexpected state - there are Instances registered with " +
                    "the selector that we did not put there.");
            assert false: "Unexpected instance registered with selector";
        }
    }

    /**
     * Emulation of Matlab's setdiff() function.
     * @return A collection of elements in the first argument not included in the second argument
     */
    private Collection<Instance> setdiff(final Collection<Instance> collA, final Collection<Instance> collB)
    {
        // Works on a copy, so neither argument is changed. Duplicates in the first argument are
        // all removed when present in the second.
        final List<Instance> a = new ArrayList<Instance>(collA);
        a.removeAll(collB);
        return a;
    }

    private Collection<Instance> getRegisteredInstances()
    {
        final int size = fSelector.keys().size();
        final List<Instance> instances = new Vector<Instance>(size);
        for (final SelectionKey key : fSelector.keys()) {
            final Object attachment = key.attachment();

            if (attachment instanceof Selectable) {
                instances.add(((Selectable)attachment).getRemoteProcess());
            }
            else {
                LOGGER.log(ONE, "CommunicationGroup in unexpected state - found non-Selectable [" +
                        attachment + "] attached to selection key.");
                assert false: "Found non-Selectable attached to selection key";
            }
        }
        return instances;
    }

    /**
     * Notify the error handler that we have lost communication to the specified Instance.
     */
    private void notifyLostCommunication(final Instance instance, final Throwable reason)
    {
        assert instance != null: "Must specify the instance we've lost communication to";

        LOGGER.log(FIVE, "Notifying error handler of loss of communication to " + instance);
        fErrorHandler.lostCommunication( instance, reason );
    }

    private static class BrokenInstance {
        private final Instance fInstance;
        private final Throwable fThrownException;

        private BrokenInstance(final Instance instance,
                               final Throwable exception) {
            fInstance = instance;
            fThrownException = exception;
        }

        private void removeInstanceAndNotifyErrorHandler(final CommunicationGroup communicationGroup) {
            // Removal is queued before the error handler is told, so the handler no longer finds
            // the instance in getConnectedInstances().
            communicationGroup.removeInstance( fInstance );
            communicationGroup.notifyLostCommunication( fInstance, fThrownException );
        }
    }

    private static final class AddOpWrite implements Runnable {

        private final TransmissionChannel fTransmissionChannel;

        private AddOpWrite(final TransmissionChannel transmissionChannel) {
            fTransmissionChannel = transmissionChannel;
        }

        @Override
        public void run() {
            fTransmissionChannel.addInterestOps(SelectionKey.OP_WRITE);
        }

        /**
         * Equality by channel lets ConcurrentUniqueQueue merge repeated OP_WRITE requests for one
         * channel into one pending task.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final AddOpWrite addOpWrite = (AddOpWrite)o;
            return fTransmissionChannel.equals(addOpWrite.fTransmissionChannel);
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
     * An ordered queue that enforces that it never contains duplicate elements. Does <b>not</b> allow nulls.
     * <p>
     * Implementation details:
     * <ul>
     *  <li> Adding an existing object to this collection keeps the original position in the queue.</li>
     *  <li> Requires that both the equals and hashcode methods of the queue's elements are sane
     *       (i.e. same result for same objects, correct equivalence relations) </li>
     * </ul>
     *
     * @param <E> The static type of the elements stored in this queue.
     */
    private static final class ConcurrentUniqueQueue<E> {

        /**
         * Guards the queue and the set so that we enqueue and dequeue atomically
         */
        private final ReentrantLock fLock = new ReentrantLock();

        /**
         * The underlying queue
         */
        private final Queue<E> fQueue = new LinkedList<E>();

        /**
         * The elements of {@link #fQueue}. This provides an unordered view of the queue, in order to allow quick
         * check of whether an element is already contained in the queue when adding.
         */
        private final Set<E> fSet = new HashSet<E>();

        /**
         * Put an element in the queue if that element is not already contained in the queue.
         *
         * @param e - A new element. Cannot be null.
         * @throws NullPointerException if the given parameter is null
         */
        private void add(final E e) {
            if ( e == null ) {
                throw new NullPointerException("A ConcurrentUniqueQueue can not contain nulls");
            }
            fLock.lock();
            try {
                // The set and the queue change together under one lock, so an element is in the
                // set exactly when it is waiting in the queue. A duplicate keeps its first
                // position.
                if (fSet.add(e)) {
                    fQueue.add(e);
                }
            }
            finally {
                fLock.unlock();
            }
        }

        /**
         * Return the first-in element and remove it from the queue.
         *
         * @return the first-in element;
         *         {@code null} if the queue is empty
         */
        private E poll() {
            fLock.lock();
            try {
                final E e = fQueue.poll();
                if ( e != null ) {
                    // Dropping the element from the set lets an equal element be queued again once
                    // this one has been taken.
                    fSet.remove( e );
                }
                return e;
            }
            finally {
                fLock.unlock();
            }
        }
    }
}
