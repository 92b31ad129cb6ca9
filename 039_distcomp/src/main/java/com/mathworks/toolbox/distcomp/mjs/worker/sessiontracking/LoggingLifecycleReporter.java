package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lifecycle reporter that accepts a logger to use to report events on.
 *
 */
public final class LoggingLifecycleReporter implements LifecycleReporter {
    
    private final Logger fLogger;
    private final Level fStartStopLevel;
    private final Level fHeartbeatLevel;
    
    /**
     * Constructs the {@code LoggingLifecycleReporter} that will write events to the provided
     * {@code Logger}.
     *
     * @param logger {@code Logger} object where output will be written.
     * @param startStopLevel always create log messages of this level for start-stop style events.
     * @param heartbeatLevel always create log messages of this level for heartbeat style events.
     */
    public LoggingLifecycleReporter(final Logger logger,
                                    final Level startStopLevel,
                                    final Level heartbeatLevel) {
        
        fLogger = logger;
        fStartStopLevel = startStopLevel;
        fHeartbeatLevel = heartbeatLevel;
    }
    
    /**
     * Constructs the {@code LoggingLifecycleReporter} that will write events to the provided
     * {@code Logger}. 
     *
     * @param logger {@code Logger} object where output will be written.
     */
    public LoggingLifecycleReporter(final Logger logger) {
        // By default, start and stop events log at FINE and heartbeats at FINEST.
        this(logger, Level.FINE, Level.FINEST);
    }
    
    /**
     * Constructs the {@code LoggingLifecycleReporter} that will write events to the default
     * logger {@link com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.Log#LOGGER}.
     */
    public LoggingLifecycleReporter() {
        this(Log.LOGGER);
    }

    @Override
    public void reportLifecycleEvent(final Trackable subject,
                                     final LifecycleEventType type) {
        // Event types other than WorkerLifecycleEventTypes are ignored without logging.
        if (type instanceof WorkerLifecycleEventTypes) {
            // Example: for an AbstractTrackable worker this gives "WORKER_STARTED", a newline,
            // then a tab and "About WORKER <uuid> : {}".
            String message = String.format("%s_%s\n\tAbout %s", subject.getType(), type, subject);
            reportEvent(((WorkerLifecycleEventTypes)type), message);
        }
    }

    @Override
    public void reportLifecycleEvent(final Trackable source,
                                     final Trackable subject,
                                     final LifecycleEventType type) {
        if (type instanceof WorkerLifecycleEventTypes) {
            // The prefix uses the subject's type, not the source's. A task heartbeat reported by a
            // worker starts with TASK_RUNNING.
            String message = String.format(
                    "" +
                    "%s_%s\n"+
                    "\tReported by %s\n"+
                    "\tAbout %s", subject.getType(), type, source, subject);
            reportEvent(((WorkerLifecycleEventTypes)type), message);
        }
    }

    private void reportEvent(WorkerLifecycleEventTypes eventType, String message) {
        // STARTED and STOPPED share one level. RUNNING is sent repeatedly by heartbeats and uses
        // the other.
        switch (eventType) {
            case STARTED: fLogger.log(fStartStopLevel, message); break;
            case RUNNING: fLogger.log(fHeartbeatLevel, message); break;
            case STOPPED: fLogger.log(fStartStopLevel, message); break;
        }
    }
}
