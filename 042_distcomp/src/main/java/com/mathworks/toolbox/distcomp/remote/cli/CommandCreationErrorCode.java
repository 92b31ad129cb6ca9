package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Signals that the command-line tool could not determine what commands to
 * execute.
 */
public enum CommandCreationErrorCode
    implements I18nMatlabIdentifiedMessageCreator {

    /** The copy command could not create a file copy to the local file system. */
    CopyCommandFactoryLocalFile,

    /** The copy command could not create a file copy to the remote file system. */
    CopyCommandFactoryRemoteFile,

    /** The copy command could not create a file copy in multiple directions. */
    CopyCommandFactoryMultipleDirection,

    /** The copy command could not create a file copy with no direction. */
    CopyCommandFactoryNoDirection,

    /** The tunnel command could not create a tunnel because of an invalid direction. */
    TunnelCommandFactoryDirection,

    /** The tunnel command could not create a tunnel with an invalid local port. */
    TunnelCommandFactoryLocalPort,

    /** The tunnel command could not create a tunnel with an invalid remote port. */
    TunnelCommandFactoryRemotePort,

    /**
     * An MDCE command could not be created.
     * 
     * @param commandLine This argument evaluates to the command line
     *                    potentially used to create the MDCE command.
     */
    MdceCommandCreation,
    
    /**
     * The remote execution aspect of the tool required the user to answer a
     * yes or no question. However, the answer provided by the user was not
     * interpretable into a choice of action (e.g. if the newline character
     * stands alone).
     */
    UserPromptNoValidOption,
    
    /**
     * During the resolution of a parameter used to resolve a command, the root
     * could not be used.
     * 
     * @param remotePath This argument evaluates to the root from which the
     *                   value is resolved.
     * @param matlabRoot This argument evaluates to the resolved value of the
     *                   root from which resolution takes place.
     */
    MatlabRoot;

    /** The fully-qualified name of the java resource bundle. */
    private static final String RESOURCE_BASE_NAME
        = "com.mathworks.toolbox.distcomp.remote.cli.resources.RES_remote_cli";

    /** The fixed key prefix for all messages. */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.remote.CommandCreation.";

    /** The fixed identifier for all messages. */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:remote:CommandCreation:";
    
    /**
     * The id is the prefix plus the constant's name; for example, MatlabRoot gives
     * "parallel:remote:CommandCreation:MatlabRoot". Renaming a constant changes both this id and
     * the bundle key.
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + toString();
    }
    
    /**
     * Every constant, and CommandExecutionErrorCode as well, reads from this one bundle. The key
     * prefixes keep their entries apart.
     */
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }
    
    /**
     * For example, TunnelCommandFactoryLocalPort gives the key
     * "parallel.remote.CommandCreation.TunnelCommandFactoryLocalPort", which must exist in the
     * bundle.
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + toString();
    }
    
    /**
     * Arguments are passed through in order and must match the placeholders documented on each
     * constant. For example, MatlabRoot expects remotePath and then matlabRoot.
     */
    public String createMessage(Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    /**
     * This takes the same arguments and flag as createMessage, so both forms are built from
     * identical inputs.
     */
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this,
                                                       false,
                                                       arguments);
    }
    
}
