/*
 * Represents work running elsewhere, identified by an id issued by the worker pool manager. It
 * learns the outcome by asking the manager client through tryJoin, polling every 500 ms while a
 * caller waits. Once done, whether by success, cancellation or lost contact, the state is fixed
 * and no further remote queries are made. The remote future is closed after a successful join or
 * on cancel. All public methods share the object's monitor, so a thread sleeping inside get blocks
 * isDone and cancel on other threads until it returns.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.hadoop.worker.ipc.RemoteFutureId;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinResponse;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

public class RemoteFuture implements Future<Object>
{
    /**
     * Sets the sleep slice between tryJoin queries in timed get. Untimed get also uses it as the
     * length of each timed attempt.
     */
    private static final long POLL_PERIOD_IN_MILLISECONDS = 500;

    private final RemoteFutureId fRemoteFutureId;
    private final WorkerPoolManagerClient fWorkerPoolManagerClient;

    /**
     * Once set to true, this flag is never reset, and updateState stops contacting the manager.
     */
    private boolean fIsDone = false;
    private boolean fIsCancelled = false;
    /**
     * Set when tryJoin throws, when the id is unknown, or when the state is unrecognised. In those
     * cases get throws CommunicationLostException instead of returning.
     */
    private boolean fCommunicationLost = false;
    private Object fResult = null;
    private ExecutionException fExecutionException = null;

    /**
     * Constructor.
     *
     * @param remoteFutureId ID assigned by the WorkerPoolManager that corresponds to the remote (MVM) future.
     * @param workerPoolManagerClient Handle on the WorkerPoolManager closed when the future is destroyed.
     */
    RemoteFuture(final RemoteFutureId remoteFutureId, final WorkerPoolManagerClient workerPoolManagerClient)
    {
        assert remoteFutureId != null;
        assert workerPoolManagerClient != null;
        fRemoteFutureId = remoteFutureId;
        fWorkerPoolManagerClient = workerPoolManagerClient;
    }

    @Override
    synchronized public boolean isDone()
    {
        updateState();
        return fIsDone;
    }

    @Override
    synchronized public boolean isCancelled()
    {
        return fIsCancelled;
    }

    @Override
    synchronized public boolean cancel(boolean b)
    {
        // Cancelling an already finished future changes nothing. It returns true only if that
        // earlier finish was itself a cancel. The interrupt flag is ignored.
        if (fIsDone)
        {
            return fIsCancelled;
        }

        fIsCancelled = true;
        fIsDone = true;

        // The future is marked cancelled locally even if the remote close fails. An IOException
        // there is only logged.
        closeRemoteFuture();
        return true;
    }

    @Override
    synchronized public Object get() throws ExecutionException, InterruptedException
    {
        // Repeats half-second timed waits indefinitely. TimeoutException is swallowed, so only a
        // result, an exception or an interrupt from Thread.sleep ends the loop.
        while (true)
        {
            try
            {
                return get(POLL_PERIOD_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
            }
            catch (TimeoutException e)
            {
                // do nothing
            }
        }
    }

    @Override
    synchronized public Object get(long l, TimeUnit timeUnit) throws TimeoutException, InterruptedException, ExecutionException
    {
        long timeWaited = 0;
        // Example: get(1200, MILLISECONDS) sleeps 500, 500 and 200 ms, querying after each sleep,
        // then times out. With a zero timeout there is exactly one query.
        long timeoutInMilliseconds = timeUnit.toMillis(l);

        updateState();
        while (!fIsDone && timeWaited < timeoutInMilliseconds)
        {
            long sleepTime = Math.min(timeoutInMilliseconds - timeWaited, POLL_PERIOD_IN_MILLISECONDS);
            Thread.sleep(sleepTime);
            timeWaited += sleepTime;
            updateState();
        }

        if (fIsDone)
        {
            // Lost communication is checked before a remote execution failure and surfaces as an
            // unchecked exception.
            if (fCommunicationLost)
            {
                throw new CommunicationLostException();
            }

            if (fExecutionException != null)
            {
                throw fExecutionException;
            }
            else
                return fResult;
        }
        else
        {
            throw new TimeoutException();
        }
    }

    private void updateState()
    {
        // Once done, the cached result or exception is reused without any remote call.
        if (fIsDone)
        {
            return;
        }

        TryJoinResponse tryJoinResponse;
        try
        {
            tryJoinResponse = fWorkerPoolManagerClient.tryJoin(new TryJoinRequest().withFutureId(fRemoteFutureId));
        }
        catch (IOException ioException)
        {
            // An I/O failure is treated as final; the future never recovers from it.
            fIsDone = true;
            fCommunicationLost = true;
            Log.LOGGER.log(Level.SEVERE, "RemoteFuture: Exception thrown during tryJoin with WorkerPoolManager.", ioException);
            return;
        }

        switch (tryJoinResponse.getState())
        {
            case SUCCESS:
                fResult = tryJoinResponse.getResult();
                fExecutionException = tryJoinResponse.getException();
                fIsDone = true;
                // The result is fetched once and then the remote side is released. Because fIsDone
                // is now set, it is never joined again.
                closeRemoteFuture();
                break;
            // The work is not finished yet. The state is left unchanged so that the caller polls
            // again.
            case FAILED_TO_JOIN:
                break;
            case INVALID_FUTURE_ID:
                fIsDone = true;
                fCommunicationLost = true;
                Log.LOGGER.warning("RemoteFuture: Future state queried after MVM Session destroyed.");
                break;
            default:
                fIsDone = true;
                fCommunicationLost = true;
                Log.LOGGER.severe("RemoteFuture: Unknown TryJoinResponse state.");
                break;
        }
    }

    private void closeRemoteFuture()
    {
        try
        {
            fWorkerPoolManagerClient.closeFuture(new CloseFutureRequest().withFutureId(fRemoteFutureId));
        }
        catch (IOException ioException)
        {
            Log.LOGGER.log(Level.SEVERE, "RemoteFuture: Exception thrown during closeFuture with WorkerPoolManager.", ioException);
        }
    }

    /**
     * Exception thrown while trying to obtain the result from the Future when communication
     * with the MVM session has been lost.
     */
    public static class CommunicationLostException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
    }
}
