package com.mathworks.toolbox.distcomp.nativedmatlab;

/**
 * Provides JNI methods to answer questions about the current JVM process.
 */
public class ProcessManipulation {
    static {
        // This is the same library FreeableDirectByteBuffer loads. Repeated loadLibrary calls with
        // the same name in one class loader are ignored.
        System.loadLibrary("dctprocess");
    }

    /**
     * @return This JVM's PID
     */
    public native int getPID();

    /**
     * @return The parent PID of this JVM
     */
    public native int getParentPID();

    /**
     * @param pid A process ID
     * @return <code>true</code> if and only if the given PID represents a
     * running process
     */
    public native boolean isPIDAlive(int pid);
}
