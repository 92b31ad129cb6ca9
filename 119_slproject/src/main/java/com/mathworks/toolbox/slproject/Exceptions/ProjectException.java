package com.mathworks.toolbox.slproject.Exceptions;

/**
 * Base exception class for all project exceptions.
 */
public abstract class ProjectException extends Exception
{
    /**
     * This may be null, because the Throwable-only CoreProjectException constructor passes none.
     */
    private final String fLogString;

    public String getStringToLog()
    {
        return fLogString;
    }

    /**
     * Create a new ProjectException with the given message, cause and string to log.
     * @param message Message associated with this exception, for human readability.
     * @param cause The original cause for this exception.
     * @param stringToLog The string to use when logging this exception.
     */
    public ProjectException(String message, Throwable cause, String stringToLog)
    {
        super(message, cause);
        fLogString = stringToLog;
    }

    /**
     * Create a new ProjectException with the given message and string to log.
     * @param message This message is for human readability.
     * @param stringToLog The string to use when logging this exception.
     */
    public ProjectException(String message, String stringToLog)
    {
        super(message);
        fLogString = stringToLog;
    }

    /**
     * Static factory method which creates a ProjectException with a given error message.
     * @param errorMessage The error message, also used as the string to log.
     * @return A new ProjectException with a fixed error message.
     */
    public static ProjectException fromErrorMessage(String errorMessage)
    {
        // An anonymous subclass is needed because the class is abstract. Its runtime class is that
        // anonymous class, so a policy registered for ProjectException does not match it.
        return new ProjectException(errorMessage, errorMessage){};
    }
}
