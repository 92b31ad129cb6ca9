package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;

import java.util.List;

/**
 * TransferLabsCompletionObserver is a listener that will wait for the 
 * completion of a transfer operation on N labs.  It will wait for a message 
 * from all labs in the given list before it allows the command to complete.  
 * 
 * Once all labs have reported completion the observer will notify
 * the local matlab client by setting the appropriate 'mError' string.
 * 
 */
class TransferLabsCompletionObserver implements LabsCompletionObserver
{

    // Sequence number of the transfer being observed
    long fTransferSeqNumber;
    
    // Monitor that will be notified when the remote end has completed
    TransferMonitor fMonitor;
    
    // ID of the lab doing the sending or receiving as other labs need
    // to only wait for the command to complete
    ProcessInstance fSrcID;
    
    // Records all the consoleOutput (if any) that was sent from fSrcID
    String fCmdWinOutput;
    
    // Keeps track of which labs have reported completion
    LabsResponseVector<ProcessInstance> fResponses;
    
    // True when one of the labs was interrupted.  Needs to be known until 
    // all labs have finished
    boolean fWasInterrupted;
    
    // True when one of the labs finished but was not interrupted.  Needs to be known until 
    // all labs have finished and if true we need to report an unexpected end error
    boolean fFailed;

    /**
     * labIndices fixes which labs must report; completion fires only after each of them has sent
     * an exec status.
     */
    public TransferLabsCompletionObserver( long transferSeqNumber, 
                                           ProcessInstance src, 
                                           List<ProcessInstance> labIndices, 
                                           TransferMonitor monitor )
    {
        fTransferSeqNumber = transferSeqNumber;
        fSrcID = src;
        fMonitor = monitor;
        
        fResponses = new LabsResponseVector<ProcessInstance>( labIndices );
        // Starts empty rather than null, so appended output and the error parameter never hold
        // null.
        fCmdWinOutput = "";
    }
    
    /**
     * @sbCategory interface
     */
    public synchronized void handleOutput( String consoleOutput, ProcessInstance inst )
    {
        // the sender or receiver of the data might display something in to the
        // command window (e.g. assertion output).  We want to send it to the 
        // client eventually with the unexpected termination message
        if ( inst.equals( fSrcID ) && consoleOutput != null )
        {
            // Only output from the sending or receiving lab is kept; output from other labs is
            // dropped.
            fCmdWinOutput += consoleOutput;
        }
    }

    /**
     * @sbCategory interface
     */
    public synchronized void handleExecStatus( int status, ProcessInstance inst )
    {
        // Synchronized because statuses from several labs arrive through this callback and update
        // the shared flags.
        fResponses.receivedResponse( inst );
        
        switch ( Matlab.getExecutionStatus( status ) )
        {
            case 0:    // Execution completed normally; not an error
                break;
            case 4:    // Execution was interrupted
                fWasInterrupted = true;
                break;
            default:   // Any other status is UNKNOWN or ERROR
                fFailed = true;
                break;
        }
        
        // Checked after the switch so the last lab's status is counted before completed runs.
        if ( fResponses.hasAllResponses() )
        {
            completed();
        }
    }

    /**
     * Called once all labs have responded.
     * 
     * An interrupted operation will be reported using
     * the interrupted response code
     * 
     * A failed operation will be reported using the unexpected
     * end error and by reporting any command window output
     * from the source lab
     * 
     * Otherwise the remote end is marked as finished.
     */
    private void completed()
    {
        // Interruption takes precedence: if any lab was interrupted, failures from other labs are
        // not reported.
        if ( fWasInterrupted )
        {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Labs were interrupted during the transfer." );
            fMonitor.setOutsideLocalMError( TransferError.getLabsInterruptedError( fTransferSeqNumber ) );
            return;
        }

        if ( fFailed )
        {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Labs completed transfer command earlier than expected." );
            fMonitor.setOutsideLocalMError( 
                    TransferError.getLabsUnexpectedError( fTransferSeqNumber, fSrcID, fCmdWinOutput ) );
            return;
        }

        // Reached only when every lab returned status 0.
        fMonitor.setRemoteFinished();
    }
}
