package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteMvmSessionId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

/**
 * <p>The request to evaluate a function.</p>
 */
public final class FevalRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The mvm session id */
    private RemoteMvmSessionId fMvmSessionId = null;
    
    /** The remote future token */
    private RemoteFutureId fRemoteFutureId = null;
    
    /** The function to evaluate */
    private String fFunction = null;
    
    /** The arguments */
    private Object[] fArguments = null;

    @Override
    public IWorkerPoolResponse dispatch(final WorkerPoolManagerImpl manager) {
        // Only InvalidIdException becomes a state. Any other exception from feval leaves dispatch
        // uncaught.
        try {
            // All four values are passed as set, nulls included, and the arguments array is passed
            // by reference.
            manager.feval(getMvmSessionId(), getFutureId(), getFunction(), getArguments());
            // SUCCESS only means feval returned without throwing. This response carries no result
            // value.
            return new FevalResponse().withState(FevalResponse.State.SUCCESS);
        }
        catch (final WorkerPoolManagerImpl.InvalidIdException e) {
            // The mvm session id is invalid.
            return new FevalResponse().withState(FevalResponse.State.INVALID_SESSION_ID);
        }
    }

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
     * @return this feval request
     */
    public FevalRequest withMvmSessionId(final RemoteMvmSessionId mvmSessionId) {
        this.setMvmSessionId(mvmSessionId);
        return this;
    }

    
    /**
     * @return the future token
     */
    public RemoteFutureId getFutureId() {
        return this.fRemoteFutureId;
    }

    /**
     * Set the future token
     * 
     * @param futureId
     *            the future's token
     */
    public void setFutureId(final RemoteFutureId futureId) {
        this.fRemoteFutureId = futureId;
    }

    /**
     * Set the future token
     * 
     * @param futureId
     *            the future's token
     * @return this feval request
     */
    public FevalRequest withFutureId(final RemoteFutureId futureId) {
        this.setFutureId(futureId);
        return this;
    }

    
    /**
     * @return the function
     */
    public String getFunction() {
        return this.fFunction;
    }

    /**
     * Set the function
     * 
     * @param function
     *            the function
     */
    public void setFunction(final String function) {
        this.fFunction = function;
    }

    /**
     * Set the function
     * 
     * @param function
     *            the function
     * @return this feval request
     */
    public FevalRequest withFunction(final String function) {
        this.setFunction(function);
        return this;
    }
    
    
    /**
     * @return the arguments
     */
    public Object[] getArguments() {
        return this.fArguments;
    }

    /**
     * Set the arguments
     * 
     * @param arguments
     *            the arguments
     */
    public void setArguments(final Object... arguments) {
        // The varargs array is stored as given. A caller passing an existing Object[] shares it,
        // so later changes to it are still seen when the request is serialized. Calling with no
        // arguments stores an empty array, not null. Every element must be serializable for the
        // request to serialize.
        this.fArguments = arguments;
    }

    /**
     * Set the arguments
     * 
     * @param arguments
     *            the arguments
     * @return this feval request
     */
    public FevalRequest withArguments(final Object... arguments) {
        this.setArguments(arguments);
        return this;
    }

}
