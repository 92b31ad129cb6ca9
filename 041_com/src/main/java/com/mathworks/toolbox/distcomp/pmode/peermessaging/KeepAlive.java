package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Periodically sends keep alive messages to a set of instances and
 * warns about instances from which no keep alive message was received.
 */
public final class KeepAlive implements CommunicationObserver {


    /**
     * Overridden by the system property read in getKeepAlivePeriodFromSystemEnvOrDefault.
     */
    public static final long DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD = 10;

    public static final TimeUnit DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT = TimeUnit.MINUTES;

    /**
     * A single thread means sends never overlap. Daemon threads do not keep the JVM running.
     */
    private final ScheduledExecutorService fExecutor = Executors.newScheduledThreadPool(1,
        NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fExecutor-", PackageInfo.LOGGER));

    private final KeepAliveSender fSender;
    private final KeepAliveDispatcher fDispatcher;
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;

    /**
     * Constructs a {@code KeepAlive} for use with the given
     * parameters.
     * @param outputGroup The {@code OutputGroup} that this instance interacts with
     * @param instances The {@link Collection} of {@link Instance}s from
     * which {@link KeepAliveMessage}s are expected.
     * @param keepAlivePeriod How often KeepAliveMessages should be sent between peers.
     * @param keepAliveTimeUnit What unit of time is being used.
     */
    public KeepAlive(OutputGroup outputGroup,
                     Collection<? extends Instance> instances,
                     long keepAlivePeriod,
                     TimeUnit keepAliveTimeUnit) {
        // The dispatcher is built first because the sender resets its expected set on every run.
        fDispatcher = new KeepAliveDispatcher(outputGroup.getLocalInstance());
        fSender = new KeepAliveSender(outputGroup, instances, fDispatcher);
        fKeepAlivePeriod = keepAlivePeriod;
        fKeepAliveTimeUnit = keepAliveTimeUnit;
    }


    public Dispatcher<KeepAliveMessage> getDispatcher() {
        return fDispatcher;
    }

    public void start() {
        // The first send comes one period after start. An exception thrown from the sender stops
        // all later runs, and calling start twice schedules two senders.
        fExecutor.scheduleWithFixedDelay(fSender, fKeepAlivePeriod,
            fKeepAlivePeriod, fKeepAliveTimeUnit);
        PackageInfo.LOGGER.finer("KeepAlive fSender scheduled to send every " + //$NON-NLS-1$
            fKeepAlivePeriod + " " + fKeepAliveTimeUnit); //$NON-NLS-1$
    }

    /**
     * Adds an {@link Instance} to attempt to send keep alives to.
     * @param instance To be added to the collection of instances to send keep alives to
     */
    void addInstance(Instance instance) {
        fSender.addInstance(instance);
    }

    /**
     * Shuts down the {@code ScheduledExecutorService} through which the
     * {@link KeepAliveSender} is scheduled.
     */
    public void shutdownNow() {
        // Interrupts a send in progress. The executor cannot be started again afterwards.
        fExecutor.shutdownNow();
        PackageInfo.LOGGER.finer("KeepAlive fExecutor shut down"); //$NON-NLS-1$
    }

    /**
     * Gets the keep alive period.
     * @return the value set by system property, otherwise it falls back on
     * the {@link KeepAlive#DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD}.
     */
    public static long getKeepAlivePeriodFromSystemEnvOrDefault() {
        String keepAlivePeriodKey = "com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod"; //$NON-NLS-1$
        String keepAlivePeriodValue = System.getProperty(keepAlivePeriodKey);
        PackageInfo.LOGGER.finest("System property: " + keepAlivePeriodKey + " = " + keepAlivePeriodValue); //$NON-NLS-1$ //$NON-NLS-2$
        long keepAlivePeriod;
        try {
            if (keepAlivePeriodValue == null) {
                keepAlivePeriod = DEFAULT_PEERSESSION_KEEP_ALIVE_PERIOD;
            } else {
                keepAlivePeriodValue = keepAlivePeriodValue.trim();
                // Only surrounding whitespace is removed. Zero or negative values are returned
                // unchecked, and anything that is not a whole number raises
                // InvalidKeepAlivePeriodException.
                keepAlivePeriod = Long.valueOf(keepAlivePeriodValue);
            }
        } catch (NumberFormatException e) {
            throw new InvalidKeepAlivePeriodException(keepAlivePeriodValue, e);
        }
        return keepAlivePeriod;
    }

    /**
     * Gets the keep alive period time unit.
     * @return The {@link TimeUnit} to be used if it is set via
     * system property, otherwise the {@link KeepAlive#DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT}.
     */
    public static TimeUnit getKeepAliveTimeUnitFromSystemEnvOrDefault() {
        String keepAliveTimeUnitKey = "com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit"; //$NON-NLS-1$
        String keepAliveTimeUnitValue = System.getProperty(keepAliveTimeUnitKey);
        PackageInfo.LOGGER.finest("System property: " + keepAliveTimeUnitKey + " = " + keepAliveTimeUnitValue); //$NON-NLS-1$ //$NON-NLS-2$
        TimeUnit keepAliveTimeUnit;
        try {
            if (keepAliveTimeUnitValue != null) {
                keepAliveTimeUnitValue = keepAliveTimeUnitValue.trim();
                // Must match an enum constant name exactly, such as "SECONDS"; "seconds" is
                // rejected.
                keepAliveTimeUnit = TimeUnit.valueOf(keepAliveTimeUnitValue);
            } else {
                keepAliveTimeUnit = DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT;
            }
        } catch (IllegalArgumentException e) {
            throw new InvalidKeepAliveTimeUnitException(keepAliveTimeUnitValue, e);
        }
        return keepAliveTimeUnit;
    }

    @Override
    public void communicationLost(Instance remoteInstance, Throwable cause) {
        // Stops future sends to the instance. If it sent nothing since the last send, the next run
        // still warns about it once.
        fSender.removeInstance(remoteInstance);
    }

    @Override
    public void communicationEstablished(Instance remoteInstance) {}

    /**
     * The message text is rebuilt from fMessage on every call, so the localized text follows the
     * locale at the time it is read.
     */
    private abstract static class KeepAliveRuntimeException extends RuntimeException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fMessage;

        KeepAliveRuntimeException(BaseMsgID message, Throwable cause) {
            super(cause);
            fMessage = message;
        }

        public String getMessageID() {
            return new XMLMessageCreator().createMessageID(fMessage);
        }

        @Override
        public String getMessage() {
            return new XMLMessageCreator().createMessage(fMessage);
        }

        @Override
        public String getLocalizedMessage() {
            return new XMLMessageCreator().createLocalizedMessage(fMessage);
        }
    }

    private static final class InvalidKeepAlivePeriodException extends KeepAliveRuntimeException {
        private static final long serialVersionUID = 1L;
        InvalidKeepAlivePeriodException(String unitStr, Throwable cause) {
            super(new peermessaging.InvalidKeepAlivePeriod(unitStr), cause);
        }
    }

    private static final class InvalidKeepAliveTimeUnitException extends KeepAliveRuntimeException {
        private static final long serialVersionUID = 1L;
        InvalidKeepAliveTimeUnitException(String unitStr, Throwable cause) {
            super(new peermessaging.InvalidKeepAliveTimeUnit(unitStr), cause);
        }
    }

    /**
     * A sender of {@link KeepAliveMessage}s sent by a {@link ScheduledExecutorService}.
     */
    private static final class KeepAliveSender implements Runnable {
        private final OutputGroup fOutputGroup;
        private final List<Instance> fInstanceList;
        private final KeepAliveDispatcher fKeepAliveDispatcher;

        KeepAliveSender(OutputGroup outputGroup, Collection<? extends Instance> instances, KeepAliveDispatcher keepAliveDispatcher) {
            fOutputGroup = outputGroup;
            // Copied into a CopyOnWriteArrayList so addInstance and removeInstance from other
            // threads do not disturb the iteration in sendTo.
            fInstanceList = new CopyOnWriteArrayList<Instance>(instances);
            fKeepAliveDispatcher = keepAliveDispatcher;
        }

        void addInstance(Instance newInstance) {
            if (PackageInfo.LOGGER.isLoggable(Level.FINE)) {
                PackageInfo.LOGGER.fine("Adding instance: " + newInstance + " to the KeepAliveSender for " + fOutputGroup.getLocalInstance()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            fInstanceList.add(newInstance);
        }

        /**
         * Removes an {@link Instance} from the collection of which KeepAlives
         * are attempted to be sent to.
         * @param oldInstance to remove
         */
        public void removeInstance(Instance oldInstance) {
            // Removes only the first occurrence, and addInstance does not reject duplicates.
            if (fInstanceList.remove(oldInstance)) {
                if (PackageInfo.LOGGER.isLoggable(Level.FINER)) {
                    PackageInfo.LOGGER.finer("Removed instance: " + oldInstance + " from the KeepAliveSender for " + fOutputGroup.getLocalInstance()); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else {
                PackageInfo.LOGGER.warning("Unable to remove non-existent instance: " + oldInstance + " from the KeepAliveSender for " + fOutputGroup.getLocalInstance()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        public void run() {
            // The expected set is reset before sending so that a quick reply is not removed before
            // it was added, which would cause a false warning. Each warning therefore covers one
            // interval between runs, and the first run has nothing to warn about.
            fKeepAliveDispatcher.setExpectedInstances(fInstanceList);
            KeepAliveMessage message = new KeepAliveMessage();
            fOutputGroup.sendTo(fInstanceList, message);
            if (PackageInfo.LOGGER.isLoggable(Level.FINER)) {
                PackageInfo.LOGGER.finer("KeepAliveSender for " + fOutputGroup.getLocalInstance() + " sent " + message + " to " + fInstanceList); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    /**
     * This class is used on the receiving side of a keep alive.
     */
    private static final class KeepAliveDispatcher implements Dispatcher<KeepAliveMessage> {
        private final Instance fLocalInstance;
        /**
         * Concurrent set because dispatch runs on receiving threads while the sender thread resets
         * it.
         */
        private final Set<Instance> fExpectedInstances = Collections.newSetFromMap(
            new ConcurrentHashMap<Instance, Boolean>());

        KeepAliveDispatcher(Instance localInstance) {
            fLocalInstance = localInstance;
        }

        @Override
        public Class<KeepAliveMessage> getRootMessageClass() {
            return KeepAliveMessage.class;
        }

        @Override
        public void dispatch(KeepAliveMessage message, Instance fromInstance) {
            if (PackageInfo.LOGGER.isLoggable(Level.FINER)) {
                StringBuilder formatter = new StringBuilder();
                formatter.append("KeepAliveDispatcher for ").append(fLocalInstance); //$NON-NLS-1$
                formatter.append(" received ").append(message); //$NON-NLS-1$
                formatter.append(" from ").append(fromInstance); //$NON-NLS-1$
                PackageInfo.LOGGER.finer(formatter.toString());
            }
            // Any KeepAliveMessage from the instance counts, whichever round it answers. A message
            // from an instance that is not expected changes nothing.
            fExpectedInstances.remove(fromInstance);
        }

        void setExpectedInstances(List<Instance> instances) {
            warnAboutUnseenInstances();
            fExpectedInstances.clear();
            fExpectedInstances.addAll(instances);
        }

        private void warnAboutUnseenInstances() {
            for (Instance instance : fExpectedInstances) {
                PackageInfo.LOGGER.warning("KeepAliveDispatcher did not receive a message for expected instance: " + instance); //$NON-NLS-1$
            }
        }
    }

    /**
     * The message periodically sent by the {@link KeepAliveSender}.
     */
    private static final class KeepAliveMessage implements Message {
        private static final long serialVersionUID = -6380762618896382921L;

        KeepAliveMessage() {}

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }
}
