/*
 * Stand-in for the host comparison tool's shared log (com.mathworks.comparisons.log.SingletonComparisonLogger):
 * java.util.logging under the name "comparisons".
 */
package com.mathworks.comparisons.log;

import java.util.logging.Level;

public final class SingletonComparisonLogger implements Logger {
    private static final SingletonComparisonLogger INSTANCE = new SingletonComparisonLogger();
    private final java.util.logging.Logger fLogger = java.util.logging.Logger.getLogger("comparisons");

    private SingletonComparisonLogger() {
    }

    public static SingletonComparisonLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(Level level, String message) {
        fLogger.log(level, message);
    }

    @Override
    public void log(Level level, Throwable throwable) {
        fLogger.log(level, throwable.getMessage(), throwable);
    }
}
