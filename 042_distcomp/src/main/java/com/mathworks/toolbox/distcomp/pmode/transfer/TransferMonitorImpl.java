package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 Monitor of a single transfer of distributed objects.
 I am threadsafe.
 I notify a listener on the listener executor when the transfer is completed, either normally
 (both sides finished) or abnormally (an error occurred).
 */
//RECEIVER AND BASIS
class TransferMonitorImpl implements TransferMonitor {
    //
    //MEMBERS
    //
    //sends callbacks on this executor
    private ExecutorService fListenerExec;
    //used for error reporting
    private ErrorHandler fErrorHandler;
    //used for sending messages
    protected RoleOutputGroup fOutGroup;
    private final long fTransferSeqNumber;
    //used for sending messages
    protected ProcessInstance fDestID;
    private TransferCompletedListener fListener;
    //null unless the transfer has failed
    private TransferError fError;
    //states of this transfer
    private boolean fIsRemoteReady;
    private boolean fIsLocalReady;
    private boolean fIsLocalFinished;
    private boolean fIsRemoteFinished;

    public TransferMonitorImpl(final ExecutorService objectExecutor,
                           final ErrorHandler errorHandler,
                           final long transferSeqNumber,
                           final RoleOutputGroup outGroup,
                           final ProcessInstance destID,
                           final TransferCompletedListener listener) {
        fListenerExec = objectExecutor;
        fErrorHandler = errorHandler;
        fTransferSeqNumber = transferSeqNumber;
        fOutGroup = outGroup;
        fDestID = destID;
        fIsLocalReady = fIsRemoteReady = fIsLocalFinished = fIsRemoteFinished = false;
        fListener = listener;
    }

    /**
     * Records an error from the other side; unlike setLocalMError nothing is sent back. Ignored
     * once the transfer has completed either way.
     */
    public synchronized void setOutsideLocalMError(final TransferError transferError) {
        if(getIsCompleted()){
            return;
        }
        fError = transferError;
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "Abnormal completion of data transfer due to a non-local Matlab error: " +
                        fError.getErrorIdentifier() + " " + fError.getErrorMessage());
        completedAbnormally();
    }

    public synchronized TransferError getOutsideLocalMError(){
        return fError;
    }

    public synchronized void setLocalMError(String errorId, String errorMessage) {
        if(getIsCompleted()){
            return;
        }
        fError = new TransferError(fTransferSeqNumber, errorId, errorMessage);
        // The error reaches the other side before the local listener is notified.
        fOutGroup.sendTo(fDestID, fError);
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "Abnormal completion of data transfer due to a local Matlab error: " +
                        errorId + " " + errorMessage);
        completedAbnormally();
    }

    public synchronized void setLocalMError(TransferError.TransferErrorCode code){
        if(getIsCompleted()){
            return;
        }
        fError = new TransferError(fTransferSeqNumber, code);
        fOutGroup.sendTo(fDestID, fError);
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "Abnormal completion of data transfer due to a local Matlab error: " +
                        code.getMessageID() + " " + code.createMessage());
        completedAbnormally();
    }

    public synchronized void setLocalReady(){
        // Each state flag is set once and ignored after an error, so duplicate or late packets
        // send nothing.
        if((fIsLocalReady) || (fError != null)) {
            return;
        }
        fIsLocalReady = true;
        //tell the other side that we are setup
        fOutGroup.sendTo(fDestID, new TransferReady(fTransferSeqNumber));
    }

    public synchronized boolean isRemoteReady(){
        return fIsRemoteReady;
    }

    public synchronized void setRemoteReady(){
        if((fIsRemoteReady) || (fError != null)) {
            return;
        }
        fIsRemoteReady = true;
        //acknowledge the remote side only if we are ready too
        if(fIsLocalReady){
            fOutGroup.sendTo(fDestID, new TransferReady(fTransferSeqNumber));
        }
    }
    
    public synchronized void setLocalFinished() {
        if((fIsLocalFinished) || (fError != null)) {
            return;
        }
        fIsLocalFinished = true;
        //telling the other side that the serialization is completed
        fOutGroup.sendTo(fDestID, new TransferFinished(fTransferSeqNumber));
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Transfer completed normally on the local side.");
        //notify the listener if we are completely finished
        if(getIsCompleted()){
            completedNormally();
        }
    }

    public synchronized boolean isRemoteFinished(){
        return fIsRemoteFinished;
    }
    
    public synchronized void setRemoteFinished() {
        if((fIsRemoteFinished) || (fError != null)) {
            return;
        }
        fIsRemoteFinished = true;
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Transfer completed normally on the remote side.");
        //notify the listener if we are completely finished
        if(getIsCompleted()){
            completedNormally();
        }
    }

    public long getTransferSeqNumber() {
        return fTransferSeqNumber;
    }

    /**
     * Once true it stays true, because the finished flags are only cleared together with setting
     * fError. The listener therefore fires at most once per monitor.
     */
    private boolean getIsCompleted() {
        //a transfer has been completed if both sides are finished or an error occurred
        return (fIsLocalFinished && fIsRemoteFinished) || (fError != null);
    }
    
    private void completedNormally(){
        //change nothing else
        notifyListener();
    }

    private void completedAbnormally() {
        //reset all the fields, to ensure other stuff doesn't think that the transfer is still running normally
        fIsLocalReady = fIsLocalFinished = fIsRemoteFinished = fIsRemoteReady = false;
        //and fire the event
        notifyListener();
    }

    /**
     * Called while holding this monitor's lock, so the listener is handed to the executor instead
     * of being called here.
     */
    private void notifyListener(){
        //null when there is no listener
        if(fListener == null) {
            return;
        }
        try{
            fListenerExec.execute(new Runnable() {
            // Captured when the task is created.
            final TransferCompletedListener fMyListener = fListener;
            public void run() {
                // A throwing listener is only logged, so the Throwable does not propagate into the
                // executor.
                try {
                    fMyListener.transferCompleted(fTransferSeqNumber);
                } catch(Throwable t){
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "TransferCompletedListener threw a Throwable.",
                            t);
                }
            }
            });
        }catch(RejectedExecutionException e) {
            fErrorHandler.executorError(e);
        }
    }
}
