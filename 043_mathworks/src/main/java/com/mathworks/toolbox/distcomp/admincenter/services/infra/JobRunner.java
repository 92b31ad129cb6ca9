package com.mathworks.toolbox.distcomp.admincenter.services.infra;

import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An object for running a collection of jobs using a provided executor service (assumed to be
 * thread-safe).  Maintains the association between the executor service future and a default
 * result (the tasks are assumed to be 'atomic' in the sense that they generate exactly one
 * result response).
 */
public class JobRunner<R extends RequestResponse>
{
    private ExecutorService              fExecutor;
    /**
     * Tasks still pending. Each one moves to fResults once it is done, has failed or has been
     * cancelled.
     */
    private Vector<Future<R>>            fFutures;
    /**
     * Maps each pending future to the response used when the task throws or is cancelled.
     */
    private HashMap<Future<R>, R>        fDefaultResponses;
    private Vector<R>                    fResults;
    
    
    public JobRunner(final ExecutorService executor)
    {
        fExecutor          = executor;
        fDefaultResponses  = new HashMap<Future<R>, R>();
        fFutures           = new Vector<Future<R>>();        
        fResults           = new Vector<R>();
    }
    
    
    /**
     * If submit throws, for instance after the executor has been shut down, the default response
     * records the throwable and goes straight into the results. Every added task therefore still
     * yields exactly one result.
     */
    public synchronized void addNewTask(final Callable<R> newTask, final R defaultResponse)
    {
        Future<R> future;
        try {
            future = fExecutor.submit(newTask);
        } catch (Throwable oops) {
            // Submission failed: record the throwable in the default response.
            defaultResponse.setThrowable(oops);
            fResults.add(defaultResponse);
            return;
        }
        
        fDefaultResponses.put(future, defaultResponse);
        fFutures.add(future);
    }

    
    public synchronized Collection<R> getResults()
    {
        // This is the live list, not a copy.
        return fResults;
    }

    
    /**
     * The timeout counts from the last completed job, not from the call. With 90 seconds, the wait
     * ends only after 90 seconds pass with no job finishing. Polling every 500 ms means a
     * completion is noticed up to half a second late.
     */
    public void waitForCompletion(final long timeoutSecs) throws MDCSTimeoutException
    {
        long startTimeMillis = System.currentTimeMillis();
        
        while (fFutures.size() > 0) {
            // Move completed jobs from the futures list to the results list
            synchronized(this) {
                Iterator<Future<R>> iterator = fFutures.iterator();
                while (iterator.hasNext()) {
                    Future<R> future = iterator.next();
                    
                    R result = getResultFromFuture(future);
                    if (result != null) {
                        fResults.add(result);
                        iterator.remove();
                        
                        // Progress is being made.  Reset the start time to be now.
                        startTimeMillis = System.currentTimeMillis();
                    }
                }
            }
            
            // -- Either sleep or handle interrupt --
            try {
                // Interrupts are swallowed, and the loop keeps waiting until all jobs finish or
                // the timeout passes.
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
            
            // -- Handle timeout --
            long millisElapsed = System.currentTimeMillis() - startTimeMillis;
            if (millisElapsed > timeoutSecs * 1000) {
                throw new MDCSTimeoutException(timeoutSecs);
            }
        }
    }

    
    /**
     * Every pending future ends up in the results: its own result if it completed in time,
     * otherwise its default response, in both cases carrying the given throwable. The pending list
     * is empty afterwards.
     */
    public synchronized void cancelAllTasks(final Throwable oops)
    {
        // Cancel jobs in reverse order.
        Collections.reverse(fFutures);
        
        for (Future<R> future : fFutures) {
            future.cancel(true);
        }
        
        Iterator<Future<R>> iterator = fFutures.iterator();
        while (iterator.hasNext()) {
            Future<R> future = iterator.next();
            
            // A cancelled future throws CancellationException from get, so this usually returns
            // the default response already. That throwable is then replaced by the timeout cause.
            R response = getResultFromFuture(future);
            if (response == null) {
                response = fDefaultResponses.get(future);
            }
            
            response.setThrowable(oops);
            fResults.add(response);
            iterator.remove();
        }
    }

    
    /**
     * Try to obtain the result from the future, but if it's not ready for any reason,
     * return null (and don't change the state of the future).
     */
    private R getResultFromFuture(final Future<R> future)
    {
        R result = null;
        
        try {
            // A zero wait makes this a non-blocking poll, and TimeoutException means the task is
            // still running.
            result = future.get(0, TimeUnit.SECONDS);
        } catch (InterruptedException couldntGet) {
        } catch (TimeoutException idontcare) {
        } catch (Throwable oops) {
            // The future must have thrown something, so mark it as an exception/warning.
            RequestResponse response = fDefaultResponses.get(future);
            response.setThrowable(oops);
            result = (R) response;
        }
        
        return result;
    }

    
    /**
     * Default unhandled exception for a task that didn't complete on time.
     */
    public static class MDCSTimeoutException extends DistcompDiagnosticException
    {
        private static final String RES_KEY = "MDCS_TIMEOUT_EXCEPTION";
        
        MDCSTimeoutException(final long timeoutSecs)
        {
            // The timeout in seconds is passed as the argument for the resource message.
            super(null, RES_KEY, timeoutSecs);
        }
    }
}
