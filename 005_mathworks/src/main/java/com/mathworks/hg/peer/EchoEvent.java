package com.mathworks.hg.peer;

import java.util.EventObject;

/**
 * The event thread's answer to an echo request: it has handled everything queued before the
 * request with this id.
 */
public class EchoEvent extends EventObject {
    private final int fId;

    public EchoEvent(int id) {
        super(Integer.valueOf(id));
        fId = id;
    }

    public int getId() {
        return fId;
    }
}
