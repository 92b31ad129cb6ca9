/*
 * Holds a snapshot of job manager service status: a state code, the job list, the idle and busy
 * worker counts, and the idle and busy worker arrays. All of it is set in the constructor and
 * exposed through getters. Equality treats the job array as an ordered list and the worker arrays
 * as unordered collections, and hashCode follows the same split so that equal objects hash alike.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;

import java.util.Arrays;
import java.util.HashSet;

/**
 * JobManagerServiceInfo is information specifically about the mjs
 */
public class JobManagerServiceInfo extends DistcompServiceInfo {

	private int fState;
	
	private JobIDAndMLType[] fJobIDAndMLTypes;

	private int fNumIdleWorkers;
	private int fNumBusyWorkers;

  private Worker[] fIdleWorkers;
 	private Worker[] fBusyWorkers;
 	
	/**
	 * The counts are stored separately from the worker arrays and are never checked against their
	 * lengths, so a count can differ from the length of its array.
	 */
	public JobManagerServiceInfo(Worker[] idleWorkers, 
			Worker[] busyWorkers, 
			int numIdleWorkers,
			int numBusyWorkers,
			JobIDAndMLType[] jobIDAndMLTypes,
			int state) {
		
		this.fIdleWorkers = idleWorkers;
		this.fBusyWorkers = busyWorkers;
		this.fNumIdleWorkers = numIdleWorkers;
		this.fNumBusyWorkers = numBusyWorkers;
		this.fJobIDAndMLTypes = jobIDAndMLTypes;
		this.fState = state;
	}
	
	public Worker[] getBusyWorkers() {
		return fBusyWorkers;
	}
	public Worker[] getIdleWorkers() {
		return fIdleWorkers;
	}
	public JobIDAndMLType[] getJobs() {
		return fJobIDAndMLTypes;
	}
	public int getNumBusyWorkers() {
		return fNumBusyWorkers;
	}
	public int getNumIdleWorkers() {
		return fNumIdleWorkers;
	}
	public int getState() {
		return fState;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof JobManagerServiceInfo) {
			final JobManagerServiceInfo that = (JobManagerServiceInfo) obj;
			// Jobs must match position by position, while workers may appear in any order.
			return super.equals(that) &&
			this.fState == that.fState &&
			java.util.Arrays.equals(this.fJobIDAndMLTypes, that.fJobIDAndMLTypes) &&
			this.fNumIdleWorkers == that.fNumIdleWorkers &&
			this.fNumBusyWorkers == that.fNumBusyWorkers &&
			sameWorkers(this.fIdleWorkers, that.fIdleWorkers) &&
			sameWorkers(this.fBusyWorkers, that.fBusyWorkers);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A HashSet hash is the sum of its element hashes, so it does not depend on worker order
		// or repeats, which keeps it in line with sameWorkers. A null worker array contributes 0.
		return 
			this.fState ^ 
			this.fNumIdleWorkers ^
						this.fNumBusyWorkers ^
		    		java.util.Arrays.hashCode(this.fJobIDAndMLTypes) ^
		    		(this.fIdleWorkers == null ? 0 : new HashSet<Worker>(java.util.Arrays.asList(this.fIdleWorkers)).hashCode()) ^
		    		(this.fBusyWorkers == null ? 0 : new HashSet<Worker>(java.util.Arrays.asList(this.fBusyWorkers)).hashCode());
	}

	/**
	 * Two nulls count as equal, and exactly one null counts as unequal.
	 */
	private boolean sameWorkers(Worker[] first, Worker[] second)
	{
		if (first == null && second == null)
		{
			return true;
		}
		if ((first == null) || (second == null)) 
		{
			return false;
		}

		// The length check is done before the set check, so [a,b] and [a,a,b] are unequal, yet
		// [a,a,b] and [a,b,b] compare equal because both become the set {a,b}.
		if (first.length != second.length) 
		{
			return false;
		}

		// Compare the elements (order independently)
		HashSet<Worker> firstSet = new HashSet<Worker>(java.util.Arrays.asList(first));
		HashSet<Worker> secondSet = new HashSet<Worker>(java.util.Arrays.asList(second));
		return firstSet.equals(secondSet);
	}
}
