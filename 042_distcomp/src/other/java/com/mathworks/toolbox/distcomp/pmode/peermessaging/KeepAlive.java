/*
 * Sends a payload-free message to every connected instance on a fixed ten-minute delay, and logs
 * any such message that arrives. The constructor builds three pieces: a one-thread scheduled
 * executor, a sender bound to the output group, and a dispatcher bound to the group's local
 * instance. Nothing is sent until start is called. After shutdownNow the executor stops for good.
 * The dispatcher returned by getDispatcher only logs what it receives and sends nothing back.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for keeping peer connection alive.  This is
 * accomplished by sending a KeepAliveMessage to all connected instances
 * every KEEP_ALIVE_PERIOD.
 */
public final class KeepAlive {
    /**
     * Serves as both the initial delay and the fixed gap between one send finishing and the next
     * starting. So the first message goes out ten minutes after start, not at once.
     */
    private static final long KEEP_ALIVE_PERIOD = 10L;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;
    private final ScheduledExecutorService fExecutor;
    private final KeepAliveSender fSender;
    private final KeepAliveDispatcher fDispatcher;

    /**
     * The dispatcher keeps only the local instance. The sender keeps the whole group so that each
     * run reads the current set of connected instances.
     */
    public KeepAlive(final OutputGroup outputGroup) {
        // One thread suffices because the sender is the only task this executor ever runs.
        fExecutor =
            Executors.newScheduledThreadPool(1,
                NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName(),
                    com.mathworks.toolbox.distcomp.PackageInfo.LOGGER));
        fDispatcher = new KeepAliveDispatcher(outputGroup.getLocalInstance());
        fSender = new KeepAliveSender(outputGroup);

    }

    /**
     * Get the local Dispatcher for <code>KeepAliveMessage</code>s.
     * @return the KeepAliveDispatcher
     */
    public Dispatcher<KeepAliveMessage> getDispatcher() {
        return fDispatcher;
    }

    /**
     * Start background thread to send KeepAlive messages.
     */
    public void start() {
        // If a run of the sender throws, the scheduled executor suppresses all later runs. Each
        // call to start schedules another task, so calling it twice doubles the sending.
        fExecutor.scheduleWithFixedDelay(fSender, KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD, KEEP_ALIVE_TIME_UNIT);
        com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.finer("KeepAlive fSender scheduled to send every " + KEEP_ALIVE_PERIOD + ' ' + KEEP_ALIVE_TIME_UNIT);
    }

    /**
     * Stop sending KeepAliveMessages.
     */
    public void shutdownNow() {
        // Interrupts a send in progress and drops future runs. The executor cannot be reused, so
        // calling start afterwards is rejected by the executor.
        fExecutor.shutdownNow();
        com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.finer("KeepAlive fExecutor shut down");
    }

    /**
     * Dispatch <code>KeepAliveMessage</code> messages.
     */
    private static final class KeepAliveDispatcher implements Dispatcher<KeepAliveMessage> {
        private final Instance fLocalInstance;

        KeepAliveDispatcher(final Instance localInstance) {
            fLocalInstance = localInstance;
        }

        /**
         * Takes no action beyond logging, since the message carries no data.
         */
        public void dispatch(final KeepAliveMessage message, final Instance source) {
            // Only log that the message was received as the "dispatching" does nothing.
            com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.fine("KeepAliveDispatcher for " + fLocalInstance + " received " + message + " from " + source);
        }
    }

    /**
     * Message used to keep connection alive.
     */
    private static final class KeepAliveMessage implements Message {

        /**
         * Has no fields; the message's type alone is what gets sent.
         */
        KeepAliveMessage() {
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName();
        }
    }

    /**
     * Send <code>KeepAliveMessage</code> messages.
     */
    private static final class KeepAliveSender implements Runnable {
        private final OutputGroup fOutputGroup;

        KeepAliveSender(final OutputGroup outputGroup) {
            fOutputGroup = outputGroup;
        }

        public void run() {
            // Send messages to all connected instances.
            final KeepAliveMessage message = new KeepAliveMessage();
            // The connected instances are fetched again for the log line below, so the logged set
            // can differ from the set actually sent to if connections change in between.
            fOutputGroup.sendTo(fOutputGroup.getConnectedInstances(), message);
            com.mathworks.toolbox.distcomp.PackageInfo.LOGGER.fine("KeepAliveSender for " + fOutputGroup.getLocalInstance()
                + " sent " + message + " to " + fOutputGroup.getConnectedInstances());
        }
    }
}
