package com.mathworks.toolbox.distcomp.util;

public interface ErrorPrinter
{
    /**
     * Helper method to print out an error along with a stacktrace of the
     * cause of the problem.
     */
    public void printError(String friendlyMsg, Exception e);
    
    /**
     * Method that takes a Throwable and prints a friendly message to stderr,
     * avoiding a stacktrace for a DistcompDiagnosticException type.
     */
    public void printError(Throwable cause);
    
    /**
     * When aStacktrace is true, causes are listed outermost first with class names; when false,
     * innermost first with messages only.
     */
    public void printThrowable(Throwable cause, boolean aStacktrace);
    
    public void printError(String mainMsg, String causeMsg);
}
