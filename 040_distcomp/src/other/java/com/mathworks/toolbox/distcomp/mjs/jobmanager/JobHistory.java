package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.parallel.pctutil.logging.RotatingFileHandler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Tracks the history of work performed by a job manager.
 */
public final class JobHistory {

    /**
     * Decimal format used to output timestamp and duration values.
     */
    private static final DecimalFormat DECIMAL_FORMAT;
    static {
        /* A locale whose decimal separator character is a period (as opposed to a comma) is
         * used to ensure that timestamps and CPU times can be parsed correctly in impacted
         * locales. For example the English locale the number 1000.5 is represented as 1000.5
         * and in the German locale it is represented as 1000,5. We break this representation
         * because we use "," as the field separator.
         */
        DECIMAL_FORMAT = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Loggers are shared by name within the JVM, so every JobHistory instance writes through the
     * same "JOB_HISTORY" logger.
     */
    private final Logger fLogger;

    /**
     * @param directoryToStoreHistory the directory that history files will be stored in
     * @param namePatternForHistory the naming pattern for history files within the specified directory
     * @param maxFileSizeBytes the maximum size that any one history file can be
     * @param maxNumFiles the maximum number of history files
     */
    public JobHistory(File directoryToStoreHistory,
                      String namePatternForHistory,
                      int maxFileSizeBytes,
                      int maxNumFiles) {
        fLogger = Logger.getLogger("JOB_HISTORY");
        try {
            // Despite the variable name, this is the path pattern for the history files inside the
            // given directory, not a directory.
            File historyDir = new File(directoryToStoreHistory, namePatternForHistory);
            Handler handler =
                RotatingFileHandler.create(historyDir.getPath(),
                                           maxFileSizeBytes,
                                           maxNumFiles,
                                           true,
                                           /* Ensure that all messages are logged. */
                                           Level.SEVERE);
            ((RotatingFileHandler)handler).disableMultipleHeadersPerFile();
            // Each record becomes exactly one line holding only the message, with no timestamp or
            // level, so the files stay plain CSV.
            handler.setFormatter(new Formatter() {
                @Override
                public String format(final LogRecord record) {
                    return record.getMessage() + System.lineSeparator();
                }
                @Override
                public String getHead(final Handler h) {
                    // Column order must match the field order built in record: twelve columns,
                    // separated by commas.
                    return "User" +
                        "," + "Version" +
                        "," + "Mode" +
                        "," + "Type" +
                        "," + "Job" +
                        "," + "Task" +
                        "," + "Attempt" +
                        "," + "Start" +
                        "," + "Duration" +
                        "," + "State" +
                        "," + "Worker" +
                        "," + "Host" +
                        System.lineSeparator();
                }
            });
            fLogger.addHandler(handler);
            /* Prevent job history messages from being logged by ancestor loggers. */
            fLogger.setUseParentHandlers(false);
        }
        catch(IOException e) {
            /* Prevent job history messages from being logged by ancestor loggers. */
            fLogger.setUseParentHandlers(false);
            // On failure only a warning is logged, and the job manager carries on.
            PackageInfo.LOGGER.log(Level.WARNING
                                  ,"Job history tracking has been disabled due to an error"
                                  ,e);
        }
    }

    /**
     * Record some completed work in the history.  Records all relevant information about an attempt
     * to complete a task.
     *
     * @param job the job whose information is recorded
     * @param task the task whose information is recorded
     * @param taskAttempt the attempt at completing the task whose information is recorded
     * @param startTime the time when the task attempt started (or null if it never started).
     * @param stopTime the time when the task attempt stopped (or null if it is still running)
     * @param state the state reached by the task attempt
     * @param worker details of the worker used for the task attempt (or null if task never reached
     * worker)
     */
    public void record(Job job,
                       Task task,
                       TaskAttempt taskAttempt,
                       Date startTime,
                       Date stopTime,
                       FinishedState state,
                       Worker worker) {

        /* Abort if the work is still running. */
        if (stopTime == null) {
            // With assertions disabled this check does nothing, and the call just returns.
            assert false : "Should only be recording job history data for finished work";
            return;
        }

        /* Abort if the work never started - there is no extra info to record anyway. */
        if (startTime == null) {
            return;
        }

        // Checked only when assertions are enabled. Without them, a null worker fails below with a
        // NullPointerException.
        assert worker != null : "Any task that has started running should have an associated worker";

        final String user = job.getUserName();
        final String version = job.getMATLABRelease();
        final String mode = getMode(job.getMATLABExecutionMode());
        final String type = getType(job.getJobMLType(), job.getMATLABExecutionMode());
        final long jobNum = job.getNum();
        final long taskNum = task.getNum();
        // Attempt numbers are written one-based, so identifier 0 is recorded as 1.
        final int attemptNum = taskAttempt.getIdentifier().getAttemptNum() + 1;
        // Converts milliseconds to seconds, with at most three decimals and no trailing zeros:
        // 1500 ms gives "1.5" and 2000 ms gives "2".
        final String start = DECIMAL_FORMAT.format((double)startTime.getTime() / 1000);
        // Uses the same formatting for elapsed time, so a 61234 ms attempt is written as "61.234".
        final String duration = DECIMAL_FORMAT.format((double)(stopTime.getTime() - startTime.getTime()) / 1000);
        final String taskState = getState(state);
        final String workerId = worker.getWorkerProperties().getName();
        final String workerHost = worker.getWorkerProperties().getHostName();

        // Twelve values in header order, joined with commas and not quoted.
        final String taskAttemptDetails =
            user + ","  + version + ","   + mode + "," + type + ","   +
            jobNum + ","  + taskNum + "," + attemptNum + ","           +
            start + "," + duration + ","  + taskState + ","           +
            workerId + ","+ workerHost;

        /* Use the SEVERE level to ensure the message is logged. */
        fLogger.log(Level.SEVERE, taskAttemptDetails);
    }

    /**
     * Returns a string representation of the MATLAB job type.
     */
    private static String getType(int mlType, int executionMode) {
        // Only types 3 to 6 get a name. Any other type is written as "unknown" without a warning,
        // unlike mode and state.
        switch (mlType) {
            case 3: {
                return "independent";
            }
            case 4: {
                return "spmd";
            }
            case 5: {
                /* Execution mode 0 is batch. */
                return executionMode == 0 ? "pool" : "parpool";
            }
            case 6: {
                return "parpool";
            }
            default: {
                return "unknown";
            }
        }
    }

    /**
     * Returns a string representation of the job execution mode.
     */
    private static String getMode(int mlMode) {
        switch (mlMode) {
            case 0: {
                return "batch";
            }
            case 1: {
                return "interactive";
            }
            default: {
                /* Unknown mode, not sure how we got here */
                PackageInfo.LOGGER.log(Level.WARNING, "Unknown job mode: " + mlMode);
                return "unknown";
            }
        }
    }

    /**
     * Returns a string representation of the finished state.
     */
    private static String getState(FinishedState taskState) {
        switch (taskState) {
            case NORMAL: {
                return "finished";
            }
            case ERRORED: {
                return "errored";
            }
            case FAILED: {
                return "failed";
            }
            case CANCELLED: {
                // The file uses the one-l spelling regardless of the constant's name.
                return "canceled";
            }
            default: {
                /* Unknown state... not sure how we got here! */
                PackageInfo.LOGGER.log(Level.WARNING, "Unknown finished state: " + taskState);
                return "unknown";
            }
        }
    }
}
