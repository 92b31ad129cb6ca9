package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * <p>A request to create a new MVM session.</p>
 */
public class OpenMvmSessionRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

    /** The mvm session id */
    private RemoteMvmSessionId fMvmSessionId = null;
    
    /** The future used for MVM initialization */
    private RemoteFutureId fInitializationFutureId = null;
    
    /**
     * A null initialization future id is passed through unchanged.
     */
    @Override
    public IWorkerPoolResponse dispatch(final WorkerPoolManagerImpl manager) {
        // The folders are read only after openMvmSession returns. The private folder is looked up
        // by the same session id.
        manager.openMvmSession(getMvmSessionId(), getInitializationFutureId());
        // Each folder setter calls toAbsolutePath, so a null from either manager getter throws
        // NullPointerException here. By then the session has already been opened, yet no response
        // is returned.
        return new OpenMvmSessionResponse()
                .withSharedTempFolder(manager.getSharedTempFolder())
                .withPrivateTempFolder(manager.getPrivateTempFolder(getMvmSessionId()));
    }
    
    /* -------------------------------------------------------- mutable data access methods */
    
    /**
     * @return the mvm session id
     */
    public RemoteMvmSessionId getMvmSessionId() {
        return this.fMvmSessionId;
    }

    /**
     * Set the mvm session id
     * 
     * @param mvmSessionId
     *            the session id
     */
    public void setMvmSessionId(final RemoteMvmSessionId mvmSessionId) {
        this.fMvmSessionId = mvmSessionId;
    }

    /**
     * Set the mvm session id
     * 
     * @param mvmSessionId
     *            the session id
     * @return this open mvm session request
     */
    public OpenMvmSessionRequest withMvmSessionId(final RemoteMvmSessionId mvmSessionId) {
        this.setMvmSessionId(mvmSessionId);
        return this;
    }

    /**
     * @return the initialization future id
     */
    public RemoteFutureId getInitializationFutureId() {
        return this.fInitializationFutureId;
    }

    /**
     * Set the initialization future id
     * 
     * @param initializationFutureId
     *                                the future id
     */
    public void setInitializationFutureId(final RemoteFutureId initializationFutureId) {
        this.fInitializationFutureId = initializationFutureId;
    }

    /**
     * Set the initialization future id
     * 
     * @param initializationFutureId
     *                                the future id
     * @return this open mvm session request
     */
    public OpenMvmSessionRequest withInitializationFutureId(final RemoteFutureId initializationFutureId) {
        this.setInitializationFutureId(initializationFutureId);
        return this;
    }

}
