/*
 * Reply a lab returns to a profiling ping; it records the wall-clock millisecond time at which it
 * was constructed, for the sender's timing report.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

class IoProfileDone extends DefaultFinalReturnMessage {
    
    private final long fCreationTime;

    public long getCreationTime() {
        return this.fCreationTime;
    }

    IoProfileDone(long originalSeqNum){
        super(originalSeqNum);
        fCreationTime = System.currentTimeMillis();
    }
}
