package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.IOException;

/**
 * Something that handles selector events for a connection to a remote process.
 */
public interface Selectable {
    /**
     * Called when this connection's selection key reports ready operations.
     */
    public void handleSelect() throws IOException;
    public Instance getRemoteProcess();
    
    /**
     * Close down the instance.
     * 
     * @throws IOException
     */
    public void close() throws IOException; 
}
