/*
 * Holds a native AES key as a long handle, either generated or rebuilt from serialized bytes,
 * together with its KeySize; getKeyPtr feeds the handle to the AES encryptor and decryptor.
 */
package com.mathworks.toolbox.distcomp.util.security;

public final class NativeAESKey {

    static {
        System.loadLibrary("nativecrypto");
    }

    private final long fKeyPtr;
    private final KeySize fSize;

    private NativeAESKey(long keyPtr, KeySize size) {
        fKeyPtr = keyPtr;
        fSize = size;
    }

    public static NativeAESKey generate(KeySize size) {
        // The size reaches native code as its ordinal, so generate(AES192) passes 1.
        return new NativeAESKey(nativeGenerateAESKey(size.ordinal()), size);
    }

    public static NativeAESKey create(KeySize size, byte[] serializedKey) {
        return new NativeAESKey(nativeCreateAESKey(serializedKey, size.ordinal()), size);
    }

    long getKeyPtr() {
        return fKeyPtr;
    }

    public KeySize getSize() {
        return fSize;
    }

    public byte[] getSerializedKey() {
        return nativeGetKeyBytes(fKeyPtr);
    }

    public void destroy() {
        nativeDestroy(fKeyPtr);
    }

    private static native long nativeCreateAESKey(byte[] serializedKey, int keySize);
    private static native long nativeGenerateAESKey(int keySize);
    private static native byte[] nativeGetKeyBytes(long keyPtr);
    private static native void nativeDestroy(long keyPtr);

    /**
     * Ordinals are passed to native code (AES128 is 0, AES256 is 2), so reordering these values
     * changes the key size requested.
     */
    public static enum KeySize {
        AES128,
        AES192,
        AES256
    }
}
