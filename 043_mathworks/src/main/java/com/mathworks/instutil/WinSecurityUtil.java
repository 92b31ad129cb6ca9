package com.mathworks.instutil;

/**
 * Windows security calls of the native instutil library.
 */
public class WinSecurityUtil extends NativeUtility implements WinSecurity {

    public WinSecurityUtil(String libDir) throws JNIException {
        super(libDir);
    }

    public void runAsStdUser(String program, String parameters, String directory) throws JNIException {
        try {
            nativeRunAsStdUser(program, parameters, directory);
        } catch (Throwable t) {
            throw new JNIException(t);
        }
    }

    private native void nativeRunAsStdUser(String program, String parameters, String directory);
}
