/*
 * Holds one session on a worker pool manager process, reached through a client connection made by
 * the factory. The constructor connects, gets a session id, asks the manager to open the session,
 * keeps the two temp folders from the reply, and then blocks on an initialization future until the
 * session has started. Any failure after connecting closes that connection before the exception
 * leaves. Each feval sends a call under a fresh future id and returns a RemoteFuture to wait on.
 * returnToPool and terminate both close the session, differing only in the reusable flag, and then
 * close the single connection the object uses for all its requests.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionResponse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class RemoteMvm implements IMvm {
    private final RemoteMvmSessionId fMvmSessionId;
    
    private final WorkerPoolManagerClient fWorkerPoolManagerClient;
    
    private final Path fSharedTempFolder;
    
    private final Path fPrivateTempFolder;
    
    /**
     * Throws IOException when the session's initialization failed with an IOException cause. Other
     * failures surface as unchecked exceptions.
     */
    RemoteMvm(final WorkerPoolManagerFactory mvmPoolManagerFactory) throws IOException, InterruptedException {
        assert mvmPoolManagerFactory != null;
        
        try {
            fWorkerPoolManagerClient = mvmPoolManagerFactory.createManager();
            
            fMvmSessionId = fWorkerPoolManagerClient.createRemoteMvmSessionId();
        } catch (final WorkerPoolManagerFactory.CannotCreateManagerException ex) {
            Log.LOGGER.severe("RemotePool: Could not connect to WorkerPoolManager process when creating a MvmSession.");
            
            throw new IllegalStateException(ex);
        }
        
        // The open request carries this id. The RemoteFuture built on it below is how the
        // constructor learns whether the session finished starting.
        final RemoteFutureId initializationFutureId = fWorkerPoolManagerClient.createRemoteFutureId(fMvmSessionId);
        
        final OpenMvmSessionResponse openMvmSessionResponse;
        try {
            openMvmSessionResponse = fWorkerPoolManagerClient.openMvmSession(
                new OpenMvmSessionRequest().withMvmSessionId(fMvmSessionId).withInitializationFutureId(initializationFutureId));
            
            fSharedTempFolder = openMvmSessionResponse.getSharedTempFolder();
            
            fPrivateTempFolder = openMvmSessionResponse.getPrivateTempFolder();
        } catch (final WorkerPoolManagerClient.RequestFailedException ex) {
            Log.LOGGER.severe("RemotePool: Failed to create an MVM session.");
            
            // The object is never constructed, so this client would otherwise stay open with no
            // owner.
            closeConnection();
            
            throw new RuntimeException(ex);
        }
        
        try {
            final RemoteFuture remoteFuture = new RemoteFuture(initializationFutureId, fWorkerPoolManagerClient);
            
            // Only success or failure matters here; the returned value is discarded.
            remoteFuture.get();
        } catch (final ExecutionException ex) {
            closeConnection();
            
            // Always throws: an IOException or RuntimeException cause is rethrown as is, and any
            // other cause is wrapped in IllegalStateException.
            handleGetOrCreateMvmException(ex);
        } catch (final Exception ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvm: Unexpected exception thrown during initialization.", ex);
            
            closeConnection();
            
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sends the close with the reusable flag true, where terminate sends false. A send failure is
     * only logged, and the connection is closed either way.
     */
    void returnToPool() {
        try {
            fWorkerPoolManagerClient.closeMvmSession(new CloseMvmSessionRequest().withMvmSessionId(fMvmSessionId).withReusableFlag(true));
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvm: Exception thrown during closeMvmSession with WorkerPoolManager.", ex);
        }
        
        closeConnection();
    }
    
    @Override
    public Future<Object> feval(final String functionName, final Object... inputs) {
        // Every call gets its own future id within this session, so results of concurrent calls
        // stay apart.
        final RemoteFutureId futureId = fWorkerPoolManagerClient.createRemoteFutureId(fMvmSessionId);
        
        final FevalResponse fevalResponse;
        try {
            fevalResponse = fWorkerPoolManagerClient.feval(new FevalRequest().withMvmSessionId(fMvmSessionId).withFutureId(futureId)
                                                                .withFunction(functionName).withArguments(inputs));
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvm: Exception thrown during feval with WorkerPoolManager.", ex);
            
            // A lost connection and an invalid session both reach the caller as
            // CommunicationLostException, so callers handle one unchecked type.
            throw new CommunicationLostException();
        }
        
        // feval does not wait for the result. Only SUCCESS yields a RemoteFuture, which later
        // fetches the result by futureId.
        switch (fevalResponse.getState()) {
        case SUCCESS:
            return new RemoteFuture(futureId, fWorkerPoolManagerClient);
        case INVALID_SESSION_ID:
            Log.LOGGER.severe("RemoteMvm: Attempted to feval on a terminated MVM.");
            
            throw new CommunicationLostException();
        default:
            Log.LOGGER.severe("RemoteMvm: Unknown FevalResponse state.");
            
            throw new CommunicationLostException();
        }
    }

    @Override
    public void terminate() {
        try {
            fWorkerPoolManagerClient.closeMvmSession(new CloseMvmSessionRequest().withMvmSessionId(fMvmSessionId).withReusableFlag(false));
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvm: Exception thrown during closeMvmSession with WorkerPoolManager.", ex);
        }
        
        closeConnection();
    }

    @Override
    public Path getSharedTempFolder() {
        return fSharedTempFolder;
    }

    @Override
    public Path getPrivateTempFolder() {
        return fPrivateTempFolder;
    }

    /**
     * Close failures are only logged, so each caller goes on to its own throw or return.
     */
    private void closeConnection() {
        try {
            fWorkerPoolManagerClient.close();
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvm: Exception thrown while closing the request socket.", ex);
        }
    }

    private void handleGetOrCreateMvmException(final ExecutionException ex) throws IOException {
        try {
            throw ex.getCause();
        } catch (final IOException | RuntimeException ex2) {
            throw ex2;
        } catch (final Throwable ex2) {
            Log.LOGGER.log(Level.SEVERE, "RemoteMvmPool: Exception of unexpected type thrown during MVM initialization.");
            
            throw new IllegalStateException(ex2);
        }
    }
    
    /**
     * Unchecked and without a message; the cause is written to the log before it is thrown.
     */
    public static class CommunicationLostException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
}
