package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.PrintStream;

/**
 * Provides basic uniform implementation of the ErrorPrinter helper interface.
 */
public final class ErrorPrinterImpl implements ErrorPrinter {

    /**
     * Named flags for printThrowable's showStackTrace argument.
     */
    private static final boolean STACKTRACE   = true;
    private static final boolean NOSTACKTRACE = false;

    private final PrintStream fOutStream;

    /**
     * Implementation outputs to System.err.
     */
    public ErrorPrinterImpl() {
        fOutStream = System.err;
    }

    /**
     * Implementation outputs to specified stream.
     *
     * @param stream the stream to write error messages to.
     */
    public ErrorPrinterImpl(PrintStream stream) {
        fOutStream = stream;
    }

    public void printError(String errorMessage, Exception exception) {
        fOutStream.println(errorMessage);
        printError(exception);
    }

    public void printError(Throwable throwable) {

        // Diagnostic exceptions print only their messages, with causes listed innermost first.
        // Everything else also gets a stack trace.
        if (throwable instanceof DistcompDiagnosticException)
        {
            // Don't print the stack trace.
            printThrowable(throwable, NOSTACKTRACE);
        }
        else
        {
            // Do print the stack trace.
            printThrowable(throwable, STACKTRACE);
        }
    }

    public void printThrowable(Throwable throwable, boolean showStackTrace) {

        String errorMessage = "";

        final String causeMessage;

        if (showStackTrace)
        {
            // The stack trace goes to the same stream as the rest of the report.
            throwable.printStackTrace(fOutStream);
            // Prefix the error message with the exception ClassName.
            errorMessage = errorMessage + throwable.getClass().getName() + ": ";
            // Outermost cause first, each prefixed with its class name. For example, A caused by B
            // gives "A: a<CausedBy>B: b".
            causeMessage = getCauseMessage(throwable.getCause());
        }
        else
        {
            // Innermost cause first, with no class names. Both helpers return an empty string, not
            // null, when there is no cause.
            causeMessage = getReverseCauseMessage(throwable.getCause());
        }

        // Append the original error message.
        errorMessage += throwable.getMessage();

        // Print the error message followed by its causes.
        printError(errorMessage, causeMessage);
    }

    public void printError(String errorMessage, String causeMessage)
    {
        // The extra "\n" leaves a blank line before the cause block.
        fOutStream.println(errorMessage + "\n");

        // Append each cause, if there is one, combined with this message.
        if (causeMessage != null && causeMessage.length() > 0) {
            // Indent all caused by information.
            final String indentation = "   ";
            // Indents the first line and every line after a newline. For example, "x\ny" becomes "
            // x\n   y".
            final String indentedCauseMessage = causeMessage.replaceAll("\n", "\n" + indentation).replaceFirst("^", indentation);

            fOutStream.println(ErrorPrinterMessageCode.ErrorCauseTemplate.createLocalizedMessage(indentedCauseMessage));
        }
    }

    /**
     * Traverse the cause of this Throwable, String appending each message in reverse to generate the correct
     * error message.
     *
     * @param throwable The Throwable to process.
     * @return The String representing the cause from the last to the first.
     */
    private String getReverseCauseMessage(Throwable throwable) {

        Throwable cause = throwable;

        final StringBuilder causeMessage = new StringBuilder();

        while (cause != null) {

            // Nothing to separate from on the first pass
            if (causeMessage.length() > 0)
            {
                // Add a new line between this message and the "Caused by" text
                causeMessage.insert(0, "\n");
            }

            // Each message is inserted at the front. For A caused by B caused by C, the result is
            // "C\n<Rev>B\n<Rev>A", where <Rev> is the ReverseCauseMessage text.
            causeMessage.insert(0, cause.getLocalizedMessage());

            cause = cause.getCause();

            if (cause != null) {
                causeMessage.insert(0, ErrorPrinterMessageCode.ReverseCauseMessage.createLocalizedMessage());
            }
        }

        return causeMessage.toString();
    }


    /**
     * Traverse the cause of this Throwable.
     * @param throwable The Throwable to process.
     * @return the String containing all the causes.
     */
    private String getCauseMessage(Throwable throwable) {

        Throwable cause = throwable;

        final StringBuilder causeMessage = new StringBuilder();

        while (cause != null) {

            causeMessage.append(cause.getClass().getName()).append(": ");
            causeMessage.append(cause.getLocalizedMessage());

            cause = cause.getCause();

            if (cause != null) {
                causeMessage.append(ErrorPrinterMessageCode.CausedByMessage.createLocalizedMessage());
            }
        }

        return causeMessage.toString();
    }


    /**
     * Strongly typed representation of the string formatting templates for Identified Error messages.
     */
    private enum ErrorPrinterMessageCode implements I18nMatlabIdentifiedMessageCreator {

        ErrorCauseTemplate,
        ReverseCauseMessage,
        CausedByMessage;

        /**
         * The bundle key and the MATLAB ID are both derived from the constant name. For example,
         * CausedByMessage becomes "parallel.cluster.jobmanager.CausedByMessage", so renaming a
         * constant breaks its lookup.
         */
        private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.util.resources.RES_util";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";


        public String createMessage(Object... args) {
            return MessageGenerator.createMessage(this, false, args);
        }


        public String createLocalizedMessage(Object... args) {
            return MessageGenerator.createLocalizedMessage(this, false, args);
        }

        public String getResourceBundleName() {
            return RESOURCE_BUNDLE_NAME;
        }

        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
        }

        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.name();
        }
    }

}
