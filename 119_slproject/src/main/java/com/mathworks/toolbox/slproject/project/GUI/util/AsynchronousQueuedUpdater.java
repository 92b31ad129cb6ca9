package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.concurrent.Executor;

public class AsynchronousQueuedUpdater implements Updatable {
    /**
     * Each updater wraps the shared ProjectExecutor in its own UpdateExecutor, so work queued by
     * different updaters goes through separate UpdateExecutor instances.
     */
    private final Executor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
    private final Updatable fUpdateable;
    
    /**
     * Construct an updater which will run the specified {@link Updatable}'s {@link Updatable#update()}
     * method on the project Executor thread at some point in the future<br>
     *
     * @param updateable The {@link Updatable} to use
     */
    public AsynchronousQueuedUpdater(final Updatable updateable) {
        fUpdateable = updateable;
    }


    /**
     * Returns without waiting. The wrapped update() is handed to the executor, so callers must not
     * assume it has run when this returns.
     */
    public void update() {
        fUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fUpdateable.update();
            }
        });
    }
}
