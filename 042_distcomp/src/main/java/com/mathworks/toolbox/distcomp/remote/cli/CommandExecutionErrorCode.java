package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Signals that the command-line tool failed to successfully execute commands.
 */
public enum CommandExecutionErrorCode
    implements I18nMatlabIdentifiedMessageCreator {

    /**
     * It was not possible to redirect the shell output of a remote client
     * to the standard streams.
     * 
     * @param hostname The remote client.
     * @param cause The cause of the exception thrown by the remote executor.
     */
    RemoteStreamRedirectShellOutput,

    /**
     * It was not possible to await the end of the dispatched command.
     * 
     * @param hostname The remote client.
     * @param cause The cause of the exception thrown by the remote executor.
     */
    AwaitCommandEnd,

    /**
     * It was not possible to dispatch the command to the named host.
     * 
     * @param hostname The remote client.
     * @param cause The cause of the exception thrown by the remote executor.
     */
    DispatchCommand,

    /**
     * The remote executor threw an exception
     * reporting an inconsistency of the protocol.
     * 
     * @param protocol The chosen protocol to use in command dispatch
     * @param hostname The remote client
     * @param cause The cause of the exception thrown by the remote executor.
     */
    InconsistentRemoteExecutorProtocol;

    /** The fully-qualified name of the java resource bundle. */
    private static final String RESOURCE_BASE_NAME
        = "com.mathworks.toolbox.distcomp.remote.cli.resources.RES_remote_cli";

    /** The fixed key prefix for all messages. */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.remote.CommandExecution.";

    /** The fixed identifier for all messages. */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:remote:CommandExecution:";
    
    /**
     * The id is the prefix plus the constant's name; for example, DispatchCommand gives
     * "parallel:remote:CommandExecution:DispatchCommand". Renaming a constant also changes its
     * bundle key.
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + toString();
    }
    
    public String getResourceBundleName() {
        // This bundle is shared with CommandCreationErrorCode, and the distinct
        // "CommandExecution." key prefix keeps the keys from colliding.
        return RESOURCE_BASE_NAME;
    }
    
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }
    
    /**
     * Argument order must follow each constant's documentation. InconsistentRemoteExecutorProtocol
     * takes the protocol first and then the host; the other constants take the host first.
     */
    public String createMessage(Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this,
                                                       false,
                                                       arguments);
    }
    
}
