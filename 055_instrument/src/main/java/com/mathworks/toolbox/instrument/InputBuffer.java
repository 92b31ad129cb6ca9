package com.mathworks.toolbox.instrument;

import java.util.LinkedList;

/**
 * An object's input buffer: the bytes read from the hardware, in chunks. Each chunk keeps why it
 * ended (the reason code the object gives it, for example a terminator or the end of a datagram)
 * and the object's data about where it came from (for example a datagram's sender).
 */
public class InputBuffer {

    private static class Chunk {
        byte[] data;
        final int reason;
        final Object userData;

        Chunk(byte[] data, int reason, Object userData) {
            this.data = data;
            this.reason = reason;
            this.userData = userData;
        }
    }

    private final LinkedList<Chunk> chunks = new LinkedList<Chunk>();

    private int bytesAvailable = 0;

    /** Add count bytes of data from start as one chunk that ended for the reason given. */
    public synchronized void addData(byte[] data, int reason, Object userData, int start, int count) {
        if (count <= 0)
            return;
        byte[] chunk = new byte[count];
        System.arraycopy(data, start, chunk, 0, count);
        chunks.addLast(new Chunk(chunk, reason, userData));
        bytesAvailable += count;
    }

    public synchronized int getBytesAvailable() {
        return bytesAvailable;
    }

    /** The last byte in the buffer, 0 when it is empty. */
    public synchronized byte getLastByte() {
        if (chunks.isEmpty())
            return 0;
        byte[] last = chunks.getLast().data;
        return last[last.length - 1];
    }

    /** Where the next unread chunk came from, null when the buffer is empty. */
    public synchronized Object getNextUserData() {
        return chunks.isEmpty() ? null : chunks.getFirst().userData;
    }

    /**
     * Take at most count bytes of the next chunk: {bytes, reason, user data}. The reason is the
     * chunk's own when the whole chunk is taken, else 0. Null when the buffer is empty.
     */
    public synchronized Object[] getDataWithInfoAndUserData(int count) {
        if (chunks.isEmpty())
            return null;
        Chunk first = chunks.getFirst();
        int reason = first.reason;
        byte[] taken = first.data;
        if (count < first.data.length) {
            taken = new byte[count];
            System.arraycopy(first.data, 0, taken, 0, count);
            byte[] rest = new byte[first.data.length - count];
            System.arraycopy(first.data, count, rest, 0, rest.length);
            first.data = rest;
            reason = 0;
        } else {
            chunks.removeFirst();
        }
        bytesAvailable -= taken.length;
        return new Object[] {taken, Integer.valueOf(reason), first.userData};
    }

    /** Whether a chunk in the buffer ended for one of the two reasons. */
    public synchronized boolean isReadComplete(int reason1, int reason2) {
        for (Chunk chunk : chunks)
            if (chunk.reason == reason1 || chunk.reason == reason2)
                return true;
        return false;
    }

    /** The bytes up to the end of the first whole datagram (reason 3 or 4), -1 while none came. */
    public synchronized int getByteCountToNextDatagram() {
        int count = 0;
        for (Chunk chunk : chunks) {
            count += chunk.data.length;
            if (chunk.reason == 3 || chunk.reason == 4)
                return count;
        }
        return -1;
    }

    public byte[] concat(byte[] first, byte[] second) {
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    public synchronized void clear() {
        chunks.clear();
        bytesAvailable = 0;
    }
}
