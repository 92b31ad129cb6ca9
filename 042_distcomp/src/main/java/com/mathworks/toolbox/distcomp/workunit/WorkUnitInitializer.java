/*
 * Hands shared storage handles to job and task objects: each initialize call gives the object a
 * fresh lock, then the job or task storage and both data stores; only jobs also get the crypto
 * module.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.TaskStorage;

/**
 * This class keeps references to the storage objects used to initialise
 * job and task objects.
 */
public class WorkUnitInitializer {
	private JobStorage fJobStorage;
	private TaskStorage fTaskStorage;
	private DataStorage fLargeDataStorage;
	private DataStorage fAppendableDataStorage;
	/**
	 * Stays null until setCryptoModule runs, so jobs initialized earlier receive null.
	 */
	private CryptoModule fCryptoModule;

	/***************************************************************************
	 * Creates an initializer holding the given storage objects.
	 */
	public WorkUnitInitializer(JobStorage jobStorage, TaskStorage taskStorage,
			DataStorage largeDataStorage, DataStorage appendableDataStorage) {
		super();
		this.fJobStorage = jobStorage;
		this.fTaskStorage = taskStorage;
		this.fLargeDataStorage = largeDataStorage;
		this.fAppendableDataStorage = appendableDataStorage;
	}

	public void initializeJob(JobImpl job) {
		// The lock field is transient, so a deserialized object has no lock until this runs.
		job.resetLock();
		job.setJobStorage(fJobStorage);
		job.setLargeDataStorage(fLargeDataStorage);
		job.setAppendableDataStorage(fAppendableDataStorage);
		job.setCryptoModule(fCryptoModule);
	}

	public void initializeTask(TaskImpl task) {
		task.resetLock();
		task.setTaskStorage(fTaskStorage);
		task.setLargeDataStorage(fLargeDataStorage);
		task.setAppendableDataStorage(fAppendableDataStorage);
	}

	/**
	 * Affects only jobs initialized after this call; earlier jobs keep what they received.
	 */
	public void setCryptoModule(CryptoModule cryptoModule) {
		this.fCryptoModule = cryptoModule;
	}
}
