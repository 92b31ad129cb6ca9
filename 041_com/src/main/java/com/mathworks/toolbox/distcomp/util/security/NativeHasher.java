/*
 * Hashes Erasable data in native code through a long handle made by create or createBitManip for a
 * DigestAlgorithm, and also offers a static bit-manipulation step that needs no handle.
 */
package com.mathworks.toolbox.distcomp.util.security;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

public final class NativeHasher implements CryptoModule.Hasher {
    private static final long serialVersionUID = 1L;
    
    static {
        System.loadLibrary("nativecrypto");
    }

    /**
     * Transient, so a deserialized instance holds 0 rather than a native handle.
     */
    private final transient long fHasherPtr;

    private NativeHasher(long hasherPtr) {
        fHasherPtr = hasherPtr;
    }

    @Override
    public Erasable createHash(Erasable erasable) {
        // The input Erasable is read but not erased here; the hash comes back wrapped in a new
        // Erasable.
        byte[] data = erasable.get();
        byte[] hash = nativeHash(fHasherPtr, data);
        return new Erasable(hash);
    }

    @Override
    public DigestAlgorithm getDigestAlgorithm() {
        // The algorithm is read back from the native hasher and mapped with fromValue, while
        // create sends the enum ordinal.
        int algorithm = nativeGetDigestAlgorithm(fHasherPtr);
        return DigestAlgorithm.fromValue(algorithm);
    }

    public void destroy() {
        nativeDestroy(fHasherPtr);
    }

    public static NativeHasher create(DigestAlgorithm algorithm) {
        // The digest choice reaches native code as its ordinal.
        long hasherPtr = nativeCreate(algorithm.ordinal());
        return new NativeHasher(hasherPtr);
    }

    public static NativeHasher createBitManip(DigestAlgorithm algorithm) {
        long hasherPtr = nativeCreateBitManip(algorithm.ordinal());
        return new NativeHasher(hasherPtr);
    }

    public static byte[] applyBitManipulation(byte[] bytes) {
        return nativeApplyBitManipulation(bytes);
    }

    private static native byte[] nativeHash(long ptr, byte[] message);
    private static native int nativeGetDigestAlgorithm(long ptr);
    private static native void nativeDestroy(long ptr);
    private static native long nativeCreate(int algorithmOrdinal);
    private static native long nativeCreateBitManip(int algorithmOrdinal);
    private static native byte[] nativeApplyBitManipulation(byte[] bytes);
}
