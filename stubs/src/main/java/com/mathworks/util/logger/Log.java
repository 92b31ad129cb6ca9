package com.mathworks.util.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the host's util library (com.mathworks.util.logger), not served by any registry:
 * a named logger with format-string messages, on java.util.logging.
 */
public final class Log {
    private final Logger fLogger;

    private Log(String name) {
        fLogger = Logger.getLogger(name);
    }

    public static Log getInstance(String name) {
        return new Log(name);
    }

    public void warn(String format, Object... args) {
        fLogger.log(Level.WARNING, String.format(format, args));
    }

    public void info(String format, Object... args) {
        fLogger.log(Level.INFO, String.format(format, args));
    }

    public void debug(String format, Object... args) {
        fLogger.log(Level.FINE, String.format(format, args));
    }
}
