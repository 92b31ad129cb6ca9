package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.Serializable;

/**
 * Describes an error that occurred when transferring data.
 */
public final class TransferError extends TransferCommand
{
    //
    // Used to preserve previous behavior
    //
    private final String fErrorID;
    private final String fErrorMsg;
    
    //
    // Used to construct localized messages
    //
    private final TransferErrorCode fErrorCode;
    /**
     * These are typed Serializable so the parameters can be sent along with the error.
     */
    private final Serializable[] fMessageParameters;

    /**
     * Create a new TransferError
     * 
     * @param seqNumber the sequence number of the transfer in which the
     * error occurred
     * @param errorID a human readable identifier for the error
     * @param errorMsg a human readable description of the error
     */
    TransferError( long seqNumber, String errorID, String errorMsg )
    {
        // In the plain-string form, fErrorCode and fMessageParameters stay null, so the getters
        // fall back to the stored strings.
        super( seqNumber );
        fErrorID = errorID;
        fErrorMsg = errorMsg;
        
        fErrorCode = null;
        fMessageParameters = null;
    }
    
    /**
     * Create a new TransferError from a TransferErrorCode and a list of parameters
     * with which to generate a localized string.
     * 
     * @param seqNumber the sequence number of the transfer in which the
     * error occurred
     * @param errorCode the enum from TransferErrorCode for this error
     * @param messageParameters parameters from which to construct a localized
     * message describing this error.
     */
    TransferError( long seqNumber, TransferErrorCode errorCode, Serializable... messageParameters )
    {
        // In the code form, the plain strings stay null. Called with no parameters,
        // fMessageParameters is an empty array, not null.
        super( seqNumber );
        fErrorID = null;
        fErrorMsg = null;
        
        fErrorCode = errorCode;
        fMessageParameters = messageParameters;
    }
    
    /**
     * Get a fixed identifier for the error recorded by this object
     * 
     * @return a fixed identifier for the error recorded by this object
     */
    public String getErrorIdentifier()
    {
        // A non-null code always takes precedence over fErrorID.
        return (fErrorCode != null) ? fErrorCode.getMessageID() : fErrorID;
    }

    /**
     * Get a human readable description of the error recorded by this object
     * 
     * @return a human readable description of the error recorded by this object
     */
    public String getErrorMessage()
    {
        //
        // If we have an error code, use the corresponding lookup at
        // the point where the message is used.
        // 
        // This implies the message to be displayed is being localized
        // to the client which requested the transfer
        //
        return (fErrorCode != null) ? fErrorCode.createLocalizedMessage( fMessageParameters ) : fErrorMsg;
    }
    
    ////////////////////////////////////////////////////////////////////////
    // Factory methods to create return errors for general errors. ////////
    ////////////////////////////////////////////////////////////////////////

    public static TransferError getSessionDestroyedError( final long seqNo )
    {
        return new TransferError( seqNo, TransferErrorCode.SessionDestroyed );
    }
    
    public static TransferError getLabsUnexpectedError( final long seqNo, final ProcessInstance instance, final String diaryLine )
    {
        // The order, instance then diary line, must match the placeholders of the
        // UnexpectedTransferError message.
        return new TransferError( seqNo, TransferErrorCode.UnexpectedTransferError, instance, diaryLine );
    }

    public static TransferError getLabsInterruptedError( long seqNo )
    {
        return new TransferError( seqNo, TransferErrorCode.LabTransferInterrupted );
    }
    
    public static TransferError getTransferAlreadyCancelled( long seqNo )
    {
        return new TransferError( seqNo, TransferErrorCode.TransferCancelled );
    }
    
    public static TransferError getRemoteIsAhead( long seqNo )
    {
        return new TransferError( seqNo, TransferErrorCode.RemoteEndAlreadyHalted );
    }
    
    /**
     * Transfer-related errors with an accompanying localized message
     */
    public static enum TransferErrorCode implements I18nMatlabIdentifiedMessageCreator
    {
        /**
         * Each constant name appears in both the error ID and the bundle key, so renaming one
         * needs a matching resource entry.
         */
        ClientTransferInterrupted,
        SessionDestroyed, 
        UnexpectedTransferError, 
        LabTransferInterrupted,
        TransferCancelled,
        RemoteEndAlreadyHalted;
        
        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.transfer.resources.RES_transfer";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging.";
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";

        @Override
        public String getMessageID()
        {
            // toString returns the enum name here, so SessionDestroyed gives
            // parallel:peermessaging:SessionDestroyed.
            return MATLAB_ERROR_ID_PREFIX + toString();
        }
        
        @Override
        public String getResourceBundleName()
        {
            return RESOURCE_BASE_NAME;
        }
        
        @Override
        public String getBundleKey()
        {
            // For example parallel.peermessaging.TransferCancelled, which is looked up in the
            // RES_transfer bundle.
            return RESOURCE_BUNDLE_KEY_PREFIX + toString();
        }
        
        @Override
        public String createMessage(Object... messageParameters)
        {
            return MessageGenerator.createMessage( this, false, messageParameters );
        }
        
        @Override
        public String createLocalizedMessage(Object... messageParameters)
        {
            return MessageGenerator.createLocalizedMessage( this, false, messageParameters );
        }
    }
}
