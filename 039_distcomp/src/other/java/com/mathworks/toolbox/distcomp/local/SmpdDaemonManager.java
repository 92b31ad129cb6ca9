package com.mathworks.toolbox.distcomp.local;

import com.mathworks.jmi.Matlab;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.io.NullOutputStream;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manager singleton to provide access to the Multiple Process Manager Daemon
 * (SMPD).
 *
 *
 */
public final class SmpdDaemonManager {

    private static final String[] ZERO_LENGTH_STRING = {};

    /**
     * Created lazily under the class lock, so the quit listener is registered only once.
     */
    public synchronized static SmpdDaemonManager getManager() {
        if (sSmpdManager == null) {
            sSmpdManager = new SmpdDaemonManager();
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "SmpdDaemonManager quit listener about to stopSmpd().");
                    sSmpdManager.stopSmpd();
                }
            });
        }
        return sSmpdManager;
    }

    private static SmpdDaemonManager sSmpdManager = null;

    private SmpdDaemonManager() {}

    // The smpd daemon process that we control.
    // Set to null when the process stops.
    private Process fSmpdProcess = null;

    // The port of the smpd daemon process
    private int fSmpdPort;

    // The temporary file where the smpd information is written.
    private File fSmpdFile;

    // The stream redirector for the smpd process.
    private StreamRedirector fRedirector;

    // Two tokens describing the pumps for stdout and stderr.
    private StreamRedirector.RedirectionPair fInToken;
    private StreamRedirector.RedirectionPair fErrToken;

    // A flag indicating that we have been supplied with the
    // correct launch arguments.
    private boolean fGotLaunchInformation = false;

    // The actual command (including executable) that we launch smpd with
    private String[] fCmdAndArgs;

    // Environment settings that we use to launch smpd.
    private String[] fEnvNames;
    private String[] fEnvValues;

    // Number of clients that are using us
    // Used with synchronized usage and release
    private int fUseCount = 0;

    /**
     * Returns the port of the currently-running SMPD process, launching it first if it
     * is not running.  Also marks this process as in use by another process.
     * @throws MpiexecException
     */
    public synchronized int getPortAndIncrementUsage() throws MpiexecException {
        // supplyLaunchInformation must have run first; otherwise there is no command to launch
        // smpd with.
        assert fGotLaunchInformation;
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.getPortAndIncrementUsage() entry");

        // Make sure that SMPD is running.
        ensureSmpdProcess();

        // Increase the number that record how many clients are using the smpd daemon process
        fUseCount++;

        // Now return the port at which the Launch SMPD process can be contacted.
        return fSmpdPort;
    }

    /**
     * Marks that one process has finished using SMPD.
     */
    public synchronized void releaseUsage() {
        // Each successful getPortAndIncrementUsage should be matched by exactly one call here.
        fUseCount--;

        // The following should never happen, but allow execution to continue (without
        // the smpd process being destroyed)
        if (fUseCount < 0) {
            fUseCount = 0;
            assert false;
        }
    }

    /**
     * @return Whether the smpd daemon is currently being used by at least one process.
     */
    public synchronized boolean isDaemonInUse() {
        return fUseCount > 0;
    }

    /**
     * Called to provide the SMPD Manager with the necessary data to call smpd,
     * and launches smpd if it is not already running.
     * @throws MpiexecException
     * @throws IllegalArgumentException
     */
    public synchronized boolean supplyLaunchInformation(final String[] cmdAndExecutable,
        final String[] environmentNames, final String[] environmentValues, final String smpdFile)
            throws MpiexecException, IllegalArgumentException {
        // The environment variable inputs must be both null, or both non-null with equal lengths
        if (environmentNames == null || environmentValues == null) {
            // Passing only one of the two arrays as null is rejected. When both are null, no extra
            // environment variables are set.
            if (environmentNames != null || environmentValues != null) {
                throw new IllegalArgumentException("Number of names must be the same as the number of values");
            }

            fEnvNames = ZERO_LENGTH_STRING;
            fEnvValues = ZERO_LENGTH_STRING;
        } else {
            if (environmentNames.length != environmentValues.length) {
                throw new IllegalArgumentException("Number of names must be the same as the number of values");
            }

            // The arrays are copied, so later changes to the caller's arrays do not affect
            // relaunches.
            fEnvNames = Arrays.copyOf(environmentNames, environmentNames.length);
            fEnvValues = Arrays.copyOf(environmentValues, environmentValues.length);
        }

        fCmdAndArgs = Arrays.copyOf(cmdAndExecutable, cmdAndExecutable.length);
        fSmpdFile = new File(smpdFile);

        fGotLaunchInformation = true;

        // smpd is launched immediately, so launch failures surface to the caller supplying the
        // information.
        ensureSmpdProcess();

        return true;
    }

    /**
     * Stop the smpd process, if we started it.
     */
    public synchronized void stopSmpd() {
        // Does nothing if smpd has already exited on its own, because smpdProcessIsAlive then
        // clears fSmpdProcess.
        if (smpdProcessIsAlive()) {

            // Tidy up - delete the smpd file and remove the redirections.
            try {
                if (!fSmpdFile.delete()) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                      "Failed to delete the SMPD file: " + fSmpdFile);
                }

                fRedirector.removeRedirect(fInToken);
                fRedirector.removeRedirect(fErrToken);
            } catch (RuntimeException e) {
                // Cleanup failures are only logged, so the process below is still destroyed.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Failure stopping SMPD process.", e);
            }

            fSmpdProcess.destroy();
        }
    }

    /**
     * Launch smpd only if we think it isn't running already.
     * @throws MpiexecException
     */
    private synchronized void ensureSmpdProcess() throws MpiexecException {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.ensureSmpdProcess() entry");
        if (!smpdProcessIsAlive()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.ensureSmpdProcess() needs to build daemon");
            try {
                fSmpdPort = buildSmpdProcess();
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failure during buildSmpdProcess.", e);
                throw new MpiexecException(new job.SmpdLaunchFailed(), e);
            }
        }
    }

    /**
     * Checks whether the smpd process is known to be running.
     * @return true if the smpd process is running
     *         false if the smpd process is not running or has not been set yet.
     */
    private synchronized boolean smpdProcessIsAlive() {
        // Null means smpd was never launched or was already found to have exited.
        if (fSmpdProcess == null) {
            return false;
        }

        try {
            // exitValue throws IllegalThreadStateException while the process runs, which makes it
            // a non-blocking liveness check. Once an exit is seen, the next ensureSmpdProcess
            // relaunches smpd.
            fSmpdProcess.exitValue();

            // If we get an exit value, the process isn't alive
            // Set the smpd process variable back to null
            fSmpdProcess = null;
            return false;
        } catch (IllegalThreadStateException e) {
            // The process is still running!
            return true;
        }
    }


    /**
     * Once we have launched the smpd process, keep its Process object
     * and redirect its output into nothing.
     * @param smpdProcess the Process object representing the running smpd.
     */
    private synchronized void setSmpdProcessAndRedirect(final Process smpdProcess) {
        fSmpdProcess = smpdProcess;

        // Redirect the output!!!
        final OutputStream nullStream = new NullOutputStream();
        fRedirector = StreamRedirector.getInstance();

        // Both output streams are drained into a null stream. Without this, full pipes could block
        // smpd.
        fInToken = fRedirector.addRedirect(smpdProcess.getInputStream(), nullStream);
        fErrToken = fRedirector.addRedirect(smpdProcess.getErrorStream(), nullStream);
    }

    /**
     * Actually creates and starts the smpd process. And sets fSmpdProcess appropriately
     * @throws MpiexecException
     */
    private synchronized int buildSmpdProcess() throws MpiexecException {
        // Runs before each launch, so a ~/.smpd readable by others is tightened first.
        ensureSmpdFilePermissionsAreCorrect();
        final ProcessBuilder builder = new ProcessBuilder(fCmdAndArgs);

        final Map<String, String> env = builder.environment();
        for (int nextEnv = 0; nextEnv < fEnvNames.length; ++nextEnv) {
            // Null names or values are rejected only here, at launch time. This
            // IllegalArgumentException is a RuntimeException, which ensureSmpdProcess turns into
            // an MpiexecException.
            if (fEnvNames[nextEnv] == null || fEnvValues[nextEnv] == null) {
                throw new IllegalArgumentException("Names and values must be non-null");
            }
            env.put(fEnvNames[nextEnv], fEnvValues[nextEnv]);
        }

        // Launching and reading the port on a separate daemon thread lets the wait below be
        // bounded by a timeout.
        @SuppressWarnings("synthetic-access")
        final ExecutorService temporaryExecutor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                getClass().getSimpleName() + " temporaryExecutor-", PackageInfo.LOGGER));

        // Holds the process started by the task, so it can be destroyed if the port is not obtained.
        final AtomicReference<Process> launched = new AtomicReference<>();
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() about to submit Callable");
        Future<Pair<Integer, Process>> smpdGetPort = temporaryExecutor
                .submit(new Callable<Pair<Integer, Process>>() {
                    @Override
                    public Pair<Integer, Process> call() throws IOException, InterruptedException {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() about to build process");
                        // Up to 5 launch attempts, starting with a 500 ms retry delay.
                        Process p = ProcessBuilderUtils.createProcessFromBuilderWithRetry(builder,
                            ProcessBuilderUtils.nullDelayer(), 5, 500);
                        launched.set(p);

                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() built process: " + p);
                        // Read the port from the smpd and return
                        BufferedReader bufReader = null;
                        String readString = null;
                        bufReader =
                            new BufferedReader(new InputStreamReader(p.getInputStream(), Charset.forName("US-ASCII")));

                        // smpd must print its port as a decimal number on the first line. An empty
                        // stream gives null, and parseInt fails on null or non-numeric text, which
                        // leads to the launch-failure path.
                        readString = bufReader.readLine();
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "SmpdDaemonManager.buildSmpdProcess() read: " + readString);
                        int smpdPort = Integer.parseInt(readString);

                        return new Pair<>(smpdPort, p);
                    }
                });

        try {
            // Return the port that we're launching the smpd process on
            Pair<Integer, Process> port_and_process = smpdGetPort.get(120L, TimeUnit.SECONDS);
            setSmpdProcessAndRedirect(port_and_process.getSecond());
            return port_and_process.getFirst();
        } catch (TimeoutException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SmpdDaemonManager.buildSmpdProcess() hit timeout.", e);
            smpdGetPort.cancel(true);
            destroyLaunched(launched);
            stopSmpd();
            throw new MpiexecException(new job.SmpdLaunchTimeout(), e);
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SmpdDaemonManager.buildSmpdProcess() hit launchFailure.", e);
            destroyLaunched(launched);
            stopSmpd();
            throw new MpiexecException(new job.SmpdLaunchAndReadFailed(), e);
        } finally {
            // shutdown does not interrupt a task that is still running; it only stops the executor
            // from accepting more work.
            temporaryExecutor.shutdown();
        }
    }

    private static void destroyLaunched(final AtomicReference<Process> launched) {
        final Process p = launched.get();
        if (p != null) {
            p.destroy();
        }
    }

    /**
     * Any of these bits on ~/.smpd counts as too open.
     */
    private static final Set<PosixFilePermission> GO_RWX_PERMS = EnumSet.of(
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE);

    private static final Set<PosixFilePermission> DESIRED_PERMS = EnumSet.of(
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE);

    private synchronized void ensureSmpdFilePermissionsAreCorrect() {
        if (PlatformInfo.isUnix()) {
            // If HOME is unset, building the path throws a RuntimeException, which is logged
            // below.
            String homeDir = System.getenv("HOME");
            Path smpdFile = FileSystems.getDefault().getPath(homeDir, ".smpd");
            try {
                if (smpdFile.toFile().exists()) {
                    // Copy the permissions into a modifiable set.
                    Set<PosixFilePermission> permSet =
                        EnumSet.copyOf(Files.getPosixFilePermissions(smpdFile));

                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Existing ~/.smpd permissions: " + permSet);

                    // Use retainAll() to get rid of the permissions we're not interested in.
                    permSet.retainAll(GO_RWX_PERMS);
                    if (!permSet.isEmpty()) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Need to fix ~/.smpd permissions. Bad permissions: " + permSet);
                        // The file is reset to owner read and write only, so owner execute is
                        // dropped as well.
                        Files.setPosixFilePermissions(smpdFile, DESIRED_PERMS);
                        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "~/.smpd permissions are now: " + Files.getPosixFilePermissions(smpdFile));
                    } else {
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, "~/.smpd has no bad permissions");
                    }
                } else {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "~/.smpd does not exist.");
                }
            } catch (IOException | RuntimeException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "An error occurred setting permissions of ~/.smpd", e);
            }
        }
    }
}
