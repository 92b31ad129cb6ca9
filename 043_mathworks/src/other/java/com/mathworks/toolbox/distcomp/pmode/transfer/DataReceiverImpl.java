package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * DataReceiverImpl is the receiving implementation of a DataReceiver. It 
 * receives data blocks from a remote sender, acknowledges each block and
 * hands the blocks out in order.
 * 
 *
 */
class DataReceiverImpl extends DataReceiver {

    private OutputGroup fOutGroup;

    // The sequence number of a transfer is generated uniquely per transfer oepration.
    // This is an id that is shared between the sender and receiver. Thus after the receiver
    // is sent data from the sender, it can check to make sure it came from the right sender
    // and corresponds to a operation it is interested in.
    private long fTransferSeqNumber;

    // The transfer header sent by the remote has all information about the data that
    // is being sent.
    private AtomicReference<TransferHeader> fTransferHeader;

    // A list of all the payloads received.
    private List<TransferPayload> fDataQueue;
    private AtomicLong fLastReceivedBlock;
    private long fLastBlockReturnedIntoM;

    private ProcessInstance fSrcID;

    /**
     * The queue and the atomics must exist before reset(), because reset() writes to all of them.
     */
    public DataReceiverImpl(OutputGroup outGroup) {
        fOutGroup = outGroup;
        fDataQueue = Collections.synchronizedList(new LinkedList<TransferPayload>());
        fLastReceivedBlock = new AtomicLong(-1);
        fTransferHeader = new AtomicReference<TransferHeader>(null);
        reset();
    }

    /**
     * Retrieves the next byte block repeatedly as long as they are available.
     * 
     * @return the next byte block if it is available.
     */
    public byte[] getNextBlock() {
        // A null result means either no transfer is active or the next block has not arrived yet.
        // Callers must poll again in the second case.
        if (!isTransferInProgress()) {
            // This would happen in cases of errors.
            return null;
        }

        byte[] nextBlock = null;
        // Both counters start at -1. After blocks 0 to 2 arrive and block 0 is returned, 0 < 2
        // holds, so block 1 is handed out next.
        if (fLastBlockReturnedIntoM < fLastReceivedBlock.get()) {
            assert !fDataQueue.isEmpty() : "Data queue should not be empty when we have received more blocks than we have returned.";
            TransferPayload payload = fDataQueue.remove(0);
            nextBlock = payload.fData;
            fLastBlockReturnedIntoM++;
        }

        TransferHeader header = fTransferHeader.get();
        if (header != null && fLastBlockReturnedIntoM == header.fNumberOfBlocks - 1) {
            // This would be the last block of the transfer. Reset for next transfer.
            reset();
        }

        return nextBlock;
    }

    /**
     * Returns the TransferHeader if it is available. Otherwise returns null.
     * 
     * @return the TransferHeader if it is available, null otherwise
     */
    public TransferHeader getHeader() {
        return fTransferHeader.get();
    }

    /**
     * Handle command for the current transfer. One of two commands:
     * <ul>
     *  <li>A data header
     *  <li>A block of data
     * </ul>
     * Anything else is logged as unexpected.
     * @param message a TransferDataItem command
     */
    public void dispatch(TransferDataItem message, ProcessInstance source) {
        // The source and sequence number must match the values given to prepareForTransfer().
        // Otherwise the message is rejected, but only by assertion.
        assert (fSrcID.equals(source)) :
                "Received a TransferDataItem from source " + source + ". Expected source to be " + fSrcID + ".";
        assert (isTransferInProgress()) :
                "Received data of type " + message.getClass().getName() + "when transfer was not in progress.";
        assertSeqNumber(message.getTransferSeqNumber());

        if (message instanceof TransferPayload) {
            // Receive one block of data. Receive blocks safely in-order.
            receiveDataBlock((TransferPayload) message);
        } else if (message instanceof TransferHeader) {
            // Receive the header.
            fTransferHeader.set((TransferHeader) message);
        } else {
            String logMsg = sMsgUnexpectedTransferCommand(message);
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, logMsg);
            assert (false) : logMsg;
        }
    }

    /**
     * Prepare for a new transfer. 
     * @param sequenceNumber the <code>TransferManager</code> transfer sequence id
     * @param srcID  the process instance id
     */
    public void prepareForTransfer(long sequenceNumber, ProcessInstance srcID) {
        // Resetting first discards any blocks still queued from an earlier transfer, so they never
        // mix with the new one.
        reset();
        // Set p to be in receiving mode.
        fTransferSeqNumber = sequenceNumber;
        fSrcID = srcID;
    }

    private void receiveDataBlock(TransferPayload message) {
        // The log line reads the header, so the TransferHeader must arrive before the first
        // payload.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Received block " + (message.fBlockNumber + 1) + " out of " + fTransferHeader.get().fNumberOfBlocks + ".");
        // Assert that blocks are received in-order.
        assert (message.fBlockNumber == fLastReceivedBlock.get() + 1) : "Received blocks out-of-order. Expected block " + (fLastReceivedBlock.get() + 1) + " but received block " + message.fBlockNumber + ".";

        // Acknowledge receipt of data. This helps us throttle the sender.
        fOutGroup.sendTo(fSrcID, new TransferACKOfDataReceived(fTransferSeqNumber, message.fBlockNumber));

        // Enqueue the data in the data queue.
        fDataQueue.add(message);

        // Update latest block received.
        fLastReceivedBlock.incrementAndGet();
    }

    private boolean isTransferInProgress() {
        return fTransferSeqNumber >= 0;
    }

    /**
     * Reset the fields to their default state.
     */
    private void reset() {
        // A negative sequence number is the "no transfer in progress" state tested by
        // isTransferInProgress().
        fTransferSeqNumber = -1;
        fTransferHeader.set(null);
        fLastReceivedBlock.set(-1);
        fLastBlockReturnedIntoM = -1;
        fSrcID = null;
        while (!fDataQueue.isEmpty()) {
            fDataQueue.remove(0);
        }
    }

    private void assertSeqNumber(long seqNumber) {
        assert (fTransferSeqNumber == seqNumber) :
                "Invalid Transfer sequence number. Was " + seqNumber + ". Expected " + fTransferSeqNumber + ".";
    }

    /**
     * Generate a message for when an unexpected command is received.
     * @param unexpectedCommand the command received.
     * @return the description of the unexpected command with its transfer sequence number
     */
    private static String sMsgUnexpectedTransferCommand(TransferCommand unexpectedCommand) {
        return "Received unexpected transfer object of type " + unexpectedCommand.getClass().getName() + " with transfer sequence number " + unexpectedCommand.getTransferSeqNumber() + ".";
    }
}
