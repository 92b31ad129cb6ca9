/*
 * Static helpers shared by the MATLAB task classes: converting Hadoop task attempt IDs, checking
 * the output folder, detecting Windows and debug mode, and reporting startup failures.
 * handleMatlabStartupException first normalizes any exception to a MatlabStartupFailureException.
 * It then writes that exception's message inputs to a file under .matlaberror in the job's final
 * output folder, and always ends by throwing. Writing the file never replaces the original
 * failure, because any error while writing is dropped.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Class consisting exclusively of static utilities for MATLAB Hadoop task classes.
 */
class TaskUtils {

    private static final String ERROR_FOLDER_NAME = ".matlaberror";
    private static final String MDCE_DEBUG_ENVIRONMENT_VARIABLE = "MDCE_DEBUG";
    private static final String MDCE_DEBUG_TRUE_VALUE = "true";

    /**
     * Every attempt that is not a map attempt is labelled REDUCE.
     */
    public static HadoopTaskAttemptID convertTaskAttemptID(TaskAttemptID taskAttemptID) {
        return new HadoopTaskAttemptID(
                taskAttemptID.getJobID().getId(),
                taskAttemptID.isMap() ?
                 HadoopTaskAttemptID.TaskType.MAP :
                 HadoopTaskAttemptID.TaskType.REDUCE,
                taskAttemptID.getTaskID().getId(),
                taskAttemptID.getId());
    }

    static void handleMatlabStartupException(Exception inE,
                                             HadoopTaskAttemptID attemptID,
                                             String finalOutputFolder,
                                             Configuration conf)
            throws MatlabStartupFailureException {
        // Other exceptions are wrapped under a generic ID, with the original kept as the cause and
        // the numeric job ID as the only detail.
        final MatlabStartupFailureException e;
        if (inE instanceof MatlabStartupFailureException) {
            e = (MatlabStartupFailureException) inE;
        } else {
            e = new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskOtherFailure",
                                                  inE,
                                                  Integer.toString(attemptID.getJobID()));
        }
        // The attempt number is shifted by one, so attempt 0 is reported as 1. The resulting list
        // is the message ID, the attempt number, the task type and the task ID, followed by the
        // exception's own details.
        List<String> messageInputs = e.getMessageInputs(
            Integer.toString(attemptID.getTaskAttemptID() + 1),
            attemptID.getTaskType().toString(),
            Integer.toString(attemptID.getTaskID()));
        writeErrorFile(messageInputs, attemptID, finalOutputFolder, conf);
        throw e;
    }

    private static void writeErrorFile(List<String> errorInputs,
                                       HadoopTaskAttemptID attemptID,
                                       String finalOutputFolder,
                                       Configuration conf) {
        try {
            // The file is finalOutputFolder/.matlaberror/<attemptID>.err, holding one input per
            // line.
            Path errorFolderPath = new Path(new Path(finalOutputFolder), ERROR_FOLDER_NAME);
            Path errorFilePath = new Path(errorFolderPath, attemptID + ".err");
            org.apache.hadoop.fs.FileSystem fileSystem =
                    org.apache.hadoop.fs.FileSystem.get(errorFolderPath.toUri(), conf);
            fileSystem.mkdirs(errorFolderPath);
            try(Writer writer =
                    new OutputStreamWriter(fileSystem.create(errorFilePath))) {
                for (String errorInput : errorInputs) {
                    writer.write(errorInput + "\n");
                }
            }
        } catch (Exception e) {
            // Ignore failures writing the error file
        }
    }

    static boolean isMdceDebug() {
        String mdceDebugFlag = System.getenv(MDCE_DEBUG_ENVIRONMENT_VARIABLE);
        // Only the exact, case-sensitive value "true" turns debug mode on; an unset variable means
        // off.
        return (mdceDebugFlag != null) ? mdceDebugFlag.equals(MDCE_DEBUG_TRUE_VALUE) : false;
    }

    static boolean isWindowsPlatform() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    static void throwIfOutputFolderDoesNotExist(TaskAttemptContext context) throws IOException {
        Path outputPath = FileOutputFormat.getOutputPath(context);
        FileSystem outputFS = outputPath.getFileSystem(context.getConfiguration());
        // The path must both exist and be a directory; a plain file at that path also fails.
        if (! (outputFS.exists(outputPath) && outputFS.isDirectory(outputPath))) {
            throw new MatlabStartupFailureException("parallel:mapreduce:InvalidHadoopOutputFolder");
        }
    }

    private TaskUtils() {
    }
}
