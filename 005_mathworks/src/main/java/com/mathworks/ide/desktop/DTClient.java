package com.mathworks.ide.desktop;

/**
 * FOR MATLAB INTERNAL USE ONLY<br><br>
 * Represents a component on the MATLAB Desktop.
 */
public class DTClient {
    /**
     * Return the DTDockPath in which the client resides.
     * @return the DTDockPath for this client.  <code>null</code> if the
     * client is not docked.
     */
    public DTDockPath getDockPath() { return null; }
}
