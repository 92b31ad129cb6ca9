package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;

/**
 * This interface is implemented by things who are actually real monitors for
 * the entire operation of data transfer to a lab.
 */
public interface TransferMonitorAndStarter extends TransferMonitor {

    /**
     * @return Get LabsObserver that would like to be notified when the labs
     * are finished.
     */
    LabsCompletionObserver getLabsCompletionObserver();
}
