package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Interface indicating that a class can copy files.
 */
public interface FileCopier extends Protocol {

    /**
     * Begins copying the file specified in the command to or from the specified host.
     * 
     * @param command the command to execute.
     * @param host the host to execute the command on.
     * @param protocolParameters the protocol parameters to use with the copy operation.
     * 
     * @return the future representing the copy.
     * @throws DispatchException if there is a failure to dispatch the command.
     */
    CopyFuture copyFile(final CopyCommand command, final String host, final ParameterMap protocolParameters)
            throws DispatchException;

}
