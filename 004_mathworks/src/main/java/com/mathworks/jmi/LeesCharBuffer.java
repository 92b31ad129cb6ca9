package com.mathworks.jmi;

/**
 * A character buffer that the engine fills with the output of a streamed evaluation and hands to the
 * completion observer. The engine locks it while writing; the reader takes the characters and
 * releases them ({@link #releaseChars()}), which empties the buffer and unlocks it for the next
 * output, or only unlocks it ({@link #unlock()}) when it did not read.
 */
public class LeesCharBuffer {
    private char[] fChars;
    private int fLength;
    private final int fIncrement;
    private boolean fLocked;

    public LeesCharBuffer(int capacity, int increment) {
        fChars = new char[Math.max(capacity, 1)];
        fIncrement = Math.max(increment, 1);
    }

    /** Wait until the buffer is unlocked, then lock it for writing. */
    public synchronized void lock() throws InterruptedException {
        while (fLocked) {
            wait();
        }
        fLocked = true;
    }

    public synchronized void unlock() {
        fLocked = false;
        notifyAll();
    }

    public synchronized void append(char[] text, int offset, int count) {
        if (fLength + count > fChars.length) {
            char[] bigger = new char[Math.max(fLength + count, fChars.length + fIncrement)];
            System.arraycopy(fChars, 0, bigger, 0, fLength);
            fChars = bigger;
        }
        System.arraycopy(text, offset, fChars, fLength, count);
        fLength += count;
    }

    /** The characters written so far; only the first {@link #length()} are valid. */
    public synchronized char[] getChars() {
        return fChars;
    }

    public synchronized int length() {
        return fLength;
    }

    /** Empty the buffer and unlock it. */
    public synchronized void releaseChars() {
        fLength = 0;
        unlock();
    }
}
