package com.mathworks.toolbox.distcomp.auth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A wrapper class for encrypted data. The encrypted bytes are kept as a byte array.
 */
public class EncryptedObject implements Serializable {
    /**
     * The encrypted bytes from an Encryptor.
     */
    private byte[] fEncrypted;

    /**
     * The default instance wraps an empty array, so get never returns null for it.
     */
    public EncryptedObject() {
        fEncrypted = new byte[0];
    }

    /**
     * Takes an array containing already-encrypted data, and wraps a copy of it.
     */
    public EncryptedObject(byte[] encrypted) {
        // The assert only runs with assertions enabled; otherwise a null input fails at
        // encrypted.length.
        assert (encrypted != null);
        int length = encrypted.length;
        fEncrypted = new byte[length];
        System.arraycopy(encrypted, 0, fEncrypted, 0, length);
    }

    /**
     * Returns the internal array, not a copy, so changes to it also change equals and hashCode.
     */
    public byte[] get() {
        return fEncrypted;
    }

    public boolean equals(Object toCompare) {
        if (toCompare == null || !(toCompare instanceof EncryptedObject)) {
            return false;
        }
        return Arrays.equals(get(), ((EncryptedObject)toCompare).get());
    }

    public int hashCode() {
        return Arrays.hashCode(fEncrypted);
    }
}
