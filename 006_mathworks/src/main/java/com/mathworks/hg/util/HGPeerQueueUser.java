package com.mathworks.hg.util;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.FigureValidator;

/**
 * A peer whose work goes through the HGPeerQueue: it names its figure and describes its method ids
 * (for the queue's debugging output).
 */
public interface HGPeerQueueUser {
    FigurePeer getUserParentFigure();

    int getUserLastMethodID();

    String getUserMethodDescription(int methodID);

    /** What lays out the peer's figure again after a change; the figure itself by default. */
    default FigureValidator getParentFigureValidator() {
        final FigurePeer figure = getUserParentFigure();
        return figure == null ? null : figure::validateFigure;
    }
}
