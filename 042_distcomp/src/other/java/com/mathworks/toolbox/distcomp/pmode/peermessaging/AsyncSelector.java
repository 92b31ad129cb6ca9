package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Asynchronous interface to a Selector.
 */
public final class AsyncSelector {
    /**
     * Prefix on every log message from this class, so its lines can be picked out of the package
     * log.
     */
    private static final String PREFIX = "AsyncSelector: ";

    /**
     * The key set of this Selector is changed only on the select thread. Other threads queue work
     * below and call wakeup().
     */
    private final Selector fSelector;
    /**
     * Filled by register() on any thread and drained on the select thread, so channel.register
     * never runs while another thread is blocked in select(), where it can block.
     */
    private final BlockingQueue<PendingRegistration> fPendingRegistrations;
    private final BlockingQueue<SelectableChannel> fPendingCancellations;
    private final int fSelectTimeout;
    private final int fKeepAliveTime;        
    private final Lock fSelectThreadLock = new ReentrantLock();
    private final ThreadFactory fThreadFactory;
    
    // Guarded by fSelectThreadLock
    private boolean fSelectThreadExpired;    
    /**
     * Replaced, not reused, whenever a new select thread is needed. Read together with
     * fSelectThreadExpired under fSelectThreadLock.
     */
    private Thread fSelectThread;

    /**
     * selectTimeout is passed straight to Selector.select, where 0 means wait until a key is ready
     * or wakeup() is called.
     */
    public AsyncSelector(int selectTimeout, int keepAliveTime, ThreadFactory threadFactory) throws IOException {
        if (keepAliveTime < 0) {
            throw new IllegalArgumentException("keepAliveTime can not be negative.");
        }
        fKeepAliveTime = keepAliveTime;
        fSelector = Selector.open();
        fSelectTimeout = selectTimeout;
        fPendingRegistrations = new LinkedBlockingQueue<PendingRegistration>();
        fPendingCancellations = new LinkedBlockingQueue<SelectableChannel>();
        fSelectThreadExpired = true; // No select thread running yet.
        fThreadFactory = threadFactory;
    }

    /**
     * Clean up the Selector.
     *
     * @throws IOException
     */
    public void close() throws IOException {
        // The select thread ends on its next pass, either through ClosedSelectorException or the
        // isOpen() check in run().
        fSelector.close();
    }

    /**
     * Ctor.
     *
     * @param selectTimeout timeout in milliseconds for each select operation.
     * @param keepAliveTime milliseconds to keep the select thread running once there are no keys in
     *        the Selector and no work pending. If more work arrives, the countdown begins anew.
     * 
     * @throws IOException if the underlying Selector.open() fails.
     */
    public AsyncSelector(int selectTimeout, int keepAliveTime) throws IOException {
        this(selectTimeout, keepAliveTime, NamedThreadFactory.createDaemonThreadFactory(AsyncSelector.class.getSimpleName()));
    }

    /**
     * Register the SelectableChannel with the Selector. The channel will have register called on it
     * later, from the select thread.
     *
     * @param channel must be configured to be non-blocking.
     * @param interestSet which operations are you interested in. Only OP_ACCEPT is supported at this
     *        time.
     * 
     * @param selectHandler non-null. Will have its methods called on a different thread.
     */
    public void register(SelectableChannel channel, int interestSet, SelectHandler selectHandler) {
        // Checked here so the caller gets the error, not the select thread, where register() would
        // fail for a blocking channel.
        if (channel.isBlocking()) {
            throw new IllegalArgumentException("SelectableChannel should be configured to be non-blocking");

        } else if (interestSet != SelectionKey.OP_ACCEPT) {
            throw new IllegalArgumentException("Only OP_ACCEPT is supported for interestSet " +
                "at this time.");
        }

        PackageInfo.LOGGER.info(PREFIX + "Adding pending registration for channel " + channel);
        
        PendingRegistration pendingRegistration = new PendingRegistration(channel, interestSet, selectHandler);
        // Queued before the thread check so a newly started thread, or one deciding whether to
        // end, sees this work.
        fPendingRegistrations.add(pendingRegistration);
        ensureSelectThreadRunning();
        // Makes a select() blocked for up to fSelectTimeout return now, so the registration is
        // applied without waiting.
        fSelector.wakeup();
    }

    /**
     * Cancel registration of a channel. Attempts to cancel pending registrations as well.
     *
     * @param channel previously registered channel
     */
    public void cancel(SelectableChannel channel) {
        PackageInfo.LOGGER.info(PREFIX + "Adding pending cancellation of registration for channel " + channel);

        // No thread is started here. If none is running, the cancellation waits until a later
        // register() starts one.
        fPendingCancellations.add(channel);
        fSelector.wakeup();
    }

    /**
     * Starts a new select thread if none is running.
     */
    @SuppressWarnings({ "SynchronizationOnFieldBeforeLockingOnLock" })
    private void ensureSelectThreadRunning() {
        // Shares the lock with shouldThreadEnd(). Either the ending thread sees the queued work
        // and stays, or it has already set the expired flag and a new thread starts here.
        fSelectThreadLock.lock();
        
        try {
            // The isAlive() check also covers a thread that ended without setting the flag, such
            // as one stopped by an unchecked exception.
            if (fSelectThreadExpired || ((fSelectThread != null) && !fSelectThread.isAlive())) {
                PackageInfo.LOGGER.fine(PREFIX + "Creating new Thread");
                fSelectThread = fThreadFactory.newThread(new SelectTask());
                fSelectThreadExpired = false;
                fSelectThread.start();
            }
        } finally {
            fSelectThreadLock.unlock();
        }
    }

    /**
     * Task run on the select thread to perform the selection operation(s).
     */
    private class SelectTask implements Runnable {
        public void run() {
            PackageInfo.LOGGER.fine(PREFIX + "Starting new SelectTask");
            final KeepAliveDeadLine keepAliveDeadLine = new KeepAliveDeadLine(fKeepAliveTime);
            
            while (true) {
                try {
                    // Registrations go first: a registration whose cancellation is already queued
                    // is dropped before it ever reaches the Selector.
                    handlePendingRegistrations();
                    handlePendingCancellations();
                    
                    // select returns with a count of keys for which one or more
                    // of the specified operations is now available
                    if (fSelector.select(fSelectTimeout) > 0) {
                        handleSelect();
                    }
                    
                    // If this Selector is closed, or if it turns out that the Selector has no work left (i.e. 
                    // there are no keys in the Selector and no work Pending), end things so JVM can exit gracefully.
                    if (!fSelector.isOpen() || shouldThreadEnd(keepAliveDeadLine)) {
                        PackageInfo.LOGGER.fine(PREFIX + "Selector has been closed, " + "or there are no keys in Selector and no work pending. " + "Select thread will now end.");
                        break;
                    }
                } catch (ClosedSelectorException e) {
                    PackageInfo.LOGGER.finest(PREFIX + "Selector has been closed");
                    break;
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(Level.SEVERE, PREFIX + "IOException", e);
                }
            }
        }

        /**
         * Should the select thread end? Yes, if there are no keys in the selector and the keepAlive
         * time has expired with no work pending.
         * 
         * @param keepAliveDeadLine deadline for how long select thread should keep running once no work
         *        is pending
         */
        private boolean shouldThreadEnd(final KeepAliveDeadLine keepAliveDeadLine) {
            final boolean shouldEndSelectThread;
            // Cancelled keys stay in keys() until the next select(), so the count drops to 0 only
            // one pass after the last cancel.
            final Set keys = fSelector.keys();

            if (keys.size() == 0) {
                PackageInfo.LOGGER.finest(PREFIX + "No keys in Selector.");
                fSelectThreadLock.lock();
                
                try {
                    final boolean workPending = !fPendingRegistrations.isEmpty() || !fPendingCancellations.isEmpty();
                    PackageInfo.LOGGER.finest(PREFIX + "workPending=" + workPending);
                    
                    // Written under the lock so that ensureSelectThreadRunning() starts a fresh
                    // thread once this one has decided to end.
                    fSelectThreadExpired = keepAliveDeadLine.hasExpired(workPending);
                    shouldEndSelectThread = fSelectThreadExpired;
                    
                } finally {
                    fSelectThreadLock.unlock();
                }
            } else {
                // Keys are still registered, so keep selecting.
                keepAliveDeadLine.hasExpired(true);
                shouldEndSelectThread = false;
            }
            return shouldEndSelectThread;
        }

        /**
         * Register every pending registration, unless a cancellation for the same channel is pending.
         * 
         * @throws ClosedChannelException when client tries to register a closed channel
         */
        private void handlePendingRegistrations() throws ClosedChannelException {
            // Polls until empty, so registrations added while this loop runs are handled in the
            // same pass.
            for (PendingRegistration pendingRegistration = fPendingRegistrations.poll(); pendingRegistration != null; pendingRegistration = fPendingRegistrations.poll()) {
                PackageInfo.LOGGER.fine(PREFIX + "handlePendingRegistration " + pendingRegistration);
                
                final SelectableChannel channel = pendingRegistration.getChannel();
                // Consumes one matching cancellation along with the registration. A second,
                // duplicate cancellation then finds no key and is only logged.
                if (fPendingCancellations.contains(channel)) {
                    fPendingCancellations.remove(channel);

                } else {
                    final SelectHandler handler = pendingRegistration.getHandler();
                    final int interestSet = pendingRegistration.getInterestSet();
                    PackageInfo.LOGGER.info(PREFIX + "registering new channel " + channel);
                    
                    // ClosedChannelException is not caught here. It leaves the loop and is logged
                    // in run().
                    try {
                        channel.register(fSelector, interestSet, handler);
                    } catch (RuntimeException e) {
                        PackageInfo.LOGGER.log(Level.SEVERE, PREFIX + "Failed to register channel " + channel, e);
                    }
                }
            }
        }

        /** Remove registrations pending Cancellation. */
        private void handlePendingCancellations() {
            for (SelectableChannel channel = fPendingCancellations.poll(); channel != null; channel = fPendingCancellations.poll()) {
                PackageInfo.LOGGER.fine(PREFIX + "cancel channel " + channel);
                
                // Iterate through all the keys to find the cancel key for this channel
                final Set keys = fSelector.keys();
                boolean cancelledRegistration = false;
                
                // A channel has at most one key per Selector, so the search stops at the first
                // match.
                for (Object o : keys) {
                    final SelectionKey key = (SelectionKey) o;
                    
                    if (key.channel().equals(channel)) {
                        PackageInfo.LOGGER.info(PREFIX + "cancelling selection key for " + channel);
                        key.cancel();
                        cancelledRegistration = true;
                        break;
                    }
                }

                // Cancelling a channel that was never registered is only logged, not reported to
                // the caller.
                if (!cancelledRegistration) {
                    PackageInfo.LOGGER.info(PREFIX + "Failed to cancel registration for channel: " + channel);
                }
            }
        }

        /**
         * Handle the keys yielded by the select operation. Only accepts are supported.
         */
        private void handleSelect() throws IOException {
            final Iterator keys = fSelector.selectedKeys().iterator();
            
            while (keys.hasNext()) {
                final SelectionKey key = (SelectionKey)keys.next();
                // The Selector never removes keys from the selected set itself. Without this the
                // same key would be handled again after the next select().
                keys.remove();
                
                // The key may have been cancelled, or its channel closed, since select() returned.
                if (key.isValid()) {
                    if (key.isAcceptable()) {
                        handleAccept(key);
                    } else {
                        // Only OP_ACCEPT can be registered. With assertions disabled, any other
                        // readiness is skipped.
                        assert false : PREFIX + "Not currently handling this interest " + key.interestOps();
                    }
                } else {
                    PackageInfo.LOGGER.info(PREFIX + "invalid key " + key);
                }
            }
        }

        /**
         * There is a channel pending accept. This method invokes the SelectHandler registered for this SelectionKey
         * with the new SocketChannel.
         *
         * @param key SelectionKey
         * @throws IOException if an error occurs while accepting the connection
         */
        private void handleAccept(SelectionKey key) throws IOException {
            PackageInfo.LOGGER.fine(PREFIX + "About to accept new channel.");

            // Accept the new connection
            final ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();

            final SocketChannel socketChannel = serverSocketChannel.accept();
            if (socketChannel == null) {
                PackageInfo.LOGGER.fine(PREFIX + "No pending connection to accept.");
                return;
            }
            PackageInfo.LOGGER.fine(PREFIX + "Accepted new channel " + socketChannel);

            final Object attachment = key.attachment();
            // The attachment is the SelectHandler given to register().
            if (attachment instanceof SelectHandler) {
                final SelectHandler handler = (SelectHandler)attachment;
                PackageInfo.LOGGER.fine(PREFIX + "Calling handleAccept.");
                // Runs on the select thread, so a slow handler delays other accepts and all queued
                // registrations and cancellations.
                handler.handleAccept(socketChannel);
            } else {
                PackageInfo.LOGGER.warning(PREFIX + "unexpected attachment type " + attachment.getClass());
            }
        }
    }      

    /**
     * Called on the select thread, never on the thread that called register().
     */
    public interface SelectHandler {
        void handleAccept(SocketChannel newChannel);
    }

    /**
     * Simple class to represent all the state needed to register something at a later date.
     */
    private static class PendingRegistration {
        private final SelectableChannel fChannel;
        private final SelectHandler fHandler;
        private final int fInterestSet;

        private PendingRegistration(final SelectableChannel channel, final int interestSet, final SelectHandler handler) {
            fChannel = channel;
            fHandler = handler;
            fInterestSet = interestSet;
        }

        private SelectableChannel getChannel() {
            return fChannel;
        }

        private SelectHandler getHandler() {
            return fHandler;
        }

        private int getInterestSet() {
            return fInterestSet;
        }
        
        @Override
        public String toString() {
            return "PendingRegistration{" + "fChannel=" + fChannel + ", fHandler=" + fHandler + ", fInterestSet=" + fInterestSet + '}';
        }
    }

    /**
     * Class capturing the notion of how long things should be kept alive after you no longer have work
     * to do. Used to keep the select thread alive after work has been done.
     */
    private static class KeepAliveDeadLine {

        private static final long DEAD_LINE_NOT_SET = -1;
        private final long fKeepAliveTime;
        private long fKeepAliveDeadLine = DEAD_LINE_NOT_SET; /* When you can exit */

        /**
         * Create item
         *
         * @param keepAliveTime how long, in milliseconds, to keep things going before you exit
         */
        private KeepAliveDeadLine(final long keepAliveTime) {
            fKeepAliveTime = keepAliveTime;
        }

        /**
         * has the dead line expired. If there's work pending, then your count down timer (keep alive)
         * restarts.
         *
         * @param workPending if there's additional work pending, and so you should start the clock
         * @return true if the current time has reached the keep alive deadline.
         */
        private boolean hasExpired(final boolean workPending) {
            final boolean hasExpired;
            if (workPending) {
                hasExpired = false;
                fKeepAliveDeadLine = DEAD_LINE_NOT_SET; // More work pending, so the clock is reset
            } else {
                final long nowMillis = System.currentTimeMillis();
                if (fKeepAliveDeadLine == DEAD_LINE_NOT_SET) {
                    // The countdown starts at the first idle check after a reset. For example,
                    // keepAliveTime 5000 checked at t=1000 gives a deadline of 6000.
                    fKeepAliveDeadLine = nowMillis + fKeepAliveTime;
                }
                // Uses >=, so a keepAliveTime of 0 expires on the same check that sets the
                // deadline.
                hasExpired = nowMillis >= fKeepAliveDeadLine;
                PackageInfo.LOGGER.finest(PREFIX + "KeepAliveDeadLine expired: " + hasExpired);
            }
            return hasExpired;
        }
    }
}
