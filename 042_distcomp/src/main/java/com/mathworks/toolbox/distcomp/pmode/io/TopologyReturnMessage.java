/*
 * Reply to a TopologyMessage that keeps only that message's sequence number, read at construction,
 * so the reply can be matched to its command.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

class TopologyReturnMessage implements ReturnMessage {
    
    private final long fOriginalSequence;

    TopologyReturnMessage(TopologyMessage originalMessage) {
        
        fOriginalSequence = originalMessage.getSequenceNumber();
    }
    
    public long getOriginalSequenceNumber() {
        
        return fOriginalSequence;
    }
}
