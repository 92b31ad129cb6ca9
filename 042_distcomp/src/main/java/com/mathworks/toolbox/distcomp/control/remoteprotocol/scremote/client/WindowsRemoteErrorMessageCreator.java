package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Creates the messages for {@link WindowsRemoteExecutionException}.
 */
final class WindowsRemoteErrorMessageCreator implements I18nMatlabIdentifiedMessageCreator {

    // MATLAB Error ID
    private static final String MATLAB_ERROR_ID = "parallel:control:remoteprotocol:WindowsRemoteExecutionException";

    // ResourceBundle Key/Value pairs containing the localizable text.
    private static final ResourceBundle sResourceBundle = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client.resources.RES_errors");

    /**
     * All state is fixed at construction, so every createMessage or createLocalizedMessage call
     * rebuilds the same text from these fields.
     */
    private final WindowsServiceControlOperation fFailedOperation;
    private final WindowsServiceControlError fError;
    private final String fCommandOutput;
    private final String fRemoteHostName;
    private final String fRemoteMATLABRoot;


    /**
     * Constructs a new WindowsRemoteErrorMessageCreator.
     *
     *
     * @param failedOperation Windows Service Control Operation that failed.
     * @param e               Windows Service Control Exception that describes the failed operation in detail.
     * @param remoteHostName  Name of the host that MATLAB is trying to start the remote execution service on.
     * @param remoteMATLABRoot Root location of the MATLAB installation on the remote host.
     */
    WindowsRemoteErrorMessageCreator(final WindowsServiceControlOperation failedOperation,
                                     final WindowsServiceControlException e,
                                     final String remoteHostName,
                                     final String remoteMATLABRoot) {
        fFailedOperation = failedOperation;
        // Only the error code and the command output are kept from the exception. The exception
        // itself travels as the cause of WindowsRemoteExecutionException.
        fError = e.getError();
        fRemoteHostName = remoteHostName;
        fCommandOutput = escapeForMessageFormat(e.getCommandOutput());
        fRemoteMATLABRoot = remoteMATLABRoot;
    }

    /**
     * Allow a constuctor without an explicit WindowsServiceControlException; the command output is set to the
     * "sc.noOutput" message.
     *
     * @param failedOperation Windows Service Control Operation that failed.
     * @param error           Windows Service Control Error.
     * @param remoteHostName  Name of the host that MATLAB is trying to start the remote execution service on.
     * @param remoteMATLABRoot Root location of the MATLAB installation on the remote host.
     */
    WindowsRemoteErrorMessageCreator(final WindowsServiceControlOperation failedOperation,
                                     final WindowsServiceControlError error,
                                     final String remoteHostName,
                                     final String remoteMATLABRoot) {
        fFailedOperation = failedOperation;
        fError = error;
        fRemoteHostName = remoteHostName;
        // This text is not empty, so createWindowsMessage formats it through "sc.output" rather
        // than using "sc.noOutput" alone. The bundle lookup happens here, at construction.
        fCommandOutput = sResourceBundle.getString("sc.noOutput");
        fRemoteMATLABRoot = remoteMATLABRoot;
    }

    /**
     * Creates and returns a Windows Remote localized error message.
     *
     * @return String The Windows remote error message.
     */
    private String createWindowsMessage(final WindowsServiceControlOperation failedOperation,
                                        final WindowsServiceControlError error,
                                        final String commandOutput,
                                        final String remoteHostName,
                                        final String remoteMATLABRoot) {

        // Get what operation was being performed. e.g. "start the service".
        final String operationStr = String.format(this.getOperationFormat(failedOperation),
                escapeForMessageFormat(remoteHostName), escapeForMessageFormat(remoteMATLABRoot));

        // Get the appropriate error message, either something specific to the operation or the "default" windows message.
        final String errorStr = String.format(this.getErrorFormat(failedOperation, error),
                escapeForMessageFormat(remoteHostName), escapeForMessageFormat(remoteMATLABRoot));

        // If there is no command output, use a specific message, otherwise dump the output.
        final String commandOutputStr;
        // Comparing against the literal means a null output does not match and takes the else
        // branch.
        if ("".equals(commandOutput)) {
            // String.format still parses the pattern even with no arguments, so a literal percent
            // sign in "sc.noOutput" must be written as %%.
            commandOutputStr = String.format(this.getScNoOutputFormat());
        } else {
            commandOutputStr = String.format(this.getScOutputFormat(), commandOutput);
        }

        // The three lines always come in this order: operation, error, command output. %n gives
        // the platform line separator. The result later becomes a MessageFormat pattern in
        // createI18nMessage, so the host name, engine root and command output are quoted for it.
        return String.format("%s%n%s%n%s", operationStr, errorStr, commandOutputStr);
    }

    /**
     * Returns the i18n format String for the "sc.output" key/val pair.
     *
     * The format accepts the following argument:
     * 0:Command Output
     *
     * @return String The i18n format String for the "sc.output" key/val pair.
     */
    private String getScOutputFormat() {
        // getString throws MissingResourceException when the key is absent, so the bundle must
        // define "sc.output".
        return sResourceBundle.getString("sc.output");
    }

    /**
     * Returns the i18n format String for the "sc.noOutput" key/val pair.
     *
     * The format takes no arguments.
     *
     * @return String The i18n format String for the "sc.noOutput" key/val pair.
     */
    private String getScNoOutputFormat() {
        return sResourceBundle.getString("sc.noOutput");
    }

    /**
     * Returns the i18n format String for the given failedOperation.
     *
     * @return String The i18n format String for the given failedOperation.
     */
    private String getOperationFormat(final WindowsServiceControlOperation failedOperation) {
        // The key of the localized resource looks like: "operation.{EnumName}". e.g. "operation.STOP"
        return sResourceBundle.getString("operation." + failedOperation.name());
    }

    /**
     * Returns the i18n format String for the error, attempts to match error-specific messages with the failedOperation first.
     *
     * @return String The i18n format String for the given error.
     */
    private String getErrorFormat(final WindowsServiceControlOperation failedOperation,
                                  final WindowsServiceControlError error) {
        // The key for operation-specific error messages looks like: "error.{WindowsServiceControlError}.{WindowsServiceControlOperation}". e.g. "error.SERVICE_ALREADY_RUNNING.INSTALL"
        final String operationSpecificErrorKey = "error." + error.name() + "." + failedOperation.name();

        // The key for non-operation-specific messages looks like: "error.{WindowsServiceControlError}". e.g. "error.SERVICE_ALREADY_RUNNING"
        final String nonOperationSpecificErrorKey = "error." + error.name();

        // The key for unknown errors looks like: "error."+UNKNOWN
        final String unknownErrorKey = "error." + WindowsServiceControlError.UNKNOWN.name();

        // Might be an error message specific to the failedOperation.
        if (sResourceBundle.containsKey(operationSpecificErrorKey)) {
            // Lookup goes from most to least specific. For SERVICE_ALREADY_RUNNING during INSTALL
            // it tries "error.SERVICE_ALREADY_RUNNING.INSTALL", then
            // "error.SERVICE_ALREADY_RUNNING", then "error.UNKNOWN".
            return sResourceBundle.getString(operationSpecificErrorKey);
        }
        // Might be an error message specific to the error.
        else if (sResourceBundle.containsKey(nonOperationSpecificErrorKey)) {
            return sResourceBundle.getString(nonOperationSpecificErrorKey);
        }
        // Otherwise, use the generic fallback error
        else {
            // There is no containsKey check here, so "error.UNKNOWN" must exist in the bundle or a
            // MissingResourceException escapes.
            return sResourceBundle.getString(unknownErrorKey);
        }
    }

    /**
     * Creates and returns the i18n Message associated from the MessageFormat attributes.
     *
     * @param locale   <code>Locale</code>
     * @param pattern  <code>String</code>
     * @param arguments <code>Object[]</code>
     * @return <code>String</code>
     */
    private String createI18nMessage(final Locale locale, final String pattern, final Object... arguments) {
        // In this case arguments should be empty
        return new MessageFormat(pattern, locale).format(arguments);
    }

    /**
     * Quotes apostrophes and opening braces so that the text reads literally in a MessageFormat pattern.
     */
    private static String escapeForMessageFormat(final String text) {
        return text == null ? null : text.replace("'", "''").replace("{", "'{'");
    }

    @Override
    public String createMessage(final Object... arguments) {
        // The passed arguments are not forwarded, so MessageFormat receives none and any {n}
        // placeholder stays as the literal text "{n}". Both methods read the same bundle, loaded
        // for the default locale when the class was initialised; only the MessageFormat locale
        // differs between them.
        return this.createI18nMessage(Locale.US, createWindowsMessage(fFailedOperation,
                                                                      fError,
                                                                      fCommandOutput,
                                                                      fRemoteHostName,
                                                                      fRemoteMATLABRoot));
    }

    @Override
    public String createLocalizedMessage(final Object... arguments) {
        return this.createI18nMessage(Locale.getDefault(), createWindowsMessage(fFailedOperation,
                                                                                fError,
                                                                                fCommandOutput,
                                                                                fRemoteHostName,
                                                                                fRemoteMATLABRoot));
    }

    /**
     * This creator exposes no bundle key or bundle name, so callers must go through createMessage
     * or createLocalizedMessage.
     */
    @Override
    public String getBundleKey() {
        throw new UnsupportedOperationException(
                "Windows Remote Exceptions don't use getResourceBundleName() for I18n");
    }

    @Override
    public String getResourceBundleName() {
        throw new UnsupportedOperationException(
                "Windows Remote Exceptions don't use getResourceBundleName() for I18n");
    }

    @Override
    public String getMessageID() {
        return MATLAB_ERROR_ID;
    }
}
