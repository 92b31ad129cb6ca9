package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.IOException;

/**
 * Native interface to allow java process to talk to MATLAB
 */
class NativeIpc {

    static {
        // Loaded once at class initialization; if the library is absent, first use fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("nativepctipc");
    }

    /**
     * Static methods only; never instantiated.
     */
    private NativeIpc()
    {
    }

    /**
     * Tells MATLAB to perform a feval command
     * @param ipcAddress the ipc address of MATLAB
     * @throws java.io.IOException if a problem occurs while communicating with MATLAB
     * @return a status code indicating whether the feval call succeeded or not.
     */
    static native int feval(String ipcAddress, String function, byte[] argumentsAsByteArray)
        throws IOException;

    /**
     * Pings matlab
     * @param ipcAddress the ipc address of MATLAB
     * @return true on success, otherwise false.
     * @throws java.io.IOException if a problem occurs while communicating with MATLAB
     */
    static native boolean ping(String ipcAddress) throws IOException;
}
