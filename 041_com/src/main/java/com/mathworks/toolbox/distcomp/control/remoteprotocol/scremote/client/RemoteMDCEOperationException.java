/*
 * Base exception for remote service operations that failed. It records a
 * WindowsServiceControlError and any sc command output. getErrorBasedBaseMsgID maps that error to
 * a message ID from the remote resource class. Each handled error kind has a pair of IDs, one that
 * includes the output and one that does not, picked by whether output was captured. The first
 * constructor copies error and output from a WindowsServiceControlException; the second takes only
 * an error and records no output.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

/**
 * This class is the parent class for most RemoteMDCE*Exception's.
 *
 */
public abstract class RemoteMDCEOperationException extends WindowsRemoteExecutionException {

    /**
     * The kind of error we had.
     */
    private final WindowsServiceControlError fError;
    
    /**
     * The output from the sc command as determined by the variable {@link #fDoesCommandContainsOutput}.
     */
    private final String fCommandOutput;
    
    /**
     * Determines whether the output from the sc command contains a result or a null.
     */
    private final boolean fDoesCommandContainsOutput;
    
    /**
     * This exception should be provided an error. 
     * 
     * @param hostname     The name of the remote host.
     * @param operation    The kind of operation being performed on the service.
     * @param e            The actual underlying WindowsServiceControlException. 
     */
    RemoteMDCEOperationException(final String hostname,
                                 final WindowsMDCSOperation operation,
                                 final WindowsServiceControlException e) {
        // When built from a control exception, the output flag is true only if the
        // exception's command output is not null.
        super(hostname, operation, e);
        // Error and output are copied from the wrapped control exception so the message can be
        // chosen after the fact.
        fError = e.getError();
        fCommandOutput = e.getCommandOutput();
        // A null output sets the flag false, so the NoOutput message variants are used.
        fDoesCommandContainsOutput = fCommandOutput != null;
    }
    
    /**
     * For callers that have only an error value and no control exception; output is always absent
     * here, so only NoOutput variants can result.
     */
    RemoteMDCEOperationException(final String hostname,
                                 final WindowsMDCSOperation operation, 
                                 final WindowsServiceControlError error) {
        super(hostname, operation);
        fError = error;
        fCommandOutput = null;
        fDoesCommandContainsOutput = false;
    }
    
    protected WindowsServiceControlError getError() {
        return fError;
    }
    
    protected String getCommandOutput() {
        return fCommandOutput;
    }
    
    protected boolean getOutputStatus() {
        return fDoesCommandContainsOutput;
    }


    protected BaseMsgID getErrorBasedBaseMsgID() {
        // PERMISSION_DENIED and UNKNOWN_USER_OR_BAD_PASSWORD share one message pair; any enum
        // value not listed, such as MARKED_FOR_DELETION, falls to the unknown-error pair.
        switch (fError) {
            case FAILED_TO_CONTACT_SERVER:
                return runFailedToContactServer();
            case SERVICE_ALREADY_INSTALLED:
                return runServiceAlreadyInstalled();
            case SERVICE_NOT_INSTALLED:
                return runServiceNotInstalled();
            case PERMISSION_DENIED:
                // falls through
            case UNKNOWN_USER_OR_BAD_PASSWORD:
                return runPermissionDeniedOrBadPassword();
            case SERVICE_ALREADY_RUNNING:
                return runServiceAlreadyRunning();
            default:
                return runDefault();
        }
    }
    
    /**
     * Each helper below follows one pattern: the ScOutput ID takes operation, host and output, and
     * the ScNoOutput ID takes only operation and host.
     */
    private BaseMsgID runFailedToContactServer() {
        if (fDoesCommandContainsOutput) {
            return new remote.FailedToContactServerScOutput(getMDCSOperation(),
                                                     getRemoteHostName(),
                                                     fCommandOutput);
        } else {
            return new remote.FailedToContactServerScNoOutput(getMDCSOperation(),
                                                       getRemoteHostName());
        }
    }
    
    private BaseMsgID runServiceAlreadyInstalled() {
        if (fDoesCommandContainsOutput) {
            return new remote.RemoteMDCSServiceAlreadyInstalledScOutput(getMDCSOperation(),
                                                                 getRemoteHostName(),
                                                                 fCommandOutput);
        } else {
            return new remote.RemoteMDCSServiceAlreadyInstalledScNoOutput(getMDCSOperation(),
                                                                   getRemoteHostName());
        }
    }
    
    private BaseMsgID runServiceNotInstalled() {
        if (fDoesCommandContainsOutput) {
            return new remote.RemoteMDCSServiceNotInstalledScOutput(getMDCSOperation(),
                                                             getRemoteHostName(),
                                                             fCommandOutput);
        } else {
            return new remote.RemoteMDCSServiceNotInstalledScNoOutput(getMDCSOperation(),
                                                               getRemoteHostName());
        }
    }
    
    private BaseMsgID runPermissionDeniedOrBadPassword() {
        if (fDoesCommandContainsOutput) {
            return new remote.PermissionDeniedOnRemoteHostScOutput(getMDCSOperation(),
                                                            getRemoteHostName(),
                                                            fCommandOutput);
        } else {
            return new remote.PermissionDeniedOnRemoteHostScNoOutput(getMDCSOperation(),
                                                              getRemoteHostName());
        }
    }
    
    private BaseMsgID runServiceAlreadyRunning() {
        if (fDoesCommandContainsOutput) {
            return new remote.RemoteServiceAlreadyRunningScOutput(getMDCSOperation(),
                                                           getRemoteHostName(),
                                                           fCommandOutput);
        } else {
            return new remote.RemoteServiceAlreadyRunningScNoOutput(getMDCSOperation(),
                                                             getRemoteHostName());
        }
    }
    
    /**
     * The fallback pair reports an unknown error and still carries the operation and host, plus
     * output when present.
     */
    private BaseMsgID runDefault() {
        if (fDoesCommandContainsOutput) {
            return new remote.UnknownMDCSErrorScOutput(getMDCSOperation(),
                                                getRemoteHostName(),
                                                fCommandOutput);
        } else {
            return new remote.UnknownMDCSErrorScNoOutput(getMDCSOperation(),
                                                  getRemoteHostName());
        }
    }

}
