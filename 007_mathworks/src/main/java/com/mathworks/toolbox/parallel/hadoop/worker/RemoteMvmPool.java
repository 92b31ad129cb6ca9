/*
 * Provides sessions without keeping any locally: each getOrCreateMvm builds a new RemoteMvm, which
 * opens its own connection and session on the manager process. Returning an MVM hands its session
 * back to the manager as reusable. The constructor connects once to make sure a manager process is
 * running and fails otherwise. The asynchronous methods are not supported, and close does nothing.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

public class RemoteMvmPool implements IMvmPool {
    private final WorkerPoolManagerFactory fWorkerPoolManagerFactory;
    
    private final File fLogFolder;
    
    public RemoteMvmPool(final WorkerPoolManagerParams params) throws IOException, InterruptedException, WorkerPoolManagerFactory.CannotCreateManagerException {
        fWorkerPoolManagerFactory = new WorkerPoolManagerFactory(params);
        
        fLogFolder = params.getLogFolder();
        
        ensureWorkerPoolManagerProcessExists();
    }
    
    @Override
    public synchronized IMvm getOrCreateMvm() throws IOException, InterruptedException {
        return new RemoteMvm(fWorkerPoolManagerFactory);
    }
    
    @Override
    public void returnToPool(final IMvm mvm) {
        // With assertions disabled, a different IMvm type fails at the cast with
        // ClassCastException.
        assert mvm instanceof RemoteMvm;
        
        ((RemoteMvm)mvm).returnToPool();
    }
    
    @Override
    public Future<?> asyncGetOrCreateMvm(final MvmObtainedCallback callback) {
        assert false;
        
        throw new UnsupportedOperationException();
    }

    @Override
    public Future<?> asyncTerminateMvm(final IMvm mvm, final Runnable runnable) {
        assert false;
        
        throw new UnsupportedOperationException();
    }

    @Override
    public File getLogFolder() {
        return fLogFolder;
    }
    
    @Override
    public void close() {
    }

    private void ensureWorkerPoolManagerProcessExists() throws WorkerPoolManagerFactory.CannotCreateManagerException, InterruptedException {
        // The probe client is closed at once. What matters is that createManager launches the
        // process when no manager answers.
        try (final WorkerPoolManagerClient workerPoolManagerClient = fWorkerPoolManagerFactory.createManager()) {
            Log.LOGGER.info("RemoteMvmPool: Successfully created a WorkerPoolManager process.");
        } catch (final IOException ex) {
            Log.LOGGER.severe("RemoteMvmPool: Could not connect to WorkerPoolManager process when initializing.");
            
            // createManager cannot throw IOException, so this can only be a failure while closing
            // the probe client, reported as a creation failure.
            throw new WorkerPoolManagerFactory.CannotCreateManagerException();
        }
    }
}
