package com.mathworks.toolbox.distcomp.nativedmatlab;

/**
 * Provides static methods for invoking native code to CHECK the native environment.
 */
public class NativeMethods {
    
    static {
        // Loaded when the class is first used. If the library cannot be loaded, class
        // initialization fails and none of these methods can be called.
        System.loadLibrary("nativedmatlab");
    }

    // Prevent instantiation
    private NativeMethods() {
    }

    public static native boolean testForFeature(String featureName);
    
    /**
     * Get the number of physical cores of the machine the JVM is running on.
     * 
     * @return the number of physical cores
     */
    public static native int getNumberOfPhysicalCores();
}
