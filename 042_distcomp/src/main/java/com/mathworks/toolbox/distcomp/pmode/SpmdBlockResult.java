/*
 * Carries an spmd block's outcome back as a return message: an error flag plus an opaque
 * serialized exception, tied through the superclass to the originating call's sequence number;
 * instances never change after construction.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

final class SpmdBlockResult extends DefaultReturnMessage {
    private final boolean fGotError;
    private final Object fSerializedException;
    
    /**
     * Shared success result with sequence number -1 and no exception, so getException returns null
     * for it.
     */
    static final SpmdBlockResult NO_ERROR_RESULT = new SpmdBlockResult(-1, false, null);

    SpmdBlockResult(long originalSequenceNumber, boolean gotError, Object serializedException) {
        super(originalSequenceNumber);
        fGotError = gotError;
        fSerializedException = serializedException;
    }
    
    public boolean isError() {
        return fGotError;
    }
    
    public Object getException() {
        return fSerializedException;
    }
    
    @Override
    public String toString() {
        // Prints only the sequence number and error flag, never the exception object.
        return getClass().getName() + "[fOriginalSequenceNumber = "
                                    + fOriginalSequenceNumber
                                    + ", fGotError = "
                                    + fGotError + "]";
    }
}
