/*
 * Stand-in for the host comparison tool's logger (com.mathworks.comparisons.log.Logger).
 */
package com.mathworks.comparisons.log;

import java.util.logging.Level;

public interface Logger {
    void log(Level level, String message);

    void log(Level level, Throwable throwable);
}
