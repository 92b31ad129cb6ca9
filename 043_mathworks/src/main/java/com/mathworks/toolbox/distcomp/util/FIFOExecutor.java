package com.mathworks.toolbox.distcomp.util;

import com.mathworks.util.Assert;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * FIFOExecutor gives runs runnables in the order in which they
 * were added, on an underlying Executor.
 *
 */
public class FIFOExecutor implements Executor, Runnable
{
	/**
	 * fQueued takes newly added runnables, and fToRun holds the batch the current pass is running.
	 */
	private final SyncBlockingQueue fQueued;
	private final SyncBlockingQueue fToRun;
	private final Executor fExec;
	/**
	 * Guarded by this object's lock; false while a pass is running.
	 */
	private boolean fIsIdle;

	/**
	 * Construct a new FIFOExecutor that will run scheduled runnables
	 * on exec
	 * 
	 * @param exec
	 *            Executor to process runnables added to this executor
	 */
	public FIFOExecutor( Executor exec )
	{
		Assert._assert( exec != null, "Executor must not be null." );
		fQueued = new SyncBlockingQueue();
		fToRun = new SyncBlockingQueue();
		fExec = exec;

		fIsIdle = true;
	}

	/**
	 * Add a job to be run in the correct order.  If the executor has
	 * been destroyed, an exception is thrown.
	 * 
	 * {@inheritDoc}
	 */
	public synchronized void execute( Runnable r ) throws ExecutorDestroyedException
	{
		Assert._assert( r != null, "Runnables should not be null." );

		boolean wasEmpty;
		try {
			wasEmpty = fQueued.isEmpty();
			fQueued.addLast( r );
		} catch ( SyncBlockingQueue.QueueDestroyedException e ) {
			throw new ExecutorDestroyedException();
		}
		// Submits itself only when no pass is running and nothing was queued. A non-empty queue
		// means a submission is already pending, and a running pass resubmits on release. So at
		// most one pass runs at a time and order is kept.
		if ( fIsIdle && wasEmpty ) {
			fExec.execute( this );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void destroy()
	{
		// The queues are destroyed first, so later execute calls throw ExecutorDestroyedException
		// and a pending pass finds nothing to run.
		fQueued.destroy();
		fToRun.destroy();
		fExec.destroy();
	}

	/**
	 * Method to be run by the underlying scheduler.  Should not be called
	 * by external users. 
	 */
	public void run()
	{
		// Returns without running anything once the queues are destroyed.
		if( !getRunLockAndMovePendingToRun() )
		{
			return;
		}

		try
		{
			// while loop to catch jobs added while we're running.
			while( !fToRun.isEmpty() )
			{
				Runnable runble = (Runnable)fToRun.removeFirst();
				try
				{
					// A Throwable from a runnable is caught here and reported with its stack
					// trace.
					runble.run();
				}
				catch( Throwable t )
				{
					StringWriter st = new StringWriter();
					PrintWriter pt = new PrintWriter( st );
					t.printStackTrace( pt );
					pt.flush();
					Assert._assert( false, "Runnable threw an exception in FIFOExecutor: " + st );
				}
			}
		}
		catch( SyncBlockingQueue.QueueDestroyedException e )
		{
			// NB we do nothing here. If the queue is destroyed, it 
			// must be because we've destroyed the executor. In that case
			// we don't need to resubmit this runnable to the Executor;
			// we just want to not run anything.
			return;
		}
		catch( InterruptedException e )
		{
			Assert._assert( false,
							"SyncBlockingQueue was only used in one " +
							"thread and was non-empty, yet it threw an " +
							"InterruptedException." );
		}

		// We now have to resubmit to fExec if there are queued jobs
		// because otherwise noone will run them
		releaseRunLockAndRescheduleIfNeeded();
	}

	/**
	 * Get the run lock and move all pending jobs to be run before releasing
	 * the lock.
	 * 
	 * @return Whether we got the lock
	 */
	private synchronized boolean getRunLockAndMovePendingToRun()
	{
		try
		{
			if( !fQueued.isEmpty() )
			{
				// Moves the whole backlog at once under the lock. The runnables then run without
				// holding it, so execute() can keep adding.
				fQueued.moveInto( fToRun );
				fIsIdle = false;
			}
			return true;
		}
		catch( SyncBlockingQueue.QueueDestroyedException e )
		{
			return false;
		}
	}

	/**
	 * Release the run lock and reschedule if there are jobs waiting
	 * by submitting to fExec
	 */
	private synchronized void releaseRunLockAndRescheduleIfNeeded()
	{
		try
		{
			// Runnables added during the pass were not submitted by execute(), because fIsIdle was
			// false, so the pass resubmits itself for them.
			if( !fQueued.isEmpty() )
			{
				fExec.execute( this );
			}
		}
		catch( SyncBlockingQueue.QueueDestroyedException e )
		{
            // NB we do nothing here: the executor has been destroyed,
            // so there is nothing left to reschedule.
		}
		catch( Executor.ExecutorDestroyedException e )
		{
			// Likewise nothing to reschedule
		}
		// Set idle on every path, including after destruction.
		fIsIdle = true;
	}
}
