/*
 * Wraps a native AES decryptor, held as a long handle: create builds it from the handles of a
 * NativeAESKey and a NativeSalt, and decrypt and destroy each pass that handle to native code.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public final class NativeAESDecryptor implements Decryptor {

    static {
        // Loads the library when the class is initialized, before any native method below can run.
        System.loadLibrary("nativecrypto");
    }

    private final long fDecryptorPtr;

    private NativeAESDecryptor(long decryptorPtr) {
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

    public static NativeAESDecryptor create(NativeAESKey key, NativeSalt salt) {
        return new NativeAESDecryptor(nativeCreate(key.getKeyPtr(), salt.getSaltPtr()));
    }

    private static native byte[] nativeDecrypt(long decryptorPtr, byte[] bytes);
    private static native void nativeDestroy(long decryptorPtr);
    private static native long nativeCreate(long keyPtr, long saltPtr);
}
