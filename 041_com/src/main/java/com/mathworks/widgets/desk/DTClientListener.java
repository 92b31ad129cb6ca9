package com.mathworks.widgets.desk;

/**
 * Listener for the events of a client of the desktop. Resizing, anchoring and tearing off reach
 * only a {@link DTClientAdapter}.
 */
public interface DTClientListener {

    void clientActivating(DTClientEvent e);

    void clientActivated(DTClientEvent e);

    void clientDeactivated(DTClientEvent e);

    void clientDocking(DTClientEvent e);

    void clientDocked(DTClientEvent e);

    void clientUndocking(DTClientEvent e);

    void clientUndocked(DTClientEvent e);

    void clientRelocated(DTClientEvent e);

    void clientOpened(DTClientEvent e);

    void clientClosing(DTClientEvent e);

    void clientClosed(DTClientEvent e);
}
