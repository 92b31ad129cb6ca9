/*
 * Writes a per-attempt error file when a task fails because MATLAB could not start, so the details
 * land under the job's output folder. recordException keeps only that kind of exception and builds
 * message lines from the attempt and task IDs. It then passes them to writeErrorFile, which
 * creates a subfolder and writes one line per message. Any failure while writing is swallowed, so
 * recording never throws.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.TaskAttemptID;

/**
 * ExceptionHandler provides convenience methods to handle exceptions in the events of task failure.
 */
public final class ExceptionHandler {

    /**
     * The subfolder name in the user-specified output folder where error log packets need to be written.
     */
    private static final String ERROR_FOLDER_NAME = ".matlaberror";

    public static void recordException(Exception e,
                                       TaskAttemptID attemptId,
                                       String matlabroot,
                                       String outputFolder,
                                       Configuration configuration) {

       // Every other exception type is ignored and no file is written.
       if (!(e instanceof MatlabStartupFailureException)) {
           return;
       }
        // The attempt number is passed one-based, so attempt ID 0 becomes "1"; the task ID is
        // passed unchanged.
        List<String> messageInputs = ((MatlabStartupFailureException)e).getMessageInputs(
                Integer.toString(attemptId.getId() + 1),
                matlabroot,
                Integer.toString(attemptId.getTaskID().getId()));

        writeErrorFile(messageInputs, attemptId, outputFolder, configuration);
    }

    private static void writeErrorFile(List<String> errorMessage,
                                       TaskAttemptID attemptId,
                                       String outputFolder,
                                       Configuration configuration) {
        try {

            Path errorFolder = new Path(new Path(outputFolder), ERROR_FOLDER_NAME);
            // The file name is the attempt ID's string form plus ".err", giving each attempt its
            // own file.
            Path errorFilePath = new Path(errorFolder, attemptId + ".err");

            // The file system is picked from the error folder's URI scheme together with the job
            // configuration.
            FileSystem fs = FileSystem.get(errorFolder.toUri(), configuration);
            fs.mkdirs(errorFolder);

            try (
                Writer writer = new OutputStreamWriter(fs.create(errorFilePath));
            ) {
                for (String error : errorMessage) {
                    // Each message input gets its own line in the file.
                    writer.write(error + "\n");
                }
            }

        } catch (Exception e) {}
    }

    /**
     * Constructor to prevent class from being instantiated.
     */
    private ExceptionHandler() {
        super();
    }
}
