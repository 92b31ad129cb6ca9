package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.PrintStream;

/**
 * Utility to print out errors in a consistent format.
 * 
 */


public final class ErrorPrinterImpl implements ErrorPrinter {

    /** Print a stack trace. */
    private static final boolean STACKTRACE = true;
    
    /** Do not print a stack trace. */
    private static final boolean NOSTACKTRACE = false;
    
    /**
     * Destination to which all output is sent.
     */
    private final PrintStream fOutStream;
    
    /**
     * Creates a new ErrorPrinterImpl.
     */
    public ErrorPrinterImpl() {
        // Without an explicit stream, all output goes to standard error.
        fOutStream = System.err;
    }
    
    /**
     * Creates a new ErrorPrinterImpl writing output to {@code outStream}.
     * @param outStream the stream to which all output is sent.
     */
    public ErrorPrinterImpl(PrintStream outStream) {
        fOutStream = outStream;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.ErrorPrinter#printError(java.lang.String, java.lang.Exception)
     */
    public void printError(String description, Exception e) {
        // The description is printed on its own line, ahead of the throwable's report.
        fOutStream.println(description);
        printError(e);
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.ErrorPrinter#printError(java.lang.Throwable)
     */
    public void printError(Throwable e) {
        // A DistcompDiagnosticException is reported without a stack trace and with its causes
        // listed deepest first. Any other throwable gets a full stack trace and a forward cause
        // chain with class names.
        if (e instanceof DistcompDiagnosticException) {
            printThrowable(e, NOSTACKTRACE);
        } else {
            printThrowable(e, STACKTRACE);
        }
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.ErrorPrinter#printThrowable(java.lang.Throwable, boolean)
     */
    public void printThrowable(Throwable t, boolean displayStackTrace) {
        
        String errorMessage = "";
        
        String localizedMessage;
        
        if (displayStackTrace) {
            // The stack trace is written to fOutStream, alongside the rest of the report.
            t.printStackTrace(fOutStream);
            // The class name prefix is added only alongside a stack trace.
            errorMessage += t.getClass().getName() + ": ";
        }
        
        // A null message is appended as the text "null".
        errorMessage += t.getMessage();
        
        if (displayStackTrace) {
            localizedMessage = getCauseMessage(t.getCause());
        } else {
            // Both helpers return an empty string, never null, when t has no cause.
            localizedMessage = getReverseCauseMessage(t.getCause(), true);
        }

        printError(errorMessage, localizedMessage);
        
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.ErrorPrinter#printError(java.lang.String, java.lang.String)
     */
    public void printError(String errorMessage, String localizedMessage) {
        // println adds a second newline, so a blank line follows the error message.
        fOutStream.println(errorMessage + "\n");
        if (localizedMessage != null && localizedMessage.length() > 0) {
            String indent = "   ";
            String replacement = "\n" + indent;
            // Every line after the first is indented by three spaces. For example, "a\nb" becomes
            // "   a\n   b" after this step and the next.
            String replacementWithCause = localizedMessage.replaceAll("\n", replacement);
            // The "^" pattern matches only at the very start, so this indents the first line,
            // which the previous replacement cannot reach.
            replacementWithCause = replacementWithCause.replaceFirst("^", indent);
            fOutStream.println(ErrorPrinterMessageCode.ErrorCauseTemplate.createLocalizedMessage(replacementWithCause));
        }
    }
    
    /**
     * <p>
     * Retrieve the chain of cause messages as a single string, in reverse order: the
     * deepest cause comes first and each enclosing cause follows it on a new line,
     * preceded by a separator message.
     * </p>
     *
     * @param cause the underlying cause of an error.
     * @param useLocalizedMessage whether to use {@link Throwable#getLocalizedMessage()}
     * rather than {@link Throwable#getMessage()}.
     * @return the full cause message. 
     * 
     */
    public static String getReverseCauseMessage(final Throwable cause, boolean useLocalizedMessage) {
        // Messages are inserted at the front, so the result reads deepest cause first. For A
        // caused by B caused by C the result is "C", newline, separator + "B", newline, separator
        // + "A". A null cause gives an empty string.
        final StringBuilder localizedMessage = new StringBuilder();
        
        // The message associated with the cause could be nested, so attach
        // them all together if this is the case.
        Throwable currentCause = cause;
        while( currentCause != null ) {
            if (localizedMessage.length() > 0) {
                localizedMessage.insert(0, "\n");
            }
            // A null message is inserted as "null".
            localizedMessage.insert(0, useLocalizedMessage ? currentCause.getLocalizedMessage() : currentCause.getMessage());
            
            // The chain is advanced before the check. A message gets a separator only when a
            // deeper cause exists, so the deepest message, which ends up first, has none.
            currentCause = currentCause.getCause();
            if( currentCause != null ) {
                localizedMessage.insert(0, useLocalizedMessage ?
                        ErrorPrinterMessageCode.ReverseCauseMessage.createLocalizedMessage() : 
                            ErrorPrinterMessageCode.ReverseCauseMessage.createMessage());
            }
        }
        
        return localizedMessage.toString();
        
    }//END getReverseCauseMessage

    /**
     * Returns the class of each error causing throwable plus the associated details
     * message (from {@link Throwable#getLocalizedMessage()}) as a single string.
     * 
     * @param cause the error causing throwable which needs to have cause message. 
     * @return the full cause message including class name. 
     */
    private String getCauseMessage(final Throwable cause) {
        // Causes are appended outermost first as "class: message", joined by the CausedByMessage
        // text. A null cause gives an empty string.
        final StringBuilder causeMessage = new StringBuilder();

        // The message associated with the cause could be nested, so attach
        // them all together if this is the case.
        Throwable currentCause = cause;
        while (currentCause != null) {
            causeMessage.append(currentCause.getClass().getName()).append(": ");
            causeMessage.append(currentCause.getLocalizedMessage());
            currentCause = currentCause.getCause();
            if (currentCause != null) {
                causeMessage.append(ErrorPrinterMessageCode.CausedByMessage.createLocalizedMessage());
            }
        }

        return causeMessage.toString();
    }
    
        
    /**
     * Message codes used by this error printer.
     */
    private enum ErrorPrinterMessageCode implements I18nMatlabIdentifiedMessageCreator {
        
        /**
         * Each constant name forms both its resource bundle key and its message ID, so renaming a
         * constant changes both.
         */
        ErrorCauseTemplate,
        ReverseCauseMessage,
        CausedByMessage,
        ;
        
        /** The location of the resource bundle to be used for localized messages. */
        private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.util.resources.RES_util";
        
        /** 
         * A prefix for the keys in the resource bundle. For JobManager messages, this will be:
         * parallel.cluster.jobmanager.<error-code-constant-name>.
         */
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.jobmanager.";
        
        /**
         * A prefix for message identifiers in MATLAB associated with errors produced by the
         * JobManager. For JobManager messages this will be:
         * parallel:cluster:jobmanager:<error-code-constant-name>
         */
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:jobmanager:";
        
        /**
         * Creates a new message but without performing any localization on the arguments.
         * 
         * @param args error arguments to insert into the message
         * @return a new message
         */
        public String createMessage(Object... args) {
            return MessageGenerator.createMessage(this, false, args);
        }
        
        /**
         * Creates a new message using the arguments to build a localized message. The
         * arguments to this method will subsequently be used as substitutions into a
         * message template.
         * 
         * @param args error arguments to insert into the message
         * @return a new message
         */
        public String createLocalizedMessage(Object... args) {
            return MessageGenerator.createLocalizedMessage(this, false, args);
        }
        
        /**
         * Returns a name of resource bundle to be used for localized messages.
         * 
         * @return a name of resource bundle to be used for localized messages
         */
        public String getResourceBundleName() {
            return RESOURCE_BUNDLE_NAME;
        }
        
        /**
         * Returns the key of the resource string to be used as a locale sensitive element of a
         * formatted message.
         * 
         * @return the resource bundle key for this message.
         */
        public String getBundleKey() {
            // For example, CausedByMessage maps to the key
            // parallel.cluster.jobmanager.CausedByMessage.
            return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
        }
        
        /**
         * Returns an identifier for this message type. 
         * <p> 
         * A message identifier is a unique identifier that identifies a message type that can be issued for
         * a particular error. Message identifiers are of the general form:
         * component:subcomponent:mnemonic.
         * </p>
         * <p>
         * The prefix parallel:cluster:jobmanager: is used, followed by the name of the
         * message (mnemonic), to identify the message type.
         * </p>
         * 
         * @return a message identifier for this message type.
         */
        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.name();
        }
    }
}
