package com.mathworks.widgets.text;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The text widgets' logger for exceptions they recover from (a bad location while the text
 * changes under the fold side bar or the fold manager): logged at debug level, not shown.
 */
public final class ErrorLogger {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private final Logger fLogger = Logger.getLogger("com.mathworks.widgets.text");

    private ErrorLogger() {
    }

    public static ErrorLogger getLogger() {
        return INSTANCE;
    }

    public void nbDebugLog(Throwable t) {
        fLogger.log(Level.FINE, t.getMessage(), t);
    }
}
