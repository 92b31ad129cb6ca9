/*
 * Carries one parfor interval to the executor. The executor queues it under its loop ID and hands
 * both buffer arrays to remoteParallelFunction, along with whether the type is FINAL. A FINAL
 * interval ends that loop's processing.
 */
package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

/**
 * Communicates to MATLAB that it must execute an interval of a parfor.
 * The data into MATLAB is:
 * @param   arg_0    ByteBufferHandle[N]
 * @param   arg_1    ByteBufferHandle[N]
 */
class ParforIntervalMessage extends AbstractParforMessage {
    
    private static final long serialVersionUID = -4184076366316636767L;
    
    private final IntervalType fIntervalType;
    private final boolean fHasBroadcastData;
    private final int fTag;
    
    ParforIntervalMessage(final long parforID, final IntervalType intervalType, final int tag, final ByteBufferHandle[] first, final ByteBufferHandle[] second) {
        // The arrays are kept in this order as the message data, so
        // ParforInterval.getArgsForMATLAB reads them as elements 0 and 1.
        super(parforID, new Object[] { first, second });
        fIntervalType = intervalType;
        
        // A null or empty first array both count as no broadcast data; only toString reports this
        // flag.
        if (first != null) {
            fHasBroadcastData = first.length > 0;
        } else {
            fHasBroadcastData = false;
        }
            
        fTag = tag;
    }
    
    IntervalType getIntervalType() {
        return fIntervalType;
    }
    
    int getTag() {
        return fTag;
    }
    
    @Override
    public String toString() {
        return "ParforIntervalMessage[" +
                "fParforId=" + getParforID() +
                ", fIntervalType=" + fIntervalType +
                ", fHasBroadcastData=" + fHasBroadcastData +
                ", fTag=" + fTag +
                "]";
    }

}
