package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives echo answers (the engine waits for them to know that the event thread caught up).
 */
public interface EchoListener extends EventListener {
    void echoEvent(EchoEvent event);
}
