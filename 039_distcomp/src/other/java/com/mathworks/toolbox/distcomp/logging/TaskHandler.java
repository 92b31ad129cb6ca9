package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskAccess;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompSimpleFormatter;

import java.rmi.RemoteException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.jini.id.Uuid;

/**
 * Logs output to the Task. It can be of the levels:
 * OFF, MIN, FOUR, FIVE and SIX. The default value is OFF.
 * 
 *
 */
public class TaskHandler extends Handler {

    /**
     * The task ID for which we are to do the logging.
     */
    private Uuid fTaskID;
    
    /**
     * A TaskAccess of which we can make use to access the task.
     */
    private TaskAccess fTaskAccess;
    
    /**
     * The buffer that holds the log messages.
     * 
     */
    private StringBuilder fLogMessageBuffer = new StringBuilder();

    
    /**
     * Our internal task used to do the logging. 
     */
    private Executor fLogToTask;
    
    /**
     * This is a simple runnable that ideally performs the "fTaskAccess.addToLogOutput".
     * We use an executor instead of just calling a "new Thread"-and-start.
     * But we are effectively still serialising the calls to the JobManager for each task.
     */
    private static class CallToLog implements Runnable {
        /**
         * Values are captured when flush runs, so later changes to the handler's task ID or access
         * do not affect an already queued call.
         */
        private TaskAccess iTaskAccess;
        private Uuid iTaskID;
        private String iLogMessage;

        CallToLog(TaskAccess aTaskAccess, Uuid aTaskID, String aLogMessage) {
            iTaskAccess = aTaskAccess;
            iTaskID = aTaskID;
            iLogMessage = aLogMessage;
        }

        @Override
        public void run() {
            try {
                // This runs on the executor thread. A failure is swallowed and that batch of log
                // text is lost.
                iTaskAccess.addToLogOutput(new Uuid[] {iTaskID}
                        , new String[] {iLogMessage});
            } catch (RemoteException details) {
                // If not available, let us not bother failing
            } catch (MJSException details) {
                // If not available, let us not bother failing
            }
        }
    }
    
    /**
     * Constructor for this handler.
     * We set this handler's level to OFF so that no logging is done until a
     * task ID and level are set.
     *
     * @param theTaskAccess Access for Task
     */
    public TaskHandler(TaskAccess theTaskAccess) {
        // Get TaskAccess
        fTaskAccess = theTaskAccess;
        
        // Default is OFF
        this.setLevel(DistcompLevel.OFF);
        
        // Set Formatter
        setFormatter(new DistcompSimpleFormatter());
        
        Logger localTaskHandler = Logger.getLogger(TaskHandler.class.getName());
        // Do not send records further up the logger hierarchy.
        // We will avoid an infinite recursion
        localTaskHandler.setUseParentHandlers(false);
        
        // Set up executor that ensures the serial processing of commands from this instance
        String executorName = this.getClass().getSimpleName() + " fLogToTask-";
        ThreadFactory tf = 
            NamedThreadFactory.createDaemonThreadFactory(executorName, localTaskHandler);
        // One thread runs the calls in submission order, so log batches for a task arrive in
        // order. Its threads are daemons and do not keep the JVM running, so queued calls may
        // never run at exit.
        fLogToTask = Executors.newSingleThreadExecutor(tf);
    }

    /** 
     * Add the record to the buffer if it is loggable. 
     *
     * If the level is FOUR, FIVE or SIX we
     * flush the internal buffer. Otherwise the buffer is kept until flush is called.
     * 
     * @param 	theLogRecord the LogRecord
     */
    @Override
    public synchronized void publish(LogRecord theLogRecord) {
        // Check if theLogRecord.getLevel() >= this.getLevel
        // and if there is an active Logger listening to theLogRecord.
        if (!this.isLoggable(theLogRecord)) {
            // Not loggable, do nothing.
            return;
        }
        
        // Get this level
        Level currentLevel = getLevel();
        
        // First of all, we convert our LogRecord into something that we want.
        // Provided by our Formatter. Log level provided by user for this Handler
        // can be OFF, or a number. Mapped to MIN, FOUR, FIVE, SIX (see DistcompLevel).
        String formattedMessage;
        // Reached only when the level allows the record. The default OFF level means nothing is
        // buffered until setTaskIDAndLevel is called.
        formattedMessage = getFormatter().format(theLogRecord);
       
        // Now, we append the LogRecord (i.e. formatted message) to the StringBuffer
        if (formattedMessage != null && !formattedMessage.equals("")) {
            // Below level FOUR the text just accumulates here until something calls flush.
            fLogMessageBuffer.append(formattedMessage);
        } else {
            // Bail out here
            return;
        }
                
        // For levels FOUR and over we send logs to the task immediately.
        if (currentLevel.equals(DistcompLevel.FOUR) || currentLevel.equals(DistcompLevel.FIVE)
            || currentLevel.equals(DistcompLevel.SIX)) {
            
            // If the task ID or task access is still null, flush leaves the text buffered, and it
            // is sent on a later successful flush.
            flush();
            
        }
    }

    /**
     * Sets the TaskAccess to a supplied Task. Need this when our TaskHandler is
     * setup whereas the actual Task has not been deserialized yet.
     * @param aTaskAccess TaskAccess for us so that we can communicate with the MJS
     */
    public synchronized void setTaskAccess(final TaskAccess aTaskAccess) {
        this.fTaskAccess = aTaskAccess;
    }
    
    /**
     * Sets the task id and the logging level.
     * 
     * @param aTaskID The TaskID to which we want to write the logs
     * @param aLoggingLevel  The level of logging. This can be OFF or a number between
     * FOUR and SIX.
     */
    public synchronized void setTaskIDAndLevel(final Uuid aTaskID, final int aLoggingLevel) {
        this.fTaskID = aTaskID;
        this.setLevel(DistcompLevel.getLevelFromValue(aLoggingLevel));
    }
    
    /**
     * Clears the task id and sets logging to OFF.
     */
    public synchronized void clearTaskIDAndLevel() {
        // Text buffered for the current task is flushed to it, and anything left is dropped.
        this.flush();
        fLogMessageBuffer = new StringBuilder();
        this.fTaskID = null;
        this.setLevel(DistcompLevel.OFF);
    }
    
    /**
     * If there is anything in the buffer that needs to be flushed.
     */
    @Override
    public synchronized void flush() {
        // If the flush was called before the Handler was assigned to a Task
        // or if the buffer is empty, we do not want to do anything.
        if (fTaskAccess != null && fTaskID != null 
            && fLogMessageBuffer.length() != 0) {
            
            // A snapshot string is queued and the buffer is replaced rather than cleared, so the
            // queued call never sees later appends.
            fLogToTask.execute(new CallToLog(fTaskAccess, fTaskID, fLogMessageBuffer.toString()));
            fLogMessageBuffer = new StringBuilder();
        }
    }

    /**
     * Flushes, clears the task ID and level, and releases the task access
     * and the buffer.
     */
    @Override
    public synchronized void close() {
        // Flush must come first: it needs the task ID and access that the next lines remove.
        this.flush();
        this.clearTaskIDAndLevel();
        fTaskAccess = null;
        // clearTaskIDAndLevel above set the level to OFF, so publish returns before it reaches the
        // null buffer.
        fLogMessageBuffer = null;
        ((ExecutorService) fLogToTask).shutdown();
    }
}
