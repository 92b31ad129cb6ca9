package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccess;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompSimpleFormatter;

import java.rmi.RemoteException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.jini.id.Uuid;

/**
 * This handler will log messages directly to the task associated with it.
 *
 * publish: Appends to a StringBuilder - returns asap, doing very little work
 *
 * flush: Hands the buffered messages to a separate thread, which adds them to
 *        the task via its accessor. The flush does not happen synchronously and
 *        it cannot guarantee that the messages are persisted.
 */
public class TaskHandler extends Handler {

    /**
     * fTaskID and fTaskAccess must both be set before flush sends anything. Until then, messages
     * just accumulate in the buffer.
     */
    private Uuid fTaskID;
    private TaskAccess fTaskAccess;
    private StringBuilder fLogMessageBuffer = new StringBuilder();
    private Executor fLogToTask;

    /**
     * Specify a direct link to the task so that we can send logging messages.
     * These messages will be sent on a separate thread.
     *
     * By default the logging is turned off.
     *
     * @param aTaskAccess Accessor to the task.
     */
    public TaskHandler(final TaskAccess aTaskAccess) {
        super();
        fTaskAccess = aTaskAccess;
        // With level OFF, isLoggable rejects every record until setTaskIDAndLevel supplies a
        // task's level.
        setLevel(DistcompLevel.OFF);
        setFormatter(new DistcompSimpleFormatter());
        // turn off parent handlers so we do not log to standard out as well
        Logger logger = Logger.getLogger(TaskHandler.class.getName());
        logger.setUseParentHandlers(false);
        fLogToTask = Executors.newSingleThreadExecutor(
            NamedThreadFactory
            .createDaemonThreadFactory(
                this.getClass().getSimpleName() + " fLogToTask-",
                logger
                ));
    }

    /**
     * <b>Note: calling this method should be fast.</b>
     * @param aLogRecord the log message to write
     */
    @Override
    public synchronized void publish(final LogRecord aLogRecord) {
        if (!isLoggable(aLogRecord)) {
            return;
        }
        final Level logMessageLevel = getLevel();
        final String logMessage = getFormatter().format(aLogRecord);
        // Empty formatted output is dropped so that no empty batch is queued.
        if (logMessage == null || logMessage.isEmpty()) {
            return;
        }

        fLogMessageBuffer.append(logMessage);

        // At handler levels FOUR through SIX every publish flushes at once. At other levels, text
        // waits for an explicit flush or close.
        if (logMessageLevel.equals(DistcompLevel.FOUR)
            || logMessageLevel.equals(DistcompLevel.FIVE)
                || logMessageLevel.equals(DistcompLevel.SIX)) {
            flush();
        }
    }

    public synchronized void setTaskAccess(TaskAccess aTaskAccess) {
        fTaskAccess = aTaskAccess;
    }

    public synchronized void setTaskIDAndLevel(final Uuid aTaskID, int aLogLevel) {
        fTaskID = aTaskID;
        setLevel(DistcompLevel.getLevelFromValue(aLogLevel));
    }

    public synchronized void clearTaskIDAndLevel() {
        // Text buffered for the current task is flushed to it, and anything left is dropped.
        flush();
        fLogMessageBuffer = new StringBuilder();
        fTaskID = null;
        setLevel(DistcompLevel.OFF);
    }

    /**
     * The method will kick off an asynchronous request to send the log
     * output to the task. However, the actual persistence is not guaranteed
     */
    @Override
    public synchronized void flush() {
        if (fTaskAccess == null || fTaskID == null) {
            return;
        }
        if (fLogMessageBuffer.length() == 0) {
            return;
        }
        // The buffer is copied to a string and then replaced, so later publishes never alter a
        // batch already queued. The single-thread executor sends batches in flush order.
        fLogToTask.execute(new CallToLog(fTaskAccess, fTaskID, fLogMessageBuffer.toString()));
        fLogMessageBuffer = new StringBuilder();
    }

    @Override
    public synchronized void close() {
        // Flush must come before clearing the task ID, because flush sends nothing without one.
        flush();
        clearTaskIDAndLevel();
        fTaskAccess = null;
        fLogMessageBuffer = null;
        ((ExecutorService) fLogToTask).shutdown();
    }

    private static class CallToLog implements Runnable {
        private TaskAccess iTaskAccess;
        private Uuid iTaskID;
        private String iLogMessage;

        CallToLog(final TaskAccess aTaskAccess, final Uuid aTaskID, final String aLogMessage) {
            iTaskAccess = aTaskAccess;
            iTaskID = aTaskID;
            iLogMessage = aLogMessage;
        }

        @Override
        public void run() {
            try {
                // Each batch goes as a one-element pair of arrays for this one task.
                iTaskAccess.addToLogOutput(new Uuid[]{iTaskID}, new String[]{iLogMessage});
            } catch (RemoteException e) {
              // Sending the log output is best effort; failures are ignored.
            } catch (MJSException e) {
              // Sending the log output is best effort; failures are ignored.
            }
        }
    }
}
