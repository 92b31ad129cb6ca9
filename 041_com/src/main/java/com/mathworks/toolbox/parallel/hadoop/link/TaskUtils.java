package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabStartupFailureException;
import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;

import java.io.IOException;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Provides some utility functions common to both the Map and Reduce stages.
 */
public final class TaskUtils
{
    /**
     * Utility to convert a {@link TaskAttemptID} into a {@link HadoopTaskAttemptID}.
     * These classes both encode basically just a set of integers.
     *
     * @param aAttemptID The attempt ID to convert.
     * @param aTaskType Whether the new ID should encode a map task or reduce task.
     * @return The converted ID.
     */
    public static HadoopTaskAttemptID convertTaskAttemptID(final TaskAttemptID aAttemptID, final HadoopTaskAttemptID.TaskType aTaskType)
    {
        // Only the numeric parts are carried over. The JobID's identifier string is dropped,
        // leaving just its sequence number.
        return new HadoopTaskAttemptID(
            aAttemptID.getJobID().getId(),
            aTaskType,
            aAttemptID.getTaskID().getId(),
            aAttemptID.getId());
    }

    /**
     * If aFevalException is not a MatlabStartupFailureException, converts it into one
     * which includes the job number, and throws it.
     *
     * @param aFevalException the exception to be processed
     * @param aTaskAttemptId the task attempt ID
     * @throws MatlabStartupFailureException containing more details
     */
    public static void handleMatlabStartupException(final Exception aFevalException, final HadoopTaskAttemptID aTaskAttemptId)
        throws MatlabStartupFailureException
    {
        final MatlabStartupFailureException matlabWorkerException;
        // An existing startup exception is rethrown as is, so its own message ID is kept.
        if (aFevalException instanceof MatlabStartupFailureException) {
            matlabWorkerException = (MatlabStartupFailureException) aFevalException;
        } else {
            // Any other failure is wrapped under a generic ID, with the numeric job ID as the
            // message argument.
            matlabWorkerException = new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskOtherFailure",
                                                                      aFevalException,
                                                                      Integer.toString(aTaskAttemptId.getJobID()));
        }
        // Always throws. Code after a call to this method never runs on this path.
        throw matlabWorkerException;
    }

    /**
     * Throws MatlabStartupFailureException if aJobContext's Job specified output folder
     * does not exist or is not a directory. Otherwise, returns cleanly.
     *
     * @param aJobContext the context of the task to be verified
     * @throws IOException if accessing the Job output folder caused an IOException
     */
    public static void throwIfOutputFolderDoesNotExist(final TaskAttemptContext aJobContext)
        throws IOException
    {
        // Ensure the output directory exists
        final Path outputDir = FileOutputFormat.getOutputPath(aJobContext);
        // The file system is resolved from the path's scheme, so HDFS and local paths are both
        // checked in place.
        final FileSystem fs  = outputDir.getFileSystem(aJobContext.getConfiguration());
        if (fs.exists(outputDir) && (fs.isDirectory(outputDir))) {
            // no-op
        } else {
            // Thrown both when the folder is missing and when the path names a regular file.
            throw new MatlabStartupFailureException("parallel:mapreduce:InvalidHadoopOutputFolder");
        }
    }

    /**
     * Blocks instantiation.
     */
    private TaskUtils() {
    }
}
