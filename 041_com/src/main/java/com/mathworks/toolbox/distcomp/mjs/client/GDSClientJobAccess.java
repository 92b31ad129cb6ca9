/*
 * Answers batched, read-only queries about jobs by loading their stored work units from a database
 * storage and pulling one property out of each. Every query but one takes an array of job IDs,
 * reads the matching work units in a single readWorkUnit call, and fills a result array whose
 * element i belongs to iDs[i]. Large-data properties go through WorkUnitLargeDataAccessor with a
 * per-property accessor, while plain properties come straight from the work unit or its Job view.
 * Task lists are the exception, read by a separate storage query. No state is kept between calls
 * beyond the storage handle.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public class GDSClientJobAccess extends GDSClientWorkUnitAccess implements
		ReadOnlyClientJobAccess {

	/**
	 * The same storage passed to the superclass, kept here so the job-specific reads can call
	 * readWorkUnit and readTasksByJobID directly.
	 */
	private DatabaseStorage fDatabaseStorage;

	public GDSClientJobAccess(DatabaseStorage databaseStorage) {

		super(databaseStorage);
		fDatabaseStorage = databaseStorage;
	}

	@Override
	public LargeData[] getFileDepData(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		// The result is sized by iDs.length, so an empty ID array yields an empty result. The loop
		// below indexes workUnitImpl with the same index as iDs, so it relies on readWorkUnit
		// returning one entry per ID in the same order.
		LargeData[] largeData = new LargeData[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// The cast to JobImpl means an ID naming a work unit that is not a job fails here with
			// ClassCastException. The accessor passed in picks which large-data field
			// getJobLargeData pulls out, and it is the only thing that differs among the four
			// large-data queries.
			largeData[i] = WorkUnitLargeDataAccessor.getJobLargeData(
					(JobImpl) workUnitImpl[i],
					WorkUnitLargeDataAccessor.createFileDepDataAccessor());
		}
		return largeData;
	}

	@Override
	public LargeData[] getJobScopeData(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		LargeData[] largeData = new LargeData[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// Same read-then-extract pattern as getFileDepData, with the job scope accessor
			// selecting a different field.
			largeData[i] = WorkUnitLargeDataAccessor.getJobLargeData(
					(JobImpl) workUnitImpl[i],
					WorkUnitLargeDataAccessor.createJobScopeDataAccessor());
		}
		return largeData;
	}

	@Override
	public LargeData[] getAttachedFilePaths(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		LargeData[] largeData = new LargeData[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// Attached file paths are returned as LargeData through the same accessor mechanism,
			// not as the plain string arrays used by getFileDepPathList below.
			largeData[i] = WorkUnitLargeDataAccessor
					.getJobLargeData(
							(JobImpl) workUnitImpl[i],
							WorkUnitLargeDataAccessor
									.createAttachedFilePathDataAccessor());
		}
		return largeData;
	}

	@Override
	public LargeData[] getMATLABDrivePathMaps(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		LargeData[] largeData = new LargeData[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			largeData[i] = WorkUnitLargeDataAccessor
					.getJobLargeData(
							(JobImpl) workUnitImpl[i],
							WorkUnitLargeDataAccessor
									.createMATLABDrivePathMapDataAccessor());
		}
		return largeData;
	}

	@Override
	public String[][] getAuthorisedUsers(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		// Only the outer dimension is allocated; each row is the array the work unit returns, so
		// rows may differ in length. For example, two IDs whose jobs have three and one authorised
		// users give rows of length 3 and 1.
		String[][] authorisedUsers = new String[iDs.length][];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// No cast to Job here, because authorised users are read from WorkUnitImpl itself.
			authorisedUsers[i] = workUnitImpl[i].getAuthorisedUsers();
		}
		return authorisedUsers;
	}

	@Override
	public boolean[] getAutoAttachFiles(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		boolean[] autoAttachFiles = new boolean[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// From here on, plain properties are read through the Job interface rather than
			// JobImpl, so only the Job methods are needed.
			autoAttachFiles[i] = ((Job)workUnitImpl[i]).getAutoAttachFiles();
		}
		return autoAttachFiles;
	}

	@Override
	public String[][] getFileDepPathList(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		// As with authorised users, each row is the job's own path list, and its length is
		// whatever the job holds.
		String[][] paths = new String[iDs.length][];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			paths[i] = ((Job)workUnitImpl[i]).getFileDepPathList();
		}
		return paths;
	}

	@Override
	public String[][] getAutoAttachedFileList(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		String[][] fileDepPathList = new String[iDs.length][];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			fileDepPathList[i] = ((Job)workUnitImpl[i]).getAutoAttachedFileList();
		}
		return fileDepPathList;

	}

	@Override
	public int[] getMATLABExecutionMode(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		// The execution mode is copied as the int the job stores, with no translation.
		int[] matlabExecutionMode = new int[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			matlabExecutionMode[i] = ((Job)workUnitImpl[i]).getMATLABExecutionMode();
		}
		return matlabExecutionMode;
	}

	@Override
	public int[] getMaxWorkers(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		// Each entry is read independently per job, so nothing here checks that a job's minimum is
		// at most its maximum.
		int[] maxWorkers = new int[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			maxWorkers[i] = ((Job) workUnitImpl[i]).getMaxWorkers();
		}
		return maxWorkers;
	}

	@Override
	public int[] getMinWorkers(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		int[] minWorkers = new int[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			minWorkers[i] = ((Job) workUnitImpl[i]).getMinWorkers();
		}
		return minWorkers;
	}

	@Override
	public int[] getNumThreads(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		int[] numThreads = new int[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			numThreads[i] = ((Job)workUnitImpl[i]).getNumThreads();
		}
		return numThreads;
	}

	@Override
	public String[][] getPathList(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		String[][] pathList = new String[iDs.length][];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			pathList[i] = ((Job)workUnitImpl[i]).getPathList();
		}
		return pathList;
	}

	@Override
	public byte[][] getProductList(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		// Each row is the job's raw product list bytes, passed through without decoding.
		byte[][] productList = new byte[iDs.length][];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			productList[i] = ((Job)workUnitImpl[i]).getProductList();
		}
		return productList;
	}

	@Override
	public Date[] getSubmitTime(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		// Entries are whatever each job returns, so a null from getSubmitTime appears in the
		// result at that position.
		Date[] submitTime = new Date[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			submitTime[i] = ((Job)workUnitImpl[i]).getSubmitTime();
		}
		return submitTime;
	}

	@Override
	public String[] getTag(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		String[] tag = new String[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			tag[i] = ((Job)workUnitImpl[i]).getTag();
		}
		return tag;
	}

	@Override
	public String[] getApiTag(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		String[] apiTag = new String[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			apiTag[i] = ((Job)workUnitImpl[i]).getApiTag();
		}
		return apiTag;
	}

	@Override
	public Uuid[][] getTasks(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		// Unlike the other queries, this reads no work units. The storage returns the task IDs
		// grouped per requested job ID.
		return fDatabaseStorage.readTasksByJobID(iDs);
	}

	@Override
	public String[] getUserName(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		String[] userNames = new String[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// Like getAuthorisedUsers, the user name comes from the work unit without a Job cast.
			userNames[i] = workUnitImpl[i].getUserName();
		}
		return userNames;
	}

	@Override
	public String[] getMATLABRelease(@NotNull Uuid iDs[])
			throws RemoteException, MJSException {
		String[] matlabReleases = new String[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			matlabReleases[i] = ((Job)workUnitImpl[i]).getMATLABRelease();
		}
		return matlabReleases;
	}

	@Override
	public boolean[] isRestartWorker(@NotNull Uuid iDs[]) throws RemoteException,
			MJSException {
		boolean[] restartWorkers = new boolean[iDs.length];
		WorkUnitImpl[] workUnitImpl = fDatabaseStorage.readWorkUnit(iDs);
		for (int i = 0; i < iDs.length; i++) {
			// Same pattern as the other boolean query: the default false in each slot is always
			// overwritten by the job's own value.
			restartWorkers[i] = ((Job)workUnitImpl[i]).isRestartWorker();
		}
		return restartWorkers;
	}
}
