/*
 * Wraps a native decryptor built from an RSA key pair handle, an AES key size and a salt handle;
 * decrypt and destroy pass its long handle to native code.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public final class NativeBootstrapDecryptor implements Decryptor {

    static {
        System.loadLibrary("nativecrypto");
    }

    private final long fDecryptorPtr;

    private NativeBootstrapDecryptor(long decryptorPtr) {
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

    public static NativeBootstrapDecryptor create(NativeAESKey.KeySize bootstrapKeySize, NativeSalt bootstrapSalt, NativeRSAKeyPair asymmKeyPair) {
        // The AES size goes over as its ordinal, so AES256 is sent as 2, while the salt and key
        // pair are passed as their handles.
        return new NativeBootstrapDecryptor(nativeCreate(bootstrapKeySize.ordinal(), bootstrapSalt.getSaltPtr(), asymmKeyPair.getKeyPairPtr()));
    }

    private static native byte[] nativeDecrypt(long nativePtr, byte[] bytes);
    private static native void nativeDestroy(long nativePtr);
    private static native long nativeCreate(int bootstrapKeySizeOrdinal, long bootstrapSaltPtr, long asymmKeyPairPtr);
}
