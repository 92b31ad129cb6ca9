package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Base class for exceptions raised by {@code ClusterAccess} in the process of
 * executing a remote command.
 * 
 */
public abstract class CouldNotExecuteCommandException extends RemoteMachineException {

    /**
     * Package-private, so only subclasses in this package can build one.
     */
    CouldNotExecuteCommandException(ClusterAccessErrorCode errorId, Exception ex) {
        super(errorId, ex);
    }
}
