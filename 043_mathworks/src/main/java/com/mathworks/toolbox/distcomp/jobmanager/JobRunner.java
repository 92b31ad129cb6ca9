/*
 * Runs one background thread that hands queued tasks to idle workers. init creates and starts the
 * single instance, and clear stops it and waits for it to end. Callers wake it through
 * runAvailableTasks or workerIsIdle. Each pass waits until it has been woken, the job manager is
 * not in state 1 and jobs are queued or running. It then fills running jobs that still have queued
 * tasks, and after that queued jobs. The wake and terminate flags are read and written only while
 * holding this object's monitor.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public class JobRunner extends Thread
{
	/**
	 * This is null before init and again after clear.
	 */
	private static JobRunner sJobRunner = null;
	private JobManager fJobManager;
	private JobManagerStorage fStorage;
	/**
	 * The flag stays true after a wake that comes while a pass is running, so the next wait
	 * returns at once instead of missing that request.
	 */
	private boolean fBreakJobRunnerWait = false;

	private boolean fTerminateForUnitTest = false;

	private JobRunner(JobManager jobManager, JobManagerStorage jobManagerStorage)
	{
		super();
		fJobManager = jobManager;
		fStorage = jobManagerStorage;
	}

	/**
	 * Only the first call after startup or after clear creates a runner, and later calls ignore
	 * their arguments.
	 */
	static void init(JobManager jobManager, JobManagerStorage jobManagerStorage)
	{
		if (sJobRunner == null)
		{
			sJobRunner = new JobRunner(jobManager, jobManagerStorage);
			sJobRunner.start();
		}
	}

	/**
	 * terminate makes both run and the wait loop exit, and join blocks until the thread has
	 * finished. An interrupt during join is ignored, and the reference is still cleared.
	 */
	static void clear()
	{
		if (sJobRunner != null)
		{
			sJobRunner.terminate();
			try
			{
				sJobRunner.join();
			}
			catch (InterruptedException e)
			{
			}
			sJobRunner = null;
		}
	}

	public static JobRunner instance()
	{
		return sJobRunner;
	}

	public void runAvailableTasks()
	{
		breakJobRunnerWait();
	}

	public void workerIsIdle()
	{
		breakJobRunnerWait();
	}

	@Override
	public void run()
	{
		// The loop ends only through the terminate flag, and any Throwable from a pass is
		// swallowed so the thread keeps running.
		while (true)
		{
			try
			{
				synchronized(this)
				{
					if (fTerminateForUnitTest)
					{
						break;
					}
				}

				waitForTasksAndWorkers();
				try
				{
					// Running jobs are served first, so jobs that have already started get idle
					// workers before queued jobs are considered.
					dispatchTasksOfAllRunningJobs();
					dispatchTasksOfAllQueuedJobs();
				}
				catch (NoWorkersAvailableException nwae)
				{
					// The pass ends when no worker is idle, and the thread sleeps until the next
					// wake request.
					continue;
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	private synchronized void breakJobRunnerWait()
	{
		fBreakJobRunnerWait = true;
		this.notify();
	}

	private synchronized void terminate()
	{
		fTerminateForUnitTest = true;
		this.notify();
	}

	/**
	 * The condition is rechecked after every wakeup. If a wake request arrives while the manager
	 * is in state 1, the flag stays set, so a later notify that finds the manager no longer in
	 * state 1 with jobs present lets the pass run.
	 */
	private synchronized void waitForTasksAndWorkers()
	{
		// Wait while the job manager is paused (state 1), no jobs are queued or running,
		// or nobody has asked the runner to look for work
		while ((fTerminateForUnitTest == false) &&
				((getJobManagerState() == 1) ||
						(JobCounter.instance().queuedOrRunningJobsPresent() == false) ||
						(fBreakJobRunnerWait == false)))
		{
			try
			{
				this.wait();
			}
			catch (InterruptedException ie)
			{
			}
		}

		// The wake request has been used up by this pass, so it is cleared.
		fBreakJobRunnerWait = false;
	}

	private static class NoWorkersAvailableException extends Exception
	{
	}

	private void dispatchTasksOfAllQueuedJobs() throws NoWorkersAvailableException
	{
		// State 1: queued jobs
		Uuid firstJobID = fStorage.readFirstJobByState(1);
		// The loop always works on the job that readFirstJobByState returns for state 1, rather
		// than walking a fixed list.
		while (firstJobID != null)
		{
			try
			{
				JobImpl queuedJob = (JobImpl)fStorage.readWorkUnit(firstJobID);

				Worker[][] idleAndBusyWorkers = WorkerPool.instance().getIdleAndBusyWorkers();
				// Element 0 holds the idle workers
				if (workersExist(idleAndBusyWorkers[0]) == false)
				{
					// Throwing here also stops the running-job loop and any queued jobs still
					// left, which ends the whole pass.
					throw new NoWorkersAvailableException();
				}

				Worker[] workersToUse = queuedJob.checkConstraintsAndRunJob(idleAndBusyWorkers);
				if (workersExist(workersToUse) == false)
				{
					// When the first queued job gets no workers, no later queued job is tried in
					// this pass.
					break;
				}

				boolean tasksDispatched = dispatchTasksOfAQueuedJob(queuedJob, workersToUse);
				if (tasksDispatched == false)
				{
					continue;
				}
			}
			catch(WorkUnitNotFoundException wunfe){}
			catch(WorkUnitStateException wuse){}

			// The head of the queue is read again because a successful dispatch, or a job that
			// cannot be found, changes which job comes first.
			firstJobID = fStorage.readFirstJobByState(1);
		}
	}

	private void dispatchTasksOfAllRunningJobs() throws NoWorkersAvailableException
	{
		// Running jobs (state 2) that still have queued tasks (state 0)
		for (Uuid runningID : fStorage.readJobsByJobStateWithTasksInState(2, 0))
		{
			try
			{
				JobImpl runningJob = (JobImpl)fStorage.readWorkUnit(runningID);

				Worker[][] idleAndBusyWorkers = WorkerPool.instance().getIdleAndBusyWorkers();
				// Element 0 holds the idle workers
				if (workersExist(idleAndBusyWorkers[0]) == false)
				{
					throw new NoWorkersAvailableException();
				}

				Worker[] workersToUse = runningJob.checkConstraintsOnRunningJob(idleAndBusyWorkers);
				if (workersExist(workersToUse) == false)
				{
					// Only this job is skipped, and the remaining running jobs are still tried.
					continue;
				}

				dispatchTasksOfARunningJob(runningJob, workersToUse);
			}
			catch(WorkUnitNotFoundException wunfe){}
			catch(WorkUnitStateException wuse){}
		}
	}

	private boolean dispatchTasksOfAQueuedJob(JobImpl queuedJob, Worker[] workersToUse) throws JobStateException
	{
		final int minWorkers = queuedJob.getMinWorkers();

		int numTasksDispatched = runTaskDispatcher(queuedJob, workersToUse, queuedJob.getMaxWorkers());

		// The method returns true whenever at least one task started, even if the job is then
		// rerun or cancelled.
		if (numTasksDispatched == 0)
		{
			return false;
		}
		else if (numTasksDispatched < queuedJob.getMinimumTasksToDispatch())
		{
			StringBuilder message = new StringBuilder();
			message.append("The ").append(queuedJob.workUnitTypeForPrinting()).append(" was ");
			message.append("cancelled because only ").append(numTasksDispatched).append(" of its ");
			message.append("tasks were started successfully on MATLAB workers\n");
			message.append("whereas the minimum number of MATLAB workers required ");
			message.append("to start running this job was ").append(minWorkers).append(".");
			
			queuedJob.rerunOrCancel(message.toString());
		}
		return true;
	}

	private void dispatchTasksOfARunningJob(JobImpl runningJob, Worker[] workersToUse) throws JobStateException
	{
		Uuid id = runningJob.getID();
		int maxWorkers = runningJob.getMaxWorkers();
		int busyWorkersForJob = WorkerPool.instance().getNumBusyWorkersForJob(id);
		// This is the room left under the job's worker limit: with a maximum of 8 and 5 busy
		// workers, up to 3 more are used.
		int numWorkersToUse = maxWorkers - busyWorkersForJob;

		runTaskDispatcher(runningJob, workersToUse, numWorkersToUse);		
	}

	private int runTaskDispatcher(JobImpl jobToRun, Worker[] workersToUse, int numWorkersToUse)
	{
		Uuid[] workerIDs = getWorkerIDs(workersToUse);

		int numTasksDispatched = jobToRun.getTaskDispatcherToUse().dispatchTasks(jobToRun.getID(), jobToRun.getJobMLType(), jobToRun.isRestartWorker(), workerIDs, numWorkersToUse);

		return numTasksDispatched;
	}

	private Uuid[] getWorkerIDs(Worker[] workers)
	{		
		Uuid[] workerIDs = new Uuid[workers.length];

		for (int i=0; i<workerIDs.length; i++)
		{
			// Every worker passed in must be a WorkerProxy, or the cast fails.
			workerIDs[i] = ((WorkerProxy)workers[i]).getID();
		}

		return workerIDs;
	}

	private int getJobManagerState()
	{
		int state;

		try
		{
			state = fJobManager.getState();   
		}
		catch (RemoteException e)
		{
			// Treat an unreachable job manager as stopped
			state = 2;
		}

		// The fallback value 2 is not 1, so an unreachable manager does not hold the runner in the
		// paused wait.
		return state;
	}

	private boolean workersExist(Worker[] setOfWorkers)
	{
		// A null array and an empty array both mean that there are no workers.
		return ((setOfWorkers != null) && (setOfWorkers.length > 0));
	}
	
	/**
	 * Runs one pass on the caller's thread, without waiting or touching the flags. A pass cut
	 * short by the lack of idle workers ends quietly.
	 */
	public void runAvailableTasksForUnitTests()
	{
		try
		{
			dispatchTasksOfAllRunningJobs();
			dispatchTasksOfAllQueuedJobs();
		}
		catch (NoWorkersAvailableException nwae)
		{
		}
	}
}
