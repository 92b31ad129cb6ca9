package com.mathworks.mvm.exec;

/*
 * Stand-in for the host engine's error of a request whose code does not parse
 * (com.mathworks.mvm.exec.MvmCompileException).
 */
public class MvmCompileException extends MvmException {

    public MvmCompileException(String message) {
        super(message);
    }
}
