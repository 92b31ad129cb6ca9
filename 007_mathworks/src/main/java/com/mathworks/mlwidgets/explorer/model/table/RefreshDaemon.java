package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.util.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Re-reads the listings of the file views that register with it, every few seconds, so that files
 * changed outside the program appear.
 */
public final class RefreshDaemon implements Disposable {
    private static final long INTERVAL_MS = 3000;

    private final List<Runnable> fTargets = new CopyOnWriteArrayList<Runnable>();
    private final Thread fThread;
    private volatile boolean fDisposed;

    public RefreshDaemon() {
        fThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!fDisposed) {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException x) {
                        return;
                    }
                    for (Runnable target : fTargets) {
                        target.run();
                    }
                }
            }
        }, "Explorer refresh");
        fThread.setDaemon(true);
        fThread.start();
    }

    /** The refresh runs on the daemon's thread. */
    public void add(Runnable refresh) {
        fTargets.add(refresh);
    }

    public void remove(Runnable refresh) {
        fTargets.remove(refresh);
    }

    /** Refreshes every registered view now. */
    public void refreshNow() {
        for (Runnable target : fTargets) {
            target.run();
        }
    }

    @Override
    public void dispose() {
        fDisposed = true;
        fTargets.clear();
        fThread.interrupt();
    }
}
