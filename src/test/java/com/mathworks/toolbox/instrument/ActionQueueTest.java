package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An instrument object's event runs its callback through the engine's instrcb, unless disabled. */
class ActionQueueTest {

    private static final int BYTES_AVAILABLE = 1;

    private static long callbacks() {
        List<String> evaluated = NativeMatlab.evaluated();
        synchronized (evaluated) {
            return evaluated.stream().filter("instrcb"::equals).count();
        }
    }

    @Test
    void eventRunsTheCallbackOnlyWhileItIsEnabled() throws Exception {
        NativeMatlab.startEngine(false);
        Instrument object = new Instrument() { };
        long before = callbacks();
        new ActionQueue(object, BYTES_AVAILABLE, "event").run();
        assertEquals(before + 1, callbacks());

        object.enabledCallbacks[BYTES_AVAILABLE] = 1;
        new ActionQueue(object, BYTES_AVAILABLE, "event").run();
        assertEquals(before + 1, callbacks());
    }
}
