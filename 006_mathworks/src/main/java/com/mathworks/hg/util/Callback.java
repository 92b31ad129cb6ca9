package com.mathworks.hg.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A callback that the engine side listens on: what the Java side posts reaches every listener the
 * engine added.
 */
public class Callback {
    private final List<Consumer<Object>> fListeners = new CopyOnWriteArrayList<Consumer<Object>>();

    public void addListener(Consumer<Object> listener) {
        fListeners.add(listener);
    }

    public void removeListener(Consumer<Object> listener) {
        fListeners.remove(listener);
    }

    public int getListenerCount() {
        return fListeners.size();
    }

    public void postCallback(Object data) {
        for (Consumer<Object> l : fListeners)
            l.accept(data);
    }
}
