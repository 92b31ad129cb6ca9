package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * This interface represents a file-copy protocol.
 */

public interface FileCopier extends Protocol {

    /**
     * Initiates an asynchronous copy of a file.
     * 
     * @param command Command to execute.
     * @param target Identifier for a remote service.
     * @param parameters Parameter values to use when transferring the file.
     * 
     * @return The future to use when checking status or waiting for completion.
     * 
     * @throws DispatchException If there is a problem when executing this command.
     */

    public CopyFuture copyFile(CopySingleFileCommand command, String target, ParameterMap parameters) throws DispatchException;
}
