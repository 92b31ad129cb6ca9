package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Describes a parallel job - a job that is split into different tasks issued
 * through mpiexec.
 *
 */
public class MpiexecJobCommand extends AbstractExecutableCommand {

    // A mpiexec -configfile option
    private static final String sCONFIGFILE_OPTION = "-configfile";

    // Jobs are executed locally by default using the 127.0.0.1 IP address
    private static final String sHOST_LOCATION_OPTION = "-hosts 1 127.0.0.1";

    // This is used to get the intended port in a mpiexec command line
    private static final String sPORT_ARGUMENT = "-port";

    // Number of labs/workers/processes requested...
    private int[] fNumLabsRequested;

    // Number of actual labs/workers/processes that are acquired to run a job.
    private int fNumLabs = -1; // -1 until the labs have been acquired

    // Process handle to the parallel job (used to destroy the job in case of
    // failure, if needed)
    private Process fProcess;

    /**
     * These are the mpiexec arguments after the executable. They go into the config file, not onto
     * the command line.
     */
    private List<String> fMpiexecArgs;
    private List<String> fCommandArgs;

    // Config file passed to mpiexec through -configfile, holding the command
    // and its arguments.
    private File fMpiexecConfigFile;

    /**
     * Factory for parallel commands
     *
     * @param inMpiexecCommand
     *            - mpiexec executable followed by its arguments
     * @param inCommandArgs
     *            - arguments of the program run by mpiexec
     * @param inEnvNames
     *            - environment variable names
     * @param inEnvValues
     *            - environment variable values
     * @param inConfigDir
     *            - the directory to store configuration for mpiexec
     * @param inLogFileName
     *            - file name to store all process output
     * @param inNumLabsRequested
     * @throws IOException
     *             - if the log file was not successfully created
     */
    public static MpiexecJobCommand getNewInstance(final String[] inMpiexecCommand,
            final String[] inCommandArgs, final String[] inEnvNames,
            final String[] inEnvValues, final String inConfigDir, final String inLogFileName,
            final int[] inNumLabsRequested) throws IOException {
        final MpiexecJobCommand command = new MpiexecJobCommand(inMpiexecCommand,
                inCommandArgs, inEnvNames, inEnvValues, inConfigDir, inLogFileName,
                inNumLabsRequested);
        addCommandToScheduler(command);
        return command;
    }

    /**
     * Constructor
     *
     * @param inMpiexecCommand
     *            - mpiexec executable followed by its arguments
     * @param inCommandArgs
     *            - arguments to program that is run
     * @param inEnvNames
     *            - environment variable names to set
     * @param inEnvValues
     *            - environment variable values
     * @param inLocalConfigDir
     *            - directory in which the mpiexec config file is created
     * @param inLogFileName
     *            - file name where output from processes will be written to
     * @param inNumLabsRequested
     * @throws IOException
     *             - if the log file was not successfully created
     */
    protected MpiexecJobCommand(final String[] inMpiexecCommand, final String[] inCommandArgs,
            final String[] inEnvNames, final String[] inEnvValues, final String inLocalConfigDir,
            final String inLogFileName, final int[] inNumLabsRequested) throws IOException {
        // Only the mpiexec executable is put on the builder's command line. Everything else is
        // written to the config file in onRun. An empty array fails here with an index exception.
        super(new String[] { inMpiexecCommand[0] }, inEnvNames, inEnvValues,
                inLogFileName);

        // setup mpiexec arguments
        fMpiexecArgs = new Vector<String>();
        final int arrayLength = inMpiexecCommand.length;
        // Starts at 1 to skip the executable at index 0.
        for (int i = 1; i < arrayLength; i++) {
            fMpiexecArgs.add(inMpiexecCommand[i]);
        }

        // setup arguments required
        fCommandArgs = new Vector<String>();
        for (final String inCommandArg : inCommandArgs) {
            fCommandArgs.add(inCommandArg);
        }

        // The request must have exactly two entries, the minimum and the maximum number of labs.
        if (inNumLabsRequested != null && inNumLabsRequested.length == 2) {

            // The minimum must be between 1 and the scheduler's current worker count, and must not
            // exceed the maximum. The maximum itself is not capped. For example, [2, 8] is
            // accepted with 4 workers, and onRun then gets between 2 and 4 labs.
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

            // The config file has a fixed name inside the given directory. An existing file is
            // kept here and overwritten when onRun writes it.
            fMpiexecConfigFile = new File(inLocalConfigDir, "mpiexecconfig");
            fMpiexecConfigFile.createNewFile();

        } else {
            throw new IllegalStateException("Invalid number of workers argument supplied");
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
     * Returns the number of actual processes that ran or are running.
     */
    public int getNumberOfLabs() {
        // Stays -1 until onRun has acquired tokens.
        return fNumLabs;
    }

    /*
     * This writes the config file that is passed to mpiexec and contains the
     * port, the mpiexec arguments, the host and number of labs, and the command
     * arguments.
     */
    private void writeConfigFile(final int inPort) throws IOException {

        // The number of labs actually acquired must be greater than 0 whenever
        // a config file is being written.
        assert fNumLabs > 0;

        // FileWriter truncates the file, so each call replaces the whole config.
        final BufferedWriter writer = new BufferedWriter(new FileWriter(fMpiexecConfigFile));
        try {
        writer.write(sPORT_ARGUMENT + " " + inPort + " ");

        for (final String mpiexecArg : fMpiexecArgs) {
            writer.write(mpiexecArg);
            writer.write(" ");
        }

        // The lab count follows the host address, so all acquired labs run on the single local
        // host.
        writer.write(sHOST_LOCATION_OPTION + " " + fNumLabs + " ");

        for (final String cmdArg : fCommandArgs) {

            // matches needs the whole string to match, so this is true when any whitespace
            // appears. Such arguments are wrapped in double quotes so they stay a single argument.
            if (cmdArg.matches(".*\\s+.*")) { // if the arg contains whitespace
                writer.write("\"" + cmdArg + "\" ");
            } else {
                writer.write(cmdArg);
            }
            writer.write(" ");
        }
        } finally {
            writer.close();
        }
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
        // This is between the requested minimum and maximum, depending on how many tokens were
        // free.
        fNumLabs = acquiredTokens.getNumberAcquired();

        // Set only after tokens are acquired, so getState reports "queued" while this job waits
        // for labs.
        fStartedRunning = true;

        final SmpdDaemonManager manager;
        // Every increment here must be paired with releaseUsage. The outer finally does that on
        // every exit path.
        final int theSmpdPort;
        try {
            manager = SmpdDaemonManager.getManager();
            theSmpdPort = manager.getPortAndIncrementUsage();
        } catch (final Exception exception) {
            acquiredTokens.release();
            throw exception;
        } catch (final Error error) {
            acquiredTokens.release();
            throw error;
        }

        try {
            // The config file must exist before the command line that names it is used.
            writeConfigFile(theSmpdPort);
            final List<String> command = fProcessBuilder.command();
            // command() returns the builder's own list, so these two arguments are appended in
            // place. Running onRun twice on one instance would add them again.
            command.add(sCONFIGFILE_OPTION); // add in -configfile flag
            command.add(fMpiexecConfigFile.getPath()); // followed by config file
            // name

            final FileOutputStream fos = new FileOutputStream(fLogFile, true);
            // The log is opened in append mode, so this output follows whatever the file already
            // holds.
            try {
                // Must happen after writing the config file, which the
                // command line refers to.
                fProcess = createProcessFromBuilderWithRetry();

                try {

                    // Standard output and standard error both go into the same log stream.
                    final StreamRedirector.RedirectionPair outputRedirectionPair = getStreamRedirector()
                            .addRedirect(fProcess.getInputStream(), fos);
                    final StreamRedirector.RedirectionPair errorRedirectionPair = getStreamRedirector()
                            .addRedirect(fProcess.getErrorStream(), fos);

                    // On Windows, close the standard input of the process.
                    if (PlatformInfo.isWindows()) {
                        fProcess.getOutputStream().close();
                    }

                    try {
                        // block until the process returns..
                        fProcess.waitFor();
                        return null;
                    } finally {
                        // Redirects are removed in the reverse order of adding them. This happens
                        // before the log stream is closed below.
                        getStreamRedirector().removeRedirect(errorRedirectionPair);
                        getStreamRedirector().removeRedirect(outputRedirectionPair);
                    }
                } finally {
                    // finished - release resources allocated to this process
                    fProcess.destroy();
                }
            } finally {
                // The stream is closed only after the redirects are removed and the process is
                // destroyed. No redirect writes to it afterwards.
                fos.flush();
                fos.close(); // IOException may get thrown from here, pass on
                // to calling method.
            }
        } catch (final InterruptedException exception) {
            // allow this method to finish - the client is destroying the job
        } catch (final Exception exception) {
            // Exceptions are expected while the job is being destroyed or the
            // thread is interrupted; only report the others.
            if (isDestroyed() || Thread.currentThread().isInterrupted()) {
                // expected - nothing to report
            } else {
                exception.printStackTrace(); // print out exception

                // pass the exception on to the caller
                throw exception;
            }
        } catch (final Error error) {
            error.printStackTrace(); // print out error
            throw error;
        } finally {
            // Tokens and the smpd usage count are returned on every path, including interrupts and
            // rethrown errors.
            acquiredTokens.release();
            manager.releaseUsage();
        }
        // Reached after an interrupt or an expected exception, which are not reported.
        return null;
    }

    /**
     * Internal - do not call.
     *
     * @see com.mathworks.toolbox.distcomp.local.AbstractLocalCommand#getState()
     */
    @Override
    public synchronized String getState() {
        // The order of checks matters. A cancelled job reports "finished" before isDestroyed is
        // consulted. A done job whose process was never created reports "failed".
        if (!hasStartedRunning()) {
            return "queued";
        } else if (isRunning()) {
            return "running";
        } else if (isCancelled()) {
            return "finished";
        } else if (isDestroyed()) {
            return "destroyed";
        } else if (isDone()) {
            if (fProcess != null && fProcess.exitValue() == 0) {
                return "finished";
            }
            return "failed";
        }
        return "unavailable";
    }

}
