/*
 * Reports the machine's processor count by starting a separate JVM that runs the
 * NativeProcessorUtil class from two toolbox jars, then reading one int from that process's
 * standard output. getNumberOfProcessors caches the first answer in a static field under the class
 * lock, so the lookup runs at most once, whether it succeeds or not. Each launch is attempted up
 * to twice with a one-second pause between attempts, and the wait for the child to exit is capped
 * at ten seconds. Every failure path logs an error and falls back to the JVM's availableProcessors
 * value.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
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

public class ProcessorUtil {
    
    /**
     * Fallback count returned on every failure path, fixed when the class loads.
     */
    private static final int DEFAULT_PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Null until the first call, then holds either the child's count or the fallback, so a failed
     * lookup is never retried.
     */
    private static Integer sProcessorCount;
    
    private static final String JRE_CMD =
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    
    private static final String TOOLBOX_ROOT_SYS_PROP = "com.mathworks.toolbox.distcomp.toolboxroot";
    /**
     * Read once at class load, so setting the property later has no effect; when it is null,
     * callProcessorUtilMain falls back at once.
     */
    private static final String MDCE_BASE = System.getProperty(TOOLBOX_ROOT_SYS_PROP);
    /**
     * The jar directory is two levels above the toolbox root, e.g. with "/" as separator a root of
     * /a/b/c gives /a/b/c/../../java/jar/.
     */
    private static final String JAR_REL =
        File.separator + ".." + File.separator + ".." + File.separator +
        "java" + File.separator + "jar" + File.separator;

    private static final String DISTCOMP_JAR = "toolbox" + File.separator + "distcomp.jar";
    private static final String UTIL_JAR = "util.jar";
    private static final String NATIVE_PROCESSOR_UTIL_CLASS = "com.mathworks.toolbox.distcomp.util.NativeProcessorUtil";
    
    private static final long TIMEOUT_MSEC = 10000L;
    
    private static final Level ERROR_LEVEL = DistcompLevel.ONE;
    private static final Level INFO_LEVEL = DistcompLevel.THREE;
    
    private static final String FAIL_MSG_PREFIX = ProcessorUtil.class.getSimpleName() + ".getNumberOfProcessors() failed: ";
    
    /**
     * With two tries, every failed attempt, including the last, sleeps WAIT_BETWEEN_TRIES_MSEC, so
     * a fully failed lookup can take about 2 x (10 s + 1 s).
     */
    private static final int NUM_TRIES_ALLOWED = 2;
    private static final int WAIT_BETWEEN_TRIES_MSEC = 1000;
    
    // Use this to retrieve sProcessorCount... the heavy work only happens once.
    public static synchronized int getNumberOfProcessors() {
        // The method is synchronized, so concurrent first callers see the cached value instead of
        // each launching a child.
        if (sProcessorCount == null) {
            sProcessorCount = callProcessorUtilMain();
        }
        return sProcessorCount;
    }
    
    private static int callProcessorUtilMain() {
        log(INFO_LEVEL, "Initial calling " + ProcessorUtil.class.getSimpleName() + ".getNumberOfProcessors()...");
        
        
        // Find distcomp jar
        
        if (MDCE_BASE == null) {
            return logFailureAndGetDefaultValue("System property \"" + TOOLBOX_ROOT_SYS_PROP + "\" not set");
        }
        
        final String jar_dir = MDCE_BASE + JAR_REL;
        final String distcomp_jar = jar_dir + DISTCOMP_JAR;
        
        // Both jars are checked before launching, so a missing install gets a specific message
        // instead of showing up as a child failure.
        if (!new File(distcomp_jar).exists()) {
            return logFailureAndGetDefaultValue("The jar \"" + distcomp_jar + "\" does not exist.");
        }
        
        final String util_jar = jar_dir + UTIL_JAR;
        
        if (!new File(util_jar).exists()) {
            return logFailureAndGetDefaultValue("The jar \"" + util_jar + "\" does not exist.");
        }
        
        
        // Construct java command
        
        String cp = distcomp_jar + File.pathSeparator + util_jar;
        
        // The child's classpath is exactly the two jars, joined by the platform path separator.
        final String[] cmd = new String[] { JRE_CMD, "-cp", cp, NATIVE_PROCESSOR_UTIL_CLASS };
        
        
        // Call java and get result
        
        int ret;
        // A nonzero exit on any attempt sets got_error, which takes precedence over a stored
        // exception when the final message is chosen.
        boolean got_error = false;
        Exception e = null;
        
        // Attempt this a few times before giving up.
        for (int ii = 0; ii < NUM_TRIES_ALLOWED; ii++) {

        	Process p = null;

            try {
                p = Runtime.getRuntime().exec(cmd);
                
                // The child is expected to write the count as a four-byte big-endian int, which
                // readInt decodes only after the child has exited.
                final DataInputStream result = new DataInputStream(new BufferedInputStream(p.getInputStream()));
                final Process finalP = p;
                
                // waitFor runs on a pool thread so the calling thread can bound the wait through
                // Future.get with a timeout.
                final Callable<Integer> waitForHelper = new Callable<Integer>() {
                    public Integer call() throws InterruptedException {
                        finalP.waitFor();
                        return finalP.exitValue();
                    }
                };
                
                final ExecutorService pool = Executors.newSingleThreadExecutor();
                final Future<Integer> waitFuture = pool.submit(waitForHelper);
                // shutdown only stops the pool from accepting tasks; the submitted wait keeps
                // running and the thread ends when it finishes.
                pool.shutdown();
                // Throws TimeoutException after TIMEOUT_MSEC; the finally block then destroys the
                // child, which lets the pending waitFor return.
                ret = waitFuture.get(TIMEOUT_MSEC, TimeUnit.MILLISECONDS);
                
                // Only a positive exit code counts as a child error; zero or a negative value goes
                // on to read the result.
                if (ret > 0) {
                    got_error = true;
                    waitBetweenTries();
                } else {
                	// If the child wrote fewer than four bytes, readInt throws, and the catch
                	// below records the exception and retries.
                	final int count = result.readInt();
                	log(INFO_LEVEL, ProcessorUtil.class.getSimpleName() + " successful, returning " + count);
                	return count;
                }
                
            } catch (Exception ee) {
                // Only the most recent exception is kept for the final message.
                e = ee;
                waitBetweenTries();
            } finally {
                if (p != null) {
                    // Runs on every path, including the successful return, so no child outlives
                    // the attempt.
                    p.destroy();
                }
            }
        }
        
        // Example: the first try times out and the second exits with 1, so got_error is true and
        // the message names main(); if both time out, e is a TimeoutException and the message is
        // "Timed out.".
        if (got_error) {
            return logFailureAndGetDefaultValue(NATIVE_PROCESSOR_UTIL_CLASS + ".main() failed.");
        } else if (e instanceof TimeoutException) {
            return logFailureAndGetDefaultValue("Timed out.");
        } else {
            // Each pass of the loop returns, sets got_error or sets e, so e is non-null here,
            // which the two-argument overload asserts.
            return logFailureAndGetDefaultValue("Unexpected failure", e);
        }
        
    }
    
    /**
     * An interrupt only cuts the pause short; the exception is swallowed and the thread's
     * interrupt flag stays cleared.
     */
    private static void waitBetweenTries() {
        try {
            Thread.sleep(WAIT_BETWEEN_TRIES_MSEC);
        } catch (InterruptedException ee) {
            // ignored
        }
    }
    
    private static int logFailureAndGetDefaultValue(String problem) {
        assert problem != null : "message must not be null.";
        
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + problem);
        return DEFAULT_PROCESSOR_COUNT;
    }
    
    private static int logFailureAndGetDefaultValue(String problem, Throwable e) {
        assert problem != null : "message must not be null.";
        assert e != null : "error must not be null.";
        
        log(ERROR_LEVEL, FAIL_MSG_PREFIX + problem, e);
        return DEFAULT_PROCESSOR_COUNT;
    }
    
    /**
     * Initiate a log message
     * @param aLevel
     * @param aMessage
     */
    private static void log(Level aLevel, String aMessage) {
        assert aLevel != null : "level must not be null.";
        assert aMessage != null : "message must not be null.";
        
        log(new LogRecord(aLevel, aMessage));
    }
    
    /**
     * Initiate a log message with a thrown object
     * @param aLevel The log level of the message.
     * @param aMessage The log message to write out.
     * @param aThrown The throwable to log with the message; must not be null.
     */
    private static void log(Level aLevel, String aMessage, Throwable aThrown) {
        assert aLevel != null : "level must not be null.";
        assert aMessage != null : "message must not be null.";
        assert aThrown != null : "error must not be null.";

        LogRecord record = new LogRecord(aLevel, aMessage);
        record.setThrown(aThrown);
        log(record);
    }
    
    /**
     * Forwards the log message appropriately: If the package LOGGER has handlers
     * assigned to it OR any of its parents (while parent handlers are used), we use
     * the package LOGGER. Else, we send the message to the "net.jini" logger.
     * If no such logger exists, we will not log anything.
     * @param aRecord
     */
    private static void log(LogRecord aRecord) {
        // Walks from the package logger up through its parents while each one allows parent
        // handlers, stopping at the first logger that has a handler.
        Logger logger = PackageInfo.LOGGER;
        boolean hasHandler = false;
        
        if (logger.getHandlers().length > 0) {
            hasHandler = true;
        }
        while (logger != null && hasHandler == false) {
            if (logger.getHandlers().length > 0) {
                hasHandler = true;
            }
            if (logger.getUseParentHandlers()) {
                logger = logger.getParent();
            } else {
                logger = null;
            }
        }
        
        if (hasHandler) {
            // Even when the handler belongs to an ancestor, the record is logged on the package
            // logger and reaches that handler through parent propagation.
            logger = PackageInfo.LOGGER;
        } else {
            // Returns null if no logger with this name is registered, in which case the record is
            // dropped below.
            logger = LogManager.getLogManager().getLogger("net.jini");
        }
        
        if (logger == null) {
            return;
        }
        
        // Sets the source class explicitly so handlers report ProcessorUtil rather than an
        // inferred caller.
        aRecord.setSourceClassName(ProcessorUtil.class.getName());
        
        logger.log(aRecord);
    }
}
