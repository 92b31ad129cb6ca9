/*
 * Asks a sink to flush and always reports back to the sending instance. dispatch flushes the sink
 * when there is one, then returns a SinkResponse carrying this message's sequence number, which is
 * fixed when the message is created, so the sender can match the reply to its request.
 */
package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.util.concurrent.atomic.AtomicBoolean;

public class MapReduceFlushMessage implements MapReduceMessage, ObservableMessage {
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();
    private final AtomicBoolean fIsDisposed = new AtomicBoolean(false);
    
    @Override
    public void dispatch(Sink sink, Instance source, CommunicationGroup comms) throws InterruptedException {
        try {
            if( sink != null ) {
                sink.flush();
            }
        } finally {
            // This sits in finally so the reply goes out even when there is no sink or flush
            // throws, and the sender is never left waiting.
            comms.returnTo(source, new SinkResponse(fSequenceNumber));
        }
    }
        
    private static class SinkResponse implements FinalReturnMessage {
        private final long fSequenceNumber;
        
        private SinkResponse(final long seqNum) {
            fSequenceNumber = seqNum;
        }
        
        public long getOriginalSequenceNumber() {
            return fSequenceNumber;
        }
    }
        
    @Override
    public long getSequenceNumber() {
        return fSequenceNumber;
    }
    
    @Override
    public void dispose() {
        final boolean firstDispose = fIsDisposed.compareAndSet(false, true);
        // The message holds no resources, so disposal only records that it happened; with
        // assertions enabled, a second call fails.
        assert firstDispose : "dispose() called multiple times.";
    }
}
