package com.mathworks.toolbox.distcomp.logging;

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
 * Handles the logging for tasks. The Distributed Computing Server running in MATLAB needs to
 * be able to support concurrently running tasks. Logging is done using these handlers in MATLAB. 
 * 
 */
public class TaskHandler extends Handler {

        /**Holds the UUID for the current task - also signifies that the handler is in use for a
         * particular Task.*/
        private Uuid fTaskID;
        
        /**Interface to MATLAB that the logs of task(taskID) are returned to */
        private TaskAccess fTaskAccess;
        
        /**The log message to be returned to MATLAB. This tends to build up before a flush*/
        private String fLogMessage = "";

        /**The Java Executor that we *should* execute all logging to. */
        private Executor fLogToTask;
        
        /**
         * Constructor that associates the <tt>TaskHandler</tt> with a TaskAccess
         * 
         * @param taskAccess to the Distributed Computing Server in MATLAB
         */
        public TaskHandler(final TaskAccess taskAccess) {
            super();
            fTaskAccess = taskAccess;
            // Initially we can't log to anyone
            setLevel(DistcompLevel.OFF);
            setFormatter(new DistcompSimpleFormatter());
            // A single thread runs the sends one at a time, in submission order, so chunks reach
            // the task in order and callers of flush do not wait on the remote call.
            fLogToTask = Executors.newFixedThreadPool(1);
        }
        
              
        /**
         * Effectively log - store the message to be returned to MATLAB. Dependant on DETAIL
         * level we flush this log. {@inheritDoc}
         */
        @Override
        public synchronized void publish(LogRecord record) {
            
            // Once you've forwarded it to me, through the handlers to me, consider it part of my
            // level
            if (!isLoggable(record)) {
                // Filtering uses only this handler's level, whatever level the record passed
                // upstream.
                return;
            }
            // Always publish with my level
            Level myLevel = getLevel();
            // Format the record
            Formatter fomatter = getFormatter();
            String formattedString = fomatter.format(record);
            // If there's nothing to say then don't say it
            if (formattedString == null || formattedString.equals("")) {
                return;
            }
            
            //If we have HIGH detail logging - flush at every log message :-)
            if (myLevel.equals(DistcompLevel.FOUR)) {
                fLogMessage = fLogMessage + formattedString;
                flush();
            } else {
                fLogMessage = fLogMessage + formattedString;
            }          
        }
        
        /**
         * Set the TaskAccess so that we can set the log output on a Task.
         * 
         * @param taskAccess that we can set the log output on.
         */
        public synchronized void setTaskAccess(final TaskAccess taskAccess) {
            fTaskAccess = taskAccess;
        }
        
        /**
         * Set The Task ID you want this <tt>TaskHandler</tt> to log to as well as the level
         * of logging you want it to run at.
         * 
         * @param taskID to log to
         * @param levelValue to log at
         */
        public synchronized void setTaskIDAndLevel(final Uuid taskID, 
                                                   final int levelValue) {
            fTaskID = taskID;
            // Values map as in DistcompLevel.getLevelFromValue. A negative value gives OFF, so a
            // task is set but nothing is logged.
            setLevel(DistcompLevel.getLevelFromValue(levelValue));
        }
        
        /** Clear the Task ID so that we are no longer logging to a Task.*/
        public synchronized void clearTaskIDAndLevel() {
            // Text buffered for the current task is flushed to it, and anything left is dropped.
            flush();
            fLogMessage = "";
            fTaskID = null;
            setLevel(DistcompLevel.OFF);
        }
        
        /**
         * Flush just sends what ever we have to the worker to log at the destination (MATLAB)
         * 
         * @see java.util.logging.Handler#flush()
         */
        @Override
        public synchronized void flush() {
            // Text is sent only when a TaskAccess, a task ID and pending text all exist; otherwise
            // it is kept for a later flush.
            if (fTaskAccess != null) {
                if (fTaskID != null) {
                    // The buffer is handed to the executor and cleared under this monitor, so each
                    // chunk is queued once.
                    if (!fLogMessage.equals("")) {
                        // A call to log out
                        fLogToTask.execute(new CallToLog(fTaskID, fLogMessage));
                        //Discard this log message
                        fLogMessage = "";
                    }
                }
            }
        }
    
        /**
         * When close is called all resources are freed, the "handler" becomes closed and 
         * the taskID is no longer returning logs to MATLAB 
         * 
         * @see java.util.logging.Handler#close()
         */
        @Override
        public synchronized void close() {
            // flush the last of the message and clear the message string
            flush();
            // we clear the task id here too - but the "OFF" level stops the 
            // handler from doing anything
            clearTaskIDAndLevel();
            // After close, flush sends nothing.
            fTaskAccess = null;
            fLogMessage = "";
            ((ExecutorService) fLogToTask).shutdown();
        }
        
        /**
         * An inner class that sends the pending log message to the task through the TaskAccess.
         */
        private class CallToLog implements Runnable {
            
            Uuid iTaskID;
            String iLogMessage;
            TaskAccess iTaskAccess;
            
            CallToLog(Uuid taskID, String logMessage) {
                this.iTaskID = fTaskID;
                this.iLogMessage = fLogMessage;
                this.iTaskAccess = fTaskAccess;
            }
            public void run() {
                try {
                    // This runs on the executor thread. A RemoteException drops this chunk of log
                    // text, and it is not retried.
                    iTaskAccess.addToLogOutput(new Uuid[] { iTaskID }, 
                                               new String[] { iLogMessage });
                } catch (RemoteException ignore) {
                    // Don't need to log as can't destroy logging task for MATLAB anyway
                }
            }
            
        }
        
}
