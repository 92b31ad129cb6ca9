package com.mathworks.instutil;

/**
 * Starts a program with a standard user's rights from an elevated installer.
 */
public interface WinSecurity {

    void runAsStdUser(String program, String parameters, String directory) throws JNIException;
}
