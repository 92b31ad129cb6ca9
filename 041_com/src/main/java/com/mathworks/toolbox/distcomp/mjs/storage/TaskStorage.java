package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

/**
 * TaskStorage is an interface that augments WorkUnitStorage with functions specific
 * to a Task.
 *
 */
public interface TaskStorage extends WorkUnitStorage {

	/**
	 * Remove a task from storage.
	 *
	 * @param task Task to be removed.
	 */
	public void removeTask(TaskImpl task) throws StorageException;
}
