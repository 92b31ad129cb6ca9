package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

/**
 * <p>The response to an {@link FevalRequest}.</p>
 */
public final class FevalResponse implements IWorkerPoolResponse {

    /**
     * <p>The status codes for an {@link FevalResponse}.</p>
     */
    public static enum State {
        /** The request was successfully processed. */
        SUCCESS,
        /** The mvm session id which was sent was invalid */
        INVALID_SESSION_ID;
    }
    
    /** The response state */
    private State fState;
    
    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;

    /**
     * @return the state
     */
    public State getState() {
        // Null if no state was set. FevalRequest.dispatch always sets either SUCCESS or
        // INVALID_SESSION_ID.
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
     * @return this feval response
     */
    public FevalResponse withState(final State state) {
        this.setState(state);
        return this;
    }

}
