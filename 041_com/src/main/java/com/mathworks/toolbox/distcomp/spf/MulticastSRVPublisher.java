/*
 * Wraps a handle from the nativespf library: create passes the service and port to native code and
 * keeps the returned pointer, which destroy hands back to native code.
 */
package com.mathworks.toolbox.distcomp.spf;

public class MulticastSRVPublisher
{
    private final long fNativePtr;

    /**
     * Loads the library at class initialisation, so the native methods can bind before create
     * runs.
     */
    static
    {
        System.loadLibrary("nativespf");
    }

    private MulticastSRVPublisher(final long nativePtr)
    {
        fNativePtr = nativePtr;
    }

    public void destroy()
    {
        nativeDestroy(fNativePtr);
    }

    public static MulticastSRVPublisher create(String service, int port)
    {
        return new MulticastSRVPublisher(nativeCreateMulticastSRVPublisher(service, port));
    }

    private static native long nativeCreateMulticastSRVPublisher(String service, int port);
    private static native void nativeDestroy(long nativePtr);
}
