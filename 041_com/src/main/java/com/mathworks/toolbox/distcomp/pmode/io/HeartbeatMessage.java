/*
 * A message with no state and a fixed toString; only classes in this package can create one.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

class HeartbeatMessage implements Message {

    private static final long serialVersionUID = 1L;
    
    HeartbeatMessage() {
    }
    
    @Override
    public String toString() {
        return "HeartbeatMessage";        
    }
}
