package com.mathworks.mvm.exec;

/*
 * Stand-in for the host engine's error of an interrupted request
 * (com.mathworks.mvm.exec.MvmInterruptedException).
 */
public class MvmInterruptedException extends MvmException {

    public MvmInterruptedException(String message) {
        super(message);
    }
}
