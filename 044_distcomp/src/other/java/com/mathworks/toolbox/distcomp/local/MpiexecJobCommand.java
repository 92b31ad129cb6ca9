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
 * Used to run an executable such as mpiexec directly.
 * mpiexec is used to start and run the required number of worker processes.
 * 
 */
public class MpiexecJobCommand extends AbstractExecutableCommand {

    private static final String sCONFIGFILE_OPTION = "-configfile";
    private static final String sHOST_LOCATION_OPTION = "-hosts 1 127.0.0.1"; //Prune to local machine only
    private static final String sPORT_ARGUMENT = "-port";

    private int[] fNumLabsRequested;
    /**
     * Stays -1 until onRun acquires tokens, so getNumberOfLabs returns -1 while the command is
     * queued.
     */
    private int fNumLabs = -1;
    private Process fProcess;
    private List<String> fMpiexecArgs = new Vector<String>();
    private List<String> fCommandArgs = new Vector<String>();
    private File fMpiexecConfigFile;

    public static MpiexecJobCommand getNewInstance(final String[] mpiexecCommand,
            final String[] commandArgs, final String[] environment,
            final String[] additionalFiles, final String mpiexecScriptDir,
            final String outputFilename, final int[] numLabsRequested) throws IOException {
        final MpiexecJobCommand command = new MpiexecJobCommand(mpiexecCommand, commandArgs, 
                environment, additionalFiles, mpiexecScriptDir, outputFilename,
                numLabsRequested);
        addCommandToScheduler(command);
        return command;
    }

    protected MpiexecJobCommand(final String[] mpiexecCommand,
            final String[] commandArgs, final String[] environment,
            final String[] dependentFiles, final String mpiexecConfigDir,
            final String logFilename, final int[] numLabsRequested) throws IOException {

        // Only the executable goes to the process builder. The remaining mpiexec arguments are
        // written to the config file.
        super(new String[] { mpiexecCommand[0] }, environment, dependentFiles, logFilename);

        // Add all but first command entry into list of mpiexec command args
        for (int i = 1; i < mpiexecCommand.length; i++) {
            fMpiexecArgs.add(mpiexecCommand[i]);
        }

        // Store command args
        for (final String arg : commandArgs ) {
            fCommandArgs.add(arg);
        }

        // Store number of labs requested
        if( null != numLabsRequested && numLabsRequested.length == 2) {
            // Needs exactly two entries {min, max}, with 1 <= min <= current worker limit and min
            // <= max. Anything else throws here, before the config file is created.
            if( numLabsRequested[0] < 1
                    || numLabsRequested[0] > LocalScheduler.getInstance().getMaximumNumberOfWorkers()
                    || numLabsRequested[0] > numLabsRequested[1])
            {
                throw new IllegalStateException(
                        "More workers requested that available in the local scheduler. " +
                        "This job would never run.");
            }

            fNumLabsRequested = numLabsRequested; 
        } else {
            throw new IllegalStateException(
                    "Invalid number of workers argument supplied");
        }
        
        // Create the mpiexec config file in the configuration directory
        fMpiexecConfigFile = new File(mpiexecConfigDir, "mpiexecconfig");
        // createNewFile leaves an existing file in place. writeConfigFile replaces its contents
        // when the command runs.
        fMpiexecConfigFile.createNewFile();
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

    private void writeConfigFile(final int port) throws IOException {
        assert fNumLabs > 0;
        final BufferedWriter fileWriter = new BufferedWriter(new FileWriter(fMpiexecConfigFile));
        try {
        fileWriter.write(sPORT_ARGUMENT + " " + port + " ");
        for (final String arg : fMpiexecArgs) {
            fileWriter.write(arg);
            fileWriter.write(" ");
        }
        fileWriter.write(sHOST_LOCATION_OPTION + " " + fNumLabs + " ");
        for (final String arg : fCommandArgs) {
            // Arguments containing whitespace are quoted so that mpiexec reads each one as a
            // single argument.
            if( arg.matches(".*\\s+.*")) {
                fileWriter.write("\"" + arg + "\" ");
            } else {
                fileWriter.write(arg);
            }
            fileWriter.write(" ");
        }
        } finally {
            fileWriter.close();
        }
    }

    @Override
    public Object onRun() throws Exception {
        // Need to acquire the requested number of tokens from the local
        //  scheduler.
        final TokenManager.SemaphoreToken tokens = getScheduler().acquire(fNumLabsRequested[0], fNumLabsRequested[1]);
        // Must be set before writeConfigFile, which asserts fNumLabs > 0 and writes it as the
        // process count.
        fNumLabs = tokens.getNumberAcquired();

        // Mark that command is running
        fStartedRunning = true;

        // Get the port to use and register usage of the SMPD daemon
        final int port;
        try {
            port = SmpdDaemonManager.getManager().getPortAndIncrementUsage();
        } catch (Exception e) {
            tokens.release();
            throw e;
        } catch (Error e) {
            tokens.release();
            throw e;
        }

        // Everything after acquiring tokens and SMPD usage sits inside this try, so the finally
        // releases both on every exit path.
        try {
            // Write the config file for mpiexec
            writeConfigFile(port);
            
            // Build the command
            final List<String> command = fProcessBuilder.command();
            // command() returns the builder's own list, so these additions change the command that
            // the process is created from.
            command.add(sCONFIGFILE_OPTION);
            command.add(fMpiexecConfigFile.getPath());

            // Open the log file to which mpiexec's output will be streamed
            final FileOutputStream logFileOutputStream = new FileOutputStream(fLogFile, true);
            try {
                // Create the process
                fProcess = createProcessFromBuilderWithRetry();

                try {
                    // Start redirecting the process output streams
                    final StreamRedirector.RedirectionPair outputCopier = getStreamRedirector()
                    .addRedirect(fProcess.getInputStream(), logFileOutputStream);
                    final StreamRedirector.RedirectionPair errorCopier  = getStreamRedirector()
                    .addRedirect(fProcess.getErrorStream(), logFileOutputStream);

                    if (PlatformInfo.isWindows()) {
                        // On Windows, close the process's input stream early.
                        fProcess.getOutputStream().close();
                    }

                    try {
                        // Wait for the process to generate an exit code
                        fProcess.waitFor();
                    } finally {
                        // Try to ensure redirect pairs removed, but streams may have been closed already.
                        getStreamRedirector().removeRedirect(errorCopier);
                        getStreamRedirector().removeRedirect(outputCopier);
                    }
                } finally {
                    // Process did not necessarily end correctly or at all, forcibly destroy it.
                    fProcess.destroy();
                }
            } finally {
                logFileOutputStream.flush();
                logFileOutputStream.close();
            }

        } catch (Exception e) {
            // An interruption is rethrown without a stack trace. Other exceptions are printed,
            // then rethrown.
            if(!(e instanceof InterruptedException)) e.printStackTrace();
            throw e;
        } catch (Error e) {
            e.printStackTrace();
            throw e;
        } finally {
            tokens.release();
            SmpdDaemonManager.getManager().releaseUsage();
        }
        // Successfully run a job and/or handled any failure.
        return null;
    }

    @Override
    public synchronized String getState() {
        // Reported as queued until tokens are acquired, because fStartedRunning is set only after
        // acquire returns.
        if (!hasStartedRunning()) {
            return "queued";
        }
        if (isRunning()) {
            return "running";
        }

        // Cancelled commands are reported as finished.
        if (isCancelled()) {
            return "finished";
        }

        if (isDestroyed()) {
            return "destroyed";
        }

        if (isDone()) {
            // A null process means the run ended before a process was created. That case, like a
            // nonzero exit code, counts as failed.
            if (fProcess == null || fProcess.exitValue() != 0) {
                return "failed";
            } else {
                return "finished";
            }
        }
        return "unavailable";
    }

} // End class MpiexecJobCommand
