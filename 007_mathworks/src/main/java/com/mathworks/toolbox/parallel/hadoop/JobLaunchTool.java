package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputFormatGateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.JobID;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.apache.log4j.Level;

/**
 * This class implements the Tool interface to set up and execute a MATLAB mapreduce job
 * on Hadoop.
 */
public final class JobLaunchTool extends Configured implements Tool {

    /**
     * ExecutorService for submitting job asynchronously.
     */
    private final ExecutorService fExecutorService =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override public Thread newThread(final Runnable runnable) {
                    final Thread thread = new Thread(runnable, "Submit Thread");
                    // Daemon, so this thread never keeps the JVM alive on its own.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Poll interval in milliseconds.
     */
    private static final int POLL_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The output status file location.
     */
    private final File fOutputStatusFile;

    /**
     * Construct a new JobLaunchTool with an output status file.
     *
     * @param outputStatusFile Output status file location.
     */
    public JobLaunchTool(final File outputStatusFile) {
        fOutputStatusFile = outputStatusFile;
    }

    /**
     * Submits the job to Hadoop and waits until mJob is completed. Termination of the MATLAB process
     * will cause the job to be cancelled.  Submitting the job to Hadoop is performed in a new
     * thread since job submission is blocking.
     *
     * @param args Arguments: the input format arguments, followed by the output URL.
     */
    @Override
    public int run(final String[] args) throws Exception {
        // Runs before any native MATLAB library is loaded, because the library path is read when a
        // library is first loaded.
        ensureLibraryPathContainsLocalMatlab();

        final Job mJob = Job.getInstance(getConf());
        mJob.setJarByClass(JobLaunchTool.class);

        // -1 lets one task JVM run any number of tasks, so the per-JVM ClasspathManager is set up
        // once. Both the Hadoop 1 and Hadoop 2 keys are set.
        mJob.getConfiguration().setInt("mapred.job.reuse.jvm.num.tasks", -1); // Hadoop 1.x
        mJob.getConfiguration().setInt("mapreduce.job.jvm.numtasks", -1); // Hadoop 2.x

        // Set Mapper/Reducer
        mJob.setMapperClass(MatlabReflectionMapper.class);
        mJob.setReducerClass(MatlabReflectionReducer.class);

        // Set OutputFormat class to MatlabOutputFormat
        mJob.setOutputFormatClass(MatlabOutputFormat.class);

        // Set MapperKey/Value and ReducerKey/Value
        mJob.setMapOutputKeyClass(BytesWritable.class);
        mJob.setMapOutputValueClass(BytesWritable.class);
        mJob.setOutputKeyClass(Void.class);
        mJob.setOutputValueClass(Void.class);

        // Ensure job has name
        ensureJobNameExists(mJob);

        // Invoke MATLAB to inspect configuration of input format class.
        final String[] inputArgs = Arrays.copyOfRange(args, 0, args.length-1);
        MatlabInputFormatGateway.initializeHadoop(mJob.getConfiguration(), inputArgs);

        // Set the InputFormatClass
        mJob.setInputFormatClass(MatlabInputFormatGateway.getInputFormatClass(inputArgs));


        // Set the Output Location from the args
        FileOutputFormat.setOutputPath(mJob, new Path(new URI(args[args.length-1])));

        // Allocate persistent process monitor for polling
        final ProcessManipulation processManipulation = new ProcessManipulation();

        // Submit the job in new thread
        final Future<Void> futureJob = submitJob(mJob);

        // Add shutdown hook to handle CTRL-C interruption
        addJobCancelShutdownHook();

        // Poll to check if parent MATLAB process is still running.
        final int parentMatlabPid = new MatlabConfiguration(getConf()).getParentMatlabPid();

        // Checks the job once per second while the parent MATLAB is alive. If MATLAB exits first,
        // the loop ends with the job still running and it is cancelled below. A failure in the
        // submit thread returns 1 without cancelling.
        while (processManipulation.isPIDAlive(parentMatlabPid)) {
            try {
                futureJob.get(POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
                break; // Job finished execution
            } catch (final TimeoutException e) {
                // Job yet to complete
            } catch (final ExecutionException e) {
                // Task threw an exception
                return 1;
            }
        }

        // Conclude job
        if (!mJob.isComplete()) {
            // Cancel job
            cancelJob();
        }

        // A cancelled or failed job gives 1.
        return mJob.isSuccessful() ? 0 : 1;
    }

    /**
     * Submit job to Hadoop. Runs the job in a separate thread since the submit() method blocks.
     */
    private Future<Void> submitJob(final Job job) {
        final Future<Void> futureJob = fExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Progress is written to the status file once per second until completion. An
                    // interrupt from cancelJob kills the job before rethrowing. Other errors
                    // record their message with zero progress.
                    job.submit();
                    // Keep polling until job is complete.
                    while (!job.isComplete()) {
                        Thread.sleep(1000L); //Check every 1s
                        JobLaunchTool.this.writeStatus(job.getJobID(), job.mapProgress(), job.reduceProgress(), null);
                    }

                    return null;
                } catch (final InterruptedException interruptedException) {
                    // FutureTask cancel() was called
                    if (!job.isComplete()) {
                        job.killJob();
                    }
                    throw interruptedException;
                } catch (final Exception e) {
                    JobLaunchTool.this.writeStatus(job.getJobID(), 0.0, 0.0, e);
                    throw e;
                }
            }
        });

        // shutdown only blocks new tasks; the submitted one keeps running. isTerminated, checked
        // by the shutdown hook, becomes true once it ends.
        fExecutorService.shutdown();
        return futureJob;
    }

    /**
     * Write Hadoop job status to an output file location.
     *
     * @param jobID the Job ID
     * @param exception Exception that occured during the submission or monitoring.
     */
    private void writeStatus(final JobID jobID, final double mapProgress, final double reduceProgress, final Exception exception) {
        // The file is rewritten each time and holds only the latest status: JobId, MapProgress and
        // ReduceProgress lines, then the exception message or nothing. JobId is empty while jobID
        // is null.
        try (final Writer writer = new FileWriter(fOutputStatusFile)) {
            String jobIDStr = "";
            if (jobID != null) {
                jobIDStr = "" + jobID.getId();
            }

            writer.write("JobId:".concat(jobIDStr).concat("\n"));
            writer.write("MapProgress:"      + mapProgress + "\n");
            writer.write("ReduceProgress:"   + reduceProgress + "\n");
            writer.write(exception == null ? "" : exception.getMessage() != null ? exception.getMessage() : exception.toString());
        } catch (final Exception ex) {
            // Internal error, fail silently
        }
    }

    /**
     * Gracefully cancel the job.
     *
     * @throws InterruptedException If interrupted while waiting.
     */
    private void cancelJob() throws InterruptedException {
        // Force Hadoop to gracefully kill job
        fExecutorService.shutdownNow();

        // Block until job is complete
        while (!fExecutorService.awaitTermination(POLL_INTERVAL_IN_MILLISECONDS,
                TimeUnit.MILLISECONDS)) {
        }
    }

    /**
     * Adds shutdown hooks to cancel the job on CTRL-C exit.
     */
    private void addJobCancelShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override public void run() {
                // Job is not complete
                if (!fExecutorService.isTerminated()) {
                    // Cancel job
                    try {
                        // Runs only if the submit thread has not ended. cancelJob interrupts it,
                        // which kills the job, and blocks until it ends.
                        cancelJob();
                    } catch (final InterruptedException e) {
                        // Throw away exception
                    }
                }
            }
        });
    }

    /**
     * If the Hadoop job has no name, we set it to the default name.
     */
    private void ensureJobNameExists(final Job job) {
        // Only an empty name is replaced; a name set by the user is kept.
        if ("".equals(job.getJobName())) {
            final MatlabConfiguration mlConfig = new MatlabConfiguration(getConf());
            job.setJobName(mlConfig.getDefaultJobName());
        }
    }

    /**
     * Ensures library path contains local MATLAB.
     */
    private void ensureLibraryPathContainsLocalMatlab() {

        final MatlabConfiguration matlabConfig = new MatlabConfiguration(getConf());

        // The library path is changed only for Hadoop version "1" or on Windows.
        if (!matlabConfig.getHadoopVersion().equals("1") && !JobUtils.isWindowsPlatform()) {
            // No need to set library path.
            return;
        }

        final String javaLibPath = System.getProperty("java.library.path");
        String pathToLibs;

        if (javaLibPath != null && !javaLibPath.isEmpty()) {
            // The parent MATLAB bin folder is appended, so existing entries are still searched
            // first.
            pathToLibs = javaLibPath + File.pathSeparator
                    + matlabConfig.getParentMatlabBinFolder();
        } else {
            pathToLibs = matlabConfig.getParentMatlabBinFolder();
        }
        try {
            // At JVM startup, java.library.path is copied into sys_paths in
            // ClassLoader.
            // Setting this to null will force it to be recalculated from
            // java.library.path when next needed.
            System.setProperty("java.library.path", pathToLibs);
            // If the reflection fails, the error is ignored and only the property is changed.
            final Field sysPath = ClassLoader.class.getDeclaredField("sys_paths");
            sysPath.setAccessible(true);
            sysPath.set(System.class.getClassLoader(), null);
            sysPath.setAccessible(false);
        } catch (final Exception noAction) { }
    }

    /**
     * Run Job by calling ToolRunner.
     */
    public static void main(final String[] args) throws Exception {

        // Disable Configuration deprecation message unless we are debugging
        if (!JobUtils.isMdceDebug()) {
            // Runs before any Configuration is created, so warnings raised while parsing the
            // arguments are already suppressed.
            disableConfigurationDeprecationMessages();
        }

        // Read hadoop configuration and status file location from
        // command-line.
        if (args.length != 2) {
            // Needs exactly two arguments: a file holding Hadoop arguments one per line, and the
            // status file path.
            throw new IllegalArgumentException();
        }
        final File configFile = new File(args[0]);
        final List<String> linesIn = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)))) {

            for (String line = br.readLine(); line != null; line = br.readLine()) {
                linesIn.add(line);
            }
        }
        final String[] configArgs = linesIn.toArray(new String[linesIn.size()]);
        final File statusFile = new File(args[1]);

        // The exit code is run's result: 0 on success, 1 otherwise.
        System.exit(ToolRunner.run(new JobLaunchTool(statusFile), configArgs));
    }

    /**
     * Disables Configuration deprecation warning messages by setting the Log level of
     * Configuration to Error.
     */
    private static void disableConfigurationDeprecationMessages() {
        try {

                final org.apache.commons.logging.Log commonsLog = LogFactory.getLog(Configuration.class);

                // Takes effect only when commons-logging is backed by Log4J; otherwise the level
                // is left unchanged.
                if (commonsLog instanceof Log4JLogger) {
                    ((Log4JLogger)commonsLog).getLogger().setLevel(Level.ERROR);
                }

        } catch (final Exception e) {
            // No action - best effort to disable warning messages.
        }
    }
}
