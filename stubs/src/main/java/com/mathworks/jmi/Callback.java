// Stands in for the host's callback object com.mathworks.jmi.Callback (004_mathworks holds an older
// copy, not built here, that has no postCallback). The host hands each posted argument array to
// the callback function set in its engine; here that engine side is a list of Java listeners.
package com.mathworks.jmi;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Callback {

    private List<Consumer<Object[]>> fListeners = new ArrayList<Consumer<Object[]>>();

    public void postCallback(Object[] args) {
        for (Consumer<Object[]> l : new ArrayList<Consumer<Object[]>>(fListeners))
            l.accept(args);
    }

    /** The engine's side: receives what postCallback posts. */
    public void addListener(Consumer<Object[]> listener) {
        fListeners.add(listener);
    }
}
