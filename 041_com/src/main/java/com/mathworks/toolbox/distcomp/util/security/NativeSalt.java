/*
 * Holds a native salt as a long handle, created fresh for AES or loaded from bytes, and exported
 * with getBytes; the AES and bootstrap cryptors read the handle via getSaltPtr.
 */
package com.mathworks.toolbox.distcomp.util.security;

public final class NativeSalt {

    static {
        System.loadLibrary("nativecrypto");
    }

    private final long fSaltPtr;

    private NativeSalt(long saltPtr) {
        fSaltPtr = saltPtr;
    }

    public static NativeSalt createAES() {
        return new NativeSalt(nativeCreateAESSalt());
    }

    public static NativeSalt load(byte[] bytes) {
        return new NativeSalt(nativeLoadSalt(bytes));
    }

    /**
     * Package-private, so only classes in this package see the handle.
     */
    long getSaltPtr() {
        return fSaltPtr;
    }

    public byte[] getBytes() {
        return nativeGetBytes(fSaltPtr);
    }

    public void destroy() {
        nativeDestroy(fSaltPtr);
    }

    private static native long nativeCreateAESSalt();
    private static native long nativeLoadSalt(byte[] bytes);
    private static native byte[] nativeGetBytes(long saltPtr);
    private static native void nativeDestroy(long saltPtr);
}
