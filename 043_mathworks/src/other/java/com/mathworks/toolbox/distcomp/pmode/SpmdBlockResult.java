/*
 * Carries one lab's SPMD block outcome: an error flag and a serialized exception object.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

public class SpmdBlockResult extends ReturnMessage {
 
    boolean fGotError;
    Object fSerializedException;
    /**
     * Shared result with sequence number -1 and no error, recorded for labs that finish without
     * sending their own result.
     */
    public static SpmdBlockResult NO_ERROR_RESULT =
        new SpmdBlockResult( -1, false, null );
    
    public SpmdBlockResult( long aSequenceNumber, boolean aGotError, Object aException ) {
        super( aSequenceNumber );
        fGotError = aGotError;
        fSerializedException = aException;
    }

    public boolean isError() {
        return fGotError;
    }
    
    public Object getException() {
        return fSerializedException;
    }
}
