/*
 * Runs one background thread that waits on a single NIO Selector for incoming connections on
 * non-blocking server channels, and hands each accepted SocketChannel to the handler given at
 * registration. Callers of register and cancel never touch the selector directly: they enqueue a
 * request and wake the selector. Before each select, the select thread applies queued
 * registrations and then queued cancellations. The thread is started lazily by register and ends
 * once the selector has had no keys and no queued work for keepAliveTime milliseconds; a later
 * register starts a new one.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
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
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

public final class AsyncSelector
{

    /**
     * Filled by callers on any thread and drained only by the select thread, so registration
     * happens on the thread that owns the selector.
     */
    private final BlockingQueue<PendingRegistration> fPendingRegistrations;
    /**
     * Also consulted during registration: a channel found here cancels its own queued
     * registration.
     */
    private final BlockingQueue<SelectableChannel> fPendingCancellations;
    private final Selector fSelector;
    /**
     * Passed to Selector.select, where 0 means wait until a key is ready or wakeup is called; the
     * constructor does not check this value.
     */
    private final int fSelectTimeout;
    private final int fKeepAliveTime;
    private final ThreadFactory fThreadFactory;
    // Indicates our Thread has expired at the KeepAliveDeadLine and is about to exit.
    private boolean fSelectThreadExpired;
    private Thread fSelectThread;
    // Handle inconsistent state between select thread settings of fSelectThread and fSelectThreadExpired.
    private final Lock fSelectThreadLock = new ReentrantLock();

    /**
     * @param selectTimeout millisecond timeout used with select operation
     * @param keepAliveTime millisecond time for select thread to keep alive after work complete
     * @param threadFactory responsible for creating worker threads
     * @throws java.io.IOException
     */
    public AsyncSelector(final int selectTimeout, final int keepAliveTime, final ThreadFactory threadFactory)
            throws IOException
    {
        // A keepAliveTime of 0 is accepted; an idle thread then ends on the first check that finds
        // no keys and no work.
        if (keepAliveTime < 0) {
            throw new IllegalArgumentException("keepAliveTime can not be negative.");
        }
        fKeepAliveTime = keepAliveTime;
        fSelector = Selector.open();
        fSelectTimeout = selectTimeout;
        fPendingRegistrations = new LinkedBlockingQueue<PendingRegistration>();
        fPendingCancellations = new LinkedBlockingQueue<SelectableChannel>();
        // Starts as expired, so the first register creates the thread.
        fSelectThreadExpired = true;
        this.fThreadFactory = threadFactory;
    }

    /**
     * @param selectTimeout millisecond timeout used with select operations
     * @param keepAliveTime millisecond time to keep alive select thread
     * @throws java.io.IOException
     */
    public AsyncSelector(final int selectTimeout, final int keepAliveTime)
            throws IOException
    {
        this(selectTimeout, keepAliveTime, new AsyncSelectorThreadFactory());
    }

    /**
     * Accepts only non-blocking channels and only OP_ACCEPT. The handler becomes the key's
     * attachment, which handleAccept later reads.
     */
    public void register(final SelectableChannel channel, final int interestSet, final SelectHandler handler)
    {
        if (channel.isBlocking()) {
            throw new IllegalArgumentException("SelectableChannel should be configured to be non-blocking");
        }
        if (interestSet != SelectionKey.OP_ACCEPT) {
            throw new IllegalArgumentException("Only OP_ACCEPT is supported for interestSet at this time.");
        }

        PackageInfo.LOGGER.info("AsyncSelector: Adding pending registration for channel " + channel);
        final PendingRegistration pendingRegistration = new PendingRegistration(channel, interestSet, handler);
        // The request is queued before the thread is ensured and the selector woken, so a select
        // already in progress returns early and picks the registration up on its next pass.
        fPendingRegistrations.add(pendingRegistration);
        ensureSelectThreadRunning();
        fSelector.wakeup();
    }

    /**
     * Cancelling only queues the channel; its key is cancelled on the select thread's next pass.
     * This method does not start a thread, so cancelling while none runs leaves the request queued
     * until a later register.
     */
    public void cancel(final SelectableChannel channel)
    {
        PackageInfo.LOGGER.info("AsyncSelector: Adding pending cancellation of registration for channel " + channel);
        fPendingCancellations.add(channel);
        fSelector.wakeup();
    }

    /**
     * Creates and starts a new select thread if the last one has declared itself expired, or if it
     * is no longer alive.
     */
    private void ensureSelectThreadRunning()
    {
        fSelectThreadLock.lock();
        try {
            // The check runs under the same lock that shouldThreadEnd holds while it decides to
            // expire, so a registration queued before that decision keeps the old thread, and one
            // queued after it sees the expired flag and starts a new thread.
            if (fSelectThreadExpired || ((fSelectThread != null) && !fSelectThread.isAlive())) {
                PackageInfo.LOGGER.fine("AsyncSelector: Creating new Thread");
                fSelectThread = fThreadFactory.newThread(new SelectTask());
                fSelectThreadExpired = false;
                fSelectThread.start();
            }
        } finally {
            fSelectThreadLock.unlock();
        }
    }

    /**
     * Called on the select thread for each accepted connection, so a slow handler delays every
     * other channel on this selector.
     */
    public interface SelectHandler
    {

        /**
         *
         * @param channel channel for accepted connection.
         */
        void handleAccept(SocketChannel channel);

    }

    /**
     * Responsible for performing work on separate Thread.
     */
    private class SelectTask implements Runnable
    {

        /**
         * Each pass applies queued registrations, then cancellations, selects for at most
         * fSelectTimeout, dispatches ready keys, and then checks for expiry.
         */
        @Override
        public void run()
        {
            PackageInfo.LOGGER.fine("AsyncSelector: Starting new SelectTask");
            final KeepAliveDeadLine keepAliveDeadLine = new KeepAliveDeadLine(fKeepAliveTime);
            boolean shouldThreadEnd = false;
            while (!shouldThreadEnd) {
                try {
                    handlePendingRegistrations();
                    handlePendingCancellations();

                    // register and cancel call wakeup, which ends this wait early so queued
                    // requests are not held back for a full timeout.
                    final int numberOfKeysReady = fSelector.select(fSelectTimeout);
                    if (numberOfKeysReady > 0) {
                        handleSelect();
                    }

                    // After an IOException this check is skipped for that pass, so the loop keeps
                    // going until a later pass completes normally.
                    shouldThreadEnd = shouldThreadEnd(keepAliveDeadLine);
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(Level.SEVERE, "AsyncSelector: IOException", e);
                }
            }
            PackageInfo.LOGGER.fine("No keys in Selector and no work pending. Select thread will now end.");
        }

        /**
         * @return true if Thread has no more work to perform and has expired at the fKeepAliveDeadLine
         */
        private boolean shouldThreadEnd(final KeepAliveDeadLine keepAliveDeadLine)
        {
            // Keys cancelled in handlePendingCancellations leave this set during the following
            // select, so by this point the count reflects them.
            if (fSelector.keys().size() == 0) {
                PackageInfo.LOGGER.finest("No keys in Selector.");
                fSelectThreadLock.lock();
                try {
                    // The queues are read under the lock so the expiry flag is set in step with
                    // ensureSelectThreadRunning's decision to start a new thread.
                    final boolean workPending = !fPendingRegistrations.isEmpty()
                            || !fPendingCancellations.isEmpty();
                    PackageInfo.LOGGER.finest("AsyncSelector: workPending=" + workPending);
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
         * Drains the queue completely. A ClosedChannelException from register propagates to run,
         * where it is logged, and the remaining registrations stay queued for the next pass.
         */
        private void handlePendingRegistrations() throws ClosedChannelException
        {
            PendingRegistration pendingRegistration = fPendingRegistrations.poll();
            while (pendingRegistration != null) {
                PackageInfo.LOGGER.fine("AsyncSelector: handlePendingRegistration " + pendingRegistration);
                final SelectableChannel channel = pendingRegistration.getChannel();
                // A registration and cancellation of the same channel that were both queued before
                // this pass cancel each other: the cancellation is consumed and nothing is
                // registered.
                if (fPendingCancellations.contains(channel)) {
                    fPendingCancellations.remove(channel);
                } else {
                    final SelectHandler handler = pendingRegistration.getHandler();
                    final int interestSet = pendingRegistration.getInterestSet();
                    PackageInfo.LOGGER.info("AsyncSelector: registering new channel " + channel);
                    // Runtime failures during registration are logged per channel so the other
                    // queued registrations still run.
                    try {
                        channel.register(fSelector, interestSet, handler);
                    } catch (RuntimeException e) {
                        PackageInfo.LOGGER.log(Level.SEVERE, "Failed to register channel " + channel, e);
                    }
                }
                pendingRegistration = fPendingRegistrations.poll();
            }
        }

        /**
         * For each queued channel, cancels the first key whose channel matches it. If no key
         * matches, it only logs, for example when the channel was never registered.
         */
        private void handlePendingCancellations()
        {
            SelectableChannel channel = fPendingCancellations.poll();
            while(channel != null) {
                PackageInfo.LOGGER.fine("AsyncSelector: cancel channel " + channel);
                final Set<SelectionKey> selectionKeys = fSelector.keys();
                boolean cancelled = false;
                for(SelectionKey selectionKey: selectionKeys) {
                    if (selectionKey.channel().equals(channel)) {
                        PackageInfo.LOGGER.info("AsyncSelector: cancelling selection key for " + channel);
                        selectionKey.cancel();
                        cancelled = true;
                        break;
                    }
                }
                if(!cancelled) {
                    PackageInfo.LOGGER.info("Failed to cancel registration for channel: " + channel);
                }
                channel = fPendingCancellations.poll();
            }
        }

        /**
         * Dispatches every selected key to handleAccept. Invalid keys, such as ones cancelled
         * meanwhile, are logged and skipped.
         */
        private void handleSelect() throws IOException
        {
            final Iterator keysIterator = fSelector.selectedKeys().iterator();

            while(keysIterator.hasNext()) {
                final SelectionKey selectionKey = (SelectionKey) keysIterator.next();
                // The selector never clears its selected-key set itself, so removing each key here
                // keeps it from being handled again after the next select.
                keysIterator.remove();
                if(selectionKey.isValid()) {
                    if (selectionKey.isAcceptable()){
                        handleAccept(selectionKey);
                    } else {
                        // Only OP_ACCEPT can be registered, so no other ready operation is
                        // expected; with assertions enabled, reaching this branch throws.
                        assert false : "Not currently handling this interest " + selectionKey.interestOps();
                    }
                } else {
                    PackageInfo.LOGGER.info("AsyncSelector: invalid key " + selectionKey);
                }
            }
        }

        private void handleAccept(final SelectionKey selectionKey)
                throws IOException
        {
            PackageInfo.LOGGER.fine("AsyncSelector: About to accept new channel.");
            final ServerSocketChannel serverSocketChannel = (ServerSocketChannel) selectionKey.channel();
            // In non-blocking mode, accept returns null when no connection is pending, and then
            // there is nothing to pass to the handler.
            final SocketChannel ableServerChannel = serverSocketChannel.accept();
            if (ableServerChannel == null) {
                PackageInfo.LOGGER.fine("AsyncSelector: No pending connection to accept.");
                return;
            }
            PackageInfo.LOGGER.fine("AsyncSelector: Accepted new channel " + ableServerChannel);

            // The attachment is the SelectHandler stored when the channel was registered in
            // handlePendingRegistrations.
            final Object selectorHandler = selectionKey.attachment();

            if (selectorHandler instanceof SelectHandler) {
                final SelectHandler handler = (SelectHandler) selectorHandler;
                PackageInfo.LOGGER.fine("AsyncSelector: Calling handleAccept.");
                handler.handleAccept(ableServerChannel);
            } else {
                PackageInfo.LOGGER.warning("AsyncSelector: unexpected attachment type " + selectorHandler.getClass());
            }
        }

    }

    /**
     * Tracks time to expire thread.
     */
    private static class KeepAliveDeadLine
    {

        /**
         * Marks the idle period as not started; a new deadline is set on the first idle check
         * after this value.
         */
        private static final long DEAD_LINE_NOT_SET = -1L;
        private final long fKeepAliveTime;
        private long fKeepAliveDeadLine = DEAD_LINE_NOT_SET;

        /**
         * KeeeAliveDeadLine not set.
         * @param keepAliveTime milliseconds till expire
         */
        private KeepAliveDeadLine(final long keepAliveTime)
        {
            fKeepAliveTime = keepAliveTime;
        }

        /**
         *
         * @param workPending true if work to perform
         * @return false is work pending or empty select queue but deadline not yet reached. Otherwise return true;
         */
        private boolean hasExpired(final boolean workPending)
        {
            boolean expired;
            if (workPending) {
                fKeepAliveDeadLine = DEAD_LINE_NOT_SET;
                expired = false;
            } else {
                final long currentTime = System.currentTimeMillis();
                if (fKeepAliveDeadLine == DEAD_LINE_NOT_SET) {
                    fKeepAliveDeadLine = currentTime + fKeepAliveTime;
                }
                expired = currentTime >= fKeepAliveDeadLine;
                PackageInfo.LOGGER.finest("KeepAliveDeadLine expired: " + expired);
            }
            return expired;
        }

    }

    /**
     * Package data to associate with pending registration.
     */
    private static class PendingRegistration
    {

        /**
         * Holds the arguments of one register call until the select thread applies them.
         */
        private final SelectableChannel fChannel;
        private final SelectHandler fHandler;
        private final int fInterestSet;

        private PendingRegistration(final SelectableChannel channel,
                final int interestSet, final SelectHandler handler)
        {
            fChannel = channel;
            fHandler = handler;
            fInterestSet = interestSet;
        }

        private SelectableChannel getChannel()
        {
            return fChannel;
        }

        private SelectHandler getHandler()
        {
            return fHandler;
        }

        private int getInterestSet()
        {
            return fInterestSet;
        }

        @Override
        public String toString()
        {
            return "PendingRegistration{" +
                    "fChannel=" + fChannel +
                    ", fHandler=" + fHandler +
                    ", fInterestSet=" + fInterestSet +
                    '}';
        }

    }

    /**
     * AsyncSelector Thread factory.
     */
    private static class AsyncSelectorThreadFactory implements ThreadFactory
    {

        // Provide unique name for each Thread
        private static final AtomicInteger sThreadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(final Runnable task)
        {
            // The counter is static, so names stay distinct across factory instances within the
            // process.
            final String name = AsyncSelector.class.getSimpleName() + " Thread " + sThreadCount.getAndIncrement();
            final Thread thread = new Thread(task, name);
            // Daemon threads do not keep the JVM running when the selector is the only thing left.
            thread.setDaemon(true);
            return thread;
        }

    }

}
