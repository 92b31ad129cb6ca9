package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of the transfer manager.
 I create, destroy and dispatch object transfers, and am notified on the listener executor
 when a transfer completes.
 All my state is guarded by my own lock.
 *
 */
class TransferManagerImpl implements TransferManager {
    //
    //MEMBERS
    //
    //used to send transfer commands
    private final RoleOutputGroup fOutGroup;
    private final ExecutorService fListenerExec;
    private final ErrorHandler fErrorHandler;
    //null if not currently running a transfer
    private DataTransfer fCurrTransfer;
    //null if not currently running a transfer
    private TransferMonitor fCurrMonitor;
    //the destination ID for the current transfer.
    private ProcessInstance fCurrDestID;
    //used to distinguish between different transfers,
    //transfer commands will have this number
    private long fTransferSeqNumber;
    //If receive a TransferError while idle, cache it, to propagate
    //it when the next transfer begins
    private TransferError fStoredError;
    //true for a transfer starter, which relies on its LabsCompletionObserver rather than on
    //TransferFinished packets; false for a transfer responder.
    private boolean fWaitForLabsObserver;
    //
    //PUBLIC
    //
    TransferManagerImpl(SessionService sessionService, RoleOutputGroup outGroup) {
        fOutGroup = outGroup;
        fListenerExec = sessionService.getListenerExecutor();
        fErrorHandler = sessionService.getErrorHandler();
        fCurrDestID = null;
        // Starts at -1 so the first transfer this side initiates is numbered 0; a responder
        // instead takes the initiator's number.
        fTransferSeqNumber = -1;
        fWaitForLabsObserver = false;
        fStoredError = null;
    }

    /**
     * Starts a transfer to lab labIndex, which is 1-based and must be connected, under the next
     * sequence number. The stored error is checked last, once the new monitor and number are in
     * place, so an error that arrived early for this number fails the new transfer at once.
     */
    public synchronized TransferMonitorAndStarter initiateTransfer(DataTransfer dataTransfer,
                                                                   int labIndex,
                                                                   boolean waitForLabsObserver) {
        assert 1 <= labIndex;
        fCurrTransfer = dataTransfer;
        fCurrDestID = ProcessInstance.getLabInstance(labIndex);
        assert fOutGroup.getConnectedProcessInstances().contains(fCurrDestID);
        //an initiator ignores TransferFinished packets
        fWaitForLabsObserver = true;
        fTransferSeqNumber++;
        fCurrMonitor = new TransferMonitorAndStarterImpl(fListenerExec, 
                                                         fErrorHandler,
                                                         fTransferSeqNumber,
                                                         fOutGroup, fCurrDestID,
                                                         getCompletedListener());
        // When the caller will not supply a LabsCompletionObserver, a TransferCompletionObserver
        // for this monitor is passed with an empty eval to the MATLAB ref.
        if(!waitForLabsObserver){
            MatlabRefStore.getMatlabRef().eval("", new TransferCompletionObserver(fCurrMonitor));
        }
        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        handleStoredErrorsWhenStartingTransfer();
        // The cast holds because fCurrMonitor was just assigned a TransferMonitorAndStarterImpl.
        return (TransferMonitorAndStarterImpl) fCurrMonitor;
    }                                         

    /**
     * Joins a transfer started by the client: the sequence number comes from the initiator, the
     * destination is always the client, and TransferFinished packets are honoured.
     */
    public synchronized TransferMonitor respondToTransferInitiation(DataTransfer dataTransfer,
                                                           long transferSeqNumber){
        fCurrTransfer = dataTransfer;
        fCurrDestID = ProcessInstance.getClientInstance();
        fWaitForLabsObserver = false;
        fTransferSeqNumber = transferSeqNumber;
        fCurrMonitor = new TransferMonitorImpl(fListenerExec, fErrorHandler,
                                               fTransferSeqNumber, fOutGroup,
                                               fCurrDestID, getCompletedListener());

        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        handleStoredErrorsWhenStartingTransfer();
        return fCurrMonitor;
    }
    
    public Class<TransferCommand> getRootMessageClass() {
        return TransferCommand.class;
    }

    public synchronized void dispatch(TransferCommand transferCommand, ProcessInstance sourceLab) {
        // Only used once a transfer is in progress; while idle, errors are stored whatever their
        // number.
        final boolean seqMatches = ((transferCommand.getTransferSeqNumber()) ==
                fTransferSeqNumber);
        if(!isTransferInProgress()){
            //store errors, but drop other packets.
            handleCommandsWhileIdle(transferCommand);
        }else if (!seqMatches) {
            //drop if less than; cancel currTransfer if greater
            handleIncorrectSeqNumber(transferCommand);
        //we are at the transferSeqNumber
        }else {
            assertSeqNumber(transferCommand.getTransferSeqNumber());
            if (transferCommand instanceof TransferDataItem) {
                TransferDataItem transferDataItem = (TransferDataItem) transferCommand;
                fCurrTransfer.dispatch(transferDataItem, sourceLab);
            } else if (transferCommand instanceof TransferReady) {
                fCurrMonitor.setRemoteReady();
            } else if (transferCommand instanceof TransferFinished) {
                //don't process TRANSFER_FINISHED if there is a LabsCompletionObserver
                if(fWaitForLabsObserver){
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Dropping TransferFinished packet.");
                }else{
                    fCurrMonitor.setRemoteFinished();
                }
            } else if (transferCommand instanceof TransferError) {
                final TransferError transferError = (TransferError) transferCommand;
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "Received a TransferError.  "+
                        "Error ID: "+transferError.getErrorIdentifier()+
                        ".  Error message: "+transferError.getErrorMessage()+".");
                // The error completes the monitor abnormally, and its listener later resets this
                // manager.
                fCurrMonitor.setOutsideLocalMError(transferError);
            } else {
                final String message = sMsgUnexpectedTransferCommand(transferCommand);
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, message);
                // Unknown command types are logged and, only with assertions enabled, fail here;
                // otherwise they are dropped.
                assert false : message;
            }
        }
    }

    /**
     Destroy this transfer manager.  Sets any current transfer to an error state and forgets it.
     */
    public synchronized void destroy() {
        // The error completes the monitor, which schedules onCompleted on the listener executor.
        // reset runs now regardless, and the later onCompleted resets again only if no newer
        // transfer has taken a different number.
        if(fCurrMonitor != null){
            fCurrMonitor.setOutsideLocalMError(TransferError.getSessionDestroyedError(fTransferSeqNumber));
        }
        reset();
    }
    //
    //PRIVATE
    //
    private boolean isTransferInProgress() {
        // Both fields are set together when a transfer starts and cleared together in reset; the
        // assertion checks that pairing.
        assert (fCurrTransfer == null) == (fCurrMonitor == null) : "Objects should either both be null or both be non-null.";
        return fCurrTransfer != null || fCurrMonitor != null;
    }

    private void handleCommandsWhileIdle(TransferCommand transferCommand){
        assert (!isTransferInProgress());
        if(transferCommand instanceof TransferError){
            //cache errors; a newer error replaces a cached one
            fStoredError = (TransferError)transferCommand;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Storing a TransferError while idle.");
        }else{
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "No transfer currently in progress.  Dropping transfer object "
                            +transferCommand.getClass().getName()+
                            " with transfer sequence number"+
                            transferCommand.getTransferSeqNumber());
        }
    }

    private void handleIncorrectSeqNumber(TransferCommand transferCommand){
        assert(isTransferInProgress());
        assert(transferCommand.getTransferSeqNumber() != fTransferSeqNumber);
        // Older numbers belong to a finished or cancelled transfer and are only logged.
        if(transferCommand.getTransferSeqNumber() < fTransferSeqNumber){
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "Dropping transfer object "
                            +transferCommand.getTransferSeqNumber());
        }
        // A newer number means the other side has moved on, so the current transfer is failed; the
        // newer command itself is neither stored nor dispatched.
        if(transferCommand.getTransferSeqNumber() > fTransferSeqNumber) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Received transfer object "
                        +transferCommand.getTransferSeqNumber()+". "+
                 " Cancelling current transfer.");
            fCurrMonitor.setOutsideLocalMError(TransferError.getRemoteIsAhead(fTransferSeqNumber));
        }
    }

    /**
     * This is called on the listener executor when a transfer completes.
     * 
     * @param transferSeqNumber the transfer sequence number this is a response to.
     */
    private synchronized void onCompleted(long transferSeqNumber) {
        // A completion for an older transfer must not clear a newer one, e.g. completion of 3
        // arriving while 4 runs is only logged.
        if(fTransferSeqNumber == transferSeqNumber){
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "Notified of completion of current transfer.");
            reset();
        }else{
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "Dropping notification of completion of transfer " +
                            transferSeqNumber);        
        }
    }

    /**
     * Only the transfer and monitor are cleared; the sequence number, destination and stored error
     * remain, so late packets are still compared against the last number.
     */
    private void reset(){
        fCurrTransfer = null;
        fCurrMonitor = null;
    }

    /**
     * A new listener per monitor. It is invoked through the listener executor, so onCompleted
     * takes this manager's lock on that thread rather than inside the monitor's call.
     */
    private TransferCompletedListener getCompletedListener() {
        return new TransferCompletedListener(){
            public void transferCompleted(long transferSeqNumber) {
                TransferManagerImpl.this.onCompleted(transferSeqNumber);
            }
        };
    }

    /**
     * Compares the error cached while idle with the new number, e.g. current 4: a stored 3 is
     * discarded, a stored 4 fails this transfer, and a stored 5 fails it as already cancelled
     * while the error stays cached for a later transfer.
     */
    private void handleStoredErrorsWhenStartingTransfer() {
        assert(isTransferInProgress());
        if(fStoredError == null) {
            return;
        }
        if(fStoredError.getTransferSeqNumber() < fTransferSeqNumber) {
            //the stored error belongs to an earlier transfer
            fStoredError = null;
            return;
        }
        if(fStoredError.getTransferSeqNumber() == fTransferSeqNumber) {
            //propagate the error
            fCurrMonitor.setOutsideLocalMError(fStoredError);
            fStoredError = null;
            return;
        }
        assert (fStoredError.getTransferSeqNumber() > fTransferSeqNumber);
        fCurrMonitor.setOutsideLocalMError(TransferError.
                getTransferAlreadyCancelled(fTransferSeqNumber));
    }
    
    private void assertSeqNumber(final long transferSeqNumber) {
        //Invariant guaranteed by calling method
        assert fTransferSeqNumber == (transferSeqNumber) : "Invalid Transfer sequence number. "+
                "Was "+(transferSeqNumber)+". Expected "+
                fTransferSeqNumber+".";
    }
    private static String sMsgUnexpectedTransferCommand(TransferCommand transferCommand) {
        return "Received unexpected transfer object of type "
                +transferCommand.getClass().getName()
                +" with transfer sequence number "
                +transferCommand.getTransferSeqNumber()
                +".";
    }
}
