/*
 * Wraps a core worker and forwards every Worker method to it unchanged. It also carries a remote
 * task executor and a worker proxy, which callers fetch through the two getters. Apart from the
 * cast in getType, no call adds behaviour of its own.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.core.task.Task;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.RemoteTaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;

public final class MJSWorker implements com.mathworks.toolbox.distcomp.mjs.core.worker.Worker {
    /**
     * The delegate behind all Worker methods, fixed at construction.
     */
    private final com.mathworks.toolbox.distcomp.mjs.core.worker.Worker fCoreWorker;
    private final RemoteTaskExecutor fRemoteTaskExecutor;
    private final WorkerProxy fWorkerProxy;

    public MJSWorker(final com.mathworks.toolbox.distcomp.mjs.core.worker.Worker coreWorker,
                     final RemoteTaskExecutor remoteTaskExecutor,
                     final WorkerProxy workerProxy) {
        fCoreWorker = coreWorker;
        fRemoteTaskExecutor = remoteTaskExecutor;
        fWorkerProxy = workerProxy;
    }

    public RemoteTaskExecutor getRemoteTaskExecutor() {
        return fRemoteTaskExecutor;
    }

    public WorkerProxy getWorkerProxy() {
        return fWorkerProxy;
    }

    @Override
    public State getState() {
        return fCoreWorker.getState();
    }

    @Override
    public long getIdleTimeNanos() {
        return fCoreWorker.getIdleTimeNanos();
    }

    @Override
    public void execute(final Task task) {
        fCoreWorker.execute(task);
    }

    @Override
    public void returnToPool() {
        fCoreWorker.returnToPool();
    }

    @Override
    public OperatingSystem getType() {
        // The core worker's type is cast to OperatingSystem, so any other type raises
        // ClassCastException here.
        return (OperatingSystem) fCoreWorker.getType();
    }

    @Override
    public String getNode() {
        return fCoreWorker.getNode();
    }

    @Override
    public String getName() {
        return fCoreWorker.getName();
    }

    @Override
    public boolean isAvailable() {
        return fCoreWorker.isAvailable();
    }

    @Override
    public void take() {
        fCoreWorker.take();
    }
}
