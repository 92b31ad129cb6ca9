/*
 * Thrown by PathUtils.findMatlabRoot when the argument, matlabroot property and MATLABROOT
 * variable are all null.
 */
package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;

public class MatlabRootUnknownException extends RemoteExecutionException {
    public MatlabRootUnknownException() {
        super("The MATLAB root path has not been specified.");
    }
}
