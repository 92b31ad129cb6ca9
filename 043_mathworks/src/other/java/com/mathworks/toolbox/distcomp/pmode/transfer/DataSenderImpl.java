package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.util.concurrent.atomic.AtomicLong;

/**
 * DataSenderImpl is the sending implementation of a DataSender. It sends
 * data in blocks to a destination process and tracks the acknowledgements.
 * 
 *
 */
class DataSenderImpl extends DataSender {

    private OutputGroup fOutGroup;

    // The sequence number of a transfer is generated uniquely per transfer oepration.
    // This is an id that is shared between the sender and receiver. Thus after the receiver
    // is sent data from the sender, it can check to make sure it came from the right sender
    // and corresponds to a transfer operation it is interested in.
    private long fTransferSeqNumber;

    private long fNumBlocks;
    private AtomicLong fLastSentBlock;
    private AtomicLong fACKBlockCount;
    private ProcessInstance fDestID;

    /**
     * The atomics must exist before reset(), which sets them to -1.
     */
    public DataSenderImpl(OutputGroup outGroup) {
        fOutGroup = outGroup;
        fLastSentBlock = new AtomicLong();
        fACKBlockCount = new AtomicLong();
        reset();
    }

    /**
     * Send one bock of data. This is supposed to be sent in a tight loop.
     * 
     * @param blockData bloc data
     */
    public void sendNextBlock(byte[] blockData) {
        assert isTransferInProgress() : "sendNextBlock called when there was no transfer in progress.";
        assert (blockData != null) && (blockData.length > 0) : "Data must be non-null and non-empty.";
        // After reset the counter is -1, so the first block sent is block 0. Callers should check
        // isReadyForNextBlock() before each call.
        long blockNum = fLastSentBlock.incrementAndGet();

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Sending block " + (fLastSentBlock.get() + 1) + " out of " + fNumBlocks + ".");

        // Now send the block to the destination.
        TransferPayload dataMessage = new TransferPayload(fTransferSeqNumber, blockData, blockNum);
        fOutGroup.sendTo(fDestID, dataMessage);
    }

    /**
     * Check if more data can be sent by looking at the last known ACK.
     * 
     * @return true if more data can be sent
     */
    public boolean isReadyForNextBlock() {
        // At most 10 blocks may be sent ahead of the last acknowledged block.
        long lastACK = fACKBlockCount.get();
        long lastSent = fLastSentBlock.get();
        // With no ACK yet, lastACK is -1, so blocks 0 to 9 go out and then sending pauses. Each
        // in-order ACK lets one more block through.
        return isTransferInProgress() && (lastSent < lastACK + 10);
    }

    /**
     * Send TransferHeader over the wire. This is a blocking call, but the 
     * TransferHeader is small enough that the buffers shouldn't be exhausted.
     * 
     * @param transferredDataSize size of transferred data
     * @param numberOfBlocks number of bytes blocks
     */
    public void setHeader(long transferredDataSize, long numberOfBlocks) {
        assert isTransferInProgress() : "setTransferHeader called when there was no transfer in progress.";
        // This must be called before any ACK arrives, since markReceived() bounds-checks against
        // fNumBlocks and detects the last block with it.
        fNumBlocks = numberOfBlocks;
        fOutGroup.sendTo(fDestID, new TransferHeader(fTransferSeqNumber, transferredDataSize, numberOfBlocks));
    }

    /**
     * Handle command for the current transfer. The only expected command is
     * an ACK for a received block; anything else is logged as unexpected.
     * @param message a TransferDataItem command
     */
    public void dispatch(TransferDataItem message, ProcessInstance source) {
        assert (fDestID.equals(source)) :
                "Received a TransferDataItem from source " + source + ". Expected source to be " + fDestID + ".";
        assert (isTransferInProgress()) :
                "Received data of type " + message.getClass().getName() + "when transfer was not in progress.";
        assertSeqNumber(message.getTransferSeqNumber());

        if (message instanceof TransferACKOfDataReceived) {
            // The receiver is acknowledging receipt of the block.
            assertSeqNumber(((TransferACKOfDataReceived) message).getTransferSeqNumber());

            markReceived(((TransferACKOfDataReceived) message).fBlockNumber);
        } else {
            String logMsg = sMsgUnexpectedTransferCommand(message);
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, logMsg);
            assert (false) : logMsg;
        }
    }

    /**
     * Prepare for sending data to the destination process. 
     * @param sequenceNumber transfer sequence number
     * @param destID destination process instance id
     * 
     */
    public void prepareForTransfer(long sequenceNumber, ProcessInstance destID) {
        reset();
        fTransferSeqNumber = sequenceNumber;
        fDestID = destID;
    }

    private boolean isTransferInProgress() {
        return fTransferSeqNumber >= 0;
    }

    /**
     * Mark a block as received. This is the new boundary of the window.
     * 
     * @param blockNumber number of bytes block
     */
    private void markReceived(long blockNumber) {
        assert (blockNumber >= 0 && blockNumber < fNumBlocks) :
                "Invalid block number " + blockNumber + ". Expected a value between 0 and " + (fNumBlocks - 1) + ", inclusive.";
        // Shift the window up by one block now.
        long currentWindowBoundary = fACKBlockCount.incrementAndGet();
        // ACKs must arrive strictly in order. Each one moves the boundary up by exactly one,
        // whatever block number it carries.
        assert (blockNumber == currentWindowBoundary) :
                "Receiving out-of-order ACK for data transfer.";
        // For 3 blocks, the ACK for block 2 ends the transfer. After the reset,
        // isReadyForNextBlock() returns false until prepareForTransfer() is called again.
        if (currentWindowBoundary == fNumBlocks - 1) {
            // The current transfer is done now. Reset for next.
            reset();
        }
    }

    /**
     * Reset fields to their default value so they can be used for the next transfer.
     */
    private void reset() {
        fTransferSeqNumber = -1;
        fLastSentBlock.set(-1);
        fDestID = null;
        fNumBlocks = -1;
        fACKBlockCount.set(-1);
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
