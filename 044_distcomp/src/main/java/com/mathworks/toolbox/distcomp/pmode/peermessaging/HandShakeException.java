/*
 * A handshake failure that carries a HandShakeErrorCode. It extends UnknownServiceException, an
 * IOException, so it passes through IOException handlers such as those in
 * HandShake.readUntilBufferFull. Each code maps to a fixed identifier string, which
 * getMatlabErrorIdPostfix returns.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import java.net.UnknownServiceException;

public final class HandShakeException extends UnknownServiceException {
	public static enum HandShakeErrorCode {
        REMOTE_BOOTSTRAP_LENGTH_INCORRECT("RemoteBootstrapLengthIncorrect"),
        VERSION_MISMATCH("VersionMismatch"),
        PROTOCOL_MISMATCH("ProtocolMismatch"),
        GROUP_ID_MISMATCH("GroupIdMismatch"),
        REMOTE_ACKNOWLEDGE_LENGTH_INCORRECT("RemoteAcknowledgeLengthIncorrect"),
        REMOTE_ACKNOWLEDGE_INDICATES_ERROR("RemoteAcknowledgeIndicatesError"),
        END_OF_STREAM_DURING_READ("EndOfStreamDuringRead"),
        IOEXCEPTION_DURING_WRITE("IOExceptionDuringWrite"),
        IOEXCEPTION_DURING_READ("IOExceptionDuringRead"),
        CLOSED_DURING_READ("ClosedDuringRead");
        
        private final String fMatlabCode;
        
        HandShakeErrorCode(final String matlabCode) {
            fMatlabCode = matlabCode;
        }
        
        String getMatlabErrorId() {
            return fMatlabCode;
        }
    }

    private final HandShakeErrorCode fHandShakeErrorCode;
    
    public HandShakeException(final String message, final HandShakeErrorCode handShakeErrorCode) {
        super(message);
        fHandShakeErrorCode = handShakeErrorCode;
    }
    
    /**
     * UnknownServiceException has no constructor that takes a cause, so the cause is attached with
     * initCause.
     */
    HandShakeException(final String message, final Exception cause, final HandShakeErrorCode handShakeErrorCode) {
        super(message);
        initCause(cause);
        fHandShakeErrorCode = handShakeErrorCode;
    }

    /**
     * Delegates to the stored code; for example, VERSION_MISMATCH yields "VersionMismatch".
     */
    public String getMatlabErrorIdPostfix() {
        return fHandShakeErrorCode.getMatlabErrorId();
    }
}
