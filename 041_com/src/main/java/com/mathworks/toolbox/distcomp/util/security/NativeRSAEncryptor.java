/*
 * Wraps a native RSA encryptor made from the handle of a NativeRSAKeyPair; encrypt and destroy
 * each pass its long handle to native code.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public final class NativeRSAEncryptor implements Encryptor {

    static {
        // Loads the library on class initialization, before any native method below can run.
        System.loadLibrary("nativecrypto");
    }

    private final long fEncryptorPtr;

    private NativeRSAEncryptor(long encryptorPtr) {
        fEncryptorPtr = encryptorPtr;
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws CryptoException {
        return nativeEncrypt(fEncryptorPtr, bytes);
    }

    @Override
    public void destroy() {
        nativeDestroy(fEncryptorPtr);
    }

    public static NativeRSAEncryptor create(NativeRSAKeyPair keyPair) {
        // Only the pair's handle is passed, read through the package-private getKeyPairPtr.
        return new NativeRSAEncryptor(nativeCreate(keyPair.getKeyPairPtr()));
    }

    private static native byte[] nativeEncrypt(long encryptorPtr, byte[] bytes);
    private static native void nativeDestroy(long encryptorPtr);
    private static native long nativeCreate(long keyPairptr);
}
