package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The receiving side of the latest non-blocking transfer.
 */
class DataReceiverImpl extends DataReceiver
{
    private RoleOutputGroup fOutGroup;

    // A unique ID to distinguish between all transfers created during
    // a pmode session. Locally keeps track of the latest seq number
    // obtained and should match what the remote end has.
    private long fTransferSeqNumber;
    
    // The contents of the latest TransferHeader instance received.
    private AtomicReference<TransferHeader> fTransferHeader;
    
    // The most recently received data block for the transfer.
    // Block index starts at 0.
    private AtomicLong fLastReceivedBlock;
    
    // The index of the last block sent into M.
    // Block index starts at 0.
    private long fLastBlockReturnedIntoM;
    
    // ID of the lab sending this data
    private ProcessInstance fSrcID;
    
    // Queue of data sent to this lab but not yet sent into M
    private List<TransferPayload> fDataQueue;  

    /**
     * The queue and atomics must exist before reset runs, since reset writes to all of them.
     */
    public DataReceiverImpl( RoleOutputGroup outGroup )
    {
		fOutGroup = outGroup;

		// Synchronized because dispatch adds blocks while getNextBlock removes them. Only single
		// calls are locked, not compound steps.
		fDataQueue = Collections.synchronizedList( new LinkedList<TransferPayload>() );
		fLastReceivedBlock = new AtomicLong( -1 );
		fTransferHeader = new AtomicReference<TransferHeader>( null );
		reset();
    }

    /**
     * Get the Data block.
     */
    public byte[] getNextBlock()
    {
        // Returns null both when no transfer is active and when no new block has arrived yet.
        if ( !isTransferInProgress() )
        {
            return null;
        }

        byte[] data = null;
        // Both counters start at -1, so once block 0 arrives, 0 > -1 and exactly one block is
        // handed out.
        if ( fLastBlockReturnedIntoM < fLastReceivedBlock.get() )
        {
            // We have received new data. Pass it to the client
            assert !fDataQueue.isEmpty() :
                    "Data queue should not be empty when we have received more blocks than we have returned.";
            data = fDataQueue.remove( 0 ).fData;
            ++fLastBlockReturnedIntoM;
        }

        // If we have sent all data into M then the transfer has completed.
        final TransferHeader fTransferHeader = this.fTransferHeader.get();
        if ( fTransferHeader != null && fLastBlockReturnedIntoM == fTransferHeader.fNumberOfBlocks - 1 )
        {
            // We can clean up now that all data has been sent to the client.
            // The fLastReceivedBlock must be equal to fLastBlockReturnedIntoM
            // since fLastBlockReturnedIntoM == fNumberOfBlocks - 1.
            reset();
        }
        return data;
    }

    /**
     * Get the Transfer header.
     */
    public TransferHeader getHeader()
    {
        return fTransferHeader.get();
    }

    /**
     * Dispatch TransferCommand objects received from the other side.  
     */
    public void dispatch( TransferDataItem transferDataItem, ProcessInstance source )
    {
        // These checks run only with assertions enabled; without them, items from another source
        // or sequence number are still handled.
        assert fSrcID.equals( source ) :
                "Received a TransferDataItem from source " + source + ". Expected source to be " + fSrcID + ".";
        assert isTransferInProgress() :
                "Received data of type " + transferDataItem.getClass().getName() +
                "when transfer was not in progress.";

        assertSeqNumber( transferDataItem.getTransferSeqNumber() );

        if ( transferDataItem instanceof TransferPayload )
        {
            receiveDataBlock( (TransferPayload)transferDataItem );
        }
        else if ( transferDataItem instanceof TransferHeader )
        {
            // A later header for the same sequence number replaces the earlier one.
            fTransferHeader.set( (TransferHeader)transferDataItem );
        }
        else
        {
            final String commandError = sMsgUnexpectedTransferCommand( transferDataItem );
            PackageInfo.LOGGER.log( DistcompLevel.ZERO, commandError );
            assert false : commandError;
        }
    }

    public void prepareForTransfer( long transferSeqNumber, ProcessInstance source )
    {
    	// Reset first so that queued blocks and counters from an earlier transfer are discarded
    	// before the new sequence number is stored.
    	reset();
        fTransferSeqNumber = transferSeqNumber;
        fSrcID = source;
    }

    private void receiveDataBlock( TransferPayload tc )
    {
        // The header for this transfer must already be set, because the log line reads its block
        // count.
        PackageInfo.LOGGER.log( DistcompLevel.FIVE,
                "Received block " + (tc.fBlockNumber + 1) + " out of " + fTransferHeader.get().fNumberOfBlocks + "." );
        assert tc.fBlockNumber == fLastReceivedBlock.get() + 1 :
                "Received blocks out-of-order. Expected block " +
                (fLastReceivedBlock.get() + 1) + " but received block " + tc.fBlockNumber + ".";
        
        // Send an ACK back to the source of the data
        fOutGroup.sendTo( fSrcID, new TransferACKOfDataReceived( fTransferSeqNumber, tc.fBlockNumber ) );
        
        // Store the data until it is requested by the client
        fDataQueue.add( tc );
        // The count is raised only after the block is queued, so getNextBlock never sees a count
        // ahead of the queue contents.
        fLastReceivedBlock.incrementAndGet();
    }

    private boolean isTransferInProgress()
    {
        // Any sequence number from zero upward counts as active; reset stores -1 to mark the
        // receiver idle.
        return fTransferSeqNumber >= 0;
    }

    private void reset()
    {
    	fTransferSeqNumber = -1;
    	fTransferHeader.set( null );
    	fLastReceivedBlock.set( -1 );
    	fLastBlockReturnedIntoM = -1;
        fSrcID = null;
        // Drops any blocks that were not yet handed to the client.
        while ( !fDataQueue.isEmpty() )
        {
            fDataQueue.remove( 0 );
        }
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
