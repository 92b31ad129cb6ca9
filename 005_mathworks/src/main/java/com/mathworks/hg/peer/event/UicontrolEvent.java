package com.mathworks.hg.peer.event;

import java.util.EventObject;

/**
 * A user acted on a uicontrol (pressed, selected, typed): the peer, and the Swing component the
 * action came from.
 */
public class UicontrolEvent extends EventObject {
    private final Object fComponentSource;

    public UicontrolEvent(Object peer, Object componentSource) {
        super(peer);
        fComponentSource = componentSource;
    }

    public Object getComponentSource() {
        return fComponentSource;
    }
}
