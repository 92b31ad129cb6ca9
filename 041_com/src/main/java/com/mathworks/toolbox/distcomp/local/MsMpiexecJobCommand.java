package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * Job for running MPI using MS mpiexec.
 */
public final class MsMpiexecJobCommand extends AbstractExecutableCommand {
    private static final String sCONFIGFILE_OPTION = "-configfile";

    private Process fProcess;
    private List<String> fMpiexecArgs = new Vector<String>();
    private List<String> fCommandArgs = new Vector<String>();

    private String fMpiexecWorkDir;
    private File fConfigFileDir;
    private File fMpiexecConfigFile;

    public static MsMpiexecJobCommand getNewInstance(final String[] mpiexecBinary, final String mpiexecWorkDir,
        final String[] command, final String[] commandEnvi, String[] creds, String configDir,
        boolean createConfigDir, String logFile, int[] workers) throws IOException {
        // Exactly two entries are required, minimum then maximum worker count. A null or
        // other-length array throws before any directory or config file is created.
        if (workers != null && workers.length == 2) {
            MsMpiexecJobCommand thisJob = new MsMpiexecJobCommand(mpiexecBinary, mpiexecWorkDir, command, commandEnvi, creds,
                configDir, createConfigDir, logFile, workers[0], workers[1]);
            // Registration happens only after the constructor has succeeded, so every registered
            // command already has its config file on disk.
            addCommandToScheduler(thisJob);
            return thisJob;
        } else {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
    }

    private MsMpiexecJobCommand(final String[] mpiexecPath, final String mpiexecWorkDir, final String[] command,
        final String[] commandEnvi, String[] creds, String configDir, boolean createConfigDir, String logFile, int minWorkers,
        int maxWorkers) throws IOException {
        // Only the first element of mpiexecPath is the executable. The remaining elements are not
        // put on the command line; they go into the config file.
        super(new String[]{mpiexecPath[0]}, commandEnvi, creds, logFile, minWorkers, maxWorkers);

        fMpiexecWorkDir = mpiexecWorkDir;

        // Store the mpiexec arguments so we can build the command line in onRun()
        fMpiexecArgs.addAll(Arrays.asList(mpiexecPath).subList(1, mpiexecPath.length));
        Collections.addAll(fCommandArgs, command);

        // Work out the mpiexec config file name etc. If we have to create the directory, just create the file in the directory to
        // save us creating a directory then a file
        fMpiexecConfigFile = new File(configDir, "mpiexecconfig");
        // fConfigFileDir is set only when this command creates the directory. Only then is it
        // deleted after the run; otherwise the config file stays behind.
        if (createConfigDir) {
            fConfigFileDir = new File(configDir);
            FileUtils.forceMkdir(fConfigFileDir);
        }
        // createNewFile returns false if the file already exists. The assert catches that only
        // when assertions are enabled; otherwise the existing file is overwritten in
        // writeConfigFile.
        boolean fileCreated = fMpiexecConfigFile.createNewFile();
        assert fileCreated : "Unexpectedly found mpiexecconfig file already existing";
    }

    /**
     * Write an mpiexec config file for running the job. This is a simple text file that contains the arguments that we would
     * ordinarily pass on the command line, so we build up the command line type arguments in here.
     *
     * @throws IOException See {@link java.io.BufferedWriter#write(String)}
     */
    private void writeConfigFile(int numWorkers) throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() entry");
        assert numWorkers > 0;
        try {
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(fMpiexecConfigFile), Charset.forName("US-ASCII"))))
            {
                // Everything that ordinarily goes on the command-line can go into the config file
                for (String argument : fMpiexecArgs) {
                    writer.write(argument);
                    // The config file is one line of space-separated tokens, so each argument
                    // needs a trailing separator.
                    writer.write(" ");
                }
                // The worker count sits between the mpiexec arguments and the command. For
                // example, numWorkers 4 writes "-n 4 ".
                writer.write("-n " + numWorkers + " ");

                // MATLAB process and args. These must be in quotes in case anything has whitespace in it
                for (String arg : fCommandArgs) {
                    // Quote anything with whitespace in it
                    if (arg.matches(".*\\s+.*")) {
                        writer.write("\"" + arg + "\" ");
                    } else {
                        writer.write(arg);
                    }
                    writer.write(" ");
                }
            }
        } finally {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() exit");
        }
    }

    // ---------- Run Processes and standard onRun() methods

    /**
     * Create and run the mpiexec process, monitoring the process and waiting for it to finish. This will only return when either
     * the process has finished by some means or the method has been interrupted.
     *
     * @throws IOException Process could not be created
     * @throws InterruptedException If interrupted
     */
    private void createAndRunProcess() throws IOException, InterruptedException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, ">> MsMpiexecJobCommand.createAndRunProcess()");
        // The log is opened in append mode, so output from repeated runs accumulates. If it cannot
        // be opened, no process is started.
        FileOutputStream fileOut = new FileOutputStream(this.fLogFile, true);
        try {
            Process p = createProcessFromBuilderWithRetry();
            // The process is stored under the lock before waiting, so getStateEnum on another
            // thread can read its exit value.
            this.setProcess(p);
            try {
                // Immediately close stdin
                p.getOutputStream().close();
                ProcessUtilities.waitForProcessWithRedirection(p, getStreamRedirector(), fileOut, "");
            } finally {
                // Destroying in finally kills the process even when the wait is interrupted or
                // throws.
                p.destroy();
            }
        } finally {
            fileOut.flush();
            fileOut.close();
        }
        //Clean-up after executing the process
        if (fConfigFileDir != null) {
            FileUtils.deleteDirectory(fConfigFileDir);
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                "MsMpiexecJobCommand.createAndRunProcess() deleting " + fConfigFileDir.getCanonicalPath());
        }
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "<< MsMpiexecJobCommand.createAndRunProcess()");
    }

    @Override
    public Object onRun(int numWorkers) throws Exception {
        try {
            writeConfigFile(numWorkers);
            // ProcessBuilder.command() returns the builder's own list, so these additions change
            // the command that is started.
            List<String> args = fProcessBuilder.command();
            // The config file option goes after all other mpiexec arguments
            args.add(sCONFIGFILE_OPTION);
            args.add(fMpiexecConfigFile.getPath());
            fProcessBuilder.directory(new File(fMpiexecWorkDir));
            createAndRunProcess();
            return null;
        } catch (InterruptedException e) {
            // Ignore it; the result will be picked up by getStateEnum().
            return null;
        } catch (Exception e) {
            // Only log unexpected exceptions - anything after the command was destroyed or the thread interrupted is ignored
            if (!isDestroyed() && !Thread.currentThread().isInterrupted()) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected exception running job.", e);
                throw e;
            } else {
                return null;
            }
        } catch (Error e) {
            // Errors are always unexpected
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected error running job.", e);
            throw e;
        }
    }

    private synchronized void setProcess(final Process p) {
        fProcess = p;
    }

    @Override
    protected synchronized State getStateEnum() {
        State state;
        if (this.isDone()) {
            if (this.isCancelled()) {
                state = State.CANCELLED_STATE;
            } else {
                // A null process means it was never started, which counts as failure. exitValue is
                // read only once the command is done.
                if (fProcess != null && fProcess.exitValue() == 0) {
                    state = State.FINISHED_STATE;
                } else {
                    state = State.FAILED_STATE;
                }
            }
        } else {
            state = super.getStateEnum();
        }
        return state;
    }
}
