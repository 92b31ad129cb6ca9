package com.mathworks.toolbox.distcomp.util;

public class ErrorPrinterImpl implements ErrorPrinter
{
    static final boolean STACKTRACE = true;
    static final boolean NOSTACKTRACE = false;
    
    public void printError(String friendlyMsg, Exception e)
    {
        System.err.println(friendlyMsg);
        printError(e);
    }
    
    /**
     * Method that takes a Throwable and prints a friendly message to stderr,
     * possibly avoiding a stacktrace. 
     */
    public void printError(Throwable cause)
    {   
        // A DistcompDiagnosticException is printed without a stacktrace so
        // that a clean friendly message is printed.
        if(cause instanceof DistcompDiagnosticException)
            printThrowable(cause, NOSTACKTRACE);
        else
            printThrowable(cause, STACKTRACE);
    }
    
    public void printThrowable(Throwable aCause, boolean aStacktrace)
    {
        String mainMsg = "";
        if(aStacktrace)
        {
            // The full stack trace is printed first, and the summary line then also names the
            // exception class.
            aCause.printStackTrace();
            mainMsg = mainMsg + aCause.getClass().getName() + ": ";
        }
        // A null message appends the text "null".
        mainMsg += aCause.getMessage();
        String causeMsg = null;
        // Get a string representation of all of the causes of the 
        // exception if stacktrace is expected.
        if (aStacktrace)
        {
            // For A caused by B caused by C, this gives B's class and message, then "which is
            // caused by:", then C's.
            causeMsg = getCauseMessage(aCause.getCause());
        }
        else
        {
            // For A caused by B caused by C, this gives C's message, then "This is causing:", then
            // B's. A's message is printed separately above it.
            causeMsg = getReverseCauseMessage(aCause.getCause());
        }
        
        printError(mainMsg, causeMsg);
    }
    
    public void printError(String mainMsg, String causeMsg)
    {   
        System.err.println(mainMsg + "\n");
        
        if (causeMsg != null && causeMsg.length() > 0)
        {
            System.err.println("The cause of this problem is:\n");
            String bar = "============================================================================";
            System.err.println(bar);
            String tab = "   ";
            // Every line of the cause text is indented by three spaces. replaceAll handles the
            // lines after each newline, and replaceFirst on "^" handles the first line.
            String indentedCause = causeMsg.replaceAll("\n","\n"+tab);
            indentedCause = indentedCause.replaceFirst("^", tab);
            System.err.println(indentedCause);
            System.err.println(bar);
            System.err.println("");
        }
    }

    /**
     * Returns the message text from the given exception and all of it's causes.
     */
    private String getReverseCauseMessage(Throwable aThrow)
    {
        String causeMsg = "";
        while (aThrow != null)
        {
            // Add new lines to beginning of each new cause.
            if (causeMsg.length() > 0)
            {
                causeMsg = "\n" + causeMsg;
            }
            causeMsg = aThrow.getMessage() + causeMsg;
            aThrow = aThrow.getCause();
            if (aThrow != null) {
                causeMsg = "\nThis is causing:\n\n" + causeMsg;
            }
        }

        return causeMsg;
    }
    
    /**
     * Format the causes of an error from the exception
     */
    private String getCauseMessage(Throwable aThrow)
    {
        String causeMsg = "";
        while (aThrow != null) {
            causeMsg = causeMsg + aThrow.getClass().getName() + ": ";
            causeMsg = causeMsg + aThrow.getMessage();
            aThrow = aThrow.getCause();
            if (aThrow != null) {
                causeMsg = causeMsg + "\n\nwhich is caused by:\n";
            }
        }

        return causeMsg;
    }

}
