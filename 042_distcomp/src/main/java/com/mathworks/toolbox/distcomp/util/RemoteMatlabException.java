/*
 * Converts an MvmException into a local exception that keeps the message, the ID, a category and
 * the original stack trace. maybeWrapMvmException returns any other exception unchanged.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.exec.MvmCompileException;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmInterruptedException;

import java.io.Serializable;

public class RemoteMatlabException extends Exception implements Serializable {
    public static enum Type {
        COMPILE,
        INTERRUPT,
        RUNTIME
    }
    
    private Type fType;
    private String fID;
    private StackTraceElement[] fOriginalStack;
    
    public static Exception maybeWrapMvmException(final Exception serverException) {
        // Wrap MvmExceptions in a local type
        if (serverException instanceof MvmException) {
            return new RemoteMatlabException((MvmException) serverException);
        }
        return serverException;
    }

    public Type getType() {
        return fType;
    }
    
    public RemoteMatlabException(final MvmException mvmException) {
        super(mvmException.getMessage());
        // The first matching instanceof test picks the category. Any MvmException that is neither
        // a compile nor an interrupted exception counts as RUNTIME.
        if (mvmException instanceof MvmCompileException) {
            fType = Type.COMPILE;
        } else if (mvmException instanceof MvmInterruptedException) {
            fType = Type.INTERRUPT;
        } else {
            fType = Type.RUNTIME;
        }
        fID = mvmException.getID();
        fOriginalStack = mvmException.getStackTrace();
    }

    /**
     * Returns the wrapped exception's frames rather than those recorded when this exception was
     * built.
     */
    public StackTraceElement[] getStackTrace() {
        return fOriginalStack;
    }
}
