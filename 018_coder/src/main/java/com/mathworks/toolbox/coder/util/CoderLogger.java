/*
 * Routes every diagnostic message through one shared fan-out target that drops messages when
 * logging is disabled or below the verbosity, and otherwise passes them to each registered file or
 * console target. The static initializer picks the default log file, registers a MATLAB shutdown
 * hook, enables logging from the preference or else the environment variable, and then adds a
 * default file target. Instances tag messages with a source object, while the static log methods
 * use a sourceless singleton. Targets must be initialized before they can write, and shutdown
 * flushes and closes them.
 */
package com.mathworks.toolbox.coder.util;

import com.mathworks.project.impl.util.Matlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

/**
 * {@link CoderLogger} provides a logging interface for
 * ASCII text logging of MATLAB Coder UI diagnostics. Messages can be written to the console (stderr) and to
 * logging files. Logging is enabled through a preference, an environment variable, or explicitly at runtime.
 */
public final class CoderLogger {
    /**
     * Holds the enabled flag, verbosity and lifecycle flags for all targets; every method is
     * synchronized, so registration, state changes and logging from different threads run one at a
     * time.
     */
    private static class MultiLogTarget extends LogTarget {
        private final Collection<LogTarget> fLogTargets;
        private Severity fVerbosity;
        private boolean fInitialized;
        private boolean fShutdown;
        private boolean fEnabled;

        MultiLogTarget(@NotNull final Collection<LogTarget> logTargets) {
            fLogTargets = new LinkedList<>(logTargets);
        }

        synchronized void setVerbosity(final Severity verbosity) {
            fVerbosity = verbosity;
        }

        /**
         * Acts only on a change of state: false to true initializes the targets and true to false
         * shuts them down, so repeated calls with the same value do nothing.
         */
        synchronized void setEnabled(final boolean enabled) {
            if (fEnabled && !enabled) {
                shutdown();
            } else if (!fEnabled && enabled) {
                initialize();
            }
            fEnabled = enabled;
        }

        /**
         * While the group is running, an existing target of the same class is shut down and
         * removed, so a second file target replaces the first. Otherwise the new target is only
         * queued, and it is initialized on the next enable.
         */
        synchronized void addLogTarget(final LogTarget logTarget) {
            for (final Iterator<LogTarget> iterator = fLogTargets.iterator(); iterator.hasNext(); ) {
                final LogTarget entry = iterator.next();
                if (entry.getClass().equals(logTarget.getClass())) {
                    if (fInitialized && !fShutdown) {
                        try {
                            entry.shutdown();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        } finally {
                            iterator.remove();
                        }
                    }
                }
            }
            // If the new target fails to initialize, it is not added, and the stack trace is
            // printed.
            if (fInitialized && !fShutdown) {
                try {
                    logTarget.initialize();
                    fLogTargets.add(logTarget);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                fLogTargets.add(logTarget);
            }
        }

        @Override
        protected synchronized void initialize() {
            if (!fInitialized) {
                // A target whose initialize throws is removed, so later log calls never reach it
                // without its stream.
                for (final Iterator<LogTarget> iterator = fLogTargets.iterator(); iterator.hasNext(); ) {
                    try {
                        iterator.next().initialize();
                    } catch (final Exception e) {
                        iterator.remove();
                        e.printStackTrace();
                    }
                }
                fInitialized = true;
                fShutdown = false;
            }
        }

        @Override
        protected synchronized void shutdown() {
            if (fInitialized && !fShutdown) {
                for (final LogTarget logTarget : fLogTargets) {
                    try {
                        logTarget.shutdown();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                // Resets the flags so that a later enable can initialize the same targets again.
                fShutdown = true;
                fInitialized = false;
            }
        }

        @Override
        protected synchronized void log(final Object source,
                final String message,
                final Object[] args,
                final Severity severity) {
            // Filtering uses the enum's declaration order; with verbosity WARNING, WARNING, ERROR
            // and ALERT pass and INFO and DEBUG are dropped. A null verbosity lets everything
            // through.
            if (fEnabled && (fVerbosity == null || severity.compareTo(fVerbosity) >= 0)) {
                for (final LogTarget target : fLogTargets) {
                    target.log(source, message, args, severity);
                }
            }
        }
    }

    public static final String CODER_LOGGING_PREF_KEY = "MatlabCoderUILoggingEnabled";
    public static final String CODER_LOGGING_ENV_KEY = "CODER_UI_LOGGING";
    /**
     * Default location of the logging file is in "$MATLAB/coder_ui_debug.txt" or if that is not
     * available, a temporary location in the system devoted to temporary files.
     */
    public static final File DEFAULT_LOGGING_FILE;

    /**
     * Must be declared before the static block, because static initializers run in textual order
     * and the block calls setEnabled and addLogTarget on it.
     */
    private static final MultiLogTarget LOGGER = new MultiLogTarget(new LinkedList<LogTarget>());
    private static final CoderLogger DEFAULT_LOGGER_SINGLETON = new CoderLogger();

    static {
        File tmpFile;
        try {
            // First try MATLAB_ROOT.
            tmpFile = new File(Matlab.matlabRoot(), "coder_ui_debug.txt");
        } catch (final Exception e) {
            // If we cannot find MATLAB root, create one in the temp location
            try {
                // The temp-file fallback is deleted when the JVM exits. If even that fails, the
                // IllegalStateException aborts class initialization.
                tmpFile = File.createTempFile("coder_ui_debug", ".txt");
                tmpFile.deleteOnExit();
            } catch (final IOException ex) {
                throw new IllegalStateException("Could not create logging file", ex);
            }
        }
        DEFAULT_LOGGING_FILE = tmpFile;
        Utilities.addMatlabShutdownCallback(new Runnable() {
            @Override
            public void run() {
                LOGGER.shutdown();
            }
        });
        // An existing preference takes precedence, and the environment variable is read only when
        // no preference is stored.
        if (Prefs.exists(CODER_LOGGING_PREF_KEY)) {
            setEnabled(Prefs.getBooleanPref(CODER_LOGGING_PREF_KEY, false));
        } else {
            final String tmpStr = System.getenv(CODER_LOGGING_ENV_KEY);
            if (tmpStr != null) {
                // "1" and "0" map to true and false. Any other text goes through
                // Boolean.parseBoolean, so "TRUE" enables logging and "yes" disables it.
                if (!tmpStr.equals("1") && !tmpStr.equals("0")) {
                    setEnabled(Boolean.parseBoolean(tmpStr));
                } else {
                    setEnabled(tmpStr.equals("1"));
                }
            }
        }
        // Added after enabling: if logging is already on, the target is initialized at once; if
        // not, it waits for the next setEnabled(true).
        LOGGER.addLogTarget(new FileLogger());
    }
    public enum Severity {INFO, DEBUG, WARNING, ERROR, ALERT}

    private final Object fSource;

    public CoderLogger(@NotNull final Object o) {
        // Requires a non-null source because the sourceless case is reserved for the private
        // constructor behind the static methods.
        assert (o != null) : "If an unscoped logger is desired, use the static logging methods instead.";
        fSource = o;
    }

    private CoderLogger() {
        // A null source makes PrintStreamLogger omit the class and hash fields from each line.
        fSource = null;
    }

    /**
     * Initializes the logger to log to the default logging file.
     */
    public static void logToFile() {
        // A null file selects DEFAULT_LOGGING_FILE in the overload below.
        logToFile((File)null);
    }

    public static void logToFile(final String filePath) {
        logToFile(new File(filePath));
    }

    public static void logToFile(final File outputFile) {
        // Adding a file target while logging runs replaces the current file target of the same
        // class, then logging is switched on.
        LOGGER.addLogTarget(outputFile != null ? new FileLogger(outputFile) : new FileLogger());
        setEnabled(true);
    }

    public static void logToConsole() {
        LOGGER.addLogTarget(new ConsoleLogger());
        setEnabled(true);
    }

    /**
     * Sets logging to be enabled or not.
     * @param enabled true to enable logging, false to disable logging
     */
    public static void setEnabled(final boolean enabled) {
        LOGGER.setEnabled(enabled);
    }

    /**
     * Only writes the preference that the static initializer reads; the current enabled state is
     * left unchanged until the class is next loaded.
     */
    public static void setAlwaysEnabled(final boolean enabled) {
        Prefs.setBooleanPref(CODER_LOGGING_PREF_KEY, enabled);
    }

    /**
     * Sets the verbosity of the logger such that any messages with a lesser severity are not logged.
     * @param severity the lower bound for messages to be logged
     */
    public static void setVerbosity(final Severity severity) {
        LOGGER.setVerbosity(severity);
    }

    public static void logInfo(final String message, final Object... args) {
        DEFAULT_LOGGER_SINGLETON.info(message, args);
    }

    public static void logDebug(final String message, final Object... args) {
        DEFAULT_LOGGER_SINGLETON.debug(message, args);
    }

    public static void logWarning(final String message, final Object... args) {
        DEFAULT_LOGGER_SINGLETON.warning(message, args);
    }

    public static void logError(final String message, final Object... args) {
        DEFAULT_LOGGER_SINGLETON.error(message, args);
    }

    public static void logAlert(final String message, final Object... args) {
        DEFAULT_LOGGER_SINGLETON.alert(message, args);
    }

    public void info(final String message, final Object... args) {
        LOGGER.log(fSource, message, args, Severity.INFO);
    }

    public void debug(final String message, final Object... args) {
        LOGGER.log(fSource, message, args, Severity.DEBUG);
    }

    public void warning(final String message, final Object... args) {
        LOGGER.log(fSource, message, args, Severity.WARNING);
    }

    public void error(final String message, final Object... args) {
        LOGGER.log(fSource, message, args, Severity.ERROR);
    }

    public void alert(final String message, final Object... args) {
        LOGGER.log(fSource, message, args, Severity.ALERT);
    }

    /**
     * The default initialize and shutdown do nothing, so targets that need no setup, such as the
     * console logger, only implement log.
     */
    public static abstract class LogTarget {
        protected void initialize() throws Exception {}
        protected void shutdown() throws Exception {}
        protected abstract void log(final Object source, final String message, final Object[] args,
                                    final Severity severity);
    }

    private static class FileLogger extends PrintStreamLogger {
        private final File fLogFile;
        private PrintStream fPrintStream;

        FileLogger(@NotNull final File logFile) {
            this.fLogFile = logFile;
        }

        FileLogger() {
            this(DEFAULT_LOGGING_FILE);
        }

        @Override
        protected void initialize() throws FileNotFoundException {
            // FileOutputStream without the append flag truncates the file, so each initialization
            // starts the log anew.
            fPrintStream = new PrintStream(new FileOutputStream(fLogFile));
        }

        @Override
        protected void shutdown() {
            // Flushes before closing so buffered lines reach the file.
            fPrintStream.flush();
            fPrintStream.close();
        }

        @Override
        protected PrintStream getPrintStream() {
            return fPrintStream;
        }
    }

    private static class ConsoleLogger extends PrintStreamLogger {
        @Override
        protected PrintStream getPrintStream() {
            // Needs no initialize or shutdown because System.err is always open.
            return System.err;
        }
    }

    public abstract static class PrintStreamLogger extends LogTarget {
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");

        @Override
        protected final void log(final Object source,
                                 final String message,
                                 final Object[] args,
                                 final Severity severity) {
            final PrintStream printStream = getPrintStream();
            // A FileLogger that was never initialized returns a null stream, and its messages are
            // skipped rather than written.
            if (printStream == null) {
                return;
            }
            final StringBuilder sb = new StringBuilder();
            if (source != null) {
                // A Class passed as the source is logged under its own name, not as
                // java.lang.Class; the hash is taken from the source object itself.
                final Class clazz = source instanceof Class ? (Class)source : source.getClass();
                sb.append("[class=").append(clazz.getName()).append(']');
                sb.append('[').append(Integer.toHexString(source.hashCode())).append(']');
            }
            sb.append("[thread=").append(Thread.currentThread().getName()).append(']');
            sb.append("[time=").append(DATE_FORMAT.format(new Date())).append(']');
            // The message is a String.format pattern. For example, ("loaded %d files", 3) gives a
            // line such as "[thread=main][time=...]\tloaded 3 files" for a sourceless logger.
            sb.append('\t').append(String.format(message, args));
            printStream.println(sb.toString());
            // Flushing after each line keeps the file current even if the process ends without a
            // shutdown.
            printStream.flush();
        }

        protected abstract PrintStream getPrintStream();
    }
}
