/*
 * Stops one named worker, or every worker in the running worker group when the stop-all flag is
 * set, and may clean their persistence directories afterwards. run reads the configuration, finds
 * the group, then passes removal to stopService or stopAllServices, each of which returns whether
 * run should still clean the directories in its finally block. If cleaning is requested, a failure
 * while stopping is swallowed and run reports success once cleaning is done.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main class to stop a worker.
 */
final class WorkerStopper implements ConfigRunner {

	/**
	 * @serialField serialVersionUID long
	 */
	private static final long serialVersionUID = -4431291380664921974L;

	/** {@link ExceptionFactory} to be used when generating exceptions. */
	private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY
		= new ControlExceptionFactory<>();

	private enum ErrorKey {
		PROBLEM_STOPPING_WORKER,
		WORKER_NOT_RUNNING,
		WORKER_GROUP_NOT_RUNNING,
		FAILED_TO_STOP_WORKER,
		FAILED_TO_STOP_ALL_WORKERS
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean run(WarningAndNoteInfo aWarnings, String[] aArgs) throws Exception {
		ServiceConfigWrapper config = new ServiceConfigWrapper(aArgs);
		ActivationAdminWrapper activationAdminWrapper = config.getActivationAdminWrapper();
		String workerName = config.getServiceName();
		String workerPersistentDirectory = config.getWorkerPersistentDirectory(workerName);
		boolean stopAllWorkers = config.getStopAllFlag();

		// Holds the directories cleaned in the finally block. For one worker it is a fixed
		// singleton, so that directory is cleaned even if the group is not running; for stop-all
		// it starts empty and is filled below, so nothing is cleaned when no group is found.
		List<String> notToClean = stopAllWorkers ? new ArrayList<String>() :
													Collections.singletonList(workerPersistentDirectory);

		boolean cleanRequested = config.getCleanFlag();
		try {
			WorkerGroupRemote remoteGroup = activationAdminWrapper.getWorkerGroup();

			if (remoteGroup == null) {
				DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithServiceName(
						null, ErrorKey.WORKER_GROUP_NOT_RUNNING, workerName);
				throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_WORKER);
			}

			if (stopAllWorkers) {
				// Collect the persistence directories of all workers in the group.
				for (WorkerProxy proxy : remoteGroup.getWorkers()) {
					String name = proxy.getName();
					notToClean.add(config.getWorkerPersistentDirectory(name));
				}
				cleanRequested = stopAllServices(remoteGroup, cleanRequested, config);
			}
			else {
				if (!remoteGroup.containsWorker(workerName, true)) {
					DistcompDiagnosticException exception = ERROR_FACTORY.diagnoseWithServiceName(
							null, ErrorKey.WORKER_NOT_RUNNING, workerName);
					throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STOPPING_WORKER);
				}
				aWarnings.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirDoesNotExist(
						workerPersistentDirectory, workerName));
				cleanRequested = stopService(remoteGroup, workerName, cleanRequested, config);
			}
		}
		catch (Exception e) {
			// With cleaning requested, errors are dropped and the finally block still cleans.
			if (!cleanRequested) {
				throw e;
			}
			return true;
		}
		finally {
			// This runs on the normal path and also after the early return in the catch block.
			if (cleanRequested) {
				for(String dir : notToClean) {
					ServiceDirectoryHelper.cleanDirectoryTryManyTimes(dir);
				}
			}
		}
		return true;
	}

	private static boolean stopService(
			WorkerGroupRemote aGroup,
			String aWorkerName,
			boolean aClean,
			ServiceConfigWrapper aConfig)
			throws FormattableException {
		try {
			// Stop-on-idle returns false, so run skips its own cleanup even when cleaning was
			// requested; e.g. clean=true with stop-on-idle leaves notToClean untouched, and aClean
			// is only passed on to the group call.
			if (aConfig.getStopOnIdleFlag()) {
				aGroup.removeWorkerOnIdle(aWorkerName, aClean);
				return false;
			}
			else {
				aGroup.removeWorker(aWorkerName, aClean);
				return aClean;
			}
		}
		catch (Throwable e) {
			// Any Throwable, including a runtime error, is wrapped here; run rethrows it only when
			// cleaning was not requested.
			throw ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_WORKER);
		}
	}

	private static boolean stopAllServices(
			WorkerGroupRemote aGroup,
			boolean aClean,
			ServiceConfigWrapper aConfig)
			throws FormattableException {
		try {
			if (aConfig.getStopOnIdleFlag()) {
				aGroup.removeAllWorkersOnIdle(aClean);
				return false;
			}
			else {
				aGroup.removeAllWorkers(aClean);
				return aClean;
			}
		}
		catch (Throwable e) {
			throw ERROR_FACTORY.createFormattableException(e, ErrorKey.FAILED_TO_STOP_ALL_WORKERS);
		}
	}
}
