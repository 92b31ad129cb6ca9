package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends one transfer in blocks and limits how far it runs ahead of the receiver's ACKs.
 */
class DataSenderImpl extends DataSender
{	
	// The number of blocks that can be sent to the receiver before
	// receiving an ACK for one of them
	static final int BLOCK_BUFFER_SIZE = 10;
    private RoleOutputGroup fOutGroup;

    // A unique ID to distinguish between all transfers created during
    // a pmode session. Locally keeps track of the latest seq number
    // obtained and should match what the remote end has.
    private long fTransferSeqNumber;
    
    // The total number of blocks in the data transfer.
    private long fNumBlocks;
    
    // The index of the most recently sent block.
    // Block index starts at 0.
    private AtomicLong fLastSentBlock;
    
    // The number of blocks that have been ACKed by the other side since
    // the beginning of the transfer.
    // Block index starts at 0.
    private AtomicLong fACKBlockCount;
    
    // ID of the lab to send this data
    private ProcessInstance fDestID;

    /**
     * The atomics must exist before reset sets them to -1.
     */
    public DataSenderImpl( RoleOutputGroup outGroup )
    {
		fOutGroup = outGroup;

		fLastSentBlock = new AtomicLong();
		fACKBlockCount = new AtomicLong();
		reset();
    }

    /**
     * Send the next block of data.
     */
    public void sendNextBlock( final byte[] blockData ) {
        assert isTransferInProgress() : "sendNextBlock called when there was no transfer in progress.";
        assert blockData != null && blockData.length > 0 : "Data must be non-null and non-empty.";

        // Since we only ever call this method from a single thread we know
        // that no other thread can alter fLastSentBlock between us reading it
        // and updating it.
        final long currentBlockToSend = fLastSentBlock.incrementAndGet();
        // The log shows a 1-based count, so block index 0 is logged as block 1.
        PackageInfo.LOGGER.log( DistcompLevel.FIVE,
                "Sending block " + (fLastSentBlock.get() + 1) + " out of " + fNumBlocks + "." );
        TransferPayload newTC = new TransferPayload( fTransferSeqNumber, blockData, currentBlockToSend );
        fOutGroup.sendTo( fDestID, newTC );
    }

    /**
     * Inform the client whether they can send the next block of data or not.
     * At most BLOCK_BUFFER_SIZE blocks may be sent ahead of the last ACK.
     */
    public boolean isReadyForNextBlock() {
        // Window example: with BLOCK_BUFFER_SIZE 10 and no ACKs yet (-1), blocks 0 to 9 may go
        // out. After block 9, 9 < 9 fails until the ACK of block 0 raises the limit.
        final long lastACKedBlock = fACKBlockCount.get();
        // Since we only ever call this method form a single thread we
        // know that the block we last sent will always be greater than
        // to the last block sent.
        long lastSentBlock = fLastSentBlock.get(); 
        // Returns false once the transfer is reset, including after the last ACK.
        return isTransferInProgress() &&
               lastSentBlock < lastACKedBlock + BLOCK_BUFFER_SIZE;
    }

    /**
     * Create a Transfer Header and send this to the receiving side of the  
     * transfer.  This allows us to indicate the expected size of the data.
     */
    public void setHeader( long dataSize, long numberOfBlocks )
    {
        assert isTransferInProgress() : "setTransferHeader called when there was no transfer in progress.";
        // Must be called before any ACK arrives, because markReceived checks block numbers against
        // this count, which is -1 after reset.
        fNumBlocks = numberOfBlocks;
        fOutGroup.sendTo( fDestID, new TransferHeader( fTransferSeqNumber, dataSize, fNumBlocks ) );
    }

    /**
     * Dispatch TransferCommand objects received from the other side.  
     */
    public void dispatch( TransferDataItem transferDataItem, ProcessInstance source )
    {
        assert fDestID.equals( source ) :
                "Received a TransferDataItem from source " + source + ". Expected source to be " + fDestID + ".";
        assert isTransferInProgress() :
                "Received data of type " + transferDataItem.getClass().getName() +
                "when transfer was not in progress.";

        assertSeqNumber( transferDataItem.getTransferSeqNumber() );

        if ( transferDataItem instanceof TransferACKOfDataReceived )
        {
        	final TransferACKOfDataReceived ack = (TransferACKOfDataReceived)transferDataItem;
        	assertSeqNumber( ack.getTransferSeqNumber() );
        	markReceived( ack.fBlockNumber );
        }
        else
        {
            final String commandError = sMsgUnexpectedTransferCommand( transferDataItem );
            PackageInfo.LOGGER.log( DistcompLevel.ZERO, commandError );
            assert false : commandError;
        }
    }

    public void prepareForTransfer( long transferSeqNumber, ProcessInstance destination )
    {
    	// Reset first so counters from an earlier transfer do not carry over.
    	reset();
        fTransferSeqNumber = transferSeqNumber;
        fDestID = destination;
    }

    private boolean isTransferInProgress()
    {
        return fTransferSeqNumber >= 0;
    }

    private void markReceived( final long blockNumber )
    {
    	// Check for valid range of block numbers
        assert ( blockNumber >= 0 ) && ( blockNumber < fNumBlocks ) :
                "Invalid block number " + blockNumber + ". Expected a value between 0 and " +
                ( fNumBlocks - 1 ) + ", inclusive.";
        // The count starts at -1, so the first ACK yields 0 and must be for block 0; ACKs are
        // expected strictly in order.
        final long ackBlockCount = fACKBlockCount.incrementAndGet();
        
        // Check that this is the block we expect to be ACK-ing
        assert blockNumber == ackBlockCount: "Receiving out-of-order ACK for data transfer.";
        // Ends the transfer on the ACK of the last index; with 3 blocks that is block 2. With zero
        // blocks no ACK comes, so the state stays until the next prepareForTransfer.
        if ( ackBlockCount == fNumBlocks - 1 )
        {
        	// The receiver has all the data and we can stop the transfer
            reset();
        }
    }

    private void reset()
    {
    	fTransferSeqNumber = -1;
    	fLastSentBlock.set( -1L );
    	fDestID = null;
        fNumBlocks = -1;
        fACKBlockCount.set( -1L );
    }

    private void assertSeqNumber( final long providedSeqNumber )
    {
        assert fTransferSeqNumber == providedSeqNumber :
                "Invalid Transfer sequence number. Was " + providedSeqNumber + ". Expected " + fTransferSeqNumber + ".";
    }

    private static String sMsgUnexpectedTransferCommand( final TransferCommand transferCommand )
    {
        return "Received unexpected transfer object of type " + transferCommand.getClass().getName() +
               " with transfer sequence number " + transferCommand.getTransferSeqNumber() + ".";
    }
}
