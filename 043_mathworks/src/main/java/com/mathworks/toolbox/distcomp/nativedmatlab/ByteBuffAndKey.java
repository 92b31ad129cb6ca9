package com.mathworks.toolbox.distcomp.nativedmatlab;

import java.nio.ByteBuffer;

/**
 * Pairs a direct buffer with its native allocation key. Keyed instances compare by key, unkeyed
 * ones by identity.
 */
public final class ByteBuffAndKey {

    private ByteBuffer fBuf;
    private long fKey;
    private boolean fGotKey;
    private int fHashCode;

    private Exception fAllocStack = null;
    private static final boolean sDEBUG_ALLOC_STACK = false;

    ByteBuffAndKey(ByteBuffer buf, long key, boolean gotKey) {
        fBuf = buf;
        fKey = key;
        fGotKey = gotKey;
        if (fGotKey) {
            // Mask the key down to a non-negative int and assert that the value fits
            final long maxInt = Integer.MAX_VALUE;
            // Keeps the low 31 bits, so the hash code is never negative: a key of 0x100000005
            // gives 5. Equal keys always give equal hash codes, which matches equals.
            final long maskedKey = (fKey & maxInt);
            assert maskedKey <= maxInt : "Failed to compute max int correctly";
            // Create the hash code from the low bits of our key
            fHashCode = (int)maskedKey;
        } else {
            // Without a key, fall back to the identity hash code
            fHashCode = super.hashCode();
        }
    }

    public ByteBuffer getBuffer() {
        return fBuf;
    }

    /**
     * @see FreeableDirectByteBuffer#allocateFreeableDirect(int)
     */
    long getKey() {
        return fKey;
    }

    //
    // Two instances with allocation keys are equal when their keys match; otherwise only
    // the same instance is equal to itself.
    //
    @Override
    public boolean equals(Object o) {
        if (o instanceof ByteBuffAndKey) {
            ByteBuffAndKey that = (ByteBuffAndKey)o;
            // A keyed and an unkeyed instance match only when they are the same object.
            if (fGotKey && that.fGotKey) {
                return fKey == that.fKey;
            } else {
                return this == o;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return fHashCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[Buf: ");
        sb.append(fBuf);
        sb.append(", key: ");
        sb.append(fKey);
        sb.append("]");
        return sb.toString();
    }
}
