package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * A JobManager failed to instantiate due to a poorly specified checkpoint db directory.
 */
@SuppressWarnings("serial")
class InvalidCheckpointDirException extends Exception
{
    /**
     * Package-private, so only classes in this package can raise it.
     */
    InvalidCheckpointDirException(String message)
    {
        super(message);
    }
}
