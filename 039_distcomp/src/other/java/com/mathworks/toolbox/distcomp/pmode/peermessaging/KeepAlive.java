package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Periodically sends a {@link KeepAliveMessage} to every given instance.
 * <p>
 * Objects of this class must be
 * {@link #KeepAlive constructed}, then {@link #start()}ed then
 * {@link #shutdownNow() shutdown}.
 * <p>
 * {@link #getDispatcher()} returns an appropriate instance of
 * {@link KeepAliveDispatcher} to be registered for incoming
 * {@link KeepAliveMessage}s.
 */
public final class KeepAlive {
    /**
     * With the unit below, this gives a default of one keep-alive every 10 minutes.
     */
    private static final long DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD = 10;
    private static final TimeUnit DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT =TimeUnit.MINUTES;

    /**
     * A single thread, so sends never overlap. A slow send delays later ones rather than running
     * beside them.
     */
    private final ScheduledExecutorService fExecutor =Executors.newScheduledThreadPool(1, NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fExecutor-", PackageInfo.LOGGER));
    private final KeepAliveSender fSender;
    private final KeepAliveDispatcher fDispatcher;
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;

    /**
     * @param outputGroup the group into which to send
     *            {@link KeepAliveMessage}s.
     * @param connectedInstances the instances to which the
     *            {@link KeepAliveMessage}s are sent.
     */
    public KeepAlive(final OutputGroup outputGroup,
            final Collection<? extends Instance> connectedInstances,
            final long keepAlivePeriod, final TimeUnit keepAliveTimeUnit) {
        // The dispatcher only needs the local instance, and only for its log lines.
        this.fDispatcher = new KeepAliveDispatcher(outputGroup.getLocalInstance());
        this.fSender = new KeepAliveSender(outputGroup, connectedInstances);
        this.fKeepAlivePeriod = keepAlivePeriod;
        this.fKeepAliveTimeUnit = keepAliveTimeUnit;
    }

    public Dispatcher<KeepAliveMessage> getDispatcher() {
        return this.fDispatcher;
    }

    public void start() {
        // The first send comes one full period after start, not immediately. Each delay counts
        // from the end of the previous send. A period of zero or less makes this throw
        // IllegalArgumentException. Calling start twice schedules two senders, and calling it
        // after shutdownNow throws RejectedExecutionException.
        this.fExecutor.scheduleWithFixedDelay(fSender, fKeepAlivePeriod, fKeepAlivePeriod, fKeepAliveTimeUnit);
        PackageInfo.LOGGER.finer("KeepAlive fSender scheduled to send every " + fKeepAlivePeriod + " " + fKeepAliveTimeUnit);
    }

    public void shutdownNow() {
        // This cancels pending sends and interrupts one in progress. The executor cannot be
        // restarted, so this object is finished after the call.
        fExecutor.shutdownNow();
        PackageInfo.LOGGER.finer("KeepAlive fExecutor shut down");
    }

    /**
     * @return value of system property
     *         {@code com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod} or, if not set,
     *         {@link #DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD}.
     */
    public static long getKeepAlivePeriodFromSystemEnvOrDefault() {
        final String property = "com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod";
        // The property is read on every call, so changing it affects only later callers.
        String length = System.getProperty(property);
        PackageInfo.LOGGER.finer("System property: " + property + " = " + length);
        try {
            // Only an unset property yields the default. An empty or blank value reaches the
            // parse, fails, and is reported as an invalid period. Zero and negative values pass
            // here but are rejected later when the task is scheduled.
            if (length == null) return DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD;
            length = length.trim();
            // Whitespace has been trimmed, so " 30 " parses as 30.
            return Long.valueOf(length);
        } catch (final NumberFormatException e) {
            throw new InvalidKeepAlivePeriodException(length, e);
        }
    }

    /**
     * @return value of system property
     *         {@code com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit} or, if not set,
     *         {@link #DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT}.
     */
    public static TimeUnit getKeepAliveTimeUnitFromSystemEnvOrDefault() {
        final String property = "com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit";
        String str = System.getProperty(property);
        PackageInfo.LOGGER.finer("System property: " + property + " = " + str);
        try {
            if (str != null) {
                str = str.trim();
                // Matching is exact and case-sensitive: "SECONDS" is accepted, but "seconds"
                // throws IllegalArgumentException and is wrapped below.
                return TimeUnit.valueOf(str);
            } else {
                return DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT;
            }
        } catch (final IllegalArgumentException e) {
            throw new InvalidKeepAliveTimeUnitException(str, e);
        }
    }

    /**
     * Message text is built from the message ID on every call, not stored, so the localized form
     * follows the current locale.
     */
    private static abstract class KeepAliveRuntimeException extends RuntimeException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;

        private final BaseMsgID fMessage;

        KeepAliveRuntimeException(final BaseMsgID msgID, final Throwable cause) {
            super(cause);
            this.fMessage = msgID;
        }

        /**
         * @return the ID of the message to be included in exceptions based on this
         *         instance.
         * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException
         *      #getMessageID()
         */
        @Override
        public String getMessageID() {
            // The ID is the catalog ID and the message ID joined by a colon.
            return this.fMessage.getCatalogId() + ":" + this.fMessage.getMessageId();
        }

        /**
         * @return the message to be included in exceptions based on this instance.
         * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException
         *      #getMessage()
         */
        @Override
        public String getMessage() {
            final XMLMessageCreator messageCreator = new XMLMessageCreator();
            return messageCreator.createMessage(this.fMessage);
        }

        /**
         * @return the local language message to be included in exceptions based on
         *         this instance.
         * @see com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException
         *      #getLocalizedMessage()
         */
        @Override
        public String getLocalizedMessage() {
            final XMLMessageCreator messageCreator = new XMLMessageCreator();
            return messageCreator.createLocalizedMessage(this.fMessage);
        }
    }

    /**
     * Thrown by {@link KeepAlive#getKeepAlivePeriodFromSystemEnvOrDefault()} if
     * given value is invalid.
     */
    private static final class InvalidKeepAlivePeriodException extends KeepAliveRuntimeException {
        private static final long serialVersionUID = 1L;

        InvalidKeepAlivePeriodException(final String str, final Throwable cause) {
            super(new peermessaging.InvalidKeepAlivePeriod(str), cause);
        }
    }

    /**
     * Thrown by {@link KeepAlive#getKeepAliveTimeUnitFromSystemEnvOrDefault()} if
     * given value is invalid.
     */
    private static final class InvalidKeepAliveTimeUnitException extends KeepAliveRuntimeException {
        private static final long serialVersionUID = 1L;

        InvalidKeepAliveTimeUnitException(final String str, final Throwable cause) {
            super(new peermessaging.InvalidKeepAliveTimeUnit(str), cause);
        }
    }

    /**
     * A {@link Message} sent once a period by the {@link KeepAliveSender}.
     */
    private static final class KeepAliveMessage implements Message {
        private static final long serialVersionUID = -6380762618896382921L;

        KeepAliveMessage() {
            super();
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * A {@link Runnable} scheduled in {@link KeepAlive#start()} to periodically
     * send {@link KeepAliveMessage}s.
     */
    private static final class KeepAliveSender implements Runnable {
        private final OutputGroup fOutputGroup;
        private final List<Instance> fInstanceList;

        KeepAliveSender(final OutputGroup outputGroup,
                final Collection<? extends Instance> instances) {
            super();
            this.fOutputGroup = outputGroup;
            // A snapshot of the given instances is taken here. Later changes to the caller's
            // collection do not change who receives keep-alives.
            this.fInstanceList = new ArrayList<Instance>(instances);
        }

        public void run() {
            // A fresh message is sent each period.
            final KeepAliveMessage message = new KeepAliveMessage();
            // If this throws, the scheduled executor silently stops all later runs of this task.
            fOutputGroup.sendTo(fInstanceList, message);
            PackageInfo.LOGGER.fine("KeepAliveSender for " + fOutputGroup.getLocalInstance() + " sent " + message + " to " + fInstanceList);
        }
    }

    /**
     * A {@link Dispatcher} that only logs upon
     * {@link #dispatch(KeepAliveMessage, Instance) calls}.
     */
    private static final class KeepAliveDispatcher implements Dispatcher<KeepAliveMessage> {
        private final Instance fLocalInstance;

        KeepAliveDispatcher(final Instance instance) {
            this.fLocalInstance = instance;
        }

        public Class<KeepAliveMessage> getRootMessageClass() {
            return KeepAliveMessage.class;
        }

        /**
         * Receiving the message is all a keep-alive needs, so dispatch only logs it.
         */
        public void dispatch(final KeepAliveMessage message, final Instance origin) {
            PackageInfo.LOGGER.fine("KeepAliveDispatcher for " + fLocalInstance + " received " + message + " from " + origin);
        }
    }
}
