package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * Convenience wrapper for the MJS java.util.logging.Logger.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Logger used in the MJS Toolbox.
     */
    public static final java.util.logging.Logger LOGGER = initializeLogger();

    private static java.util.logging.Logger initializeLogger() {
        return RootLog.init();
    }

    /**
     * Gets the logger level.
     *
     * @return logger level
     */
    public static Level getLevel() {
        return LOGGER.getLevel();
    }

    /**
     * Sets the logger level.
     *
     * @param level level to set logger to
     */
    public static void setLevel(final Level level) {
        LOGGER.setLevel(level);
    }

    /**
     * Checks if a given logger level will be printed out the logger stream.
     *
     * @param level level to check against logger level
     * @return {@code true} if given level will be printed out the logger, {@code false} otherwise
     */
    public static boolean isLoggable(final Level level) {
        return LOGGER.isLoggable(level);
    }

    /**
     * Logs the given supplier with the specified level against the instance that calls log.
     * <p/>
     * NOTE: We only execute the supplier if the given level is loggable.
     *
     * @param level logging level
     * @param instance instance that log is called from
     * @param supplier supplier
     */
    public static void log(final Level level, final Object instance, final Supplier<String> supplier) {
        if (isLoggable(level)) {
            log(level, instance, supplier.get());
        }
    }

    /**
     * Logs the given message with the specified level against the instance that calls log.
     *
     * @param level logging level
     * @param instance instance that log is called from
     * @param message message to log
     */
    public static void log(final Level level, final Object instance, final String message) {
        LOGGER.log(level, createMessage(instance, message));
    }

    /**
     * Logs the given supplier with the specified level against the instance that calls log and
     * throwable that was thrown.
     * <p/>
     * NOTE: We only execute the supplier if the given level is loggable.
     *
     * @param level logging level
     * @param instance instance that log is called from
     * @param supplier supplier
     * @param throwable throwable
     */
    public static void log(final Level level, final Object instance, final Supplier<String> supplier,
                           final Throwable throwable) {
        if (isLoggable(level)) {
            log(level, instance, supplier.get(), throwable);
        }
    }

    /**
     * Logs the given message with the specified level against the instance that calls log and
     * throwable message.
     *
     * @param level logging level
     * @param instance instance that log is called from
     * @param message message to log
     * @param throwable throwable
     */
    public static void log(final Level level, final Object instance, final String message,
                           final Throwable throwable) {
        LOGGER.log(level, createMessage(instance, message, throwable));
    }

    private static String createMessage(final Object instance, final String message) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Thread ").append(Thread.currentThread().getId());
        stringBuilder.append(": ");
        stringBuilder.append(instance);
        stringBuilder.append(" --> ");
        stringBuilder.append(message);
        return stringBuilder.toString();
    }

    private static String createMessage(final Object instance, final String message,
                                        final Throwable throwable) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(createMessage(instance, message));
        stringBuilder.append(":").append("\n");
        stringBuilder.append(ExceptionUtils.getStackTraceString(throwable));
        return stringBuilder.toString();
    }
}
