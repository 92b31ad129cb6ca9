/*
 * Runs a parallel job as N copies of the same command line, each in its own process and thread,
 * where N is the number of worker tokens granted between the requested minimum and maximum. Each
 * copy gets MDCE_NUMLABS and MDCE_LABINDEX in its environment and writes rank-tagged output to the
 * shared log file. onRun polls the task futures, and once any process ends it gives the rest a
 * longer timeout before destroying whatever still runs. A copy that exits with a non-zero value
 * destroys all of them, and the tokens are released when onRun ends.
 */
package com.mathworks.toolbox.distcomp.local;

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
 * Used by LocalScheduler to run a multi-process command in multiple sub-processes.
 *
 * We run N tasks of the completed command concurrently on a parallel job.
 * If any task finishes with a non-zero exitvalue then the whole job is deemed to have failed.
 */
public class ParallelJobCommand extends AbstractExecutableCommand {
    /**
     * Indexed by lab rank and filled by the task threads as they start their processes; a slot
     * stays null until its process has started.
     */
    private Process[] fProcesses;
    private int[] fNumLabsRequested;
    private int fNumLabs;

    public static ParallelJobCommand getNewInstance(
            String[] jobCommand,
            String[] envNames,
            String[] envVals,
            String stdoutFile,
            int[] numLabsRequested) throws IOException {
        // Registers the command in the scheduler's map by UUID without submitting it.
        return (ParallelJobCommand)addCommandToScheduler(
            new ParallelJobCommand(jobCommand, envNames, envVals, stdoutFile, numLabsRequested));
    }

    protected ParallelJobCommand(
            String[] jobCommand,
            String[] envNames,
            String[] envVals,
            String stdoutFile,
            int[] numLabsRequested) throws IOException {
        super(jobCommand, envNames, envVals, stdoutFile);

        // Same {minimum, maximum} rule as the mpiexec job: the minimum must be at least 1, at most
        // the scheduler's worker limit and at most the maximum.
        if (numLabsRequested == null || numLabsRequested.length != 2) {
            throw new IllegalStateException("Invalid number of workers requested");
        }
        // Check if enough workers are available
        if (numLabsRequested[0] < 1 ||
                numLabsRequested[0] > LocalScheduler.getInstance().getMaximumNumberOfWorkers() ||
                numLabsRequested[0] > numLabsRequested[1]) {
            throw new IllegalStateException("More workers requested that available in the local scheduler. This job would never run.");
        }

        fNumLabsRequested = numLabsRequested;
    }

    public int getMaximumNumberOfLabs() {
        return fNumLabsRequested[1];
    }

    public int getMinimumNumberOfLabs() {
        return fNumLabsRequested[0];
    }

    public int getNumberOfLabs() {
        return fNumLabs;
    }

    public Process[] getProcesses() {
        return fProcesses;
    }

    @Override
    public synchronized String getState() {
        if (!hasStartedRunning()) {
            return QUEUED_STATE;
        }
        else if (isRunning()) {
            return RUNNING_STATE;
        }
        else if (isCancelled()) {
            return CANCELLED_STATE;
        }
        else if (isDestroyed()) {
            return DESTROYED_STATE;
        }
        else if (isDone()) {
            for (int procIndex = 0; procIndex < fProcesses.length; procIndex++) {
                // A missing process or any non-zero exit value marks the whole job failed; every
                // lab must have exited with zero to report finished.
                if (fProcesses[procIndex] == null || fProcesses[procIndex].exitValue() != 0) {
                    return FAILED_STATE;
                }
            }
            return FINISHED_STATE;
        }
        return UNKNOWN_STATE;
    }

    // Generic array creation needs an unchecked cast
    @SuppressWarnings("unchecked")
    private Future<Object>[] makeFutureArray(int length) {
        return new Future[length];
    }

    @Override
    public Object onRun() throws Exception {
        // fProcesses is sized to the granted count before fStartedRunning is set, so getState and
        // destroyAllProcesses can read it once the job reports started.
        TokenManager.SemaphoreToken semaphoreToken = getScheduler().acquire(fNumLabsRequested[0], fNumLabsRequested[1]);
        fNumLabs = semaphoreToken.getNumberAcquired();

        fProcesses = new Process[fNumLabs];
        fStartedRunning = true;
        try {
            FileOutputStream stderrStream = new FileOutputStream(fLogFile, true);

            // One thread per lab, since each task blocks in waitFor for the whole life of its
            // process.
            ExecutorService executor = Executors.newFixedThreadPool(fNumLabs);
            Future<Object>[] futureResults = makeFutureArray(fNumLabs);
            try {
                for (int taskIndex = 0; taskIndex < fNumLabs; taskIndex++) {
                    // All tasks write to the same appending log stream; their output is told apart
                    // by the rank prefix each task registers.
                    futureResults[taskIndex] = executor.submit(new ParallelTaskCommand(taskIndex, stderrStream));
                }

                boolean finishing = false;
                // Polling starts at sPARALLEL_JOB_CHECK_TIMEOUT (5 seconds) per future; get
                // returning for every future means all tasks completed, while a task that threw
                // makes get throw ExecutionException, which leaves the loop and propagates.
                long timeout = LocalConstants.sPARALLEL_JOB_CHECK_TIMEOUT;
                while (true) {
                    // Check if a process has finished
                    try {
                        for (int taskIndex = 0; taskIndex < fNumLabs; taskIndex++) {
                            futureResults[taskIndex].get(timeout, TimeUnit.SECONDS);
                        }
                    }
                    catch (TimeoutException timeoutex) {
                        // A timeout after the switch ends the job, and the finally block destroys
                        // the processes still running.
                        if (finishing) {
                            // Some processes are still running after the finish timeout
                            return null;
                        }
                        // Check to see if any of the processes has stopped
                        for (int taskIndex = 0; taskIndex < fNumLabs; taskIndex++) {
                            // Example with 4 labs: lab 2 exits at 12 s; the next 5 s timeout finds
                            // its future done, so each later get waits up to 60 s, and a lab still
                            // running after that wait is stopped.
                            finishing = finishing || futureResults[taskIndex].isDone();
                        }
                        // Once any process has finished, give the rest the finish timeout
                        if (finishing) {
                            timeout = LocalConstants.sPARALLEL_JOB_FINISH_TIMEOUT;
                        }
                        continue;
                    }
                    // No timeout, so all processes finished
                    break;
                }
            }
            finally {
                // shutdownNow interrupts task threads still in waitFor, each of which then
                // destroys its own process; destroyAllProcesses has already destroyed each
                // non-null entry.
                destroyAllProcesses();
                executor.shutdownNow();

                stderrStream.flush();
                stderrStream.close();
            }
        }
        catch (Exception e) {
            // Interruption, failures wrapped from task futures and cancellation are rethrown
            // without printing; the tasks print their own non-interrupt errors.
            if (!(e instanceof InterruptedException || e instanceof ExecutionException || e instanceof CancellationException)) {
                e.printStackTrace();
            }
            throw e;
        }
        catch (Error e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            semaphoreToken.release();
        }
        return null;
    }

    private void destroyAllProcesses() {
        for (int processIndex = 0; processIndex < fProcesses.length; processIndex++) {
            if (fProcesses[processIndex] != null) {
                fProcesses[processIndex].destroy();
            }
        }
    }

    /**
     * Starts and waits on the process for one lab rank, counted from 0.
     */
    private class ParallelTaskCommand implements Callable<Object> {
        private int fLabRank;
        private FileOutputStream fOutputStream;

        ParallelTaskCommand(int labRank, FileOutputStream outputStream) {
            fLabRank = labRank;
            fOutputStream = outputStream;
        }

        public Object call() throws Exception {
            Process process = null;
            boolean finished = false; // Only set to true when process finished

            try {
                // The builder and its environment are shared by all ranks, so the variables are
                // set and the process started under one lock; otherwise another thread could
                // overwrite the index before this process is created. Example: rank 2 of 4 starts
                // with MDCE_NUMLABS 4 and MDCE_LABINDEX 3.
                synchronized (fProcessBuilder) {
                    // Set environment variables
                    Map<String, String> processEnvironment = fProcessBuilder.environment();
                    processEnvironment.put("MDCE_NUMLABS", Integer.toString(fNumLabs));
                    processEnvironment.put("MDCE_LABINDEX", Integer.toString(fLabRank + 1)); // MDCE_LABINDEX is counted from 1 but fLabRank is counted from 0

                    // Start the process
                    process = createProcessFromBuilderWithRetry();
                    fProcesses[fLabRank] = process; // fProcesses are used to destroy the processes if necessary
                }
                // Both streams are tagged with the 0-based rank in brackets, such as [2], while
                // MDCE_LABINDEX is 1-based.
                try {
                    // Route stdout and stderr to the log file
                    StreamRedirector.RedirectionPair stdoutStreamResult = getStreamRedirector().addRedirect(process.getInputStream(), fOutputStream, "[" + fLabRank + "]");
                    StreamRedirector.RedirectionPair stderrStreamResult = getStreamRedirector().addRedirect(process.getErrorStream(), fOutputStream, "[" + fLabRank + "]");

                    try {
                        process.waitFor();
                        finished = true;
                        return null;
                    }
                    finally {
                        getStreamRedirector().removeRedirect(stderrStreamResult);
                        getStreamRedirector().removeRedirect(stdoutStreamResult);
                    }
                }
                finally {
                    // A process that exited non-zero destroys every lab's process so the whole job
                    // stops; an interrupted or failed wait destroys only this process.
                    if (finished) {
                        // If we had an error, then we need to cancel all processes
                        if (process.exitValue() != 0) {
                            destroyAllProcesses();
                        }
                    }
                    else {
                        process.destroy();
                    }
                }
            }
            catch (Exception e) {
                // Interruption from shutdownNow or a cancel is rethrown without printing.
                if (!(e instanceof InterruptedException)) {
                    e.printStackTrace();
                }
                throw e;
            }
            catch (Error e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
