package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import org.apache.avalon.framework.logger.Logger;

/**
 * AvalonLogger: An Avalon logger which sends all information back to 
 * GenerationDisplayClient to be shown in the standard channels
 */
public class AvalonLogger implements Logger {

    /**
     * Message priorities passed to GenerationDisplayClient.
     */
    private static final int FATAL_ERROR = 1;

    /**
     * Lower numbers are more severe. The isXEnabled checks treat the client's filter as the most
     * verbose level shown: a filter of 3 enables FATAL_ERROR, ERROR and WARNING, but not INFO or
     * DEBUG.
     */
    private static final int ERROR = 2;

    private static final int WARNING = 3;

    private static final int INFO = 4;

    private static final int DEBUG = 5;

    /**
     * Created on the first getLogger call and kept from then on; getChildLogger does not return
     * it.
     */
    private static AvalonLogger sLogger = null;

    /**
     * Private constructor; use getLogger().
     */
    private AvalonLogger() {
    // do nothing
    }

    /**
     * Get the singleton AvalonLogger.
     * 
     * @return An AvalonLogger
     */
    public static AvalonLogger getLogger() {
        if (sLogger == null) {
            sLogger = new AvalonLogger();
        }
        return sLogger;
    }

    /**
     * Logger method used to log debug messages.
     * 
     * @param in_message Message to log.
     */
    public void debug(String in_message) {
        addMessage(in_message, DEBUG);
    }

    /**
     * Logger method used to log debug messages.
     * 
     * @param in_message Message to log.
     * @param in_throwable Exception from exception class (can be null).
     */
    public void debug(String in_message, Throwable in_throwable) {
        // The message goes out first at this level. The throwable's text follows as a separate
        // message, or is skipped when the throwable is null.
        debug(in_message);
        addMessage(in_throwable);
    }

    /**
     * Logger method used to log error messages.
     * 
     * @param in_message Message to log.
     */
    public void error(String in_message) {
        addMessage(in_message, ERROR);
    }

    /**
     * Logger method used to log error messages.
     * 
     * @param in_message Message to log.
     * @param in_throwable Exception from exception class (can be null).
     */
    public void error(String in_message, Throwable in_throwable) {
        error(in_message);
        addMessage(in_throwable);
    }

    /**
     * Logger method used to log fatal error messages.
     * 
     * @param in_message Message to log.
     */
    public void fatalError(String in_message) {
        addMessage(in_message, FATAL_ERROR);
    }

    /**
     * Logger method used to log fatal error messages.
     * 
     * @param in_message Message to log.
     * @param in_throwable Exception from exception class (can be null).
     */
    public void fatalError(String in_message, Throwable in_throwable) {
        fatalError(in_message);
        addMessage(in_throwable);
    }

    /**
     * Return a new logger. The name is ignored.
     * 
     * @param in_name Name of child logger (normally the name of the class.)
     * @return Logger A Logger.
     */
    public Logger getChildLogger(String in_name) {
        // Every instance holds no state and forwards to the same static GenerationDisplayClient
        // calls, so a new instance logs exactly as the singleton does.
        return new AvalonLogger();
    }

    /**
     * Logger method used to log information messages.
     * 
     * @param in_message Message to log.
     */
    public void info(String in_message) {
        addMessage(in_message, INFO);
    }

    /**
     * Logger method used to log information messages.
     * 
     * @param in_message Message to log.
     * @param in_throwable Exception from exception class (can be null).
     */
    public void info(String in_message, Throwable in_throwable) {
        info(in_message);
        addMessage(in_throwable);
    }

    /**
     * Determine if debugging information should be logged.
     * 
     * @return boolean True if debugging information should be logged.
     */
    public boolean isDebugEnabled() {
        return (getPriorityFilter() >= DEBUG);
    }

    /**
     * Determine if error information should be logged.
     * 
     * @return boolean True if error information should be logged.
     */
    public boolean isErrorEnabled() {
        return (getPriorityFilter() >= ERROR);
    }

    /**
     * Determine if fatal error information should be logged.
     * 
     * @return boolean True if fatal error information should be logged.
     */
    public boolean isFatalErrorEnabled() {
        return (getPriorityFilter() >= FATAL_ERROR);
    }

    /**
     * Determine if informational information should be logged.
     * 
     * @return boolean True if informational information should be logged.
     */
    public boolean isInfoEnabled() {
        return (getPriorityFilter() >= INFO);
    }

    /**
     * Determine if warning information should be logged.
     * 
     * @return boolean True if warning information should be logged.
     */
    public boolean isWarnEnabled() {
        return (getPriorityFilter() >= WARNING);
    }

    /**
     * Logger method used to log warning messages.
     * 
     * @param in_message Message to log.
     */
    public void warn(String in_message) {
        addMessage(in_message, WARNING);
    }

    /**
     * Logger method used to log warning messages.
     * 
     * @param in_message Message to log.
     * @param in_throwable Exception from exception class (can be null).
     */
    public void warn(String in_message, Throwable in_throwable) {
        warn(in_message);
        addMessage(in_throwable);
    }

    /**
     * Method used to add messages to the generation log.
     * 
     * @param message Plain text message
     * @param priority Priority (determines if to be displayed or not)
     */
    private void addMessage(String message, int priority) {
        // No level check happens here; every message is passed on with its priority. Callers that
        // want to skip building costly messages should test isXEnabled first.
        GenerationDisplayClient.staticAddMessage(message, priority);
    }

    /**
     * Method used to add exception messages to the generation log.
     * 
     * @param throwable Exception from exception class (can be null).
     */
    private void addMessage(Throwable throwable) {
        // Lets the two-argument log methods accept a null throwable as documented.
        if (throwable == null) {
            return;
        }
        // Exception text always goes out at priority 6, past DEBUG (5), whatever the level of the
        // message it accompanies. getLocalizedMessage returns null for a throwable without a
        // message.
        GenerationDisplayClient.staticAddMessage(throwable
            .getLocalizedMessage(),
            6);
    }

    /**
     * Method used to get the priority filter.
     * 
     * @return int priority filter
     */
    private int getPriorityFilter() {
        return (GenerationDisplayClient.staticGetPriorityFilter());
    }
};
