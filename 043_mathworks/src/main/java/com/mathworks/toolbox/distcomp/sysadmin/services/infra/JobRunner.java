package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Submits tasks to a shared executor and collects one response per task. A task that fails yields
 * its default response carrying the exception.
 */
public class JobRunner<R extends RequestResponse> 
{
	private HashMap<Future<R>, R> fDefaultResponses;
	private ExecutorService fExecutor;
	private Vector<Future<R>> fFutures;
	private Vector<R> fResults;
	
	
	public JobRunner(ExecutorService executor)
	{
		fExecutor = executor;
		fDefaultResponses = new HashMap<Future<R>, R>();
		fFutures = new Vector<Future<R>>();
		fResults = new Vector<R>();
	}
	
	public synchronized void addNewTask(Callable<R> callable, R defaultResponse)
	{
		Future<R> future = fExecutor.submit(callable);
		fDefaultResponses.put(future,  defaultResponse);
		fFutures.add(future);
	}
	
	public synchronized Collection<R> getResults()
	{
		// Returns the live result collection. Results are in the order they were found done, not
		// in submission order.
		return fResults;
	}
	
	// Polls the futures until all of them are done, sleeping 500 ms between
	// two polls instead of blocking on a single future.

	public void waitForCompletion()
	{
		while (fFutures.size() > 0)
		{
			synchronized(this)
			{
				Iterator<Future<R>> iter = fFutures.iterator();
				while (iter.hasNext())
				{
					Future<R> future = iter.next();
					R result = getResultFromFuture(future);
					if (result != null)
					{
						fResults.add(result);
						iter.remove();
					}
				}
			}
			
			// An interrupt during the sleep is swallowed and polling continues.
			try {
				Thread.sleep(500);
			} catch(InterruptedException ie) { }
		}
		
	}
	
	
	
	/**
	 * Here we want to get the result out of the future returning null only in case
	 * the future is not in a done state (with any sort of error, success or failure...)
	 */
	
	private R getResultFromFuture(Future<R> future) 
	{
		try {
			// A zero timeout turns the call into a non-blocking check.
			return future.get(0, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		} catch (TimeoutException e) { 
		} catch (Exception executionException) {
			R defaultResponse = fDefaultResponses.get(future);
			defaultResponse.setThrowable(executionException);
			return defaultResponse;
		}
		
		return null;
	}
}
