package com.mathworks.hg.util;

import com.mathworks.hg.peer.FigurePeer;

/**
 * A peer whose work goes through the HGPeerQueue: it names its figure and describes its method ids
 * (for the queue's debugging output).
 */
public interface HGPeerQueueUser {
    FigurePeer getUserParentFigure();

    int getUserLastMethodID();

    String getUserMethodDescription(int methodID);
}
