package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;

/**
 * An implementation of a parallel pool job.
 */
public class MatlabPoolJobImpl extends ParallelJobImpl {

	private byte[] fSerializedNopFunction = null;
	private byte[] fSerializedEmptyCell = null;

	/**
	 * Class constructor.
	 * 
	 * @param id
	 *            the identifier of the job
	 * @param name
	 *            the name of the job
	 * @param serializedNopFunction
	 *            the serialization form of the @nop functionhandle. copied for
	 *            fast lookup.
	 * @param serializedEmptyCell
	 *            the serialization form of the empty cell {@code {}}. For fast
	 *            lookup.
	 */
	public MatlabPoolJobImpl(int id, String name, byte[] serializedNopFunction,
			byte[] serializedEmptyCell) {
		super(id, name);
		// The arrays are copied, so later changes to the caller's arrays do not reach the tasks
		// created from them.
		fSerializedNopFunction = (serializedNopFunction == null ? null : Arrays
				.copyOf(serializedNopFunction, serializedNopFunction.length));
		fSerializedEmptyCell = (serializedEmptyCell == null ? null : Arrays
				.copyOf(serializedEmptyCell, serializedEmptyCell.length));
	}

	/**
	 * {@inheritDoc}
	 */
	public String workUnitTypeForPrinting() {
		return "parallel pool job";
	}

	public void createCopiesOfTask(final int numCopiesToCreate)
			throws MJSException {
		// Runs under the job's write lock, so the state cannot change between the finished check
		// and the adding of tasks.
		invokeWithWriteLock(new WorkUnitImpl.LockedInvocation() {
			public Object invoke() throws MJSException {
				if (fState == 3) {
					// trying to add a task to a finished job -> user error
					throw new CannotAddTasksToFinishedJobException(fNum);
				}

				// create task(s)
				TaskImpl taskToBeCopied = getFirstTask();

				// In mode 1, every copy shares the first task's large items. Otherwise one copy
				// gets its own nop function, empty cell input and zero outputs, and the rest copy
				// only its small items. For example, 4 copies become 1 large copy plus 3 small
				// copies.
				if (fMATLABExecutionMode == 1) {
					copyTaskSmallItemsOnly(taskToBeCopied, numCopiesToCreate);
				} else {
					// creation of new task
					// first we have to make:
					// * deep copies of task item objects
					ByteArrayItem functionItem = new ByteArrayItem(
							fSerializedNopFunction);
					ByteArrayItem inputDataItem = new ByteArrayItem(
							fSerializedEmptyCell);

					// * 1 deep copy of task itself
					TaskImpl taskCopy = taskToBeCopied.deepCopyLargeItems(
							getID(), nextTaskSequenceNumber(),
							getWorkUnitUserName());

					// * assign items to copy
					taskCopy.setMLFunction(functionItem);
					taskCopy.setInputData(inputDataItem);
					taskCopy.setNumOutArgs(0);

					getJobStorage().putTask(taskCopy);

					// need to refresh the task since the instances we have
					// only know about the items we shared with the
					// created copy!
					TaskImpl refreshedTaskCopy = (TaskImpl) getJobStorage().readWorkUnit(
							taskCopy.getID());

					PackageInfo.LOGGER.log(
							DistcompLevel.TWO,
							"task " + refreshedTaskCopy.getNum() + " of "
									+ workUnitTypeForPrinting() + " " + fNum
									+ " has been created");
					// Later copies are made from the refreshed copy, so they share its nop
					// function and empty input rather than the first task's items.
					copyTaskSmallItemsOnly(refreshedTaskCopy,
							(numCopiesToCreate - 1));
					return null;
				}
				return null;
			}
		});

		// let the job runner know that a new task has been added.
		// This is done outside the invokeWithWriteLock call.
		notifyJobRunnerOfNewTask();
	}

	/**
	 * Helper method to create copies of an existing task.
	 */
	private void copyTaskSmallItemsOnly(TaskImpl taskToBeCopied, int numCopies)
			throws StorageException {
		// A numCopies of 0 or less creates no tasks.
		for (int ii = 0; ii < numCopies; ii++) {
			TaskImpl taskCopy;

			// only the small items are copied.
			taskCopy = taskToBeCopied.deepCopySmallItems(getID(),
					nextTaskSequenceNumber(), getWorkUnitUserName());
			getJobStorage().putTask(taskCopy);

			// need to refresh the task since the instances we have only know
			// about the items we shared with the created copy!
			TaskImpl refreshedTaskCopy = (TaskImpl) getJobStorage().readWorkUnit(
					taskCopy.getID());

			PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + refreshedTaskCopy.getNum()
					+ " of " + workUnitTypeForPrinting() + " " + fNum
					+ " has been created");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRerunnable() {
		// The job counts as rerunnable only when fMATLABExecutionMode is 0.
		return (fMATLABExecutionMode == 0);
	}
}
