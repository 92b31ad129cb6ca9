package com.mathworks.toolbox.distcomp.auth;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Contains a byte array which can be securely erased - in particular
 * the constructor erases the input array, so the only references to the original
 * array are held in this object (until it is erased). This makes the class a
 * secure way to pass around plain personal or sensitive information.
 */
public final class Erasable {
    /**
     * The plain bytes.
     */
    private byte[] fPlainBytes;

    /**
     * Constructs with empty bytes.
     */
    public Erasable() {
        fPlainBytes = new byte[0];
    }

    /**
     * Creates from an array, erasing the array in the process.
     */
    public Erasable(byte[] plain) {
        // With assertions disabled, a null input fails at plain.length instead.
        assert (plain != null);
        int length = plain.length;
        fPlainBytes = new byte[length];
        System.arraycopy(plain, 0, fPlainBytes, 0, length);

        // Zeroing the caller's array after the copy leaves this object holding the only plain
        // copy.
        erase(plain); // don't want insecure byte[]s around
    }

    /**
     * Creates from a character array (two bytes per character), erasing the array in the process.
     */
    public Erasable(char[] plain) {
        assert (plain != null);
        // Two bytes per char in the buffer's default big-endian order, so three chars give six
        // bytes.
        ByteBuffer bytes = ByteBuffer.allocate(2 * plain.length);
        for (int i = 0; i < plain.length; i++) {
            bytes.putChar(plain[i]);
        }
        // The caller's chars are blanked with spaces, not zeros.
        erase(plain);
        set(bytes);
    }

    /**
     * Erasing the contained data.
     */
    public void erase() {
        // Zeroes in place and keeps the length, so get afterwards returns that many zero bytes.
        erase(fPlainBytes);
    }

    /**
     * Returns the internal array, so a later erase also clears what callers already hold.
     */
    public byte[] get() {
        return fPlainBytes;
    }

    public boolean equals(Object toCompare) {
        if (toCompare == null || !(toCompare instanceof Erasable)) {
            return false;
        } else {
            return Arrays.equals(get(), ((Erasable)toCompare).get());
        }
    }

    public int hashCode() {
        return Arrays.hashCode(fPlainBytes);
    }

    /**
     * Concatenate our byte[]s into a single Erasable
     */
    public static Erasable concat(byte[]... toConcat) {
        ByteArrayOutputStream concatenationStream = new ByteArrayOutputStream();
        for (byte[] aToConcat : toConcat) {
            concatenationStream.write(aToConcat, 0, aToConcat.length);
        }
        // The constructor zeroes the temporary array from the stream; the input arrays are not
        // erased.
        return new Erasable(concatenationStream.toByteArray());
    }

    /**
     * Extracts the bytes from the buffer and erases it.
     */
    private void set(ByteBuffer toSet) {
        try {
            // Sized by capacity and rewound first, so the whole buffer is copied however far it
            // was written.
            fPlainBytes = new byte[toSet.capacity()];
            toSet.rewind();
            toSet.get(fPlainBytes);
        } finally {
            // The finally block zeroes the buffer even if the copy throws.
            erase(toSet);
        }
    }

    /**
     * Erase a buffer.
     */
    private static void erase(ByteBuffer toErase) {
        toErase.rewind();
        for (int i = 0; i < toErase.capacity(); i++) {
            toErase.put((byte)0);
        }
    }

    /**
     * Erase a byte array.
     */
    private static void erase(byte[] toErase) {
        Arrays.fill(toErase, (byte)0);
    }

    /**
     * Erase a character array.
     */
    private static void erase(char[] toErase) {
        Arrays.fill(toErase, ' ');
    }
}
