/*
 * Runs a local parallel job as one mpiexec process: the builder holds only the mpiexec executable,
 * while its other arguments, the host option, the worker count and the task command line go into a
 * config file passed with -configfile. onRun first takes between the minimum and maximum number of
 * worker tokens and uses the granted count in the config file. It then starts the process with
 * retry, sends its output to the log file, waits for it and releases the tokens. getState adds a
 * failed result when the process exit value is not zero.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

/**
 * Used by LocalScheduler to submit a local job using a "mpiexec" external process to a LocalScheduler.
 */
public class MpiexecJobCommand extends AbstractExecutableCommand {
    private static final String sCONFIGFILE_OPTION = "-configfile";
    private static final String sHOST_LOCATION_OPTION = "-hosts 1 127.0.0.1";

    private List<String> fMpiexecArgs;
    private List<String> fCommandArgs;
    private int fIndexOfNumlabsArg;
    private File fMpiexecConfigFile;

    private int[] fNumLabsRequested;
    private int fNumLabs = -1;

    private Process fProcess;

    public static MpiexecJobCommand getNewInstance(
            String[] mpiexecCommand,
            String[] commandArgs,
            String[] envNames,
            String[] envValues,
            String configDirectory,
            String stdoutFile,
            int[] numLabsRequested) throws IOException {
        // Registers the new command under its UUID so the scheduler can look it up; it is not
        // submitted here.
        return (MpiexecJobCommand)addCommandToScheduler(
            new MpiexecJobCommand(mpiexecCommand, commandArgs, envNames, envValues, configDirectory, stdoutFile, numLabsRequested));
    }

    protected MpiexecJobCommand(
            String[] mpiexecCommand,
            String[] commandArgs,
            String[] envNames,
            String[] envValues,
            String configDirectory,
            String stdoutFile,
            int[] numLabsRequested) throws IOException {
        // The mpiexec exec file name must be the first value in the array
        super(new String[] {mpiexecCommand[0]}, envNames, envValues, stdoutFile);

        // The builder got only mpiexecCommand[0], so the remaining mpiexec arguments are kept here
        // and written to the config file instead.
        fMpiexecArgs = new Vector<String>();
        fCommandArgs = new Vector<String>();
        fIndexOfNumlabsArg = -1;

        for (int index = 1; index < mpiexecCommand.length; index++) {
            fMpiexecArgs.add(mpiexecCommand[index]);
        }
        for (String arg : commandArgs) {
            fCommandArgs.add(arg);
        }

        // numLabsRequested is {minimum, maximum}. With a scheduler limit of 8, {2, 4} passes,
        // while {0, 4}, {9, 12} and {4, 2} throw; the maximum is not compared with the limit.
        if (numLabsRequested == null || numLabsRequested.length != 2) {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
        // Check if enough workers are available
        if (numLabsRequested[0] < 1 ||
                numLabsRequested[0] > LocalScheduler.getInstance().getMaximumNumberOfWorkers() ||
                numLabsRequested[0] > numLabsRequested[1]) {
            throw new IllegalStateException("More workers requested that available in the local scheduler. This job would never run.");
        }

        fNumLabsRequested = numLabsRequested;

        // Config file passed to mpiexec with -configfile
        fMpiexecConfigFile = new File(configDirectory, "mpiexecconfig");
        // The file is configDirectory/mpiexecconfig; createNewFile keeps an existing one, and
        // writeConfigFile overwrites it at run time because FileWriter is opened without append.
        fMpiexecConfigFile.createNewFile();
    }

    public int getMaximumNumberOfLabs() {
        return fNumLabsRequested[1];
    }

    public int getMinimumNumberOfLabs() {
        return fNumLabsRequested[0];
    }

    public int getNumberOfLabs() {
        // Stays -1 until onRun has acquired tokens.
        return fNumLabs;
    }

    // Writes: <mpiexec args> -hosts 1 127.0.0.1 N "<taskcommand>" <args>
    private void writeConfigFile() throws IOException {
        assert fNumLabs > 0;
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fMpiexecConfigFile));
        try {

        for (String arg : fMpiexecArgs) {
            bufferedWriter.write(arg);
            bufferedWriter.write(" ");
        }

        bufferedWriter.write(sHOST_LOCATION_OPTION + " " + fNumLabs + " ");
        String jobCommand = fCommandArgs.remove(0);
        bufferedWriter.write("\"" + jobCommand + "\" ");
        for (String arg : fCommandArgs) {
            bufferedWriter.write(arg);
            bufferedWriter.write(" ");
        }
        } finally {
            bufferedWriter.close();
        }
    }

    @Override
    public Object onRun() throws Exception {
        // The granted count, between the requested minimum and maximum, becomes the worker count
        // in the config file; fStartedRunning is set only once the tokens are held, so the job
        // reports queued while it waits.
        TokenManager.SemaphoreToken semaphoreToken = getScheduler().acquire(fNumLabsRequested[0], fNumLabsRequested[1]);
        fNumLabs = semaphoreToken.getNumberAcquired();
        fStartedRunning = true;
        try {
            writeConfigFile();
            // The builder's command list is changed in place, so the -configfile option and path
            // follow the executable when the process starts.
            List<String> processBuilderCommand = fProcessBuilder.command();
            processBuilderCommand.add(sCONFIGFILE_OPTION);
            processBuilderCommand.add(fMpiexecConfigFile.getPath());

            // Both output streams of the process are appended to this one log stream through the
            // shared StreamRedirector.
            FileOutputStream stderrStream = new FileOutputStream(fLogFile, true);
            try {
                fProcess = createProcessFromBuilderWithRetry();
                try {
                    StreamRedirector.RedirectionPair stdoutStreamResult = getStreamRedirector().addRedirect(fProcess.getInputStream(), stderrStream);
                    StreamRedirector.RedirectionPair stderrStreamResult = getStreamRedirector().addRedirect(fProcess.getErrorStream(), stderrStream);

                    // On Windows, close the process's standard input
                    if (PlatformInfo.isWindows()) {
                        OutputStream outputStream = fProcess.getOutputStream();
                        outputStream.close();
                    }
                    try {
                        // Redirects are removed and the process is destroyed even when waitFor is
                        // interrupted by a cancel.
                        fProcess.waitFor();
                        return null;
                    }
                    finally {
                        getStreamRedirector().removeRedirect(stderrStreamResult);
                        getStreamRedirector().removeRedirect(stdoutStreamResult);
                    }
                }
                finally {
                    fProcess.destroy();
                }
            }
            finally {
                stderrStream.flush();
                stderrStream.close();
            }
        }
        catch (Exception e) {
            // Interruption from a cancel is rethrown without printing; other failures are printed
            // and rethrown, and the outer finally releases the tokens in both cases.
            if (!(e instanceof InterruptedException)) {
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
            // fProcess is null when onRun failed before starting the process, which counts as
            // failed; only a zero exit value counts as finished.
            if (fProcess != null && fProcess.exitValue() == 0) {
                return FINISHED_STATE;
            }
            else {
                return FAILED_STATE;
            }
        }
        return UNKNOWN_STATE;
    }

    public Process getProcess() {
        return fProcess;
    }
}
