/*
 * Wraps a failed remote command of an ExecuteCommandChore, using the chore's log prefix as the
 * message. An interruption is tagged ErrorCode.COMPLETEOP; a RemoteExecutionException is not.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

public class CouldNotExecuteCommandException extends RemoteMachineException {

    CouldNotExecuteCommandException(ExecuteCommandChore chore, RemoteExecutionException cause)
    {
        super(chore.logPrefix(), cause);
    }
    
    
    CouldNotExecuteCommandException(ExecuteCommandChore chore, InterruptedException cause)
    {
        super(ErrorCode.COMPLETEOP, chore.logPrefix(), cause);
    }
    
}
