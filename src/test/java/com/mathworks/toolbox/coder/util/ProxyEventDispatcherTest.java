package com.mathworks.toolbox.coder.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A lazy dispatcher delivers a batch's events once, at the batch's end. */
class ProxyEventDispatcherTest {

    public interface Listener {
        void changed(String what);
    }

    @Test
    void aBatchWhoseListenerThrowsIsNotDeliveredAgain() throws Exception {
        List<String> delivered = new ArrayList<>();
        ProxyEventDispatcher<Listener> dispatcher = new ProxyEventDispatcher<>(Listener.class, true);
        dispatcher.addObserver(what -> {
            delivered.add(what);
            if (what.equals("bad")) {
                throw new IllegalStateException(what);
            }
        });
        dispatcher.startBatch();
        dispatcher.getProxyDispatcher().changed("bad");
        assertThrows(IllegalStateException.class, dispatcher::endBatch);
        assertDoesNotThrow(dispatcher::startBatch);
        dispatcher.getProxyDispatcher().changed("good");
        dispatcher.endBatch();
        assertEquals(List.of("bad", "good"), delivered);
    }
}
