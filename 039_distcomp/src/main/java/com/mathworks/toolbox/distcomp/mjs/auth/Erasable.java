package com.mathworks.toolbox.distcomp.mjs.auth;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;

/**
 * An Erasable contains an encoded UTF-16 text string, stored as bytes. This allows us to store
 * passwords and other sensitive information in memory such that they can be destroyed immediately
 * on non-use.
 */
public final class Erasable {
    private final byte[] fPlainBytes;

    /** Construct a new, empty Erasable. */
    public Erasable() {
        fPlainBytes = new byte[0];
    }

    /** Construct from the given bytes. */
    public Erasable(final byte[] bytes) {
        // Takes ownership of the bytes: they are copied, and then the caller's array is zeroed.
        assert bytes != null;
        final int length = bytes.length;
        fPlainBytes = new byte[length];
        System.arraycopy(bytes, 0, fPlainBytes, 0, length);
        erase(bytes);
    }

    /** Construct a new Erasable from the given characters. */
    public Erasable(final char[] chars) {
        assert chars != null;
        // Two bytes per char, big-endian as ByteBuffer defaults, so "ab" becomes 4 bytes.
        final ByteBuffer dynamicBuffer = ByteBuffer.allocate(2 * chars.length);
        for (char c : chars) {
            dynamicBuffer.putChar(c);
        }
        // The caller's chars are blanked with spaces, not zeros, and hold nothing usable
        // afterwards.
        erase(chars);

        try {
            fPlainBytes = new byte[dynamicBuffer.capacity()];
            dynamicBuffer.rewind();
            dynamicBuffer.get(fPlainBytes);
        } finally {
            // Make sure that dynamicBuffer is also erased
            erase(dynamicBuffer);
        }
    }

    /**
     * The temporary array is zeroed by the constructor, so only the new instance keeps the bytes.
     */
    public Erasable copy() {
        final byte[] copy = new byte[fPlainBytes.length];
        System.arraycopy(fPlainBytes, 0, copy, 0, fPlainBytes.length);
        return new Erasable(copy);
    }

    /** Erase the array behind this password. After this, the password should not be used. */
    public void erase() {
        erase(fPlainBytes);
    }

    /**
     * Returns a copy that the caller must erase itself. Erasing the copy does not affect this
     * object.
     */
    public byte[] get() {
        return Arrays.copyOf(fPlainBytes, fPlainBytes.length);
    }

    public char[] toCharArray() {
        // Reads two bytes per char, so a trailing odd byte is dropped: 5 bytes give 2 chars.
        CharBuffer charBuffer = ByteBuffer.wrap(fPlainBytes).asCharBuffer();
        char[] chars = new char[charBuffer.length()];
        charBuffer.get(chars);
        return chars;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof Erasable) {
            return Arrays.equals(this.get(), ((Erasable) object).get());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fPlainBytes);
    }

    /** Construct a new Erasable that is the concatenation of the requested byte arrays */
    public static Erasable concat(byte[]... bytes) {
        // The input arrays are left as they are. Only the joined array is handed to the
        // constructor and zeroed.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte[] bytes1 : bytes) {
            os.write(bytes1, 0, bytes1.length);
        }
        return new Erasable(os.toByteArray());
    }

    /**
     * Set all bytes across the underlying buffer to 0x0. Here, we don't know that the original
     * bytes were generated from a String, so just erase all contents.
     */
    private static void erase(final ByteBuffer buffer) {
        buffer.rewind();
        for (int i = 0; i < buffer.capacity(); i++) {
            buffer.put((byte) 0x0);
        }
    }

    /** Set all bytes in the array to 0x0. */
    private static void erase(final byte[] bytes) {
        Arrays.fill(bytes, (byte) 0x0);
    }

    private static void erase(final char[] chars) {
        Arrays.fill(chars, ' ');
    }
}
