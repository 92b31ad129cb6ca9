package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesFuture;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;

/**
 * A file copier that also lists, removes and makes files and folders on the remote host.
 */
public interface FileSystemManipulator extends FileCopier {

    ListFileAttributesFuture list(ListFileAttributesCommand command, String host, ParameterMap protocolParameters)
        throws DispatchException;

    RemoveFileFuture remove(RemoveFileCommand command, String host, ParameterMap protocolParameters)
        throws DispatchException;

    MakeDirectoryFuture makeDirectory(MakeDirectoryCommand command, String host, ParameterMap protocolParameters)
        throws DispatchException;
}
