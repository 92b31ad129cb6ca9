package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * An interface for reading work units from some form of Storage.
 */
public interface ReadOnlyWorkUnitStorage extends Storage {

	/**
	 * A function to read TaskImpl or JobImpl objects from a WorkUnitStorage,
	 * identified by a Uuid.
	 *
	 */
	public interface ReadFcn {
		/**
		 * Receives the storage to read from as an argument instead of holding one, so one function
		 * can be applied to any WorkUnitStorage. It returns the common WorkUnitImpl type for jobs
		 * and tasks.
		 */
		public WorkUnitImpl apply(WorkUnitStorage storage, Uuid uuid)
				throws StorageException;
	}

	/**
	 * Read a JobImpl out of storage, identified by a Uuid.
	 *
	 * @param id ID of the JobImpl to be read.
	 *
	 * @return JobImpl object contained in storage under the given id.
	 */
	public JobImpl readJob(Uuid id) throws StorageException;

	/**
	 * Read a TaskImpl out of storage, identified by a Uuid.
	 *
	 * @param id ID of the TaskImpl to be read.
	 *
	 * @return TaskImpl object contained in storage under the given id.
	 */
	public TaskImpl readTask(Uuid id) throws StorageException;
}
