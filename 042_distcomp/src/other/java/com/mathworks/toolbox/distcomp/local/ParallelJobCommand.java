package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Parallel job command - starts one process per lab from the given command.
 *
 *
 */
public class ParallelJobCommand extends AbstractExecutableCommand {

    // Number of requested labs
    // entry 0 is minimum labs, entry 1 is maximum labs
    private int[] fNumLabsRequested;

    // Number of actual labs. Will be set when onRun is called after resources
    // have been acquired...
    private int fNumLabs;

    // array of processes executing individual lab jobs
    private Process[] fProcesses;

    /**
     * Factory for parallel commands
     *
     * @param inCommand
     *            - command to execute
     * @param inEnvNames
     *            - environment variable names
     * @param inEnvValues
     *            - environment variable values
     * @param inLogFileName
     *            - file name to store all process output
     * @param inNumLabsRequested
     * @throws IOException
     *             - if the log file was not successfully created
     */
    public static ParallelJobCommand getNewInstance(final String[] inCommand,
            final String[] inEnvNames, final String[] inEnvValues,
            final String inLogFileName,
            final int[] inNumLabsRequested) throws IOException {
        // The command is registered with the scheduler before it is returned to the caller.
        return (ParallelJobCommand) addCommandToScheduler(new ParallelJobCommand(inCommand,
                inEnvNames, inEnvValues, inLogFileName,
                inNumLabsRequested));
    }

    /**
     * Constructor
     *
     * @param inCommand
     *            - command to run
     * @param inEnvNames
     *            - environment variable names to set
     * @param inEnvValues
     *            - environment variable values
     * @param inLogFileName
     *            - file name where output from processes will be written to
     * @param inNumLabsRequested
     * @throws IOException
     *             - if the log file was not successfully created
     */
    protected ParallelJobCommand(final String[] inCommand, final String[] inEnvNames,
            final String[] inEnvValues, final String inLogFileName,
            final int[] inNumLabsRequested) throws IOException {
        // Unlike MpiexecJobCommand, the whole command goes to the builder, and every lab starts
        // that same command line.
        super(inCommand, inEnvNames, inEnvValues, inLogFileName);

        if (inNumLabsRequested != null && inNumLabsRequested.length == 2) {

            // The minimum must be between 1 and the scheduler's current worker count, and must not
            // exceed the maximum. The maximum is not capped; token acquisition limits it at run
            // time.
            if (inNumLabsRequested[0] < 1
                    || inNumLabsRequested[0] > LocalScheduler.getInstance()
                    .getMaximumNumberOfWorkers()
                    || inNumLabsRequested[0] > inNumLabsRequested[1]) {
                throw new IllegalStateException(
                "More workers requested that available in the local scheduler. "
                        + "This job would never run.");
            }

            // record the number of workers requested.
            fNumLabsRequested = inNumLabsRequested;
        } else {
            throw new IllegalStateException("Invalid number of workers requested");
        }
    }

    /**
     * Returns the maximum number of processes that this job is requesting to
     * run.
     */
    public int getMaximumNumberOfLabs() {
        return fNumLabsRequested[1];
    }

    /**
     * Returns the minimum number of processes that this job is requesting to
     * run.
     */
    public int getMinimumNumberOfLabs() {
        return fNumLabsRequested[0];
    }

    /**
     * Zero until onRun has acquired tokens.
     */
    public int getNumberOfLabs() {
        return fNumLabs;
    }

    /**
     * Returns all processes underlying this job
     */
    public Process[] getProcesses() {
        // Null until onRun runs. An entry stays null until that lab's process has been created.
        return fProcesses;
    }

    /**
     * Internal - do not call.
     *
     * @see com.mathworks.toolbox.distcomp.local.AbstractLocalCommand#getState()
     */
    @Override
    public synchronized String getState() {
        // fStartedRunning is set only after fProcesses is allocated, so the loop below never sees
        // a null array.
        if (!hasStartedRunning()) {
            return "queued";
        } else if (isRunning()) {
            return "running";
        } else if (isCancelled()) {
            return "finished";
        } else if (isDestroyed()) {
            return "destroyed";
        } else if (isDone()) {
            // A single lab that never started, or that exited non-zero, makes the whole job
            // "failed".
            for (int i = 0; i < fProcesses.length; i++) {
                // a process that was never created counts as failed
                if (fProcesses[i] == null) {
                    return "failed";
                }
                // as well as failed processes
                if (fProcesses[i].exitValue() != 0) {
                    return "failed";
                }

            }
            // reaching here means that all processes have finished
            return "finished";
        }
        return "unavailable";
    }

    // To be able to generate arrays of futures.
    @SuppressWarnings("unchecked")
    private Future<Object>[] makeFutureArray(final int inNumFutures) {
        // Java cannot create an array of a generic type directly, so a raw array is cast.
        return new Future[inNumFutures];
    }

    /**
     * Internal - do not call, unless to override....
     *
     * @see com.mathworks.toolbox.distcomp.local.AbstractLocalCommand#onRun()
     */
    @Override
    public Object onRun() throws Exception {

        // acquire tokens
        final TokenManager.SemaphoreToken acquiredTokens = getScheduler().acquire(
                fNumLabsRequested[0], fNumLabsRequested[1]);
        fNumLabs = acquiredTokens.getNumberAcquired();
        // One slot per acquired lab, indexed by the zero-based lab rank.
        fProcesses = new Process[fNumLabs];

        // Set only after the process array exists, so getState can rely on it.
        fStartedRunning = true;

        try { // start and wait for all processes to return...

            // One log stream is shared by all labs. Each lab's output is tagged with its rank.
            final FileOutputStream fos = new FileOutputStream(fLogFile, true);

            // to wait for acquired labs
            final ExecutorService executor = Executors.newFixedThreadPool(fNumLabs);
            // The pool has one thread per lab, so every lab's process is started and waited on at
            // the same time.
            final Future<Object>[] futures = makeFutureArray(fNumLabs);

            try {
                // submit jobs in parallel
                for (int i = 0; i < fNumLabs; i++) {
                    // lab index is from 0..
                    futures[i] = executor.submit(new ParallelTaskCommand(i, fos));
                }

                boolean doneOneFinished = false;
                // There are two phases. Labs are polled every 5 s until one is seen done; after
                // that, the others get 60 s. Example: if a lab finishes at 12 s, the poll at about
                // 15 s notices it. A lab still running about 60 s later ends the job.
                long timeForCheck = LocalConstants.sPARALLEL_JOB_CHECK_TIMEOUT;

                while (true) {
                    try {

                        // Wait for all labs. Once at least one lab has
                        // finished, the others get sPARALLEL_JOB_FINISH_TIMEOUT
                        // seconds to follow before the job is ended.
                        for (int x = 0; x < fNumLabs; x++) {
                            // A lab that threw makes get throw ExecutionException. The outer catch
                            // handles it quietly, and the finally below destroys the other labs.
                            futures[x].get(timeForCheck, TimeUnit.SECONDS);
                        }
                        // This happens when everything has finished
                        return null;

                    } catch (final TimeoutException exception) {
                        // A timeout in the 60 s phase ends the job. The finally destroys any lab
                        // still running.
                        if (doneOneFinished) {
                            // the finish timeout has already passed - give up
                            return null;
                        } else {
                            // check whether any lab has finished
                            for (int idx = 0; idx < fNumLabs; idx++) {
                                // Once true, the flag stays true for the rest of the loop.
                                doneOneFinished = doneOneFinished || futures[idx].isDone();
                            }
                        }

                        if (doneOneFinished) {
                            // give the remaining labs a longer time to finish
                            timeForCheck = LocalConstants.sPARALLEL_JOB_FINISH_TIMEOUT;
                        }
                    }
                }
            } finally {
                // Processes still running must be destroyed so that the
                // acquired labs can be returned.
                destroyAllProcesses();
                // No point in shutting down the pool gracefully.
                executor.shutdownNow();
                // The stream is closed only after the processes are destroyed and the lab threads
                // are interrupted by shutdownNow.
                fos.flush();
                fos.close();
            }
        } catch (final InterruptedException exception) {
            // allow this method to finish - the client is destroying the job
        } catch (final Exception exception) {
            // Nested (ExecutionException) and cancelled executions are
            // expected when a lab fails or the job is cancelled, as are
            // exceptions while the job is destroyed or the thread is
            // interrupted; only the others are reported.
            boolean isNestedExecutionException = exception instanceof ExecutionException;
            // A CancellationException from a cancelled future is handled like a failed lab.
            isNestedExecutionException = isNestedExecutionException
                    || exception instanceof CancellationException;

            if (isNestedExecutionException || isDestroyed()
                    || Thread.currentThread().isInterrupted()) {
                // expected - nothing to report

            } else {
                exception.printStackTrace(); // print out exception
                throw exception; // pass the exception on to the caller
            }
        } catch (final Error error) {
            error.printStackTrace(); // print out error
            throw error;
        } finally {
            // Tokens are returned on every path, so queued jobs can then acquire them.
            acquiredTokens.release();
        }
        return null;
    }

    /**
     * Destroys all processes.
     */
    private void destroyAllProcesses() {
        // Called from onRun's cleanup and from a lab thread whose process failed. Labs not yet
        // started have null entries and are skipped.
        for (int i = 0; i < fProcesses.length; i++) {
            if (fProcesses[i] != null) {
                fProcesses[i].destroy();
            }
        }
    }

    /*
     * The task created for this particular job...each task will correspond to a
     * lab.
     */
    private class ParallelTaskCommand implements Callable<Object> {

        // Rank of the lab
        private int fLabRank;

        // Output stream common for all ParallelTaskCommands
        private FileOutputStream fOutputStream;

        ParallelTaskCommand(final int inLabRank, final FileOutputStream inOutputStream) {
            fLabRank = inLabRank;
            fOutputStream = inOutputStream;
        }

        @Override
        public Object call() throws Exception {

            // Becomes true only after waitFor returns. An interrupt or an exception before that
            // leaves it false, and the process is then destroyed.
            boolean processCreatedOK = false;
            try {

                // The process builder is shared between labs, so the per-lab
                // environment is set and the process started under its lock.
                final Process process;
                // All labs share one builder and its environment map. Each lab overwrites both
                // variables and starts its process under the builder's lock, so no lab starts with
                // another lab's index. Example: with 4 labs, rank 2 starts with MDCE_NUMLABS=4 and
                // MDCE_LABINDEX=3.
                synchronized (fProcessBuilder) {
                    final Map<String, String> environment = fProcessBuilder.environment();
                    environment.put("MDCE_NUMLABS", Integer.toString(fNumLabs));
                    environment.put("MDCE_LABINDEX", Integer.toString(fLabRank + 1));
                    PackageInfo.LOGGER.log(DistcompLevel.TWO,
                            "About to start process with labindex " + (fLabRank + 1));
                    // create the process
                    process = createProcessFromBuilderWithRetry();

                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Created process with labindex "
                            + (fLabRank + 1));
                    // This needs to be set for the destruction callback
                    // to work.
                    fProcesses[fLabRank] = process;
                }
                try {

                    // The output prefix uses the zero-based rank, while MDCE_LABINDEX is
                    // one-based. The lab with index 3 is tagged "[2]".
                    final StreamRedirector.RedirectionPair outputRedirectionPair = getStreamRedirector()
                            .addRedirect(process.getInputStream(), fOutputStream,
                                    "[" + fLabRank + "]");
                    final StreamRedirector.RedirectionPair errorRedirectionPair = getStreamRedirector()
                            .addRedirect(process.getErrorStream(), fOutputStream,
                                    "[" + fLabRank + "]");
                    try {
                        // block until the process returns
                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                "About to wait for process with labindex " + (fLabRank + 1));
                        process.waitFor();
                        // the process ran to completion
                        processCreatedOK = true;
                        return null;
                    } finally {
                        getStreamRedirector().removeRedirect(errorRedirectionPair);
                        getStreamRedirector().removeRedirect(outputRedirectionPair);
                    }
                } finally {
                    // exitValue is read only on this branch, where waitFor has returned, so the
                    // process has already exited.
                    if (processCreatedOK) {

                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                "Process with labindex " + (fLabRank + 1) + " has finished");
                        // Test _after_ the removal of redirection pairs
                        if (process.exitValue() != 0) {
                            PackageInfo.LOGGER
                            .log(DistcompLevel.TWO, "Process with labindex " + (fLabRank + 1)
                                    + " had error code " + process.exitValue());
                            // if the process was not successful
                            // then stop the other processes of this command
                            destroyAllProcesses();
                        }
                    } else {
                        // the wait did not complete - destroy the process
                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                "Process with labindex " + (fLabRank + 1)
                                + " is about to be destroyed.");
                        // Reached when the wait was interrupted or setting up the redirects threw.
                        process.destroy();
                    }
                }

            } catch (final InterruptedException exception) {
                // An interrupt, for example from shutdownNow, ends this lab quietly. If it came
                // during creation, the slot stays null and getState reports "failed".
                return null;
            } catch (final Exception exception) {
                // Exceptions are expected while the job is being destroyed or
                // the thread is interrupted; only the others are reported and
                // passed on to the parallel job command.
                if (isDestroyed() || Thread.currentThread().isInterrupted()) {
                    // quietly ignore
                } else {
                    exception.printStackTrace(); // print out exception
                    // A rethrown exception reaches onRun as an ExecutionException from the future.
                    // It ends the job without being reported a second time.
                    throw exception;
                }
            } catch (final Error error) {
                error.printStackTrace(); // print out error
                throw error;
            }
            return null;
        }
    }
}
