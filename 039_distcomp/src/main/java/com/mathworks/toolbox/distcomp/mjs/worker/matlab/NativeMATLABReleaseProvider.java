package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * Interface to native code for accessing the version of MATLAB on which the
 * worker is running.
 */
public final class NativeMATLABReleaseProvider {
    static {
        // Runs once, when the class initializes. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("nativepctGetMATLABRelease");
    }
    
    /**
     * Private constructor.  Prevents instantiation.
     */
    private NativeMATLABReleaseProvider() { }
    
    /**
     * Gets the version of MATLAB on which the worker is running.
     * @return - a string representing the release of MATLAB on
     * which the worker is running.
     */
    public static native String getMATLABReleaseString();
}
