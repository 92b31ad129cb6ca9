package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import java.util.concurrent.ExecutionException;

/**
 * <p>The response to a try join request.</p>
 */
public class TryJoinResponse implements IWorkerPoolResponse {

    /**
     * <p>The status codes for a try join response.</p>
     */
    public static enum State {
        /** The request was successfully processed. */
        SUCCESS,
        /** The request failed because the join timed out. */
        FAILED_TO_JOIN,
        /** The token sent was invalid. */
        INVALID_FUTURE_ID
    }
    
    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The response state */
    private State fState;
    
    /** The result */
    private Object fResult = null;
    
    /** The exception raised */
    private ExecutionException fException = null;
    
    /* -------------------------------------------------------- mutable data access methods */
    
    /**
     * @return the state
     */
    public State getState() {
        // Null until set. TryJoinRequest.dispatch always sets a state on any response it returns.
        return this.fState;
    }

    /**
     * Set the state
     * 
     * @param state
     *            the state
     */
    public void setState(final State state) {
        this.fState = state;
    }
    /**
     * Set the state
     * 
     * @param state
     *            the state
     * @return this try join response
     */
    public TryJoinResponse withState(final State state) {
        this.setState(state);
        return this;
    }
    
    /**
     * @return the result of the joined future
     */
    public Object getResult() {
        // Null both when the future returned null and when it ended with an exception. Check
        // getException first to tell the two apart.
        return this.fResult;
    }

    /**
     * Set the result
     * 
     * @param result
     *            the result of the future
     */
    public void setResult(final Object result) {
        this.fResult = result;
    }

    /**
     * Set the result
     * 
     * @param result
     *            the result of the future
     * @return this try join response
     */
    public TryJoinResponse withResult(final Object result) {
        this.setResult(result);
        return this;
    }
    
    /**
     * @return the exception
     */
    public ExecutionException getException() {
        // Non-null only alongside SUCCESS when the future raised. Because it is serialized with
        // this response, its cause chain must be serializable too.
        return this.fException;
    }

    /**
     * Set the exception
     * 
     * @param exception
     *            the exception of the future
     */
    public void setException(final ExecutionException exception) {
        // Nothing here ties the exception to the result or the state. Setting both leaves both
        // visible to readers.
        this.fException = exception;
    }

    /**
     * Set the exception
     * 
     * @param exception
     *            the exception of the future
     * @return this try join response
     */
    public TryJoinResponse withException(final ExecutionException exception) {
        this.setException(exception);
        return this;
    }

}
