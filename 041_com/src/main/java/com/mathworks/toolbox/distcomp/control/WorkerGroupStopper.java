package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.DestroySharedGroup;

import java.rmi.RemoteException;
import java.util.logging.Level;

import net.jini.config.ConfigurationException;

/**
 * Main class to stop a worker group.
 */
final class WorkerGroupStopper implements ConfigRunner {

	private static final long serialVersionUID = 1L;

	/** {@link ExceptionFactory} to be used when generating exceptions. */
	private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<>();

	private enum ErrorKey {
		PROBLEM_STOPPING_WORKER_GROUP,
		WORKER_GROUP_NOT_RUNNING,
		SHARED_VM_DIR_DOES_NOT_EXIST,
		FAILED_TO_STOP_WORKER_GROUP
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean run(WarningAndNoteInfo aWarnings, String[] aArgs) throws Exception {
		ServiceConfigWrapper config = new ServiceConfigWrapper(aArgs);
		ActivationAdminWrapper activationAdminWrapper = config.getActivationAdminWrapper();
		String serviceName = config.getServiceName();
		String sharedVMDirectory = config.getSharedVMLog();
		String persistentDirectory = config.getPersistenceDirectory();

		// Cleaning is considered only when the clean flag is set and at least one of the two
		// directories already exists as a directory.
		boolean cleanRequested = config.getCleanFlag() &&
								(ServiceDirectoryHelper.isDirectory(sharedVMDirectory) ||
								 ServiceDirectoryHelper.isDirectory(persistentDirectory));
		try {
			WorkerGroupRemote remoteGroup = activationAdminWrapper.getWorkerGroup();
			
			if (remoteGroup == null) {
				DistcompDiagnosticException exception = ERROR_FACTORY.diagnose(null,
						ErrorKey.WORKER_GROUP_NOT_RUNNING);
				throw ERROR_FACTORY.diagnose(exception,
						ErrorKey.PROBLEM_STOPPING_WORKER_GROUP);
			}

			// Cleaning stays requested only if the group reports isClean() or cannot be reached. A
			// null group never reaches this line.
			cleanRequested = cleanRequested && verifyWorkerGroupNeedsCleaning(remoteGroup);

			// A group that still reports services is left running, and run returns false without
			// stopping it.
			if (!verifyWorkerGroupIsEmpty(remoteGroup)) {
				return false;
			}

			verifySharedVMDirExists(sharedVMDirectory);
			aWarnings.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirDoesNotExist(
					persistentDirectory, serviceName));
			stopService(remoteGroup, aArgs);
		}
		catch (Exception ex) {
			// With cleaning requested, any failure above is swallowed and run reports success. The
			// finally block still cleans.
			if (!cleanRequested) {
				throw ex;
			}
			return true;
		}
		finally {
			// Runs on every exit, including the early false return and a swallowed exception,
			// using whatever cleanRequested holds at that point.
			if (cleanRequested) {
				cleanupService(sharedVMDirectory, persistentDirectory);
			}
		}
		return true;
	}

	/**
	 * Verify that we can connect to the worker group, and that it reports itself as being empty.
	 * Communication errors are logged and otherwise ignored.
	 * @param remoteGroup The worker group that we want to check is empty.
	 * @return True if we think the worker group may be empty, false if there are definitely services in it.
	 */
	private static boolean verifyWorkerGroupIsEmpty(WorkerGroupRemote remoteGroup){
		try{
			//If we do not get a worker group then we know that we are empty.
			if(remoteGroup == null || remoteGroup.isEmpty()){
				return true;
			}else{
				return false;
			}
		}catch(RemoteException remoteException){
			//If there is exception then we assume that we have an empty worker group.
			RootLog.LOG.log(Level.WARNING, "Exception thrown while communicating with worker group. Original exception: "+remoteException);
			// An unreachable group counts as empty, so stopping goes ahead.
			return true;
		}
	}

	/**
	 * Check with the worker group as to whether its directories may be cleaned.
	 * Communication errors are logged and otherwise ignored.
	 * @param remoteGroup The worker group that we want to check.
	 * @return True if the worker group is missing, reports itself as clean, or cannot be contacted; false otherwise.
	 */
	private static boolean verifyWorkerGroupNeedsCleaning(WorkerGroupRemote remoteGroup){
		try{
			//If we do not get a worker group then we do need cleaning.
			if(remoteGroup == null || remoteGroup.isClean()){
				return true;
			}else{
				return false;
			}
		}catch(RemoteException remoteException){
			//If there is exception then we assume that cleaning is needed.
			RootLog.LOG.log(Level.WARNING, "Exception thrown while communicating with worker group. Original exception: "+remoteException);
			// Returns true on a communication failure, so cleaning is still attempted.
			return true;
		}
	}

	private static void verifySharedVMDirExists(String aServiceSharedVMDirPath)
			throws DistcompDiagnosticException {
		// A null path skips the check. Only a non-null path that is not a directory fails.
		if ((aServiceSharedVMDirPath != null)
				&& !ServiceDirectoryHelper.isDirectory(aServiceSharedVMDirPath)) {
			DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithDirPath(null,
					ErrorKey.SHARED_VM_DIR_DOES_NOT_EXIST, aServiceSharedVMDirPath);
			throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_WORKER_GROUP);
		}
	}

	private static void stopService(WorkerGroupRemote remoteGroup, String[] aArgs)
			throws FormattableException {
		//Alert the worker group as to our imminent shutdown.
		try{
			// A failure to notify the group is only logged, and the group is destroyed regardless.
			remoteGroup.prepareForShutdown();
		}catch(RemoteException|MJSException exception){
			PackageInfo.LOGGER.warning("Error trying to contact worker group to prepare for shutdown: "+exception);
		}
		
		//Kill the worker group here.
		try {
			// Receives the same arguments the stopper was given. Any Throwable, including errors,
			// becomes FAILED_TO_STOP_WORKER_GROUP.
			DestroySharedGroup.main(aArgs);
		}
		catch (Throwable e) {
			throw ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_WORKER_GROUP);
		}
	}

	private static void cleanupService(String aServiceSharedVMDirPath,
			String aServicePersistentDirPath) throws DistcompDiagnosticException,
			ConfigurationException {
		// The shared VM directory is cleaned first. If that throws, the persistence directory is
		// not cleaned.
		ServiceDirectoryHelper.cleanDirectoryTryManyTimes(aServiceSharedVMDirPath);
		ServiceDirectoryHelper.cleanDirectoryTryManyTimes(aServicePersistentDirPath);
	}
}
