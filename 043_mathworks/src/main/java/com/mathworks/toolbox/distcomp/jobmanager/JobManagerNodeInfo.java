/*
 * Holds a fixed snapshot of job manager node figures (heap size, database size, worker lease
 * timeout, worker hostnames and worker names) on top of the NodeInfo fields. All values are set
 * once in the constructor and only read afterwards. Equality and hashing compare these fields by
 * value, with the arrays compared element by element. toString appends each value on its own line
 * after the superclass text.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.NodeInfo;

import java.util.Arrays;

/**
 * JobManagerNodeInfo is information specifically about the mjs
 */
public class JobManagerNodeInfo extends NodeInfo {

	private long fVMHeapSize;
	private long fDatabaseSize;
	private long fWorkerLeaseTimeout;
	private String[] fWorkerHostnames;
	private String[] fWorkerNames;
	
	/**
	 * The two arrays are stored as passed, and the getters hand back those same references, so
	 * changing an array after construction changes this object's equality and hash.
	 */
	public JobManagerNodeInfo(long vMHeapSize, long databaseSizeIn,
			long workerLeaseTimeout, String[] workerHostnames,
			String[] workerNames) {
		
		this.fVMHeapSize = vMHeapSize;
		this.fDatabaseSize = databaseSizeIn;
		this.fWorkerLeaseTimeout = workerLeaseTimeout;
		this.fWorkerHostnames = workerHostnames;
		this.fWorkerNames = workerNames;
	}

	public long getDatabaseSize() {
		return fDatabaseSize;
	}

	public long getVMHeapSize() {
		return fVMHeapSize;
	}

	/**
	 * This job manager keeps its items as files in its persistence directory, with no item cache.
	 */
	public long getDatabaseCacheSize() {
		// The result is a constant 0, whatever values the constructor was given.
		return 0;
	}

	public long getWorkerLeaseTimeout() {
		return fWorkerLeaseTimeout;
	}
	/**
	 * Get the hostnames of all workers
	 * @return array of worker hostnames
	 */
	public String[] getWorkerHostnames() {
		return fWorkerHostnames;
	}

	/**
	 * Get the names of all workers
	 * @return array of worker names
	 */
	public String[] getWorkerNames() {
		return fWorkerNames;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof JobManagerNodeInfo) {
			final JobManagerNodeInfo that = (JobManagerNodeInfo) obj;
			// Arrays.equals needs the same length and the same elements in the same order, and it
			// counts two null arrays as equal, so ["a","b"] and ["b","a"] make the objects
			// unequal.
			return super.equals(that) &&
			this.fVMHeapSize == that.fVMHeapSize &&
			this.fDatabaseSize == that.fDatabaseSize &&
			this.fWorkerLeaseTimeout == that.fWorkerLeaseTimeout &&
			java.util.Arrays.equals(this.fWorkerHostnames, that.fWorkerHostnames) &&
			java.util.Arrays.equals(this.fWorkerNames, that.fWorkerNames);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by XORing its high and low 32 bits, so 0x100000002 gives
		// 1 ^ 2 = 3. The superclass hash is left out, which is still consistent with equals
		// because equal objects share all of these fields.
		return ((int)(this.fVMHeapSize ^ (this.fVMHeapSize >>> 32))) ^
						((int)(this.fDatabaseSize ^ (this.fDatabaseSize >>> 32))) ^
						((int)(this.fWorkerLeaseTimeout ^ (this.fWorkerLeaseTimeout >>> 32))) ^
		    		java.util.Arrays.hashCode(this.fWorkerHostnames) ^
		    		java.util.Arrays.hashCode(this.fWorkerNames);
	}

	@Override
	public String toString() {
		String returnString = super.toString();
		
		returnString += fVMHeapSize + "\n"; 
		returnString += fDatabaseSize + "\n";
		returnString += fWorkerLeaseTimeout + "\n";
		returnString += toString(fWorkerHostnames) + "\n";
		returnString += toString(fWorkerNames) + "\n";
		
		return returnString;
	}
}
