/*
 * Wraps a native AES encryptor, held as a long handle: create builds it from the handles of a
 * NativeAESKey and a NativeSalt, and encrypt and destroy each pass that handle to native code.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public final class NativeAESEncryptor implements Encryptor {

    static {
        // Loads the library when the class is initialized, before any native method below can run.
        System.loadLibrary("nativecrypto");
    }

    private final long fEncryptorPtr;

    private NativeAESEncryptor(long encryptorPtr) {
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

    public static NativeAESEncryptor create(NativeAESKey key, NativeSalt salt) {
        return new NativeAESEncryptor(nativeCreate(key.getKeyPtr(), salt.getSaltPtr()));
    }

    private static native byte[] nativeEncrypt(long encryptorPtr, byte[] bytes);
    private static native void nativeDestroy(long encryptorPtr);
    private static native long nativeCreate(long keyPtr, long saltPtr);
}
