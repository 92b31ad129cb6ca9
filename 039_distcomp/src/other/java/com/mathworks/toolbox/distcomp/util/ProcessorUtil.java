/*
 * Finds the local processor count by starting NativeProcessorUtil in a child JVM that uses the
 * same Java home, with a class path and native library path built from the toolbox root system
 * property. The first result is cached in a static field under the class lock, so the probe runs
 * only on the first call. Every failure (a missing property or jar, a nonzero exit, a timeout or
 * another exception) is logged and falls back to Runtime.availableProcessors. That fallback is
 * then cached just like a real result.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is responsible for containing code that should be
 * shared between the client and job manager for getting
 * processor info.
 */
public class ProcessorUtil {
    /**
     * Computed once at class load; every failure path returns this value, so it is also what gets
     * cached after a failure.
     */
    private static final int DEFAULT_PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Null until the first getNumberOfProcessors call finishes; it is read and written only under
     * the class lock.
     */
    private static Integer sProcessorCount;
    private static final String JRE_CMD = "" + System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    private static final String TOOLBOX_ROOT_SYS_PROP = "com.mathworks.toolbox.distcomp.toolboxroot";
    private static final String MDCE_BASE = System.getProperty(TOOLBOX_ROOT_SYS_PROP);
    /**
     * All paths climb two directories from the toolbox root. For example, a root of
     * /opt/m/toolbox/distcomp puts the jars under /opt/m/toolbox/distcomp/../../java/jar/.
     */
    private static final String MATLABROOT_REL = File.separator + ".." + File.separator + ".." +  File.separator;
    private static final String JAR_REL = MATLABROOT_REL + "java" + File.separator + "jar" + File.separator;
    private static final String NATIVE_REL = MATLABROOT_REL + "bin" + File.separator + SystemArchitecture.forLocalHost().toString();
    private static final String DISTCOMP_JAR = "toolbox" + File.separator + "distcomp.jar";
    private static final String SERVICES_JAR = "services.jar";
    private static final String MVM_JAR = "mvm.jar";
    private static final String NATIVE_PROCESSOR_UTIL_CLASS = "com.mathworks.toolbox.distcomp.util.NativeProcessorUtil";

    private static final long TIMEOUT_MSEC = 10000;

    private static final Level ERROR_LEVEL = DistcompLevel.ONE;
    private static final Level INFO_LEVEL = DistcompLevel.THREE;
    private static final String FAIL_MSG_PREFIX = "ProcessorUtil.getNumberOfProcessors() failed: ";

    /**
     * A failed try is followed by a one-second pause, even after the last try, so a full failure
     * can take about 2 × (10 s + 1 s) = 22 s.
     */
    private static final int NUM_TRIES_ALLOWED = 2;
    private static final int WAIT_BETWEEN_TRIES_MSEC = 1000;

    /**
     * Synchronized so that callers arriving together for the first time do not each start a probe;
     * later calls return the cached value.
     */
    public static synchronized int getNumberOfProcessors() {
        if (sProcessorCount == null) {
            sProcessorCount = callProcessorUtilMain();
        }
        return sProcessorCount;
    }

    private static int callProcessorUtilMain() {
        log(INFO_LEVEL, "Initial calling ProcessorUtil.getNumberOfProcessors()...");

        // Verify dirs
        if (MDCE_BASE == null) {
            // Without the root property no paths can be built, so no child is started.
            return logFailureAndGetDefaultValue("System property \"" + TOOLBOX_ROOT_SYS_PROP + "\" not set");
        }
        final String jarDirLocation = MDCE_BASE + JAR_REL;

        final String distcompJarLocation = jarDirLocation + DISTCOMP_JAR;
        // Each required jar is checked up front, so a missing file is reported by name instead of
        // showing up as a failed child run.
        if (!new File(distcompJarLocation).exists())  {
            return logFailureAndGetDefaultValue("The jar \"" + distcompJarLocation + "\" does not exist.");
        }

        final String servicesJarLocation = jarDirLocation + SERVICES_JAR;
        if (!new File(servicesJarLocation).exists()) {
            return logFailureAndGetDefaultValue("The jar \"" + servicesJarLocation + "\" does not exist.");
        }

        final String mvmJarLocation = jarDirLocation + MVM_JAR;
        if (!new File(mvmJarLocation).exists()) {
            return logFailureAndGetDefaultValue("The jar \"" + mvmJarLocation + "\" does not exist.");
        }

        final String distcompClassPath = distcompJarLocation + File.pathSeparator + servicesJarLocation
                + File.pathSeparator + mvmJarLocation;
        final String nativeDir = MDCE_BASE + NATIVE_REL;

        // We run java on the same JRE as this class is being run on.
        final String javaCommand = JRE_CMD;

        // Create the command to call Runtime.exec(). We need to pass in the distcomp jar location as well as
        // the native directory in order for NativeProcessorUtil to run properly.
        final String[] cmd = { javaCommand, "-Djava.library.path=" + nativeDir, "-cp", distcompClassPath,
                NATIVE_PROCESSOR_UTIL_CLASS };

        /*
         * Runtime.exec() can not time out, so we use an ExecutorService to wait for the process
         * with a timeout.
         */
        final ExecutorService processExecutor = Executors.newSingleThreadExecutor(
                NamedThreadFactory.createDaemonThreadFactory(ProcessorUtil.class.getSimpleName() + " processExecutor-",
                ProcessorUtil.getLogger()));

        // lastException keeps only the most recent exception thrown. wasNativeMainException
        // records whether any try ended with a positive exit code.
        Exception lastException = null;
        boolean wasNativeMainException = false;
        for (int ii = 0; ii < NUM_TRIES_ALLOWED; ii++) {
            Process theProcess = null;
            try {
                log(INFO_LEVEL, "Attempting to run NativeProcessorUtil.main()");
                // Each try starts a new child; the finally block destroys it whether the try
                // succeeds, fails or times out.
                theProcess = Runtime.getRuntime().exec(cmd);
                final InputStreamReader errReader = new InputStreamReader(theProcess.getErrorStream());
                final DataInputStream inputReader = new DataInputStream(
                        new BufferedInputStream(theProcess.getInputStream()));

                final Process waitingProcess = theProcess;
                // The wait runs on the daemon executor thread so the caller can put a time limit
                // on it; that thread stays in waitFor until the child exits or is destroyed.
                Future<Integer> exitCodeF = processExecutor.submit(new Callable<Integer>() {
                    @Override
                    public Integer call() throws InterruptedException {
                        waitingProcess.waitFor(); // throws InterruptedException
                        return waitingProcess.exitValue(); // throws IllegalThreadStateException
                    }
                });

                // A TimeoutException is caught below and becomes lastException, which later
                // selects the "Timed out." message.
                int exitCode = exitCodeF.get(TIMEOUT_MSEC, TimeUnit.MILLISECONDS); // throws InterruptedException, ExecutionException, TimeoutException
                // A positive exit code counts as failure: up to 4096 chars of the child's standard
                // error are logged, and the loop pauses and tries again.
                if (exitCode > 0) {
                    char[] errBytes = new char[4096];
                    errReader.read(errBytes); // throws IOException
                    final String errStr = new String(errBytes);
                    log(INFO_LEVEL, "Failed to run NativeProcessorUtil.main(). Error output:\n" + errStr);
                    wasNativeMainException = true;
                    waitBetweenTries();
                    continue;
                }

                // Reads the int the child wrote first; the text that follows it is ignored.
                int nproc = inputReader.readInt(); // throws IOException
                log(INFO_LEVEL, "ProcessorUtil successful, returning " + nproc);
                // The executor is shut down on success here and again after the loop, so its
                // thread is released on both paths.
                processExecutor.shutdown();
                return nproc;
            } catch (Exception ex) {
                // retry after this
                lastException = ex;
                waitBetweenTries();
            } finally {
                if (theProcess != null) {
                    theProcess.destroy();
                }
            }
        }
        processExecutor.shutdown();

        // A positive exit code on any try takes priority, then a timeout as the last exception.
        // Reaching the final return means some try threw, so lastException is non-null there, as
        // the two-argument overload requires.
        if (wasNativeMainException) {
            return logFailureAndGetDefaultValue(NATIVE_PROCESSOR_UTIL_CLASS + ".main() failed.");
        }
        if (lastException instanceof TimeoutException) {
            return logFailureAndGetDefaultValue("Timed out.");
        }
        return logFailureAndGetDefaultValue("Unexpected failure", lastException);
    }

    /**
     * An interrupt only cuts the pause short; retrying continues.
     */
    private static void waitBetweenTries() {
        try {
            Thread.sleep(WAIT_BETWEEN_TRIES_MSEC);
        } catch (InterruptedException ex) {
            // ignore
        }
    }

    /**
     * Both overloads log at ERROR_LEVEL with the shared prefix and return the fallback count, so
     * callers can return the result directly.
     */
    private static int logFailureAndGetDefaultValue(String failMsg) {
        assert failMsg != null : "message must not be null.";
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + failMsg);
        return DEFAULT_PROCESSOR_COUNT;
    }

    private static int logFailureAndGetDefaultValue(String failMsg, Throwable t) {
        assert failMsg != null : "message must not be null.";
        assert t != null : "error must not be null.";
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + failMsg, t);
        return DEFAULT_PROCESSOR_COUNT;
    }

    private static void log(Level level, String message) {
        assert level != null : "level must not be null.";
        assert message != null : "message must not be null.";
        LogRecord record = new LogRecord(level, message);
        log(record);
    }

    private static void log(Level level, String message, Throwable t) {
        assert level != null : "level must not be null.";
        assert message != null : "message must not be null.";
        assert t != null : "error must not be null.";
        LogRecord record = new LogRecord(level, message);
        record.setThrown(t);
        log(record);
    }

    /**
     * A record is dropped silently when no logger is found; otherwise its source class is set to
     * ProcessorUtil.
     */
    private static void log(LogRecord record) {
        final Logger logger = getLogger();
        if (logger == null) {
            return;
        }
        record.setSourceClassName(ProcessorUtil.class.getName());
        logger.log(record);
    }

    /**
     * Starts at the package logger and climbs through parents while each one forwards to its
     * parent, stopping at the first logger that has handlers. If none has handlers, it uses the
     * "net.jini" logger from LogManager, which is null if that logger was never created.
     */
    private static Logger getLogger() {
        // Get the LOGGER that we can guarantee exists
        final Logger distcompUtilLogger = PackageInfo.LOGGER;

        // Determine whether we need some backup
        boolean hasHandlers = distcompUtilLogger.getHandlers().length > 0; // Look for distcomputing-package handlers
        Logger currentLogger = distcompUtilLogger;
        // For example, if the package logger has no handlers but forwards to a root logger that
        // has a console handler, the loop finds that handler and the package logger is returned.
        while (currentLogger != null && !hasHandlers) {
            hasHandlers = currentLogger.getHandlers().length > 0;
            currentLogger = (currentLogger.getUseParentHandlers()) ? currentLogger.getParent() : null;
        }

        // If no handlers were found, fall back to the "net.jini" logger.
        final Logger loggerToReturn;
        if (hasHandlers) {
            loggerToReturn = PackageInfo.LOGGER;
        } else {
            // Use a backup
            loggerToReturn = LogManager.getLogManager().getLogger("net.jini");
        }
        return loggerToReturn;
    }
}
