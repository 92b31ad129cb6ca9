package com.mathworks.toolbox.coder.util;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mechanism for detecting and logging RuntimeExceptions off of the Matlab Thread. This class can capture a screen shot
 * of the state of the desktop at the time of the exception as well as log exceptions along with stack traces and
 * timestamps to a log file.
 * <p>
 * All RuntimeExceptions of this type have a specific set of properties.
 * <p>
 * The following properties characterize the definition of an equivalent exception: <ul>
 * <p>
 * <li>RuntimeExceptions have the same stack trace</li>
 * </ul>
 * <p>
 * These exceptions can be monitored by creating an instance of this class and calling startLogging(). While being
 * monitored, RuntimeExceptions generated off of the Matlab thread are written to the associated log file as well as the
 * MATLAB console upon the return of control to MATLAB.
 * <p>
 * Up to the most recent DEFAULT_EXCEPTION_LOG_LENGTH distinct exceptions will be recorded. For each distinct exception,
 * a frequency count of the total occurrences will be tracked along with a screenshot of the desktop corresponding to
 * the most recent occurrence.
 * <p>
 * Use stopLogging() to stop monitoring. Screen shots will currently always utilize the primary monitor.
 */
//Collects unwanted RuntimeExceptions off of the MatlabThread.
public final class CoderExceptionLogger
{
    private static final int DEFAULT_EXCEPTION_LOG_LENGTH = 25;
    private static final String DEFAULT_LOG_FILENAME = "coder_exception_log.txt";
    private static final String SUN_EXCEPTION_HANDLER_KEY = "sun.awt.exception.handler";
    private static final boolean JAVA_NOT_DOLPHIN_OR_LATER = !isJavaDolphinOrLater();
    private static final Predicate<Thread> LOGGABLE_THREAD_PREDICATE = createNonMatlabThreadPredicate();
    private final LogWriter fLogWriter;
    private final ScreenshotPolicy fScreenshotPolicy;
    private final File fLogDir;
    private final File fLogFile;
    private final Map<StackTraceKey, ExceptionContext> fExceptions;
    private final Object fDataMutex;
    private ExecutorService fThread;


    /**
     * Create an exception logger. Logged exceptions can optionally be written to screenshots in addition to log files.
     *
     * @param logDirectory logging directory path. If this is null, only the log will print to the MATLAB Console on
     *                     stopLogging().
     * @param writeScreenshots whether to write screenshots that correspond to most recent exception occurrence
     */
    public CoderExceptionLogger(@Nullable final File logDirectory, boolean writeScreenshots, boolean deferLogWriting)
    {
        // A path that does not exist yet is accepted. FileLogWriter creates the missing parent
        // directories when it first opens the file.
        if (logDirectory != null && logDirectory.exists() && !logDirectory.isDirectory()) {
            throw new IllegalArgumentException("logDir must be a directory");
        }

        fLogDir = logDirectory;
        fLogFile = logDirectory != null ? new File(logDirectory, DEFAULT_LOG_FILENAME) : null;

        fDataMutex = new Object();
        fExceptions = createCappedSizeMap(DEFAULT_EXCEPTION_LOG_LENGTH);
        fScreenshotPolicy = writeScreenshots ? ScreenshotPolicy.CREATE : ScreenshotPolicy.IGNORE;

        LogWriter logWriter = logDirectory != null ? new FileLogWriter(fLogFile) : new LogWriter();
        // DefaultLogWriter's second argument means "defer", and it receives !deferLogWriting. So
        // deferLogWriting = true makes it rewrite the whole log after every new entry, and false
        // makes it write only when endLogging() runs.
        fLogWriter = new DefaultLogWriter(logWriter, !deferLogWriting);
    }

    /**
     * Create an exception logger. Logged exceptions are optionally written to a log file with no screenshots.
     *
     * @param logDirectory logging directory path. If this is null, only the log will print to the MATLAB Console on
     *                     stopLogging().
     */
    public CoderExceptionLogger(@Nullable final File logDirectory)
    {
        this(logDirectory, false, true);
    }

    /**
     * Create an exception logger. Logged exceptions are optionally written to the MATLAB Console with no screenshots.
     */
    public CoderExceptionLogger()
    {
        this(null, false, false);
    }

    /**
     * Utility method to monitor exceptions while evaluating a piece of Matlab Code.
     *
     * @param command MATLAB command to evaluate
     */
    public static void monitorEval(@NotNull final String command)
    {
        final CoderExceptionLogger logger = new CoderExceptionLogger();
        logger.startLogging();
        // The logger is stopped and dumped only when MATLAB reports the evaluation finished. The
        // no-argument constructor means output goes to the console only.
        new Matlab().evalConsoleOutput(command, new CompletionObserver()
        {
            @Override
            public void completed(int exitStatus, Object result)
            {
                logger.stopLogging();
                if (logger.getLoggedTotal() > 0) {
                    logger.dumpToConsole();
                }
            }
        });
    }

    /**
     * Utility method to monitor exceptions while running the Matlab coder tests
     *
     * @param testSuite test suite to run
     * @param tests test specification passed as -testspec, or null
     */
    public static void monitorTest(@NotNull final String testSuite, @Nullable final String tests)
    {
        // Builds a command such as "runsuite mySuite -testspec:t1" when tests is given, or
        // "runsuite mySuite" without it.
        monitorEval("runsuite " + testSuite + ( tests != null ? " -testspec:" + tests : ""));
    }

    /**
     * Utility method to monitor exceptions while running the Matlab coder tests
     *
     * @param testSuite test suite to run
     */
    public static void monitorTest(@NotNull final String testSuite)
    {
        monitorTest(testSuite, null);
    }


    /**
     * Start monitoring for exceptions.
     */
    public synchronized void startLogging()
    {
        // The map is emptied first, so a restarted logger reports only exceptions from the new
        // session.
        clear();
        ExceptionHandler.registerClient(this);
        fLogWriter.startLogging();

        // this method might be called to restart watching after a stop watching
        // so the thread may not be null but shutdown.
        if (fThread == null || fThread.isShutdown()) {
            fThread = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Stop monitoring RuntimeExceptions.
     */
    public synchronized void stopLogging()
    {
        ExceptionHandler.unregisterClient(this);
        fLogWriter.endLogging();
        if (fThread != null) {
            // shutdown() lets tasks already queued finish, so log entries may still be written
            // briefly after this returns.
            fThread.shutdown();
        }
    }

    /**
     * Dump the currently collected log to the MATLAB Console.
     */
    //Flushes the current log contents to the matlab console
    public void dumpToConsole()
    {
        // Nothing is printed when no occurrences are stored, not even the header line.
        if (getLoggedTotal() == 0) {
            return;
        }

        StringLogWriter stringLogWriter = new StringLogWriter();
        // Passing true defers output, so nothing is written until endLogging(). That call copies
        // all stored contexts into the string. startLogging() is the inherited no-op.
        final DefaultLogWriter outputWriter = new DefaultLogWriter(stringLogWriter, true);

        outputWriter.startLogging();
        outputWriter.endLogging();

        System.err.println("RuntimeExceptions detected off of the MATLAB Thread");
        // Carriage returns are stripped so stack traces printed with platform line ends show as
        // plain "\n" lines on the console.
        System.err.println(stringLogWriter.getString().replaceAll("[\r]", ""));
    }

    /**
     * Clear current logs. Does not affect any written files.
     */
    public void clear()
    {
        // The data lock and the instance lock are taken one after the other, never nested.
        synchronized (fDataMutex) {
            fExceptions.clear();
        }
        synchronized (this) {
            fLogWriter.reset();
        }
    }

    /**
     * Get total number of loggable exceptions recorded.
     *
     * @return total number of exception occurrences recorded by this logger
     */
    public int getLoggedTotal()
    {
        int total = 0;
        synchronized (fDataMutex) {
            for (ExceptionContext context : fExceptions.values()) {
                total += context.getLoggedCount();
            }
        }
        return total;
    }

    /**
     * Retrieve any messages shown in the log output window and hide that window.
     *
     * @return log window contents or null if the window is not visible or if it is empty.
     */
    @Nullable
    public static String getUtilLoggedEntries()
    {
        final Holder<String> holder = new Holder<>();
        final Runnable task = new Runnable()
        {
            public void run()
            {
                MJUtilities.assertEventDispatchThread();
                Frame[] frames = Frame.getFrames();

                String output = null;
                for( Frame frame : frames)
                {
                    if( frame.getName().equals( "Log Output Window"))
                    {
                        if( frame.isVisible())
                        {
                            try {
                                String content = Log.getContent();
                                output =
                                    content.trim().replaceFirst( "(?s)^Operating System.+JRE Version.+?\\n", "");
                                if (output.trim().isEmpty()) {
                                    output = null;
                                }
                            }
                            catch (BadLocationException ignored) {}
                        }
                        // The first frame with this name is hidden whether or not it was visible.
                        // Later frames with the same name are left untouched.
                        frame.setVisible(false);
                        break;
                    }
                }
                holder.set( output);
            }
        };

        // The frame scan must run on the event dispatch thread. invokeAndWait blocks until it
        // finishes, so the holder is filled before it is read.
        if (MJUtilities.isEventDispatchThread()) {
            task.run();
        }
        else {
            try {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        task.run();
                    }
                });
            } catch (InterruptedException | InvocationTargetException ignored) {
                // If waiting on the event thread fails, the task is not run on the calling thread.
                if (ignored instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        return holder.get();
    }

    /**
     * Get the log file to be written.
     *
     * @return log file
     */
    public File getLogFile()
    {
        return fLogFile;
    }

    /**
     * Callback for the CoderExceptionHandler to notify the logger that an exception was caught.
     *
     * @param exception exception logged
     * @param captureImage capture
     * @param thread calling thread
     * @param time system time that exception was logged
     */
    private synchronized void onExceptionLogged(Throwable exception, BufferedImage captureImage, Thread thread, long time)
    {
        final BufferedImage screenshot = captureImage;
        final long timestamp = time;
        final Throwable throwable = exception;

        //Create a runnable to handle the addition of an exception.
        //This can be offloaded to another thread if necessary
        final Runnable loggerTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Exceptions are grouped by stack frames only, so two throws with the same trace
                // but different messages share one context. That context keeps the first Throwable
                // and screenshot, and only its count and timestamp change.
                final StackTraceKey key = new StackTraceKey(throwable);
                synchronized (fDataMutex) {
                    ExceptionContext context = fExceptions.get(key);
                    if (context == null) {
                        //This is a new exception.
                        //Attempt to write screen shot.
                        File screenshot_file = null;
                        if (screenshot != null && fScreenshotPolicy == ScreenshotPolicy.CREATE) {
                            //Attempt to write screenshot. If somehow we cannot write one of the first 100 files
                            //give up and just log the exception.
                            for (int i = 0; i < 100; ++i) {
                                screenshot_file = new File(fLogDir, timestamp + "_" + i + ".png");
                                if (!screenshot_file.exists()) {
                                    break;
                                }
                            }

                            if (screenshot_file.exists()) {
                                screenshot_file = null;
                            } else {
                                getScreenshotPolicy().writeScreenshot(screenshot, screenshot_file);
                                if (!screenshot_file.exists()) {
                                    screenshot_file = null;
                                }
                            }
                        }
                        // A screenshot is written only when a stack trace is first seen. Later
                        // occurrences reuse the first file.
                        context = new ExceptionContext(throwable, screenshot_file, thread, timestamp);
                        fExceptions.put(key, context);
                    } else {
                        //the exception was exists, just increment count and timestamp its most recent occurrence time.
                        context.incrementCount();
                        context.setTimestamp(timestamp);
                    }

                    fLogWriter.writeLogEntry(context);
                }
            }
        };

        // Once stopLogging() has shut the executor down, new occurrences are dropped. Tasks
        // already queued still run after shutdown().
        if (fThread != null && !fThread.isShutdown()) {
            fThread.execute(loggerTask);
        }
    }

    private ScreenshotPolicy getScreenshotPolicy()
    {
        return fScreenshotPolicy;
    }

    private static <K,V> Map<K,V> createCappedSizeMap(final int capacity)
    {
        // This uses insertion order, and existing keys are never re-put. Once a 26th distinct
        // trace arrives, the trace first seen earliest is evicted, even if it recurred a moment
        // ago, and its count stops contributing to getLoggedTotal().
        return new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    private static void printLoggedException(PrintWriter writer, CoderExceptionLogger.ExceptionContext exception, String indent)
    {
        writer.println("-----------------------------------------------------------------------------");
        String screenshotpath = exception.getScreenshotFile() != null ? exception.getScreenshotFile().getAbsolutePath()
                                                                   : "N/A";
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(exception.getTimestamp());
        // An indent of "" still prefixes a tab, while null gives no prefix. Both writers pass "".
        writer.format("%s[Last Occurrence = %s][Frequency = %d][Screenshot = %s]%n", indent != null ? indent + "\t"
                                                                                             : "", timestamp, exception.getLoggedCount(), screenshotpath);
        exception.getException().printStackTrace(writer);
        writer.println("-----------------------------------------------------------------------------");
        writer.println();
        writer.println();
        writer.flush();
    }

    private static Predicate<Thread> createNonMatlabThreadPredicate()
    {
        // The latch is counted down on both the success and failure paths, so await() below cannot
        // wait for a worker that threw. If the wait is interrupted, every thread counts as
        // loggable.
        final CountDownLatch latch = new CountDownLatch(1);
        final Holder<Thread> fMatlabThreadHolder = new Holder<>();
        try
        {
            new MatlabWorker<Boolean>() {
                @Override
                public Boolean runOnMatlabThread() throws Exception
                {
                    fMatlabThreadHolder.set(Thread.currentThread());
                    latch.countDown();
                    return true;
                }

                @Override
                public void runOnAWTEventDispatchThread(Boolean context)
                {
                }
            }.runOnMatlabThread();
        }
        catch(Exception e)
        {
            latch.countDown();
        }

        try {
            latch.await();
            return new Predicate<Thread>() {
                @Override
                public boolean accept(Thread instanceToTest)
                {
                    return !fMatlabThreadHolder.get().equals(instanceToTest);
                }
            };
        }
        catch (InterruptedException ignore) {
            return new Predicate<Thread>() {
                @Override
                public boolean accept(Thread instanceToTest)
                {
                    return true;
                }
            };
        }
    }

    /**
     * Utility functiont to generate random RuntimeExceptions for testing.
     *
     * @param delayMs how long to wait before generating the exception
     */
    public static void generateRuntimeException(int delayMs)
    {
        final Runnable generateRunnable = new Runnable()
        {
            public void run()
            {
                final double rand = Math.random();
                // Each of the three exception types is thrown with roughly one-third probability.
                if (rand < .33) {
                    throw new NullPointerException("Null Pointer!");
                } else if (rand < .67) {
                    throw new IndexOutOfBoundsException("Index out of bounds!");
                } else {
                    throw new ClassCastException("Casting problem!");
                }
            }
        };

        // With a delay, the exception is thrown once on the event dispatch thread by a Swing
        // Timer. Otherwise it is thrown directly on the caller's thread.
        if (delayMs > 0) {
            // execute on the timer
            Timer timer = new Timer(delayMs, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    generateRunnable.run();
                }
            });
            timer.setRepeats(false);
            timer.start();
        } else {
            generateRunnable.run();
        }
    }

    /**
     * Generate a random RuntimeException for testing.
     */
    public static void generateRuntimeException()
    {
        generateRuntimeException(0);
    }

    private static boolean isJavaDolphinOrLater()
    {
        // Some utilites here depend upon the version of Java we're running.
        String version = System.getProperty("java.version");
        // A missing java.version is treated as "Dolphin or later".
        return version == null || version.compareTo("1.7") >= 0;
    }

    private enum ScreenshotPolicy
    {
        CREATE
                {
                    void writeScreenshot(BufferedImage img, File file)
                    {
                        try {
                            ImageIO.write(img, "PNG", file);
                        } catch (IOException ignored) {
                            file.delete();
                        }
                    }
                },
        IGNORE
                {
                    void writeScreenshot(BufferedImage img, File file) {}
                };

        abstract void writeScreenshot(BufferedImage img, File file);
    }


    private static class LogWriter
    {
        void startLogging() {}
        void writeLogEntry(CoderExceptionLogger.ExceptionContext context) {}
        void endLogging() {}
        void reset() {}
    }

    private class DefaultLogWriter extends LogWriter
    {
        private final LogWriter fOutputWriter;
        private final boolean fDeferred;

        DefaultLogWriter(LogWriter writer, boolean defer)
        {
            fOutputWriter = writer;
            fDeferred = defer;
        }

        void writeLogEntry(CoderExceptionLogger.ExceptionContext context)
        {
            // In immediate mode each new entry reopens the output and rewrites every stored
            // context, then closes it. The file therefore always holds a full snapshot rather than
            // a growing append log.
            if (fDeferred) {
                // do nothing
            } else {
                dump();
                fOutputWriter.endLogging();
            }
        }

        @Override
        void endLogging()
        {
            if (fDeferred) {
                dump();
                fOutputWriter.endLogging();
            } else {
                // do nothing
            }
        }

        @Override
        void reset()
        {
            if( fDeferred) {
                // do nothing
            } else {
                fOutputWriter.reset();
            }
        }

        private void dump()
        {
            // For FileLogWriter this opens a new PrintWriter on the file, which truncates it, so
            // the entries written below replace the previous contents.
            fOutputWriter.startLogging();
            final List<ExceptionContext> exceptions = new ArrayList<>();
            synchronized (fDataMutex) {
                exceptions.addAll(fExceptions.values());
            }
            // ExceptionContext orders by last-occurrence timestamp, so the reversed sort writes
            // the most recent exception first.
            Collections.sort(exceptions, Collections.reverseOrder());
            for (ExceptionContext context : exceptions) {
                fOutputWriter.writeLogEntry(context);
            }
        }
    }

    // Outputs one logged exception per line to a file with the stack
    // trace indented underneath.
    private static class FileLogWriter extends LogWriter {

        private final File fFile;
        private PrintWriter fPrintWriter;
        private boolean fStarted;

        FileLogWriter(File file)
        {
            fFile = file;
        }

        @Override
        void startLogging()
        {
            if (fFile == null) {
                fPrintWriter = null;
                return;
            }

            try {
                // Missing parent directories are created before opening. If the open fails, only a
                // message is printed and the writer stays unstarted.
                if (!fFile.getParentFile().exists()) {
                    fFile.getParentFile().mkdirs();
                }
                fPrintWriter = new PrintWriter(fFile);
                fStarted = true;
            } catch (FileNotFoundException | SecurityException ignored) {
                System.err.format("CoderExceptionLogger log path not writable: %s", fFile.getAbsolutePath());
            }
        }

        @Override
        void writeLogEntry(ExceptionContext context)
        {
            if (fPrintWriter != null) {
                printLoggedException(fPrintWriter, context, "");
            }
        }

        @Override
        void endLogging()
        {
            if (fPrintWriter != null) {
                fPrintWriter.flush();
                fPrintWriter.close();
            }
            fStarted = false;
        }

        @Override
        void reset()
        {
            // This reopens, and so truncates, the file only between startLogging() and
            // endLogging().
            if( fStarted) {
                startLogging();
            }
        }
    }

    private static class StringLogWriter extends LogWriter
    {
        private final PrintWriter fPrintWriter;
        private final StringWriter fStringWriter;

        StringLogWriter()
        {
            fStringWriter = new StringWriter();
            fPrintWriter = new PrintWriter(fStringWriter, true);
        }

        @Override
        void writeLogEntry(final ExceptionContext context)
        {
            printLoggedException(fPrintWriter, context, "");
        }

        @Override
        void reset()
        {
            // Empties the buffer in place so the same writer can be reused after clear().
            fStringWriter.getBuffer().delete(0, fStringWriter.getBuffer().length());
        }

        String getString()
        {
            return fStringWriter.toString();
        }
    }

    // Key for use in our exception recorders map.
    private static final class StackTraceKey
    {
        private final StackTraceElement[] fStackTraceElements;

        StackTraceKey(Throwable throwable)
        {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            fStackTraceElements = Arrays.copyOf(stackTraceElements, stackTraceElements.length);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof StackTraceKey)) {
                return false;
            }
            return Arrays.equals(getStackTraceElements(), ((StackTraceKey)o).getStackTraceElements());
        }

        @Override
        public int hashCode()
        {
            return Arrays.hashCode(getStackTraceElements());
        }

        private StackTraceElement[] getStackTraceElements()
        {
            return fStackTraceElements;
        }
    }

    // Creates statistics on an individual exception.
    private static final class ExceptionContext implements Comparable<ExceptionContext>
    {
        private final Throwable fException;
        private final File fScreenshotFile;
        private final Thread fThread;
        private long fTimestamp;
        private int fCount;

        ExceptionContext(Throwable exception, File screenshotFile, Thread thread, long timestamp)
        {
            fException = exception;
            fScreenshotFile = screenshotFile;
            fThread = thread;
            fTimestamp = timestamp;
            fCount = 1;
        }

        Throwable getException()
        {
            return fException;
        }

        File getScreenshotFile()
        {
            return fScreenshotFile;
        }

        long getTimestamp()
        {
            return fTimestamp;
        }

        int getLoggedCount()
        {
            return fCount;
        }

        void incrementCount()
        {
            fCount++;
        }

        void setTimestamp(long timestamp) {
            fTimestamp = timestamp;
        }

        public int compareTo(@NotNull CoderExceptionLogger.ExceptionContext o)
        {
            // Comparison uses the mutable last-occurrence time, so the order can change between
            // sorts.
            return Long.valueOf(getTimestamp()).compareTo(o.getTimestamp());
        }
    }

    // Handles the registration of CoderExceptionLogger objects and global state of the default uncaught
    // exception handler.
    private static class ExceptionHandler
    {
        private static final Collection<CoderExceptionLogger> CLIENTS = new LinkedList<>();
        private static Thread.UncaughtExceptionHandler sPreviousHandler;
        private static String sPreviousHandlerClassName;
        private static Robot sRobot;
        private static boolean sActive;
        private static boolean sShouldCapture;
        private static ExecutorService sThreadPool;

        static synchronized void registerClient(CoderExceptionLogger client)
        {
            CLIENTS.add(client);
            // The capture flag only grows while clients register. It is recomputed from the
            // remaining clients only on unregister.
            sShouldCapture = sShouldCapture || client.getScreenshotPolicy() == ScreenshotPolicy.CREATE;
            install();
        }

        static synchronized void unregisterClient(CoderExceptionLogger client)
        {
            CLIENTS.remove(client);
            if (CLIENTS.isEmpty()) {
                uninstall();
            }
            else if (sShouldCapture){
                sShouldCapture = false;
                for( CoderExceptionLogger client2 : CLIENTS) {
                    if (client2.getScreenshotPolicy() == ScreenshotPolicy.CREATE) {
                        sShouldCapture = true;
                        break;
                    }
                }

            }
        }

        private static synchronized void install()
        {
            if (sActive) {
                return;
            }

            if (sThreadPool == null) {
                sThreadPool = Executors.newSingleThreadExecutor();
            }

            if (sShouldCapture && sRobot == null) {
                try {
                    sRobot = new Robot();
                } catch (AWTException ex) {
                    // Screenshots are skipped while sRobot is null.
                }
            }

            // This is true only on runtimes older than Java 7. In that case the AWT handler
            // property is also set, and its earlier value is saved so uninstall() can restore or
            // clear it.
            if( JAVA_NOT_DOLPHIN_OR_LATER ) {
                //Register coder Exception handler with system
                sPreviousHandlerClassName = System.getProperty(SUN_EXCEPTION_HANDLER_KEY);
                System.setProperty(SUN_EXCEPTION_HANDLER_KEY, CoderExceptionHandler.class.getName());
            }

            // The previous default handler is kept so uninstall() can put it back when the last
            // client leaves.
            sPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CoderExceptionHandler(sPreviousHandler));
            sActive = true;
        }

        private static synchronized void uninstall()
        {
            if (!sActive) {
                return;
            }

            //Uninstall default exception handlers
            Thread.setDefaultUncaughtExceptionHandler(sPreviousHandler);
            if( JAVA_NOT_DOLPHIN_OR_LATER ) {
                if (sPreviousHandlerClassName != null) {
                    System.setProperty(SUN_EXCEPTION_HANDLER_KEY, sPreviousHandlerClassName);
                } else {
                    System.clearProperty(SUN_EXCEPTION_HANDLER_KEY);
                }
            }
            sRobot = null;
            if (sThreadPool != null) {
                sThreadPool.shutdown();
                sThreadPool =  null;
            }
            sActive = false;
        }

        private static boolean isThreadEventDispatchThread(Thread instance)
        {
            return instance.getClass().getName().equals( "java.awt.EventDispatchThread");
        }

        private static synchronized void processRuntimeException(final Throwable e, final Thread t)
        {
            //Capture screenshot and notify clients in separate thread
            sThreadPool.execute(new Runnable() {
                public void run()
                {
                    // This takes the handler lock again on the pool thread, so capture cannot
                    // overlap register, unregister or uninstall.
                    BufferedImage screenCapture = null;
                    synchronized (ExceptionHandler.class) {
                        if (sShouldCapture && sRobot != null) {
                            // The bounds start at the origin with the default screen size, so only
                            // the primary monitor is captured. The capture runs on the pool
                            // thread, so it shows the desktop slightly after the throw.
                            Rectangle bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
                            screenCapture = sRobot.createScreenCapture(bounds);
                        }
                    }
                    notifyClientsOfException(e, t, screenCapture);
                }
            });
        }

        private static void notifyClientsOfException(Throwable e, Thread t, BufferedImage screenCapture)
        {
            //Capture a snapshot of the current time
            final long currentTime = System.currentTimeMillis();
            // The client list is copied so iteration does not depend on later changes to CLIENTS.
            // Every client receives the same timestamp for this occurrence.
            final List<CoderExceptionLogger> clients;
            synchronized (ExceptionHandler.class) {
                clients = new LinkedList<>(CLIENTS);
            }
            for (CoderExceptionLogger client : clients) {
                client.onExceptionLogged(e, screenCapture, t, currentTime);
            }
        }


        public static class CoderExceptionHandler implements Thread.UncaughtExceptionHandler
        {
            private final Thread.UncaughtExceptionHandler fDefaultHandler;

            public CoderExceptionHandler(final Thread.UncaughtExceptionHandler defaultHandler)
            {
                fDefaultHandler = defaultHandler;
            }

            /**
             * This public no-argument constructor lets the class be instantiated by name, as the
             * system property set in install() names it. It wraps whatever default handler is
             * current at that moment.
             */
            public CoderExceptionHandler()
            {
                this(Thread.getDefaultUncaughtExceptionHandler());
            }

            public void uncaughtException(Thread t, Throwable e)
            {
                // Only exceptions from threads other than the MATLAB thread found at class
                // initialization are processed. Any others are ignored here.
                if (LOGGABLE_THREAD_PREDICATE.accept(t)) {
                    processRuntimeException(e, t);
                }
            }
        }
    }


    public static void main(String argsv[])
    {
        if (argsv.length < 1) {
            throw new IllegalArgumentException("Must specify a valid log directory");
        }

        // The one-argument constructor rewrites the log file in the given directory after every
        // new entry.
        final CoderExceptionLogger logger = new CoderExceptionLogger(new File(argsv[0]));
        logger.startLogging();

        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                JFrame window = new JFrame();

                window.add(new JButton(new AbstractAction("Runtime Exception!")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        generateRuntimeException(100);
                    }
                }));

                window.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                        // The logger is stopped and dumped before EXIT_ON_CLOSE ends the process.
                        logger.stopLogging();
                        logger.dumpToConsole();
                    }
                });

                window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setVisible(true);
            }
        });
    }

}
