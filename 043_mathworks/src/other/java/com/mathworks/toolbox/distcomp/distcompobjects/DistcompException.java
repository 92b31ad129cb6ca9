package com.mathworks.toolbox.distcomp.distcompobjects;

import java.rmi.RemoteException;

/**
 * A wrapper for any checked exception that may occur within the Parallel
 * Computing Toolbox or MATLAB Distributed Computing Server code. One wrapper
 * is used for both.
 */
public final class DistcompException extends RemoteException {
    
    public DistcompException(Throwable e) {
        super("Exception occurred within Parallel Computing Toolbox or MATLAB " + "Distributed Computing Server code.", e);
    }
    
}
