/*
 * Runs a background select thread that accepts incoming connections on registered non-blocking
 * server channels. Each accepted socket goes to its handler on a thread pool. Callers only queue
 * registrations and cancellations and then wake the selector; the select thread alone drains those
 * queues, registers channels and selects. That thread ends once the selector is closed, or once it
 * has had no keys and no queued work for the keep-alive time, and the next register starts a new
 * one. The expired flag and thread reference change only under fSelectThreadLock, so a register
 * racing with an ending thread still gets a running thread.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * This class provides a means of asynchronously handling accepts on ServerSockets.
 */
public final class AsyncSelector {
    private static final String PREFIX = "AsyncSelector: "; //$NON-NLS-1$
    /**
     * Filled by register on any thread and drained only by the select thread, since
     * SelectableChannel.register can block while another thread is inside select on the same
     * selector.
     */
    private final BlockingQueue<PendingRegistration> fPendingRegistrations;
    /**
     * Channels to deregister; each one cancels either an entry still in fPendingRegistrations or a
     * key already in the selector.
     */
    private final BlockingQueue<SelectableChannel> fPendingCancellations;

    private final Selector fSelector;
    /**
     * Milliseconds passed to Selector.select. With no wakeup or ready key each loop pass waits
     * this long, and 0 makes select wait until woken.
     */
    private final long fSelectTimeout;
    /**
     * Milliseconds, added to System.currentTimeMillis in KeepAliveDeadLine.
     */
    private final long fKeepAliveTime;

    private final ThreadFactory fThreadFactory;
    /**
     * True while no select thread is meant to be serving. It is guarded by fSelectThreadLock and
     * set by the thread itself when it decides to end.
     */
    private boolean fSelectThreadExpired;
    private Thread fSelectThread;
    private final Lock fSelectThreadLock = new ReentrantLock();

    private final ExecutorService fAcceptExecutor;

    private static final int MAX_POOL_SIZE = 64;
    private static final long THREAD_TIMEOUT = 60L; // seconds

    /**
     * Constructs an AsyncSelector, ready for use.
     *
     * @param selectTimeout How long the selector should spend blocking for select to occur
     * @param keepAliveTime The amount of time the selector has after it has no more keys to serve before shutting down
     * @param threadFactory The ThreadFactory used to create the new Selector thread
     * @param acceptThreadFactory The ThreadFactory used to create the new accept threads
     * @throws IOException
     */
    public AsyncSelector(long selectTimeout,
                         long keepAliveTime,
                         ThreadFactory threadFactory,
                         final ThreadFactory acceptThreadFactory) throws IOException {
        if (keepAliveTime < 0) {
            throw new IllegalArgumentException("keepAliveTime can not be negative."); //$NON-NLS-1$
        }
        fKeepAliveTime = keepAliveTime;
        fSelector = Selector.open();
        fSelectTimeout = selectTimeout;

        fPendingRegistrations = new LinkedBlockingQueue<PendingRegistration>();
        fPendingCancellations = new LinkedBlockingQueue<SelectableChannel>();

        // Starts true, so the constructor starts no thread and the first register creates one.
        fSelectThreadExpired = true;
        fThreadFactory = threadFactory;

        // Core and maximum size are equal and the queue is unbounded, so at most 64 handlers run
        // at once and further accepts wait in the queue. The executor rejects tasks only after
        // shutdown, and then CallerRunsPolicy discards the task.
        ThreadPoolExecutor executor =
            new ThreadPoolExecutor(
                MAX_POOL_SIZE, /*corePoolSize*/
                MAX_POOL_SIZE, /*maximumPoolSize*/
                THREAD_TIMEOUT, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), /*workQueue*/
                acceptThreadFactory, /*threadFactory*/
                new ThreadPoolExecutor.CallerRunsPolicy()
            );
        
        // Lets even core threads end after 60 idle seconds, so a quiet selector holds no accept
        // threads.
        executor.allowCoreThreadTimeOut(true);
        fAcceptExecutor = executor;
    }

    /**
     * Closing the selector makes the select thread's loop condition false, so it ends after its
     * current pass. Shutdown lets already queued handler calls finish but takes no new ones.
     */
    public void close() throws IOException {
        try {
            fSelector.close();
        } catch (NullPointerException ex) {
            /*
            * Catch and discard a(most likely) NullPointerException from nio
            */
            PackageInfo.LOGGER.log(Level.SEVERE, "Trapped NullPointerException from nio.", ex); //$NON-NLS-1$
        }

        fAcceptExecutor.shutdown();
    }

    /**
     * <p>Constructs an AsyncSelector whose threads are daemon threads with a given {@link Thread.UncaughtExceptionHandler}.
     * <p>A {@link ThreadPoolExecutor} will be used to execute asynchronous accepts. It will use daemon {@link Thread}s from
     * a {@link NamedThreadFactory}.
     */
    public AsyncSelector(long selectTimeout,
                         long keepAliveTime,
                         Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws IOException {
        // Both factories make daemon threads that report to the same handler; they differ only in
        // their name prefix.
        this(selectTimeout,
            keepAliveTime,
            NamedThreadFactory.createDaemonThreadFactory(AsyncSelector.class.getSimpleName(),
                PackageInfo.LOGGER,
                uncaughtExceptionHandler),
            NamedThreadFactory.createDaemonThreadFactory(AsyncSelector.class.getSimpleName() + ": accept thread-", //$NON-NLS-1$
                PackageInfo.LOGGER,
                uncaughtExceptionHandler));
    }


    /**
     * Register a channel for the given interest set
     *
     * @param channel To listen on
     * @param interestSet Interest set to listen for
     * @param handler To call when accept occurs
     */
    public void register(SelectableChannel channel, int interestSet, SelectHandler handler) {
        // Selectors accept only non-blocking channels, so this is checked here on the caller's
        // thread rather than failing later on the select thread.
        if (channel.isBlocking()) {
            throw new IllegalArgumentException("SelectableChannel should be configured to be non-blocking"); //$NON-NLS-1$
        }

        // handleSelect handles only acceptable keys, so any other interest set is refused up
        // front.
        if (interestSet != SelectionKey.OP_ACCEPT) {
            throw new IllegalArgumentException("Only OP_ACCEPT is supported for interestSet at this time."); //$NON-NLS-1$
        }

        PackageInfo.LOGGER.info(PREFIX + "Adding pending registration for channel " + channel); //$NON-NLS-1$
        PendingRegistration registration = new PendingRegistration(channel, interestSet, handler);
        // Queued before ensureSelectThreadRunning. A thread about to end then either sees this
        // work in shouldThreadEnd or has already set the expired flag, which makes the check below
        // start a new thread.
        fPendingRegistrations.add(registration);

        ensureSelectThreadRunning();
        // Makes a select that is waiting up to fSelectTimeout return at once, so the registration
        // is applied now.
        fSelector.wakeup();
    }

    /**
     * Starts no select thread. A running thread applies the cancellation on its next pass;
     * otherwise it waits until a later register starts one.
     */
    public void cancel(SelectableChannel channel) {
        PackageInfo.LOGGER.info(PREFIX + "Adding pending cancellation of registration for channel " + channel); //$NON-NLS-1$
        fPendingCancellations.add(channel);
        fSelector.wakeup();
    }

    private void ensureSelectThreadRunning() {
        fSelectThreadLock.lock();
        try {
            // A new thread is also made when the old one died without setting the flag, for
            // example after an uncaught exception.
            if (fSelectThreadExpired || (fSelectThread != null && !fSelectThread.isAlive())) {
                PackageInfo.LOGGER.fine(PREFIX + "Creating new Thread"); //$NON-NLS-1$
                fSelectThread = fThreadFactory.newThread(new SelectTask());
                // Cleared under the lock before start, so a concurrent register sees a thread
                // already in place and makes no second one.
                fSelectThreadExpired = false;
                fSelectThread.start();
            }
        } finally {
            fSelectThreadLock.unlock();
        }
    }

    private class SelectTask implements Runnable {
        public void run() {
            PackageInfo.LOGGER.fine(PREFIX + "Starting new SelectTask"); //$NON-NLS-1$
            // One deadline per thread; it is not set until the first pass with nothing to serve.
            KeepAliveDeadLine keepAliveDeadLine = new KeepAliveDeadLine(fKeepAliveTime);
            do {
                try {
                    // Registrations run first, so a cancellation for a channel that is still
                    // queued is consumed there. The cancellations that remain then apply to keys
                    // already in the selector.
                    handlePendingRegistrations();
                    handlePendingCancellations();
                    // select returns the number of keys whose ready sets changed. That is 0 after
                    // a timeout or a wakeup, so handleSelect is skipped then.
                    if (fSelector.select(fSelectTimeout) > 0) {
                        handleSelect();
                    }
                } catch (ClosedSelectorException e) {
                    PackageInfo.LOGGER.finest(PREFIX + "Selector has been closed"); //$NON-NLS-1$
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(Level.SEVERE, PREFIX + "IOException", e); //$NON-NLS-1$
                }
            } while (fSelector.isOpen() && !shouldThreadEnd(keepAliveDeadLine));

            PackageInfo.LOGGER.fine(PREFIX + "Selector has been closed, or there are no keys in Selector and no work pending. Select thread will now end."); //$NON-NLS-1$
        }

        /**
         * Example: with keepAliveTime 5000 and selectTimeout 1000, the first empty pass sets a
         * deadline 5000 ms ahead. Each empty pass waits about a second in select, so the thread
         * ends about five passes later unless work arrives. A cancelled key stays in keys() until
         * the next select, which delays this check by one pass.
         */
        private boolean shouldThreadEnd(KeepAliveDeadLine keepAliveDeadLine) {
            if (fSelector.keys().size() == 0) {
                PackageInfo.LOGGER.finest(PREFIX + "No keys in Selector."); //$NON-NLS-1$
                fSelectThreadLock.lock();
                try {
                    boolean workPending = !fPendingRegistrations.isEmpty() || !fPendingCancellations.isEmpty();
                    PackageInfo.LOGGER.finest(PREFIX + "workPending=" + workPending); //$NON-NLS-1$
                    // Decided and recorded under the same lock that ensureSelectThreadRunning
                    // holds, so a register cannot see the flag false while the thread is about to
                    // end.
                    fSelectThreadExpired = keepAliveDeadLine.hasExpired(workPending);
                    return fSelectThreadExpired;
                } finally {
                    fSelectThreadLock.unlock();
                }
            }
            // Keys are still registered, so the idle countdown starts again once they are gone.
            keepAliveDeadLine.hasExpired(true);
            return false;
        }

        /**
         * Polls until the queue is empty, so registrations added while it runs are taken in the
         * same pass.
         */
        private void handlePendingRegistrations() throws ClosedChannelException {
            PendingRegistration pendingRegistration;
            do {
                pendingRegistration = fPendingRegistrations.poll();
                if (pendingRegistration != null) {

                    PackageInfo.LOGGER.fine(PREFIX + "handlePendingRegistration " + pendingRegistration); //$NON-NLS-1$

                    SelectableChannel channel = pendingRegistration.getChannel();
                    // Removes only one matching cancellation. A second cancel for the same channel
                    // stays queued and is later logged as failed.
                    if (fPendingCancellations.contains(channel)) {
                        // Pending registration has already been cancelled.
                        // Remove it from pending cancellations and don't actually register it.
                        fPendingCancellations.remove(channel);
                    } else {
                        SelectHandler handler = pendingRegistration.getHandler();
                        int interestSet = pendingRegistration.getInterestSet();

                        PackageInfo.LOGGER.info(PREFIX + "registering new channel " + channel); //$NON-NLS-1$
                        try {
                            // The handler becomes the key's attachment, which handleAccept reads
                            // back. A RuntimeException is logged so the remaining queued channels
                            // still get registered.
                            channel.register(fSelector, interestSet, handler);
                        } catch (RuntimeException e) {
                            PackageInfo.LOGGER.log(Level.SEVERE, PREFIX + "Failed to register channel " + channel, e); //$NON-NLS-1$
                        }
                    }
                }
            } while (pendingRegistration != null);
        }

        /**
         * A channel has at most one key in a given selector, so the scan stops at the first match.
         * A channel with no key is only logged.
         */
        private void handlePendingCancellations() {
            SelectableChannel pendingCancellation;
            do {
                pendingCancellation = fPendingCancellations.poll();
                if (pendingCancellation != null) {

                    PackageInfo.LOGGER.fine(PREFIX + "cancel channel " + pendingCancellation); //$NON-NLS-1$
                    boolean cancellationSucceeded = false;
                    Set<SelectionKey> selectionKeys = fSelector.keys();
                    for (SelectionKey currentKey : selectionKeys) {
                        if (currentKey.channel().equals(pendingCancellation)) {
                            PackageInfo.LOGGER.info(PREFIX + "cancelling selection key for " + pendingCancellation); //$NON-NLS-1$
                            // The key leaves keys() at the next select, not immediately.
                            currentKey.cancel();
                            cancellationSucceeded = true;
                            break;
                        }
                    }
                    if (!cancellationSucceeded) {
                        PackageInfo.LOGGER.info(PREFIX + "Failed to cancel registration for channel: " + pendingCancellation); //$NON-NLS-1$
                    }
                }
            } while (pendingCancellation != null);
        }

        private void handleSelect() throws IOException {
            // The selector adds to this set but never removes from it, so each key is removed
            // here. Otherwise it would be handled again after the next select.
            Set<SelectionKey> keys = fSelector.selectedKeys();
            Iterator<SelectionKey> keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                SelectionKey key = keyIterator.next();
                keyIterator.remove();
                if (key.isValid()) {
                    if (key.isAcceptable()) {
                        handleAccept(key);
                    } else {
                        // Unreachable while register allows only OP_ACCEPT. With assertions off,
                        // such a key is skipped silently.
                        assert false : "Not currently handling this interest " + key.interestOps(); //$NON-NLS-1$
                    }
                } else {
                    // A key can be cancelled between selection and this check, for example by a
                    // queued cancellation.
                    PackageInfo.LOGGER.info(PREFIX + "invalid key " + key); //$NON-NLS-1$
                }
            }
        }

        private void handleAccept(SelectionKey key) throws IOException {
            PackageInfo.LOGGER.fine(PREFIX + "About to accept new channel."); //$NON-NLS-1$
            ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();
            // On a non-blocking channel accept returns null when no connection is pending, and
            // then there is nothing to pass to the handler.
            SocketChannel socketChannel = serverSocketChannel.accept();
            if (socketChannel == null) {
                PackageInfo.LOGGER.fine(PREFIX + "No pending connection to accept."); //$NON-NLS-1$
                return;
            }
            PackageInfo.LOGGER.fine(PREFIX + "Accepted new channel " + socketChannel); //$NON-NLS-1$
            // The attachment is the handler given to register.
            Object attachment = key.attachment();
            if (attachment instanceof SelectHandler) {
                SelectHandler handler = (SelectHandler) attachment;
                
                PackageInfo.LOGGER.fine(PREFIX + "Calling handleAccept."); //$NON-NLS-1$
                // The handler runs on the pool, so a slow handler cannot hold up selecting. The
                // accepted channel is passed on and not closed here.
                fAcceptExecutor.execute(new AcceptRunner(handler, socketChannel));
            } else {
                PackageInfo.LOGGER.warning(PREFIX + "unexpected attachment type " + attachment.getClass()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Passes a successfully accepted {@link SocketChannel} to its
     * {@link AsyncSelector.SelectHandler#handleAccept(SocketChannel)}.
     * Runs on the accept executor.
     */
    private static final class AcceptRunner implements Runnable {

        private final SelectHandler fHandler;
        private final SocketChannel fChannel;

        AcceptRunner(SelectHandler handler, SocketChannel channel) {
            fHandler = handler;
            fChannel = channel;   
        }
        
        public void run() {

            // An exception from the handler is not caught here. It ends this task on the pool
            // thread and goes to that thread's uncaught exception handler.
            fHandler.handleAccept(fChannel);
        }
        
    }

    /**
     * Tracks how long the select thread has been idle, measured from the first idle check after
     * the last work.
     */
    private static class KeepAliveDeadLine {
        private static final long DEAD_LINE_NOT_SET = -1;
        private final long fKeepAliveTime;
        private long fKeepAliveDeadLine = DEAD_LINE_NOT_SET;

        private KeepAliveDeadLine(long keepAliveTime) {
            fKeepAliveTime = keepAliveTime;
        }

        /**
         * Returns true once the current time reaches the deadline set by the first idle call; any
         * call with workPending clears that deadline. Example: keepAliveTime 3000 and a first idle
         * call at t=1000 give deadline 4000, so the result is false at 2000 and true at 4000. With
         * keepAliveTime 0 the first idle call already returns true.
         */
        private boolean hasExpired(boolean workPending) {
            boolean expired;
            if (workPending) {
                // There is work to do -> clear deadline.
                fKeepAliveDeadLine = DEAD_LINE_NOT_SET;
                expired = false;
            } else {
                // Currently no keys, and no work pending.
                long currentTime = System.currentTimeMillis();
                if (fKeepAliveDeadLine == DEAD_LINE_NOT_SET) {
                    // No KeepAliveDeadLine has been set -> set it.
                    fKeepAliveDeadLine = currentTime + fKeepAliveTime;
                }
                expired = currentTime >= fKeepAliveDeadLine;
                PackageInfo.LOGGER.finest(PREFIX + "KeepAliveDeadLine expired: " + expired); //$NON-NLS-1$
            }
            return expired;
        }
    }

    /**
     * Holds the arguments of one register call until the select thread applies them.
     */
    private static class PendingRegistration {
        private final SelectableChannel fChannel;
        private final SelectHandler fHandler;
        private final int fInterestSet;

        private PendingRegistration(SelectableChannel channel, int interestSet, SelectHandler handler) {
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
            return "PendingRegistration{" + //$NON-NLS-1$
                "fChannel=" + fChannel + //$NON-NLS-1$
                ", fHandler=" + fHandler + //$NON-NLS-1$
                ", fInterestSet=" + fInterestSet + //$NON-NLS-1$
                '}';
        }
    }

    /**
     * Handler associated with registered channel.
     */
    public interface SelectHandler {
        /**
         * Called by AsyncSelector when an accept has succeeded.
         * @param socketChannel The successfully accepted channel
         */
        void handleAccept(SocketChannel socketChannel);
    }
}
