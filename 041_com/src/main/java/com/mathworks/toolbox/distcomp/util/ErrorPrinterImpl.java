package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.PrintStream;

/**
 * ErrorPrinter implementation for printing dynamic-format localized text
 */
public final class ErrorPrinterImpl implements ErrorPrinter {
    
    private static final boolean STACKTRACE   = true;
    private static final boolean NOSTACKTRACE = false;
    
    private final PrintStream fOutStream;
    
    private final boolean fPrettyPrint;

    /**
     * Constructor which defaults to printing to System.err with pretty printing
     */
    public ErrorPrinterImpl() {
        fOutStream = System.err;
        fPrettyPrint = true;
    }
    
    /**
     * Constructor which takes an outputStream to print to (and whether to
     * print it "pretty" or not).
     * @param stream stream to print to
     * @param prettyPrint whether to use the pretty format
     */
    public ErrorPrinterImpl(PrintStream stream, boolean prettyPrint) {
        fOutStream = stream;
        fPrettyPrint = prettyPrint;
    }

    @Override
    public void printError(String errorSection, Exception actionPerformed) {
        fOutStream.println(errorSection);
        printError(actionPerformed);
    }
    
    @Override
    public void printError(Throwable actionPerformed) {
        // Diagnostic exceptions print without a stack trace; all others print with one.
        if (actionPerformed instanceof DistcompDiagnosticException) {
            printThrowable(actionPerformed, NOSTACKTRACE);
        } else {
            printThrowable(actionPerformed, STACKTRACE);
        }
    }

    @Override
    public void printThrowable(final Throwable mainThrowable, final boolean trace) {
        String firstExMessage = "";
        if (trace) {
            // The stack trace is written to fOutStream.
            mainThrowable.printStackTrace(fOutStream);
            firstExMessage += mainThrowable.getClass().getName() + ": ";
        }
        // Print out the message for the first throwable
        firstExMessage += mainThrowable.getMessage();
        // Print out a short explanation of the underlying cause chain
        final String underlyingExMessage;
        // The main throwable's message is already above, so only its causes are listed: deepest
        // first and localized in pretty mode without a trace, otherwise top-down with class names.
        if ((! trace) && fPrettyPrint) {
            underlyingExMessage = getReverseCauseMessage(mainThrowable.getCause(), true);
        } else {
            underlyingExMessage = getCauseMessage(mainThrowable.getCause());
        }
        printError(firstExMessage, underlyingExMessage);
    }
    
    @Override
    public void printError(final String titleMessage, final String causeMessage) {
        if (fPrettyPrint) {
            fOutStream.println(titleMessage + "\n");
            if (causeMessage != null && causeMessage.length() > 0) {
                final String prefix = "   ";
                // Indents every line, so "a\nb" becomes "   a\n   b".
                final String prefixedCauseMessage = causeMessage.replaceAll("\n", "\n" + prefix).replaceFirst("^", prefix);
                fOutStream.println(ErrorPrinterMessageCode.ErrorCauseTemplate.createLocalizedMessage(prefixedCauseMessage));
            }
        } else {
            // A null cause prints as "title: null"; printThrowable always passes a string, so with
            // no cause the line ends in ": ".
            fOutStream.println(titleMessage + ": " + causeMessage);
        }
    }
    
    /**
     * Builds by inserting at the front, so the deepest cause comes first. For A caused by B caused
     * by C with messages a, b, c it gives "c\nRb\nRa", R being ReverseCauseMessage. Null messages
     * are skipped, and R is added only when a deeper cause has a message.
     */
    public static String getReverseCauseMessage (Throwable actionPerformed,
            boolean localized) {
        final StringBuilder reverseCauseMessage = new StringBuilder();
        
        String message = (actionPerformed != null)
                         ? (localized ? actionPerformed.getLocalizedMessage() : actionPerformed.getMessage())
                         : null;
        
        while (actionPerformed != null) {
            if (message != null) {
                if (reverseCauseMessage.length() > 0) {
                    reverseCauseMessage.insert(0, "\n");
                }
                reverseCauseMessage.insert(0, message);
            }
            
            // Move up the causal chain
            actionPerformed = actionPerformed.getCause();
            message = (actionPerformed != null)
                      ? (localized ? actionPerformed.getLocalizedMessage() : actionPerformed.getMessage())
                      : null;
            
            if (message != null) {
                reverseCauseMessage.insert(0, localized ? ErrorPrinterMessageCode.ReverseCauseMessage.createLocalizedMessage()
                        : ErrorPrinterMessageCode.ReverseCauseMessage.createMessage());
            }            
        }

        return reverseCauseMessage.toString();
    }
    
    /**
     * Top-down: "X: m", then CausedByMessage, then "Y: n"; a null start gives an empty string.
     */
    private String getCauseMessage(Throwable actionPerformed) {
        final StringBuilder causeMessage = new StringBuilder();
        
        while (actionPerformed != null) {
            causeMessage.append(actionPerformed.getClass().getName()).append(ExceptionClassSeparator);
            // A null message is appended as "null".
            causeMessage.append(actionPerformed.getLocalizedMessage());
            // Move down the chain
            actionPerformed = actionPerformed.getCause();
            // If there is a cause, then print a separator
            if (actionPerformed != null) {
                causeMessage.append(ErrorPrinterMessageCode.CausedByMessage.createLocalizedMessage());
            }
        }
        return causeMessage.toString();
    }
    
    private static final String ExceptionClassSeparator = ": ";
    
    /**
     * MessageCode Enum which contains ErrorPrinterImpl
     * message formats to be printed out.
     */
    private enum ErrorPrinterMessageCode implements I18nMatlabIdentifiedMessageCreator {
        
        /**
         * Default Template for printing a cause Message
         * 
         * Input for template is message text which is printable
         * by simply placing it on the console
         */
        ErrorCauseTemplate,
        
        /**
         * Message which describes that what will be printed out is "reversed"
         * from the order the Throwable is initially presented to the user
         * 
         * (i.e. "lowest-level cause" first)
         */
        ReverseCauseMessage,
        
        /**
         * Message which describes a connector between two Exceptions in a cause chain
         */
        CausedByMessage;

        /**
         * Base name for the resource bundle used by this enumeration
         * of MathWorks MessageID
         */
        private static final String RESOURCE_BUNDLE_NAME =
            "com.mathworks.toolbox.distcomp.util.resources.RES_util";

        /**
         * Prefix used for building resource bundle keys
         */
        private static final String RESOURCE_BUNDLE_KEY_PREFIX =
            "parallel.cluster.jobmanager.";

        /**
         * Prefix used for building message IDs out of keys in
         * the resource bundle
         */
        private static final String MATLAB_ERROR_ID_PREFIX =
            "parallel:cluster:jobmanager:";

        @Override
        public String createMessage(Object... arguments) {
            return MessageGenerator.createMessage(this, false, arguments);
        }

        @Override
        public String createLocalizedMessage(Object... arguments) {
            return MessageGenerator.createLocalizedMessage(this, false,
                    arguments);
        }

        @Override
        public String getResourceBundleName() {
            return RESOURCE_BUNDLE_NAME;
        }

        /**
         * Keys and IDs come from the constant name, so renaming a constant changes both, e.g.
         * "parallel.cluster.jobmanager.CausedByMessage".
         */
        @Override
        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
        }

        @Override
        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.name();
        }

    }

}
