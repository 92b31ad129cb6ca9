package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Told by a communication group when a connection to another instance comes up or goes down.
 */
public interface CommunicationObserver {

    void communicationEstablished(Instance remoteInstance);

    void communicationLost(Instance remoteInstance, Throwable cause);
}
