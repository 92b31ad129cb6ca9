/*
 * Sets up the MJS worker group as a Jini service from the command line arguments. It checks or
 * cleans the service directories first, then registers each service descriptor.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.sun.jini.start.ServiceDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

final class WorkerGroupStarter implements ConfigRunner {
	private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<>();
	private static final long serialVersionUID = 7045172428485848036L;

	/**
	 * Returns false without creating anything if a worker group already exists. Returns true after
	 * the services are created. With the clean flag set, the log and persistence directories are
	 * wiped. Without it, an existing shared VM log directory causes an exception, an existing
	 * persistence directory adds a warning, and a shared checkpoint directory fails the check.
	 */
	public boolean run(WarningAndNoteInfo warnings, String[] args) throws Exception {
		ServiceConfigWrapper serviceConfig = new ServiceConfigWrapper(args);

		// The message system is set up from the MATLAB root before any of the checks below run.
		XMLMessageSystem.initializeXMLMessageSystem(serviceConfig.getMatlabRoot());

		String jiniServiceName = serviceConfig.getServiceName();
		String jiniServiceLog = serviceConfig.getSharedVMLog();
		String jiniServiceDirectory = serviceConfig.getPersistenceDirectory();

		if (serviceConfig.getCleanFlag()) {
			ServiceDirectoryHelper.cleanDirectory(jiniServiceLog);
			ServiceDirectoryHelper.cleanDirectory(jiniServiceDirectory);
		} else {
			verifySharedVMDirDoesNotExist(jiniServiceLog);
			warnings.addWarning(ServiceDirectoryHelper.warnIfPersistenceDirExists(jiniServiceDirectory, jiniServiceName));
			ServiceDirectoryHelper.verifyCheckpointDirNotShared(jiniServiceDirectory, serviceConfig.getHostName());
		}

		boolean hasWorkerGroup = serviceConfig.getActivationAdminWrapper().hasWorkerGroup();
		if (hasWorkerGroup) {
			return false;
		}

		String checkpointDir = serviceConfig.getCheckpointDirectory();
		String loggerDir = serviceConfig.getLogDirectory();

		ServiceDirectoryHelper.ensureDir(checkpointDir);
		ServiceDirectoryHelper.ensureDir(loggerDir);

		ServiceDescriptor[] serviceDescriptors = serviceConfig.getServiceDescriptors();

		// The phoenix logger is set to SEVERE only while each service is created. The finally
		// block puts the old level back even if creation throws.
		Logger phoenixLogger = Logger.getLogger("com.sun.jini.phoenix");
		Level phoenixLoggerOldLevel = phoenixLogger.getLevel();
		for (ServiceDescriptor sd : serviceDescriptors) {
			// Null descriptors are skipped.
			if (sd != null) {
				try {
					phoenixLogger.setLevel(Level.SEVERE);

					serviceConfig.createJiniService(sd, jiniServiceLog, args, ServiceType.WORKERGROUP);
				} finally {
					phoenixLogger.setLevel(phoenixLoggerOldLevel);
				}
			}
		}
		warnings.printAllWarningsAndNotesToSystemOut();
		return true;
	}

	/**
	 * The directory diagnosis is wrapped in a second diagnosis specific to the worker group, and
	 * that one is thrown.
	 */
	private static void verifySharedVMDirDoesNotExist(String sharedVMDir) throws DistcompDiagnosticException {
		if (ServiceDirectoryHelper.isDirectory(sharedVMDir)) {
			DistcompDiagnosticException de = ERROR_FACTORY.diagnoseWithDirPath(null, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS, sharedVMDir);
			throw ERROR_FACTORY.diagnose(de, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_WORKER_GROUP);
		}
	}

	private static enum ErrorKey {
		SHARED_VM_DIR_ALREADY_EXISTS, 
		SHARED_VM_DIR_ALREADY_EXISTS_WORKER_GROUP;
	}
}
