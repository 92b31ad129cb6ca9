/*
 * Watches a Process on its own daemon thread so callers can wait with a timeout, cancel, or read
 * the exit code, and that thread's Future is the only shared state. Call waitFor until it returns
 * true before calling getExitValue.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProcessWrapper {
	
	
	private final Future<Integer> fFuture; 
		
	
	public ProcessWrapper(final Process process) {
		fFuture = launchThread(process);
	}
	
	
	public boolean waitFor(final long timeout, final TimeUnit timeUnit)
		throws InterruptedException, ExecutionException
	{
		try {
			fFuture.get(timeout, timeUnit);
			return true;
		} catch (TimeoutException ex) {
			return false;
		}
	}
	
	
	public void cancel() {
		fFuture.cancel(true);
	}
	
	
	public int getExitValue() throws InterruptedException, ExecutionException {
		try {
			// A zero wait throws IllegalStateException if the process is still running.
			return fFuture.get(0, TimeUnit.MILLISECONDS);
		} catch (TimeoutException ex) {
			// Since we asked for an instant wait but didn't get one.
			throw new IllegalStateException(ex);
		}
	}
			
		
	private static Future<Integer> launchThread(final Process process) {
		ExecutorService service = Executors.newSingleThreadExecutor(
			NamedThreadFactory.createDaemonThreadFactory("ProcessWrapper", PackageLogger.LOGGER));
		Future<Integer> future = service.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws InterruptedException {
				try {
					// Cancelling interrupts this wait, which destroys the process before the task
					// ends.
					process.waitFor();
					return process.exitValue();
				} catch (InterruptedException ex) {
					process.destroy();
					throw ex;
				}
			}
		});
		// Shutdown lets the pool's thread end once its single task finishes, without blocking
		// here.
		service.shutdown();
		return future;
	}


}
