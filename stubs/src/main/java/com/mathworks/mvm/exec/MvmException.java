/*
 * Stand-in for the host engine's error (com.mathworks.mvm.exec.MvmException).
 */
package com.mathworks.mvm.exec;

public class MvmException extends Exception {
    public MvmException(String message) {
        super(message);
    }
}
