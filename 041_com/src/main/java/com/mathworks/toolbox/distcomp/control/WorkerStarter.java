package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.service.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.JINIJobManagerConnector;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupRemote;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceConfiguration;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import net.jini.config.ConfigurationException;

/**
 * Main class to start and add a worker.
 */
final class WorkerStarter implements ConfigRunner {

	/**
	 * @serialField serialVersionUID long
	 */
	private static final long serialVersionUID = 3567174647904079418L;

	/** {@link ExceptionFactory} to be used when generating exceptions. */
	private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY =
		new ControlExceptionFactory<ErrorKey>();

	private static final Long STARTER_THREAD_TIMEOUT_MILLIS = 1000L;
	/**
	 * Caps the number of workers started at the same time.
	 */
	private static final int MAX_STARTER_THREADS = 64;

	private final boolean fAlwaysUseServiceNameSuffix;

	WorkerStarter(boolean aAlwaysUseServiceNameSuffix) {
		fAlwaysUseServiceNameSuffix = aAlwaysUseServiceNameSuffix;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean run(WarningAndNoteInfo aWarnings, String[] aArgs) throws Exception {
		ServiceConfigWrapper config = new ServiceConfigWrapper(aArgs);

		// Initialize the XML message system
		XMLMessageSystem.initializeXMLMessageSystem(config.getMatlabRoot());

		// Ensure the checkpoint directory is not located on a shared filesystem.
		ServiceDirectoryHelper.verifyCheckpointDirNotShared(config.getCheckpointDirectory(),
															config.getHostName());

		ActivationAdminWrapper activationAdminWrapper = config.getActivationAdminWrapper();
		WorkerGroupRemote remoteGroup = activationAdminWrapper.getWorkerGroup();
		
		// Start the group if it isn't already running.
		if (remoteGroup == null) {
			try {
				startWorkerGroup(config);
				// The group is looked up again after starting. It can still be null, which the
				// next check handles.
				remoteGroup = activationAdminWrapper.getWorkerGroup();
			}
			catch (Exception e) {
				// If there was a problem getting the group there's no sense in trying to start the
				// worker, so throw an exception now.
				DistcompDiagnosticException exception = ERROR_FACTORY.diagnose(e,
						ErrorKey.PROBLEM_STARTING_WORKER_GROUP);
				// Any failure starting the group is reported as both a group and a worker start
				// failure, and no workers are attempted.
				throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STARTING_WORKER);
			}
		}

		// If the worker group is still null then it didn't start - give up now.
		if (remoteGroup == null) {
			DistcompDiagnosticException exception = ERROR_FACTORY.diagnose(null,
					ErrorKey.WORKER_GROUP_NOT_RUNNING);
			throw ERROR_FACTORY.diagnose(exception, ErrorKey.PROBLEM_STARTING_WORKER);
		}

		// Figure out what's being started.
		List<String> workerNames = getWorkerNames(config);
		// One thread per worker up to 64. For example, 3 workers use 3 threads, while 100 workers
		// use 64 and the rest wait in the queue.
		int threadPoolSize = Math.min(MAX_STARTER_THREADS, workerNames.size());
		ThreadPoolExecutor executor = ConcurrencyUtil.createThreadPool(getClass().getSimpleName()+
				" executor -", threadPoolSize, STARTER_THREAD_TIMEOUT_MILLIS);
		
		List<Callable<WarningAndNoteInfo>> tasks = new ArrayList<>();
		
		// The same clean flag, config and group proxy are shared by every task.
		boolean shouldClean = config.getCleanFlag();

		for (String name : workerNames) {
			// The constructor resolves each worker's persistence directory on this thread. A
			// ConfigurationException therefore stops the run before any task is submitted.
			tasks.add(new AddWorkerCallable(name, config, remoteGroup, shouldClean));
		}

		// This method blocks until all of the tasks are complete.
		List<Future<WarningAndNoteInfo>> futures = executor.invokeAll(tasks);
		
		// We keep the first exception thrown, but we combine all warnings together.
		Exception aggregatedException = null;
		
		// Futures come back in task order, so the kept exception belongs to the first failing
		// worker in name order, not the earliest in time. Warnings from every successful task are
		// still collected.
		for (Future<WarningAndNoteInfo> future : futures) {
			try {
				aWarnings.addAll(future.get());
			} catch (Exception exception) {
				PackageInfo.LOGGER.warning("Exception thrown while trying to start worker: "+exception);
				if(aggregatedException==null){
					aggregatedException=exception;
				}
			}
		}
		if(aggregatedException!=null){
			// get() wraps a task failure in an ExecutionException, and getCause() passes on the
			// exception thrown by call().
			throw StarterErrorHandler.processException(aggregatedException.getCause(),
					ServiceType.WORKER);
		}

		// Warnings are printed only when every worker started.
		aWarnings.printAllWarningsAndNotesToSystemOut();
		return true;
	}

	private static void startWorkerGroup(ServiceConfigWrapper aConfig) throws Exception {
		String groupConfigPath = aConfig.getGroupConfigFile();
		String groupName = aConfig.getGroupServiceName();
		ControlWorkerGroup group = new ControlWorkerGroup(true, groupConfigPath, groupName);
		// The group itself is never cleaned here. The clean flag is applied per worker in
		// AddWorkerCallable.
		group.setClean(false);
		group.run();
	}

	private List<String> getWorkerNames(ServiceConfigWrapper aConfig) throws ConfigurationException {
		int workerCount = aConfig.getNumWorkers();
		String serviceName = aConfig.getServiceName();
		List<String> workerNames;
		
		// If requesting only one worker and not always using a suffix, use the service name as the worker name.
		if (workerCount == 1 && !fAlwaysUseServiceNameSuffix) {
			workerNames = Collections.singletonList(serviceName);
		}
		// Otherwise, sequentially number the names.
		else {
			workerNames = new ArrayList<String>();
			// Numbering continues after the highest rank already assigned for this service name.
			int lastWorkerRank = CheckpointDirInfo.getLastAssignedNumber(serviceName);
			int rank = lastWorkerRank + 1;

			for (int index = 1; index <= workerCount; index++) {
				// The two-digit padding is a minimum width. Service "w" with last rank 8 and two
				// workers gives "w09" and "w10", and rank 100 gives "w100".
				workerNames.add(serviceName + String.format("%02d", rank++));
			}
		}
		return workerNames;
	}

	private static enum ErrorKey {
		PROBLEM_STARTING_WORKER,
		PROBLEM_STARTING_WORKER_GROUP,
		WORKER_ALREADY_RUNNING,
		WORKER_GROUP_NOT_RUNNING;
	}

	private static final class FailedToGetWorkerInfoMessage extends ControlMessage {
		FailedToGetWorkerInfoMessage() {
			super(new mjs.FailedToGetWorkerInfo());
		}
	}

	private static final class AddWorkerCallable implements Callable<WarningAndNoteInfo> {

		private final String iServiceName;
		private final ServiceConfigWrapper iConfig;
		private final WorkerGroupRemote iGroup;
		private final boolean iShouldClean;
		private final String iPersistentDirectory;
		
		private AddWorkerCallable(String serviceName, ServiceConfigWrapper aConfig, WorkerGroupRemote aGroup, boolean aShouldClean)
				throws ConfigurationException {
			iServiceName = serviceName;
			iConfig = aConfig;
			iGroup = aGroup;
			iShouldClean = aShouldClean;
			
			iPersistentDirectory = aConfig.getWorkerPersistentDirectory(serviceName);
		}

		@Override
		public WarningAndNoteInfo call() throws Exception {

			WarningAndNoteInfo warnings = new WarningAndNoteInfo();

			// Refuses a name the group already holds before touching that worker's persistence
			// directory.
			if (iGroup.containsWorker(iServiceName)) {
				throw ERROR_FACTORY.diagnoseWithServiceName(null,
						ErrorKey.WORKER_ALREADY_RUNNING, iServiceName);
			}

			if (iShouldClean) {
				ServiceDirectoryHelper.cleanDirectory(iPersistentDirectory);
			}
			else {
				warnings.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirExists(
						iPersistentDirectory, iServiceName));
			}

			WorkerServiceConfiguration serviceConfiguration = getServiceConfiguration();
			WorkerProxy workerProxy;
			
			try {
				workerProxy = iGroup.createAndAdd(serviceConfiguration, new JINIJobManagerConnector(
						iGroup.getHostName(), iConfig.getLookupServiceQueryIntervalMillis()),
						iShouldClean);
			}
			catch (RemoteException ex) {
				// If there was an error contacting the worker group then remove the worker.
				iGroup.removeWorker(iServiceName, true);
				throw ex;
			}
			
			// Try to get information from the worker. Failure here is okay since the start
			// succeeded, but it usually indicates that something is wrong.
			try {
				// A failure here only adds a warning, since the worker has already been added.
				ServiceTester.testStartedService(warnings, workerProxy);
			}
			catch (RemoteException | MJSException ex) {
				warnings.addWarning(new FailedToGetWorkerInfoMessage().getLocalizedMessage());
			}
			
			return warnings;
		}
		
		private WorkerServiceConfiguration getServiceConfiguration() throws ConfigurationException {
			String jobManagerName = iConfig.getJobManagerName();
			String lookupHosts = iConfig.getLookupHosts();
			int lookupPort = iConfig.getLookupPort();
			boolean delayRegistration = iConfig.getDelayRegistration();
			String outputFilePattern = iConfig.getMatlabOutputFilePattern(iServiceName);
			String logFilePattern = iConfig.getMatlabLogFilePattern(iServiceName);
			String javaLogFilePattern = iConfig.getMatlabJavaLogFilePattern(iServiceName);
			long maximumFileSize = iConfig.getMaxLogFileSizeBytes();
			int maximumNumberFiles = iConfig.getMaxNumLogFiles();
			boolean enableMVMOutput = iConfig.getEnableMvmOutput();

			return new WorkerServiceConfiguration(javaLogFilePattern, iPersistentDirectory,
					jobManagerName, lookupHosts, outputFilePattern, logFilePattern,
					maximumFileSize, maximumNumberFiles,
					lookupPort, delayRegistration, iServiceName, null, enableMVMOutput);
		}
	}
}
