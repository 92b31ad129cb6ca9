/*
 * Holds a native RSA key pair as a long handle with its KeySize; NativeFileRSAKeyPairProvider
 * builds it through the package-private constructor, and the RSA and bootstrap cryptors read the
 * handle via getKeyPairPtr.
 */
package com.mathworks.toolbox.distcomp.util.security;

public final class NativeRSAKeyPair {

    static {
        System.loadLibrary("nativecrypto");
    }

    private final long fKeyPairPtr;
    private final KeySize fSize;

    NativeRSAKeyPair(long keyPairPtr, KeySize size) {
        fKeyPairPtr = keyPairPtr;
        fSize = size;
    }

    long getKeyPairPtr() {
        return fKeyPairPtr;
    }

    public KeySize getSize() {
        return fSize;
    }

    public byte[] getSerializedPublicKey() {
        return nativeGetPublicKeyBytes(fKeyPairPtr);
    }

    public byte[] getSerializedPrivateKey() {
        return nativeGetPrivateKeyBytes(fKeyPairPtr);
    }

    public void destroy() {
        nativeDestroy(fKeyPairPtr);
    }

    private static native byte[] nativeGetPublicKeyBytes(long keyPairPtr);
    private static native byte[] nativeGetPrivateKeyBytes(long keyPairPtr);
    private static native void nativeDestroy(long keyPairPtr);

    /**
     * Note: the ordinals of these values are passed to the native code.
     */
    public static enum KeySize {
        /**
         * RSA1024 is ordinal 0, RSA2048 is 1 and RSA4096 is 2; NativeFileRSAKeyPairProvider also
         * puts these names into key file names, e.g. nativeprivate_RSA2048.
         */
        RSA1024,
        RSA2048,
        RSA4096
    }
}
