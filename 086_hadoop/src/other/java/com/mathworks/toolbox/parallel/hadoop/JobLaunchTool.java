package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.apache.log4j.Level;

/**
 * Hadoop Tool that submits the MATLAB map-reduce job on a background thread and polls it while the
 * parent MATLAB process is alive. If that process goes away before the job finishes, the job is
 * cancelled.
 */
public class JobLaunchTool extends Configured implements Tool {

    /* Executor service used to submit the job in a background thread */
    private final ExecutorService fExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Used both for polling job completion and for each wait in cancelJob.
     */
    private static final int POLL_INTERVAL_IN_MILLISECONDS = 1000;

    /* Used to write out the job ID once the Hadoop job has been submitted */
    private final Writer fOutputStatusWriter;

    public JobLaunchTool(Writer writer) {
        fOutputStatusWriter = writer;
    }

    @Override
    public int run(String[] args) throws Exception {
        /*
         * Ensure the parent MATLAB bin folder is in the java library path. It is appended
         * if other paths exist in the java.library.path, and the cached sys_paths are
         * reset so that the new path is picked up.
         */
        ensureLibraryPathContainsLocalMatlab();

        Job job = Job.getInstance(getConf());
        job.setJarByClass(JobLaunchTool.class);
        //Always run in MVM mode
        job.getConfiguration().setInt("mapred.job.reuse.jvm.num.tasks", -1); //For Hadoop1
        // A value of -1 lets a task JVM be reused without limit, so the MVM started by the first
        // task in a JVM serves the later tasks too.
        job.getConfiguration().setInt("mapreduce.job.jvm.numtasks", -1); //For Hadoop2
        job.setMapperClass(MatlabMapper.class);
        job.setReducerClass(MatlabReducer.class);
        job.setInputFormatClass(MatlabInputFormat.class);
        job.setOutputFormatClass(MatlabOutputFormat.class);
        // We spoof the user-level I/O by doing the real I/O within MATLAB,
        // so no one will ever see the interim key-value types.
        job.setMapOutputKeyClass(BytesWritable.class);
        job.setMapOutputValueClass(BytesWritable.class);
        // Void output types match MatlabOutputFormat, whose record writer discards everything.
        job.setOutputKeyClass(Void.class);
        job.setOutputValueClass(Void.class);

        // Set the paths of the input files
        // Note that the last argument is the output directory.
        for (int ii = 0; ii < args.length - 1; ii++) {
            FileInputFormat.addInputPath(job, new Path(new URI(args[ii])));
        }

        FileOutputFormat.setOutputPath(job, new Path(new URI(args[args.length - 1])));
        ProcessManipulation processManipulation = new ProcessManipulation();

        // The task is submitted before the shutdown hook is added, so the hook always has an
        // executor with work in it to check.
        final Future<Void> completionFuture = submitJob(job);
        addJobCancelShutdownHook();
        final int parentMatlabPid = new MatlabConfiguration(getConf()).getParentMatlabPid();
        // Wait for job to complete
        while (processManipulation.isPIDAlive(parentMatlabPid)) {
            try {
                // A normal return means the job finished, so the loop stops. A timeout keeps
                // polling only while the parent lives. An ExecutionException means submit or wait
                // threw inside the task.
                completionFuture.get(POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
                break;
            } catch (TimeoutException e) {
                // Fall through
            } catch (ExecutionException e) {
                return 1;
            }
        }

        // The loop exits either on completion or on the parent MATLAB dying. Only the second case
        // leaves the job incomplete.
        if (!job.isComplete()) {
            // The parent MATLAB is no longer alive but the job has not completed.
            // Kill the job now.
            cancelJob();
        }

        return job.isSuccessful() ? 0 : 1;
    }

    /**
     * Submit the job and wait for it to complete.
     *
     * @param job Job to submit
     */
    private Future<Void> submitJob(final Job job) {
        final Future<Void> completionFuture = fExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    try {
                        job.submit();
                        job.waitForCompletion(true);
                    } finally {
                        // This runs even if submit throws, so the status file always gets a
                        // "JobId:" line. It is empty when no ID was assigned.
                        final String jobIDString = (job.getJobID() != null) ? job.getJobID().getId() + "" : "";
                        fOutputStatusWriter.write("JobId:" + jobIDString + "\n");
                    }
                } catch (InterruptedException e) {
                    // This interrupt comes from shutdownNow in cancelJob. Killing here stops the
                    // cluster job, not just the local wait.
                    if (!job.isComplete()) {
                        job.killJob();
                    }
                    throw e;

                } catch (Exception e) {
                    // Written after the JobId line with no trailing newline. InterruptedException
                    // never reaches here because the catch above handles it.
                    fOutputStatusWriter.write(e.getMessage() != null ? e.getMessage() : e.toString());
                    throw e;
                }
                return null;
            }
        });

        // The single queued task still runs. No more tasks are accepted, and isTerminated becomes
        // true once this task ends.
        fExecutorService.shutdown();

        return completionFuture;
    }

    /**
     * Cancel and block until the job has been cancelled.
     *
     * @throws InterruptedException if the thread is interrupted
     */
    private void cancelJob() throws InterruptedException {
        // Interrupting the worker makes the callable kill the job. The loop below waits with no
        // upper bound.
        fExecutorService.shutdownNow();
        while (!fExecutorService.awaitTermination(POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            /* Wait for job to cancel */
        }
    }

    private void addJobCancelShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Also runs on the System.exit in main. A terminated executor means there is
                // nothing left to cancel.
                if (!fExecutorService.isTerminated()) { // Task completed normally or job cancellation already complete
                    try {
                        cancelJob();
                    } catch (InterruptedException e) {
                        // Give up.
                    }
                }
            }
        });
    }

    /*
     * There is no official way to do this on all the required platforms so we use
     * reflection and deal with the consequences.
     */
    private void ensureLibraryPathContainsLocalMatlab() {
        MatlabConfiguration matlabConf = new MatlabConfiguration(getConf());
        // Only applied for Hadoop version "1" or on Windows.
        if (matlabConf.getHadoopVersion().equals("1") || TaskUtils.isWindowsPlatform()) {
            String libraryPath = System.getProperty("java.library.path");
            if (libraryPath != null && !libraryPath.isEmpty()) {
                libraryPath += File.pathSeparator + matlabConf.getParentMatlabBinFolder();
            } else {
                libraryPath = matlabConf.getParentMatlabBinFolder();
            }
            try {
                System.setProperty("java.library.path", libraryPath);
                // Setting the property alone has no effect after the first native load. Clearing
                // the cached sys_paths makes ClassLoader reread java.library.path on the next
                // load.
                Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(System.class.getClassLoader(), null);
                fieldSysPath.setAccessible(false);
            } catch (Exception e) {
                // Better to fail later with UnsatisfiedLinkError than to throw now.
            }
        }
    }

    /**
     * Entry point for the JobLaunchTool.
     *
     * @param args The optionsFilePath and the finalStatusFilePath
     * @throws Exception If the Hadoop job fails
     */
    public static void main(String[] args) throws Exception {
        if (!TaskUtils.isMdceDebug()) {
            disableConfigurationDeprecationMessages();
        }

        // Expects exactly two arguments: the options file and the final status file.
        if (args.length != 2) {
            throw new IllegalArgumentException();
        }
        // Read in all the command line options from the options file
        final File optionsFile = new File(args[0]);
        List<String> optionsList = new ArrayList<>();
        // Each line of the file becomes one argument. ToolRunner strips generic Hadoop options
        // such as -D before run sees the rest. The file is read with the platform default charset.
        try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(optionsFile)))) {
            String option = inputReader.readLine();
            while (option != null) {
                optionsList.add(option);
                option = inputReader.readLine();
            }
        }

        final String[] options = optionsList.toArray(new String[optionsList.size()]);
        final File finalStatusFile = new File(args[1]);

        // Submit the job and wait for it to complete
        int res = 1;
        // Creates or truncates the status file. The writer is closed, and therefore flushed,
        // before System.exit.
        try (Writer outputWriter = new FileWriter(finalStatusFile)) {
            JobLaunchTool launchTool = new JobLaunchTool(outputWriter);
            res = ToolRunner.run(launchTool, options);
        }

        // 0 on success, 1 otherwise. Exiting triggers the cancel shutdown hook.
        System.exit(res);
    }

    /*
     * Raises the Configuration logger level to ERROR so that deprecation warnings are not shown.
     */
    private static void disableConfigurationDeprecationMessages() {
        try {
            Log configurationLogger = LogFactory.getLog(Configuration.class);
            // Only has an effect when commons-logging is backed by Log4J.
            if (configurationLogger instanceof Log4JLogger) {
                Log4JLogger configurationLog4jLogger = (Log4JLogger)configurationLogger;
                configurationLog4jLogger.getLogger().setLevel(Level.ERROR);
            }
        } catch (Exception e) {
            // Continue with no logging
        }
    }
}
