package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.distcomp.util.FileUtils;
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
 * A stand-alone class for tracking job history.
 */
public final class JobHistory {
    /** We report all numbers to at most 3 decimal places */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat( "#.###", new DecimalFormatSymbols( Locale.US ) );

    /** The location where log files should be written to. */
    private final File fLogDir;

    /** The logger used to record job histories. */
    private final Logger fLogger = Logger.getLogger( "JOB_HISTORY" );


    /**
     * Create a new job history instance that will track job information to the file system.
     *
     * @param dir The directory on disk where history files should be written.
     * @param name The base name of files to write.
     * @param maxFileSize The maximum size of the job history files.
     * @param numFiles The number of job history files to create.
     */
    public JobHistory( File dir, String name, int maxFileSize, int numFiles ) {
        // Set before the handler is created, so getSizeOnDisk still works when handler creation
        // fails.
        fLogDir = dir;
        try {
            final File logFile = new File( dir, name );
            final RotatingFileHandler handler = RotatingFileHandler.create( logFile.getPath(), maxFileSize,
                                                                            numFiles, true, Level.SEVERE );
            handler.disableMultipleHeadersPerFile();
            handler.setFormatter( new Formatter() {
                @Override
                public String format( LogRecord record ) {
                    // Only the message is written, one line per entry
                    return record.getMessage() + System.lineSeparator();
                }

                @Override
                public String getHead( Handler h ) {
                    // The column order here must match the append order in record().
                    return "User,Version,Mode,Type,Job,Task,Attempt,Start,Duration,State,Worker,Host" +
                           System.lineSeparator();
                }
            } );
            fLogger.addHandler( handler );
            // Keeps history lines out of the parent handlers, so they reach only the rotating
            // file.
            fLogger.setUseParentHandlers( false );
        } catch ( IOException ioe ) {
            fLogger.setUseParentHandlers( false );
            // A failure does not stop construction; record() can still be called, but no file
            // handler is attached.
            PackageInfo.LOGGER.log( Level.WARNING, "Job history tracking has been disabled due to an error", ioe );
        }
    }

    public long getSizeOnDisk() {
        return FileUtils.getSizeOnDisk( fLogDir );
    }

    /**
     * Log a job history entry.
     *
     * @param job Job being tracked.
     * @param task Task being tracked.
     * @param taskAttempt Attempt at the task being tracked.
     * @param started Time when the task started running, may be null.
     * @param ended Time when the task finished running.
     * @param finishedState State of the task after it finished running.
     * @param worker Worker that ran the task.
     */
    public void record( Job job, Task task, TaskAttempt taskAttempt, Date started, Date ended,
                        FinishedState finishedState, Worker worker ) {
        // With assertions disabled, an entry without an end time is dropped silently.
        if ( ended == null ) {
            // Should never get here
            assert false : "Should only be recording job history data for finished work";
            return;
        }
        // A task that never started has no run time or worker, so nothing is written. The worker
        // assertion below relies on this early return.
        if ( started == null ) {
            // No entry to log
            return;
        }
        assert worker != null : "Any task that has started running should have an associated worker";

        final String user = job.getUserName();
        final String version = job.getMATLABRelease();
        final String mode = getMode( job.getMATLABExecutionMode() );
        final String type = getType( job.getJobMLType(), job.getMATLABExecutionMode() );
        final long jobId = job.getNum();
        final long taskId = task.getNum();
        // Attempt numbers are shifted by one: attemptNum 0 is written as attempt 1.
        final int attempt = taskAttempt.getIdentifier().getAttemptNum() + 1; // Start attempts at 1
        // Milliseconds since the epoch are written as seconds to at most 3 decimals, e.g. 1500 ms
        // gives "1.5". The US symbols keep the decimal separator a point, so it cannot be confused
        // with the column comma.
        final String startTime = DECIMAL_FORMAT.format( started.getTime() / 1000.0 );
        // Duration in seconds. For example, started at 1000 ms and ended at 3250 ms gives "2.25",
        // and a 2000 ms run gives "2" because "#.###" drops trailing zeros.
        final String runTime = DECIMAL_FORMAT.format( ( ended.getTime() - started.getTime() ) / 1000.0 );
        final String state = getState( finishedState );
        final String workerName = worker.getWorkerProperties().getName();
        final String hostName = worker.getWorkerProperties().getHostName();

        final StringBuilder logEntry = new StringBuilder( user ).append( ',' )
                                                                .append( version ).append( ',' )
                                                                .append( mode ).append( ',' )
                                                                .append( type ).append( ',' )
                                                                .append( jobId ).append( ',' )
                                                                .append( taskId ).append( ',' )
                                                                .append( attempt ).append( ',' )
                                                                .append( startTime ).append( ',' )
                                                                .append( runTime ).append( ',' )
                                                                .append( state ).append( ',' )
                                                                .append( workerName ).append( ',' )
                                                                .append( hostName );
        // SEVERE is the highest standard level, so entries pass any logger threshold short of OFF.
        fLogger.log( Level.SEVERE, logEntry.toString() );
    }

    private static String getType( int mlType, int executionMode ) {
        switch ( mlType ) {
            case 3:
                return "independent";
            case 4:
                return "spmd";
            case 5:
                // Type 5 is "pool" only in execution mode 0, the mode getMode reports as batch; in
                // any other mode it is "parpool", like type 6.
                return ( executionMode == 0 ) ? "pool" : "parpool";
            case 6:
                return "parpool";
        }
        // Unrecognised types become "unknown" without the warning that getMode and getState log.
        return "unknown";
    }

    private static String getMode( int mode ) {
        switch ( mode ) {
            case 0:
                return "batch";
            case 1:
                return "interactive";
        }

        PackageInfo.LOGGER.log( Level.WARNING, "Unknown job mode: " + mode );

        return "unknown";
    }

    private static String getState( FinishedState finishedState ) {
        // A null finishedState makes this enum switch throw NullPointerException, so callers must
        // always pass a state.
        switch ( finishedState ) {
            case NORMAL:
                return "finished";
            case ERRORED:
                return "errored";
            case FAILED:
                return "failed";
            case CANCELLED:
                return "canceled";
        }

        PackageInfo.LOGGER.log( Level.WARNING, "Unknown finished state: " + finishedState );

        return "unknown";
    }
}
