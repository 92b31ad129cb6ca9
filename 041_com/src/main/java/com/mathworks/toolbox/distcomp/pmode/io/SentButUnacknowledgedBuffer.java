/*
 * Holds sent messages in sequence-number order until the peer acknowledges them, so they can be
 * sent again. Each entry records when it was added and, for BufferTransferrable messages, keeps
 * its own duplicated byte-buffer handles. Those handles are freed when the entry is dropped, and
 * fresh duplicates are handed to the message before each resend. Adding and acknowledgment removal
 * use separate monitors over a thread-safe queue, so one adder and one remover can run at the same
 * time.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class SentButUnacknowledgedBuffer {
    private final BlockingQueue<BufferEntry> fMessageQueue = new LinkedBlockingQueue<BufferEntry>();
    private final Object fAdditionMonitor = new Object();
    private final Object fRemovalMonitor = new Object();

    private static final long INVALID_SEQUENCE_NUMBER = -1;

    /**
     * -1 means nothing has been added yet, so the first add passes the ordering check with any
     * sequence number.
     */
    private long fLastAddedSequenceNumber = INVALID_SEQUENCE_NUMBER;

    public void add(AckableMessage message) {
        synchronized (fAdditionMonitor) {
            // Strictly increasing sequence numbers keep the queue sorted, which lets
            // dropAcknowledged stop at the first head that is still unacknowledged.
            assert fLastAddedSequenceNumber == INVALID_SEQUENCE_NUMBER || message.getSequenceNumber() > fLastAddedSequenceNumber : "The sequence number of a message added to the " + SentButUnacknowledgedBuffer.class.getSimpleName() + " must be larger than the previous sequence number added";
            fMessageQueue.offer(new BufferEntry(message));
            fLastAddedSequenceNumber = message.getSequenceNumber();
        }
    }

    public void dropAcknowledged(final long sequenceNumber) {
        synchronized (fRemovalMonitor) {
            // Acknowledgment is cumulative: with queued 5, 6, 7, an ack of 6 removes and frees 5
            // and 6 and leaves 7, while an ack below the head removes nothing.
            while (!fMessageQueue.isEmpty() && fMessageQueue.peek().getMessage().getSequenceNumber() <= sequenceNumber) {
                fMessageQueue.poll().drop();
            }
        }
    }

    public List<AckableMessage> getAllForResend() {
        // With Long.MAX_VALUE as the cutoff, every entry's timestamp falls below it, so all queued
        // messages are returned.
        return getOldForResend(Long.MAX_VALUE);
    }

    /**
     * Compares against the System.currentTimeMillis value taken when each entry was added, returns
     * entries in queue order, and gives each returned message fresh handle duplicates. Example:
     * entries added at 1000 and 1500 with cutoff 1200 returns only the first.
     */
    public List<AckableMessage> getOldForResend(final long timeStamp) {
        final List<AckableMessage> resend = new ArrayList<AckableMessage>(fMessageQueue.size());
        for (final BufferEntry entry : fMessageQueue) {
            if (entry.getTimestamp() < timeStamp) {
                entry.updateBufferHandles();
                resend.add(entry.getMessage());
            }
        }
        return resend;
    }
    
    boolean hasOldMessages(final long timeStamp) {
        for (final BufferEntry messageStatus : fMessageQueue) {
            if (messageStatus.getTimestamp() < timeStamp)
                return true;
        }
        return false;
    }

    /**
     * Frees every entry's handles but leaves the entries queued; a later drop on one of them
     * returns early.
     */
    void dropAllMessages() {
        for (final BufferEntry entry : fMessageQueue) {
            entry.drop();
        }
    }

    boolean isEmpty() {
        return fMessageQueue.isEmpty();
    }

    private final static class BufferEntry {
        private static final ByteBufferHandle[] EMPTY_BYTE_BUFFER_HANDLE_ARRAY = new ByteBufferHandle[0];

        private final AckableMessage fMessage;
        private final long fTimestamp;
        private final ByteBufferHandle[] fByteBufferHandles;
        /**
         * Set once the handles are freed, so a second drop frees nothing again.
         */
        private boolean fHaveBeenFreed = false;

        BufferEntry(final AckableMessage message) {
            fMessage = message;
            fTimestamp = System.currentTimeMillis();

            if (message instanceof BufferTransferrable) {
                final BufferTransferrable bt = (BufferTransferrable) message;
                bt.getByteBuffers();
                fByteBufferHandles = getDuplicate(bt.getByteBuffers());
            } else {
                fByteBufferHandles = EMPTY_BYTE_BUFFER_HANDLE_ARRAY;
            }
        }

        private long getTimestamp() {
            return fTimestamp;
        }

        private AckableMessage getMessage() {
            return fMessage;
        }

        /**
         * Synchronized so that dropAcknowledged and dropAllMessages running at the same time free
         * an entry's handles only once.
         */
        private synchronized void drop() {
            if (fHaveBeenFreed) {
                return;
            }
            for (final ByteBufferHandle handle : fByteBufferHandles) {
                handle.free();
            }
            fHaveBeenFreed = true;
        }

        /**
         * The entry keeps its own handles, and the message gets new duplicates of them; other
         * message types are left unchanged.
         */
        void updateBufferHandles() {
            if (fMessage instanceof BufferTransferrable) {
                final BufferTransferrable bt = (BufferTransferrable) fMessage;
                bt.setByteBuffers(getDuplicate(fByteBufferHandles));
            }
        }

        /**
         * Returns an array of the same length holding the duplicate of each handle, in the same
         * order.
         */
        ByteBufferHandle[] getDuplicate(final ByteBufferHandle[] bufferHandles) {
            final ByteBufferHandle[] bufferHandleDuplicates = new ByteBufferHandle[bufferHandles.length];
            for (int i = 0; i < bufferHandles.length; i++) {
                bufferHandleDuplicates[i] = bufferHandles[i].duplicate();
            }
            return bufferHandleDuplicates;
        }
    }
}
