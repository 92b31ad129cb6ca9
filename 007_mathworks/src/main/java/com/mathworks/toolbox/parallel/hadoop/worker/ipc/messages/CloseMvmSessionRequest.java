package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * <p>The request to close an MVM session.</p>
 */
public class CloseMvmSessionRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The session id to close */
    private RemoteMvmSessionId fMvmSessionId = null;
    
    /** The reusable flag */
    private boolean fMvmReusable = false;

    /* ---------------------------------------------------------------------------------- API */
    
    @Override
    public IWorkerPoolResponse dispatch(WorkerPoolManagerImpl manager) {
        // The reusable flag defaults to false, so a request built without withReusableFlag passes
        // false. A null session id is passed on unchecked.
        manager.closeMvmSession(getMvmSessionId(), getReusableFlag());
        // Unlike FevalRequest, no InvalidIdException is caught here. This empty response therefore
        // only means closeMvmSession returned without throwing.
        return new CloseMvmSessionResponse();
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
     *                      the session id
     */
    public void setMvmSessionId(final RemoteMvmSessionId mvmSessionId) {
        this.fMvmSessionId = mvmSessionId;
    }

    /**
     * Set the mvm session id
     * 
     * @param mvmSessionId
     *                      the session id
     * @return this close mvm session request
     */
    public CloseMvmSessionRequest withMvmSessionId(final RemoteMvmSessionId mvmSessionId) {
        this.setMvmSessionId(mvmSessionId);
        return this;
    }
    
    /**
     * @return the mvm reusable flag
     */
    public boolean getReusableFlag() {
        // Returns false until setReusableFlag or withReusableFlag has been called.
        return this.fMvmReusable;
    }

    /**
     * Set the mvm reusable flag
     * 
     * @param reusableFlag
     *                      the reusable flag
     */
    public void setReusableFlag(final boolean reusableFlag) {
        this.fMvmReusable = reusableFlag;
    }

    /**
     * Set the mvm reusable flag
     * 
     * @param reusableFlag
     *                      the reusable flag
     * @return this close mvm session request
     */
    public CloseMvmSessionRequest withReusableFlag(final boolean reusableFlag) {
        this.setReusableFlag(reusableFlag);
        return this;
    }
    
}
