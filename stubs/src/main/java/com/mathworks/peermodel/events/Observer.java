package com.mathworks.peermodel.events;

/*
 * Stand-in for the host's peer model library (com.mathworks.peermodel, in no part): a listener
 * of the events of a peer node. Called members only.
 */
public interface Observer {
    void handle(Event event);
}
