/*
 * Runs one MS-MPI mpiexec job as a locally scheduled command. The first mpiexec argument becomes
 * the process command. The remaining mpiexec options, the worker count allocated at run time and
 * the job command are written into a config file. onRun then appends "-configfile <path>" to the
 * process command and runs it in the given working directory, appending its output to the log
 * file. The started process is kept under the object lock so that getStateEnum can turn its exit
 * value into a finished or failed state.
 */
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

/**
 * Command that runs an mpiexec (MS build) managed job from a config file and
 * redirects its standard output and error to the log file.
 *
 *
 */
public final class MsMpiexecJobCommand extends AbstractExecutableCommand {

    private List<String> fMpiexecArgs = new Vector<String>();
    private List<String> fCommandArgs = new Vector<String>();
    private String fMpiexecWorkDir;
    private File fMpiexecConfigFile;

    private static final String sCONFIGFILE_OPTION = "-configfile";
    private Process fProcess;

    public static MsMpiexecJobCommand getNewInstance(final String[] mpiexecArgs, final String mpiexecWorkDir,
            final String[] commandArgs, final String[] environmentNames, final String[] environmentValues,
            final String outputFile, final String configFileDir, final int[] numRequestedWorkers) throws IOException {
        // The array must hold exactly two values, minimum then maximum worker count, for example
        // {1, 4}.
        if (numRequestedWorkers == null || numRequestedWorkers.length != 2) {
            throw new IllegalStateException("Invalid number of workers argument supplied");
        }
        MsMpiexecJobCommand obj =
            new MsMpiexecJobCommand(mpiexecArgs, mpiexecWorkDir, commandArgs, environmentNames, environmentValues,
                       outputFile, configFileDir, numRequestedWorkers[0], numRequestedWorkers[1]);
        addCommandToScheduler(obj);
        return obj;
    }

    private MsMpiexecJobCommand(final String[] mpiexecArgs, final String mpiexecWorkDir, final String[] commandArgs,
                final String[] environmentNames, final String[] environmentValues,
                final String outputFile, final String configFileDir, final int minWorkers, final int maxWorkers) throws IOException {
        // Only the first mpiexec argument becomes the process command, so mpiexecArgs needs at
        // least one element.
        super(new String[]{mpiexecArgs[0]}, environmentNames, environmentValues, outputFile, minWorkers, maxWorkers);
        fMpiexecWorkDir = mpiexecWorkDir;

        // For example {"mpiexec", "-x", "y"} leaves ["-x", "y"] to be written into the config
        // file.
        fMpiexecArgs.addAll(Arrays.asList(mpiexecArgs).subList(1, mpiexecArgs.length));

        Collections.addAll(fCommandArgs, commandArgs);

        // Store reference to the config file we will be using.
        fMpiexecConfigFile = new File(configFileDir, "mpiexecconfig");
        // createNewFile returns false if the file already exists. Only the assertion reports that
        // case, and writeConfigFile later overwrites whatever is there.
        boolean created = fMpiexecConfigFile.createNewFile();
        assert created : "Unexpectedly found mpiexecconfig file already existing";
    }

    private void writeConfigFile(final int numWorkers) throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() entry");
        assert numWorkers > 0;
        try (BufferedWriter writer =
            new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(fMpiexecConfigFile), Charset.forName("US-ASCII")))) {
            for (String str : fMpiexecArgs) {
                writer.write(str);
                writer.write(" ");
            }
            // The worker count goes between the mpiexec options and the job command. For example,
            // options ["-x"], 4 workers and command ["a b", "c"] write: -x -n 4 "a b"  c (with a
            // trailing space).
            writer.write("-n " + numWorkers + " ");

            for (String str : fCommandArgs) {
                // An argument containing whitespace is wrapped in quotes so it stays one token on
                // the config line.
                if (str.matches(".*\\s+.*")) {
                    writer.write("\"" + str + "\" ");
                } else {
                    writer.write(str);
                }
                writer.write(" ");
            }
        } finally {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "MsMpiexecJobCommand.writeConfigFile() exit");
        }
    }

    private void createAndRunProcess() throws IOException, InterruptedException {
        // The log is opened in append mode, so its earlier contents are kept.
        FileOutputStream output = new FileOutputStream(fLogFile, true);
        try {
            Process process = null;
            try {
                process = createProcessFromBuilderWithRetry();
                // The process is recorded before waiting, so getStateEnum can read its exit value
                // once the command is done.
                setProcess(process);

                // Close stdin, so any processes that are waiting for input won't wait forever.
                process.getOutputStream().close();

                ProcessUtilities.waitForProcessWithRedirection(process, getStreamRedirector(), output, "");
            } finally {
                if (process != null) {
                    // Destroying in finally stops the process if waiting throws or is interrupted.
                    process.destroy();
                }
            }
        } finally {
            output.flush();
            output.close();
        }
    }

    @Override
    public Object onRun(final int allocatedWorkers) throws Exception {
        try {
            writeConfigFile(allocatedWorkers);
            // This is the builder's own command list, so the additions change the command that
            // createAndRunProcess launches.
            final List<String> command = fProcessBuilder.command();
            command.add(sCONFIGFILE_OPTION);
            command.add(fMpiexecConfigFile.getPath());
            // The config file must be written before the process starts, since mpiexec reads it
            // through this option.
            fProcessBuilder.directory(new File(fMpiexecWorkDir));
            createAndRunProcess();
        } catch (InterruptedException e){
            // Interrupted - assume we are trying to shutdown the cluster...so return.
            return null;
        } catch (Exception e){
            // A failure after the command was destroyed or the thread interrupted is treated as
            // shutdown: it is not logged and onRun returns null.
            if (!isDestroyed() && !Thread.currentThread().isInterrupted()) {
                // This was not expected, report it before we shut down.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected exception running job.", e);
                throw e;
            }
        } catch (Error e) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Unexpected error running job.", e);
            throw e;
        }
        return null;
    }

    private synchronized void setProcess(Process p) {
        fProcess = p;
    }

    private synchronized boolean exitedWithZero() {
        try {
            // exitValue throws IllegalThreadStateException while the process is still running, and
            // that case counts as not finished with zero.
            return fProcess.exitValue() == 0;
        } catch (IllegalThreadStateException e) {
            // The process has not terminated yet.
            return false;
        }
    }

    @Override
    protected synchronized AbstractLocalCommand.State getStateEnum() {
        // Once the command is done, cancellation takes priority. A process that was never set, or
        // one that exited nonzero, gives FAILED_STATE.
        if (isDone()) {
            if (isCancelled()) {
                return AbstractLocalCommand.State.CANCELLED_STATE;
            } else if (fProcess != null && exitedWithZero()) {
                return AbstractLocalCommand.State.FINISHED_STATE;
            } else {
                return AbstractLocalCommand.State.FAILED_STATE;
            }
        } else {
            return super.getStateEnum();
        }
    }
}
