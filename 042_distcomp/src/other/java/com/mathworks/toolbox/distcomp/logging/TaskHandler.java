package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskAccess;

import java.rmi.RemoteException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.jini.id.Uuid;

/**
 *
 *  TaskHandler is a java.util.logging.Handler that sends log messages to a mjs task.
 *
 */
public class TaskHandler extends Handler {

    /// Task ID used by log method of fTaskAccess.
    private Uuid fTaskID;

    ///  TaskAccess interface used to send log messages to task.
    private TaskAccess fTaskAccess;

    /// A StringBuilder that will be used across publish calls.
    private StringBuilder fLogMessageBuffer = new StringBuilder();

    /**
     * Runs the remote log calls off the publishing thread, so publish() never waits on the
     * network.
     */
    private Executor fLogToTask;

    public TaskHandler(TaskAccess taskAccess) {
        super();

        fTaskAccess = taskAccess;

        // Always set level to OFF, until the task exists
        setLevel(DistcompLevel.OFF);

        // Set formatter to Distcomp custom formatter
        Formatter myFormatter = new DistcompSimpleFormatter();
        setFormatter(myFormatter);

        // A single worker thread runs batches one at a time, in the order flush() queued them.
        fLogToTask = Executors.newSingleThreadExecutor();
    }

    //Append to fLogMessageBuffer, but only do the RMI call (flush) when the handler level is 4 or greater
    public synchronized void publish(LogRecord record) {
        // First check if this log record is feasible for the specified log
        // level (level of this handler).
        if (!isLoggable(record)) {
            return;
        }
        // Add formatted record to StringBuilder
        Level whichLevel = getLevel();
        String theMessage = getFormatter().format(record);
        // Empty formatted output adds nothing to the buffer and never triggers a flush.
        if (theMessage ==null || theMessage.equals("")) {
            return;
        }

        // At levels below FOUR the text only builds up here until flush() or close() is called.
        fLogMessageBuffer.append(theMessage);

        // Flush immediately when the handler level is FOUR, FIVE or SIX
        if (whichLevel.equals(DistcompLevel.FOUR) ||
                whichLevel.equals(DistcompLevel.FIVE) ||
                whichLevel.equals(DistcompLevel.SIX)) {
            // Every accepted record at FOUR, FIVE or SIX is flushed at once. It still stays
            // buffered while no task ID or TaskAccess is set.
            flush();
        }
    }


    public synchronized void setTaskAccess(TaskAccess taskAccess) {
        fTaskAccess = taskAccess;
    }


    /**
     * The int level is mapped through DistcompLevel.getLevelFromValue. Until this is called the
     * level is OFF, so publish() rejects every record.
     */
    public synchronized void setTaskIDAndLevel(Uuid taskID, int level) {
        fTaskID = taskID;
        setLevel(DistcompLevel.getLevelFromValue(level));
    }


    /**
     * After this, new records are rejected. Text buffered for the current task is flushed to it,
     * and anything left is dropped.
     */
    public synchronized void clearTaskIDAndLevel() {
        flush();
        fLogMessageBuffer = new StringBuilder();
        fTaskID = null;
        setLevel(DistcompLevel.OFF);
    }


    public synchronized void flush() {
        // If all three conditions are true, hand the buffered messages to the
        //  executor, which calls addToLogOutput on the TaskAccess
        //  Otherwise, keep the buffer for a later flush()
        if (fTaskAccess!=null && fTaskID!=null &&
            fLogMessageBuffer.length() != 0) {
            // The current access, task ID and buffer text are captured now, so a later
            // setTaskAccess() or clearTaskIDAndLevel() does not change a batch already queued.
            CallToLog aLog = new CallToLog(fTaskAccess, fTaskID, fLogMessageBuffer.toString());
            fLogToTask.execute(aLog);

            // Start a fresh buffer
            fLogMessageBuffer = new StringBuilder();
        }

    }


    /**
     * flush() must come first because it needs the task ID and access that the next lines clear.
     * After close() the buffer is null.
     */
    public synchronized void close() {
        // Send any buffered messages before clearing state
        flush();
        clearTaskIDAndLevel();
        fTaskAccess = null;
        fLogMessageBuffer = null;
        ((ExecutorService) fLogToTask).shutdown();
    }


    //***************************************** private class
    private static class CallToLog implements Runnable {

        private TaskAccess iTaskAccess;
        private Uuid iTaskID;
        private String iLogMessage;

        CallToLog(TaskAccess taskAccess, Uuid taskID, String formattedRecord) {
            iTaskAccess = taskAccess;
            iTaskID = taskID;
            iLogMessage = formattedRecord;
        }

        /**
         * This runs on the executor thread, outside the handler lock. A failed remote call drops
         * this batch, and nothing retries it.
         */
        public void run() {
            try {
                iTaskAccess.addToLogOutput(new Uuid[]{iTaskID}, new String[]{iLogMessage});
            } catch (RemoteException e) {
                // ignored
            } catch (MJSException e) {
                // ignored
            }
        }
    }
}
