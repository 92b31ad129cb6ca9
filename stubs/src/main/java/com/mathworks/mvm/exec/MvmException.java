/*
 * Stand-in for the host engine's error (com.mathworks.mvm.exec.MvmException).
 */
package com.mathworks.mvm.exec;

public class MvmException extends Exception {
    private final String fID;

    public MvmException(String message) {
        this(message, null);
    }

    /** An error with the engine's message identifier, such as "MATLAB:undefinedFunction". */
    public MvmException(String message, String id) {
        super(message);
        fID = id;
    }

    public String getID() {
        return fID;
    }
}
