/*
 * Wraps a native RSA decryptor made from the handle of a NativeRSAKeyPair; decrypt and destroy
 * each pass its long handle to native code.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public final class NativeRSADecryptor implements Decryptor {

    static {
        // Loads the library on class initialization, before any native method below can run.
        System.loadLibrary("nativecrypto");
    }

    private final long fDecryptorPtr;

    private NativeRSADecryptor(long decryptorPtr) {
        fDecryptorPtr = decryptorPtr;
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws CryptoException {
        return nativeDecrypt(fDecryptorPtr, bytes);
    }

    @Override
    public void destroy() {
        nativeDestroy(fDecryptorPtr);
    }

    public static NativeRSADecryptor create(NativeRSAKeyPair keyPair) {
        // Only the pair's handle is passed, read through the package-private getKeyPairPtr.
        return new NativeRSADecryptor(nativeCreate(keyPair.getKeyPairPtr()));
    }

    private static native byte[] nativeDecrypt(long decryptorPtr, byte[] bytes);
    private static native void nativeDestroy(long decryptorPtr);
    private static native long nativeCreate(long keyPairPtr);
}
