package com.mathworks.cmlink.util.status;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): tells its listeners that the source-control status of files changed. */
public class CMStatusChangeServer {

    private final Collection<Runnable> fListeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
        fListeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        fListeners.remove(listener);
    }

    public void statusChanged() {
        for (Runnable listener : fListeners) {
            listener.run();
        }
    }
}
