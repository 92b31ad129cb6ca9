package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * Command object carrying the data that describes what should be cleared.
 */
public final class ClearNotificationCommand implements Message {
    private static final long serialVersionUID = 6777643413618295244L;
    
    private final byte[] fClearData;
    
    ClearNotificationCommand(byte[] ClearData) {
        // The array is stored as passed in, without a copy, so getClearData returns the same array
        // the caller gave.
        fClearData = ClearData;
    }
    
    public byte[] getClearData() {
        return fClearData;
    }
    
}
