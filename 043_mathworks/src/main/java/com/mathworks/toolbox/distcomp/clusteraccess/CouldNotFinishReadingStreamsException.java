/*
 * Reports that a command chore's streams could not be fully read. The message is the caller's
 * text, a space, then the chore's log prefix. Both constructors, for runtime and I/O causes, tag
 * ErrorCode.COMPLETEOP.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import java.io.IOException;

public class CouldNotFinishReadingStreamsException extends RemoteMachineException {

    CouldNotFinishReadingStreamsException(ExecuteCommandChore chore, String message, RuntimeException cause)
    {
        super(ErrorCode.COMPLETEOP, message + " " + chore.logPrefix(), cause);
    }
    
    
    CouldNotFinishReadingStreamsException(ExecuteCommandChore chore, String message, IOException cause)
    {
        super(ErrorCode.COMPLETEOP, message + " " + chore.logPrefix(), cause);
    }
    
}
