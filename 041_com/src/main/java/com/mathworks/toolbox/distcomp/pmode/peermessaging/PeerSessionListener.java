package com.mathworks.toolbox.distcomp.pmode.peermessaging;

/**
 * Told when a peer session ends, normally or with an error.
 */
public interface PeerSessionListener {

    void sessionClosed(PeerSessionEndedEvent event);

    void sessionErrored(PeerSessionEndedEvent event);
}
