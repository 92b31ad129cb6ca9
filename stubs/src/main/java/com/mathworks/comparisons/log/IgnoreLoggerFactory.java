/*
 * Stand-in for the host comparison tool's discarding logger factory
 * (com.mathworks.comparisons.log.IgnoreLoggerFactory).
 */
package com.mathworks.comparisons.log;

import java.io.File;
import java.util.logging.Level;

public class IgnoreLoggerFactory {
    public Logger create(Level level, File folder) {
        return new Logger() {
            @Override
            public void log(Level messageLevel, String message) {
            }

            @Override
            public void log(Level messageLevel, Throwable throwable) {
            }
        };
    }
}
