package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerImpl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * <p>The request to join a future.</p>
 */
public class TryJoinRequest implements IWorkerPoolRequest {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The remote future token to join. */
    private RemoteFutureId fFutureId = null;

    /**
     * InterruptedException is not caught, so an interrupted wait ends dispatch without a response.
     */
    @Override
    public IWorkerPoolResponse dispatch(final WorkerPoolManagerImpl manager) throws InterruptedException {
        try {
            final Object result = manager.tryJoin(getFutureId());
            return new TryJoinResponse().withState(TryJoinResponse.State.SUCCESS).withResult(result);
        }
        catch (final WorkerPoolManagerImpl.InvalidIdException e) {
            // Neither a result nor an exception is set for an invalid id.
            return new TryJoinResponse().withState(TryJoinResponse.State.INVALID_FUTURE_ID);
        }
        catch (final TimeoutException e) {
            // A timeout means the future was not joined in time, not that it failed. No result is
            // set.
            return new TryJoinResponse().withState(TryJoinResponse.State.FAILED_TO_JOIN);
        }
        catch (final ExecutionException e) {
            // A future that ended with an error still reports SUCCESS. The cause travels in the
            // exception field and the result stays null, so readers must check getException before
            // getResult.
            return new TryJoinResponse().withState(TryJoinResponse.State.SUCCESS).withException(e);
        }
    }
    
    /* -------------------------------------------------------- mutable data access methods */
    
    /**
     * @return the future token
     */
    public RemoteFutureId getFutureId() {
        return this.fFutureId;
    }

    /**
     * Set the future id.
     * 
     * @param futureId
     *            the future's token
     */
    public void setFutureId(final RemoteFutureId futureId) {
        this.fFutureId = futureId;
    }

    /**
     * Set the future token.
     * 
     * @param futureId
     *            the future's token
     * @return this try join request
     */
    public TryJoinRequest withFutureId(final RemoteFutureId futureId) {
        this.setFutureId(futureId);
        return this;
    }

}
