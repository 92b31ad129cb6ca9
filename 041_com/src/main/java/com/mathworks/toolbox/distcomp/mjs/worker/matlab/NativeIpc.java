package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.IOException;

/**
 * Implements static native method used for IPC communication with MATLAB. Do
 * not modify this class without making matching changes to the corresponding
 * native implementation of the methods in this class.
 */
class NativeIpc {
    static {
        // A missing library makes the first use of this class fail with UnsatisfiedLinkError.
        // Every later use then fails with NoClassDefFoundError.
        System.loadLibrary("nativepctipc");
    }

    /* Make constructor private because we don't allow object creation */
    private NativeIpc() {
    }

    /*
     * native implementation of this method is uses IpcClient to connect to the
     * specified address and pass the function evaluation request and returns
     * the result
     */
    static native int feval(String pipeName, String gatewayName, byte[] fevalList, int version) throws IOException;

    /*
     * native implementation of this method is uses IpcClient to connect to the
     * specified address and returns true if successful in connecting to the
     * server, else returns false
     */
    static native boolean ping(String pipeName, int version) throws IOException;
}
