/*
 * Lists the error codes of the remote plugin layer; each constant is one failure kind. Each
 * constant turns its own name into a MATLAB error identifier and a resource bundle key by adding a
 * fixed prefix. Message text comes from MessageGenerator, which is given the constant itself so it
 * can resolve that bundle and key.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum SpiRemoteErrorCode implements I18nMatlabIdentifiedMessageCreator {
    
    /**
     * Constant names are part of the external identifiers built below, so renaming one changes
     * both its MATLAB error ID and its bundle key.
     */
    OpenChannelJSchShell,
    
    RemoteStreamInterrupted,
    RemoteStreamIO,
    RemoteStreamUnavailable,
    
    JSchSCPEOF,
    
    JSchSCPCommandError,
    JSchSCPCommandInterpretation,
    JSchSCPDirectoryFileLength,
    JSchSCPDirectoryFormat,
    JSchDirectoryMissing,
    JSchSCPFileLength,
    JSchSCPFileFormat,
    JSchSCPBytesRead,
    PrematureEOF,
    JSchSCPAckError,
    JSchSCPFatalAckError,
    JSchSCPUnknownAck,
    JSchSCPAckErrorOnSend,
    JSchSCPFatalAckErrorOnSend,
    JSchSCPUnknownAckOnSend,
    
    JSchSCPEndOfStream,
    JSchSCPUnexpectedCode,
    
    CouldNotConnectJSchChannel,
    CouldNotCreateLeasableJSch,
    
    ProtocolFulfillmentRunMethod,
    
    RemoteCopyIO,
    RemoteCopyErrorMessage,
    
    CreateTunnelSession,
    PortForwardingTunnelCreateServerSocket,
    RunTunnelFuture,
    
    JSchCopyFileDoesNotExist,
    
    // SignalingBufferedInputStream
    InterruptedRead,
    
    RequestedPort,
    
    KnownHostNull,
    KnownHostExistence,
    KnownHostFile,
    NullPort,
    InvalidPort,
    IdleNull,
    IdleZero,
    
    // RshShellSender
    MissingRshCommand,
    CouldNotStartRshCommand,
    
    CouldNotStartLocalCommand,
    
    CouldNotStartRcpProcess,
    CouldNotStartWindowsRcpProcess,
    EmptyLocalShellSenderCommand,
    LocalShellNonLocalHost,
    LocalShellUnknownHost,
    LocalShellSocket,
    
    CouldNotConnectJSchSession,
    NullPasswordJSchSession,
    
    IdentityFileCredential,
    UnrecognizedCredential,
    SetKnownHosts,
    CanNotCreateSshSession,
    
    RcpExcludedFiles,
    
    LocalFileDoesNotExist,
    
    MissingRcpCommand,
    
    SftpExtraBytesFromShell,
    
    LocalFileMissing,
    
    JSchSFTP,
    
    JSchIO,
    CouldNotCloseInputStream,
    CouldNotCloseOutputStream,
    
    ReplacementChannel,
    
    RemoteFilePath,
    CopyToRemote,
    RemoteFileLs,
    RemoteDirPath,
    CouldNotRemoveFile,
    CouldNotRemoveDirectory,
    RemoteDirNoPath,
    CouldNotChmod,
    /**
     * The semicolon ends the constant list; a new constant is looked up under
     * parallel.remote.plugin.<Name> in the bundle named below.
     */
    RemoteDirectoryExists
    ;

    private static final String RESOURCE_BASE_NAME =
        "com.mathworks.toolbox.distcomp.remote.spi.plugin.resources.RES_remote_spi_plugin";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.remote.plugin.";
    private static final String MATLAB_ERROR_ID_PREFIX =
        "parallel:remote:plugin:";
    
    @Override
    public String getMessageID() {
        // toString of an enum constant is its declared name here, so MissingRshCommand yields
        // "parallel:remote:plugin:MissingRshCommand".
        return MATLAB_ERROR_ID_PREFIX + this.toString();
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    @Override
    public String getBundleKey() {
        // For MissingRshCommand this gives the key "parallel.remote.plugin.MissingRshCommand",
        // looked up in RESOURCE_BASE_NAME.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
    }

    @Override
    public String createMessage (Object...arguments) {
        // Delegates with this constant as the message source, so the text is built from its bundle
        // key and the caller's arguments in order.
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(Object...arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }
}
