/*
 * Holds a ciphertext and optional algorithm parameters as defensive copies, so callers can neither
 * change nor see the internal arrays. get and getParameters always return fresh copies. Equality
 * and hashing use only the ciphertext, so two objects that differ only in their parameters are
 * equal.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import java.io.Serializable;
import java.util.Arrays;

public final class EncryptedObject implements Serializable {
    /**
     * Fixed so that serialized forms stay readable; changing it makes instances serialized earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4053114334796766160L;

    private final byte[] fEncrypted;
    /**
     * Null when built from the ciphertext alone; getParameters turns that null into an empty
     * array.
     */
    private final byte[] fAlgorithmParameters;

    public EncryptedObject() {
        fEncrypted = new byte[0];
        fAlgorithmParameters = new byte[0];
    }

    public EncryptedObject(final byte[] encrypted) {
        assert encrypted != null;
        final int length = encrypted.length;
        fEncrypted = new byte[length];
        System.arraycopy(encrypted, 0, fEncrypted, 0, length);
        fAlgorithmParameters = null;
    }

    /** Construct from the given encrypted plain bytes and the given algorithm parameters. */
    public EncryptedObject(final byte[] encrypted, final byte[] algorithmParameters) {
        assert encrypted != null;
        final int length = encrypted.length;
        fEncrypted = new byte[length];
        System.arraycopy(encrypted, 0, fEncrypted, 0, length);
        fAlgorithmParameters = Arrays.copyOf(algorithmParameters, algorithmParameters.length);
    }

    public byte[] get() {
        return Arrays.copyOf(fEncrypted, fEncrypted.length);
    }

    public byte[] getParameters() {
        return fAlgorithmParameters == null ? new byte[0] : Arrays.copyOf(fAlgorithmParameters, fAlgorithmParameters.length);
    }

    @Override
    public boolean equals(final Object object) {
        if (object != null && object instanceof EncryptedObject) {
            return Arrays.equals(this.get(), ((EncryptedObject) object).get());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fEncrypted);
    }
}
