package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Output lifecycle events to a {@link Logger}.
 */
public final class LoggingLifecycleReporter implements LifecycleReporter {

    private final Logger fLogger;
    private final Level fStartStopLevel;
    private final Level fHeartbeatLevel;

    /**
     * Create a new LoggingLifecycleReporter.
     *
     * @param logger         The logger to use
     * @param startStopLevel The level to be used for logging worker started and stopped
     * @param heartbeatLevel The level to be used for worker running events i.e. heartbeats
     */
    public LoggingLifecycleReporter(final Logger logger,
                                    final Level startStopLevel,
                                    final Level heartbeatLevel) {
        super();
        fLogger = logger;
        fStartStopLevel = startStopLevel;
        fHeartbeatLevel = heartbeatLevel;
    }

    /**
     * Create a new LoggingLifecycleReporter using FINE to log worker started and stopped events,
     * and FINEST for worker running events i.e. heartbeats.
     *
     * @param logger The logger to use
     */
    public LoggingLifecycleReporter(final Logger logger) {
        this(logger, Level.FINE, Level.FINEST);
    }

    /**
     * Create a new LoggingLifecycleReporter using the logger from {@link Logging}, using FINE to
     * log worker started and stopped events, and FINEST for worker running events i.e. heartbeats.
     */
    public LoggingLifecycleReporter() {
        this(Logging.LOGGER);
    }

    @Override
    public void reportLifecycleEvent(Trackable worker, LifecycleEventType eventType) {
        // Event types other than WorkerLifecycleEventTypes are ignored and nothing is logged.
        if (eventType instanceof WorkerLifecycleEventTypes) {
            String detail =
                String.format("%s_%s\n\tAbout %s", worker.getType(), eventType, worker);
            reportEvent((WorkerLifecycleEventTypes) eventType, detail);
        }
    }

    @Override
    public void reportLifecycleEvent(Trackable worker, Trackable task, LifecycleEventType eventType) {
        if (eventType instanceof WorkerLifecycleEventTypes) {
            // The prefix uses the task's type, while the report includes both the reporting worker
            // and the task.
            String detail =
                String.format("%s_%s\n\tReported by %s\n\tAbout %s", task.getType(), eventType, worker, task);
            reportEvent((WorkerLifecycleEventTypes) eventType, detail);
        }
    }

    private void reportEvent(WorkerLifecycleEventTypes eventType, String detail) {
        // STARTED and STOPPED share the start/stop level and RUNNING uses the heartbeat level. Any
        // other constant logs nothing.
        switch (eventType) {
            case STARTED:
                fLogger.log(fStartStopLevel, detail);
                break;
            case RUNNING:
                fLogger.log(fHeartbeatLevel, detail);
                break;
            case STOPPED:
                fLogger.log(fStartStopLevel, detail);
                break;
            default:
                break;
        }
    }
}
