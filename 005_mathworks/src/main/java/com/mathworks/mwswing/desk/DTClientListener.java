package com.mathworks.mwswing.desk;

/**
 * Listener for events related to clients within the desktop.
 */
public interface DTClientListener {
    
    /**
     * Invoked when the specified client is about to be
     * activated.
     */
    public void clientActivating(DTClientEvent e);
    
    /**
     * Invoked when the specified client is activated.
     */
    public void clientActivated(DTClientEvent e);
    
    /**
     * Invoked when the specified client is deactivated.
     */
    public void clientDeactivated(DTClientEvent e);
    
    /**
     * Invoked when the specified client is about to be
     * docked.
     */
    public void clientDocking(DTClientEvent e);
    
    /**
     * Invoked when the specified client has been docked.
     */
    public void clientDocked(DTClientEvent e);
    
    /**
     * Invoked when the specified client is about to be
     * undocked.
     */
    public void clientUndocking(DTClientEvent e);
    
    /**
     * Invoked when the specified client has been undocked.
     */
    public void clientUndocked(DTClientEvent e);
    
    /**
     * Invoked when the specified client has been relocated.
     */
    public void clientRelocated(DTClientEvent e);
    
    /**
     * Invoked when the specified client has been opened.
     */
    public void clientOpened(DTClientEvent e);
    
    /**
     * Invoked when the specified client is about to close.
     */
    public void clientClosing(DTClientEvent e);
    
    /**
     * Invoked when the specified client has been closed.
     */
    public void clientClosed(DTClientEvent e);
    
}
