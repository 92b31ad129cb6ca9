package com.mathworks.toolbox.distcomp.auth;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A container for a password that may be encrypted and may be serialised.
 * 
 *
 */
public final class EncryptedObject implements Serializable {
    
    /** The object the bytes represent.*/
    private final byte[] fEncrypted;
    /** byte streams representing the parameters of an algorithm used to produce the bytes.*/
    private final byte[] fAlgorithmParameters;
    
    /**
     * Creates an empty encrypted object. 
     */
    public EncryptedObject() {
        // The empty object holds zero-length arrays, so get() and getParameters() return empty
        // arrays, not null.
        fEncrypted = new byte[0];
        fAlgorithmParameters = new byte[0];
    }

    /**
     * Creates an encrypted object with encrypted bytes of the information passed.
     * @param encrypted raw bytes to store.
     */
    public EncryptedObject(byte[] encrypted) {
        assert encrypted != null;
        // The input is copied, so later changes to the caller's array do not alter this object.
        fEncrypted = new byte[encrypted.length];
        System.arraycopy(encrypted, 0, fEncrypted, 0, encrypted.length);
        fAlgorithmParameters = null;
    }

    /**
     * Creates an encrypted object with encrypted bytes of the information passed.
     * @param encrypted raw bytes to store.
     * @param algorithmParameters byte streams representing the parameters of an algorithm used to produce
     * the bytes.
     */
    public EncryptedObject(byte[] encrypted, byte[] algorithmParameters) {
        assert encrypted != null;
        fEncrypted = new byte[encrypted.length];
        System.arraycopy(encrypted, 0, fEncrypted, 0, encrypted.length);
        // algorithmParameters must not be null; Arrays.copyOf throws NullPointerException on it.
        fAlgorithmParameters = Arrays.copyOf(algorithmParameters, algorithmParameters.length);
    }
    
    /**
     * Gets the encrypted bytes.
     * @return The encrypted bytes.
     */
    public byte[] get() {
        return Arrays.copyOf(fEncrypted, fEncrypted.length);
    }
    
    /**
     * Gets the parameters used to encrypt bytes.
     * @return The parameters used to encrypt bytes.
     */
    public byte[] getParameters() {
        if (fAlgorithmParameters == null) {
            return new byte[0];
        }
        return Arrays.copyOf(fAlgorithmParameters, fAlgorithmParameters.length);
    }

    /**
     * Two EncryptedObjects are equal if their underlying objects are, regardless of what the nature of those underlying
     * bytes represent.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof EncryptedObject)) {
            return false;
        }
        EncryptedObject castObj = (EncryptedObject)obj;
        // Only the encrypted bytes are compared and the algorithm parameters are ignored, matching
        // hashCode so equal objects share a hash. Each comparison copies both arrays through
        // get().
        return Arrays.equals(this.get(), castObj.get());
    }

    /**
     * The hashcode of EncryptedObject depends only on the hashcode of the underlying bytes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(fEncrypted);
    }    
}
