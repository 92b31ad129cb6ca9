/*
 * Builds the text report shown for an MJS status query, along with its warnings and a short
 * description naming the host. create reads the lookup and worker group flags and the host name
 * from MJSServiceInfo, then hands them with the node arrays to createOutputString. That method
 * joins the sections in a fixed order: MJS, lookup process, worker group, job managers, running
 * workers, stopped services, and a summary. The outputLevel argument sets how much detail goes in:
 * each section or block of rows is added only when the level is above 1 or above 2. The nested
 * message classes supply every localized label and heading.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MJSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMJSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.List;

/**
 * Instances are made only through create, since the constructor is private; the node arrays also
 * go to StatusResults.
 */
public final class StatusResultsText extends StatusResults implements DisplayableResults {
	private static final long serialVersionUID = 1L;
	/**
	 * Full report text built once by createOutputString.
	 */
	private final String fOutput;
	/**
	 * Warnings and notes filled by NodeInfoAnalyzer in create.
	 */
	private final WarningAndNoteInfo fWarningsAndNotes;
	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_TWO = 2;
	/**
	 * Localized description that names the MJS host; the host name may be null.
	 */
	private final String fVerboseDesc;

	public String getOutputForDisplay() {
		return this.fOutput;
	}

	public WarningAndNoteInfo getWarnings() {
		return this.fWarningsAndNotes;
	}

	public String getPostRunDescription() {
		return this.fVerboseDesc;
	}

	private StatusResultsText(String finalStatusString, WarningAndNoteInfo warningsAndNotes, String verboseDesc, JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos) {
		super(jobManagerInfos, workerInfos);
		this.fOutput = finalStatusString;
		this.fWarningsAndNotes = warningsAndNotes;
		this.fVerboseDesc = verboseDesc;
	}

	/**
	 * If getMDCSHostName throws NoValidMJSHostnameException, mdcsName stays null and is passed on
	 * as null to the analyzer, the description and the summary heading. The report text is built
	 * before the warnings are collected, but the two steps share no state. Passing false for
	 * skipWorkerGroupNotMonitored means the analyzer gets no request to skip that case.
	 */
	public static MDCSCommandResults create(JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos, MJSServiceInfo mjsInfo, List<ServiceInfo> services, int outputLevel) {
		boolean hasLookupProcess = mjsInfo.getHasLookup();
		boolean hasWorkerGroup = mjsInfo.getHasWorkerGroup();
		String mdcsName = null;
		try {
			mdcsName = mjsInfo.getMDCSHostName();
		} catch (NoValidMJSHostnameException e) {
			;
		}

		WarningAndNoteInfo warningsAndNotes = new WarningAndNoteInfo();
		String finalStatusString = createOutputString(jobManagerInfos, workerInfos, mjsInfo, services, outputLevel);
		boolean skipWorkerGroupNotMonitored = false;
		NodeInfoAnalyzer.addWarningsAndNotes(warningsAndNotes, mdcsName, jobManagerInfos, workerInfos, hasLookupProcess, hasWorkerGroup, skipWorkerGroupNotMonitored);
		String verboseDesc = new RetrievedMJSStatusMessage(mdcsName).getLocalizedMessage();
		return new StatusResultsText(finalStatusString, warningsAndNotes, verboseDesc, jobManagerInfos, workerInfos);
	}

	/**
	 * Sections are joined in a fixed order, and the report gets longer as level rises. For
	 * example, at level 2 the MJS block and the extra job manager and worker rows appear, but the
	 * worker group block and the level three rows do not. The lookup block is added when a lookup
	 * process exists or at least one job manager entry is present, even if that process is not
	 * running. The same null-on-failure host name handling as in create applies here.
	 */
	private static String createOutputString(JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos, MJSServiceInfo mjsInfo, List<ServiceInfo> stoppedJMAndW, int level) {
		boolean hasLookupProcess = mjsInfo.getHasLookup();
		boolean hasWorkerGroup = mjsInfo.getHasWorkerGroup();
		String mdcsName = null;
		try {
			mdcsName = mjsInfo.getMDCSHostName();
		} catch (NoValidMJSHostnameException e) {
			;
		}

		String retString = "";
		retString = retString + getMJSString(mjsInfo, level);
		retString = retString + ((hasLookupProcess || jobManagerInfos.length > 0) ? getLookupString(hasLookupProcess) : "");
		retString = retString + getWorkerGroupString(hasWorkerGroup, stoppedJMAndW, level);

		StringBuilder sb = new StringBuilder();
		// Null job manager entries are skipped. Non-null ones are listed whatever their state.
		for (JobManagerNodeInfo jobManagerInfo : jobManagerInfos) {
			if (jobManagerInfo != null) {
				sb.append(getJobManagerString(jobManagerInfo, level));
			}
		}
		retString = retString + sb.toString();

		sb = new StringBuilder();
		for (WorkerNodeInfo workerInfo : workerInfos) {
			// Null workers and workers that are not running get no block here. The summary still
			// counts them, because it uses the raw array length.
			if ((workerInfo != null) && (workerInfo.isRunning())) {
				sb.append(getWorkerString(workerInfo, level));
			}
		}
		retString = retString + sb.toString();

		// The stopped services heading is written only when there is at least one stopped service.
		if (!stoppedJMAndW.isEmpty()) {
			retString = retString + getStoppedServicesString(stoppedJMAndW);
		}

		retString = retString + getMJSSummaryString(mdcsName, jobManagerInfos, workerInfos, hasLookupProcess, hasWorkerGroup);
		return retString;
	}

	/**
	 * Rows for name and host are added at every output level, and they come right after each
	 * section heading.
	 */
	private static void getLevelOneOnly(StatusResultsFormatter sf, NodeInfo info) {
		sf.add(new NameMessage().getLocalizedMessage(), info.getName());
		sf.add(new RunningOnHostMessage().getLocalizedMessage(), info.getHostName());
	}

	/**
	 * Network addresses are added only for levels above 2.
	 */
	private static void getLevelThreeOnly(StatusResultsFormatter sf, NodeInfo info) {
		sf.add(new NetworkAddressesMessage().getLocalizedMessage(), info.getAllHostAddresses());
	}

	private static void getLevelTwoOnly(StatusResultsFormatter sf, NodeInfo info) {
		// A null start time still gives a row, but with an empty value, so the row layout does not
		// change.
		if (info.getStartTime() != null) {
			sf.add(new StartTimeMessage().getLocalizedMessage(), info.getStartTime().toString());
		} else {
			sf.add(new StartTimeMessage().getLocalizedMessage(), "");
		}
		sf.add(new PortMessage().getLocalizedMessage(), info.getPorts().toString());
	}

	/**
	 * The cast is needed so the call picks the NodeInfo overload. Without it, Java would pick this
	 * same method and it would call itself forever.
	 */
	private static void getLevelTwoOnly(StatusResultsFormatter sf, JobManagerNodeInfo info) {
		getLevelTwoOnly(sf, (NodeInfo) info);

		String[] lookupURLsInConfig = info.getLookupURLsInConfiguration();
		// When the configuration holds no lookup URLs, whether the array is null or empty, a
		// single multicast message is shown in their place.
		if ((lookupURLsInConfig == null) || (lookupURLsInConfig.length == 0)) {
			lookupURLsInConfig = new String[] { new StatusResults.UsingMulticastMessage().getLocalizedMessage() };
		}
		sf.add(new LookupInConfigMessage().getLocalizedMessage(), lookupURLsInConfig);
		sf.add(new RegisteredWithLookupMessage().getLocalizedMessage(), info.getLookupURLs());
	}

	/**
	 * Job manager rows go in this order: name and host, worker count, state, supported releases
	 * and metrics URL when present, then the level two and level three groups.
	 */
	private static String getJobManagerString(JobManagerNodeInfo info, int outputLevel) {
		StatusResultsFormatter sf = new StatusResultsFormatter(new JobManagerMessage().getLocalizedMessage());
		getLevelOneOnly(sf, info);
		String[] workerHostNames = info.getWorkerHostnames();
		String[] workerNames = info.getWorkerNames();
		// The worker count comes from the length of the host name array, and a null array counts
		// as 0. The worker names array is used only for the level two listing.
		int numWorker = 0;
		if (workerHostNames != null) {
			numWorker = workerHostNames.length;
		}
		sf.add(new NumWorkersMessage().getLocalizedMessage(), numWorker);
		String status = getJobManagerState(info.getState());
		sf.add(new StatusMessage().getLocalizedMessage(), status);
		String[] supportedReleases = info.getSupportedReleases();
		if (supportedReleases.length > 0) {
			sf.add(new SupportedReleasesMessage().getLocalizedMessage(), supportedReleases);
		}
		String metricsURL = info.getMetricsURL();
		// The metrics URL row is left out when the URL is null or empty.
		if ((metricsURL != null) && (!metricsURL.isEmpty())) {
			sf.add(new MetricsURLMessage().getLocalizedMessage(), info.getMetricsURL());
		}
		if (outputLevel > 1) {
			sf.add(new JavaVersionMessage().getLocalizedMessage(), info.getJavaVersion());
			sf.add(new SchedulingAlgorithmMessage().getLocalizedMessage(), info.getSchedulingAlgorithm());
			sf.add(new SaveJobHistoryMessage().getLocalizedMessage(), info.getSaveJobHistory());
			sf.add(new WorkerNamesHostNamesMessage().getLocalizedMessage(), workerNames, workerHostNames);
			getLevelTwoOnly(sf, info);
		}
		if (outputLevel > 2) {
			sf.add(new DatabaseSizeMessage().getLocalizedMessage(), info.getDatabaseSize());
			sf.add(new VMHeapSizeMessage().getLocalizedMessage(), info.getVMHeapSize());
			sf.add(new DatabaseCacheSizeMessage().getLocalizedMessage(), info.getDatabaseCacheSize());
			sf.add(new WorkerLeaseTimeoutMessage().getLocalizedMessage(), info.getWorkerLeaseTimeout());
			getLevelThreeOnly(sf, info);
		}
		return sf.getBuffer();
	}

	/**
	 * Worker rows hold name and host, a status, the configured job manager name and the connection
	 * status. The job manager host name comes from index 1 of the same status array and is shown
	 * only at levels above 1.
	 */
	private static String getWorkerString(WorkerNodeInfo info, int outputLevel) {
		StatusResultsFormatter sf = new StatusResultsFormatter(new WorkerMessage().getLocalizedMessage());

		getLevelOneOnly(sf, info);
		String status;
		// Status is chosen from two flags. Busy and awaiting shutdown gives busy-stop-on-idle.
		// Busy alone gives busy. Idle and awaiting shutdown gives idle-stopping. Otherwise the
		// worker is shown as idle.
		if (info.isBusy()) {
			if (info.isAwaitingShutdown())
				status = new StatusResults.BusyStopOnIdleMessage().getLocalizedMessage();
			else {
				status = new StatusResults.BusyMessage().getLocalizedMessage();
			}
		} else
			status = info.isAwaitingShutdown() ? new StatusResults.IdleStoppingMessage().getLocalizedMessage() : new StatusResults.IdleMessage().getLocalizedMessage();
		sf.add(new StatusMessage().getLocalizedMessage(), status);
		sf.add(new JobManagerMessage().getLocalizedMessage(), info.getJobManagerNameInConfiguration());

		String[] jmStatus = getJobManagerConnectionStatus(info);
		sf.add(new WorkerJMConnectionStatusMessage().getLocalizedMessage(), jmStatus[0]);
		if (outputLevel > 1) {
			sf.add(new WorkerJMHostnameMessage().getLocalizedMessage(), jmStatus[1]);
			getLevelTwoOnly(sf, info);
		}
		if (outputLevel > 2) {
			sf.add(new FileDependDirMessage().getLocalizedMessage(), info.getFileDependenciesDir());
			sf.add(new WorkerStartupDirMessage().getLocalizedMessage(), info.getWorkDir());
			getLevelThreeOnly(sf, info);
		}
		return sf.getBuffer();
	}

	/**
	 * Shows running or not running from the flag alone. The caller decides whether this block
	 * appears at all.
	 */
	private static String getLookupString(boolean hasLookupProcess) {
		StatusResultsFormatter sf = new StatusResultsFormatter(new LookupProcessMessage().getLocalizedMessage());
		String status;
		if (hasLookupProcess)
			status = new StatusResults.RunningMessage().getLocalizedMessage();
		else {
			status = new StatusResults.NotRunningMessage().getLocalizedMessage();
		}
		sf.add(new StatusMessage().getLocalizedMessage(), status);
		return sf.getBuffer();
	}

	/**
	 * Returns an empty string unless outputLevel is above 2. The status comes from the inherited
	 * getStatusOfStoppableService, which is passed the running flag, the stopped services list,
	 * the WORKERGROUP type and true.
	 */
	private static String getWorkerGroupString(boolean isWorkerGroupRunning, List<ServiceInfo> stoppedJMAndW, int outputLevel) {
		String retStr = "";
		if (outputLevel > 2) {
			StatusResultsFormatter sf = new StatusResultsFormatter(new WorkerGroupMessage().getLocalizedMessage());
			String status = getStatusOfStoppableService(isWorkerGroupRunning, stoppedJMAndW, ServiceType.WORKERGROUP, true);
			sf.add(new StatusMessage().getLocalizedMessage(), status);
			retStr = sf.getBuffer();
		}
		return retStr;
	}

	/**
	 * Returns an empty string at level 1. Above that, it lists the security level, version, MATLAB
	 * root, definition file, platform and the script verification flag.
	 */
	private static String getMJSString(MJSServiceInfo mjsInfo, int outputLevel) {
		String retStr = "";
		if (outputLevel > 1) {
			StatusResultsFormatter sf = new StatusResultsFormatter(new MJSMessage().getLocalizedMessage());
			sf.add(new MJSSecurityLevelMessage().getLocalizedMessage(), mjsInfo.getSecurityLevel().intValue());
			sf.add(new MJSVersionMessage().getLocalizedMessage(), mjsInfo.getVersion());
			sf.add(new MJSMatlabRootMessage().getLocalizedMessage(), mjsInfo.getMatlabRoot());
			sf.add(new MJSDefFileMessage().getLocalizedMessage(), mjsInfo.getMjsDefFile());
			sf.add(new MJSPlatformMessage().getLocalizedMessage(), mjsInfo.getSystemArchitecture().toString());
			sf.add(new MJSRequireScriptVerificationMessage().getLocalizedMessage(), mjsInfo.isRequiresScriptSecret());
			retStr = sf.getBuffer();
		}
		return retStr;
	}

	/**
	 * A null array counts as 0, and each boolean flag counts as 0 or 1. For example, a lookup
	 * process, two job manager entries, three worker entries and no worker group give the counts
	 * 1, 2, 3 and 0.
	 */
	private static String getMJSSummaryString(String mdcsName, JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos, boolean hasLookUpProcess, boolean hasWorkerGroup) {
		int nJobManager = jobManagerInfos == null ? 0 : jobManagerInfos.length;
		int nWorker = workerInfos == null ? 0 : workerInfos.length;
		int nLookUP = hasLookUpProcess ? 1 : 0;
		int nWorkerGroup = hasWorkerGroup ? 1 : 0;

		StatusResultsFormatter sf = new StatusResultsFormatter(new MJSSummaryMessage(mdcsName).getLocalizedMessage());
		sf.add(new LookupProcessesMessage().getLocalizedMessage(), nLookUP);
		sf.add(new JobManagersMessage().getLocalizedMessage(), nJobManager);
		sf.add(new WorkersMessage().getLocalizedMessage(), nWorker);
		sf.add(new WorkerGroupsMessage().getLocalizedMessage(), nWorkerGroup);

		return sf.getBuffer();
	}

	/**
	 * Only WorkerServiceInfo and JobManagerServiceInfo entries get a row. Entries of any other
	 * ServiceInfo type are passed over, so they add nothing.
	 */
	private static String getStoppedServicesString(List<ServiceInfo> stoppedJMAndW) {
		StatusResultsFormatter sf = new StatusResultsFormatter(new StoppedMessage().getLocalizedMessage());

		for (ServiceInfo serviceInfo : stoppedJMAndW) {
			if ((serviceInfo instanceof WorkerServiceInfo)) {
				sf.add(new WorkerMessage().getLocalizedMessage(), serviceInfo.getServiceName());
			} else if ((serviceInfo instanceof JobManagerServiceInfo)) {
				sf.add(new JobManagerMessage().getLocalizedMessage(), serviceInfo.getServiceName());
			}
		}

		return sf.getBuffer();
	}

	/**
	 * Each nested message class wraps one mjs resource entry in a ControlMessage, so its text can
	 * be read with getLocalizedMessage.
	 */
	private static final class StoppedMessage extends ControlMessage {
		StoppedMessage() {
			super(new mjs.Stopped());
		}
	}

	private static final class UnknownMessage extends ControlMessage {
		UnknownMessage() {
			super(new mjs.Unknown());
		}
	}

	private static final class NameMessage extends ControlMessage {
		NameMessage() {
			super(new mjs.Name());
		}
	}

	private static final class RunningOnHostMessage extends ControlMessage {
		RunningOnHostMessage() {
			super(new mjs.RunningOnHost());
		}
	}

	private static final class NetworkAddressesMessage extends ControlMessage {
		NetworkAddressesMessage() {
			super(new mjs.NetworkAddresses());
		}
	}

	private static final class StartTimeMessage extends ControlMessage {
		StartTimeMessage() {
			super(new mjs.StartTime());
		}
	}

	private static final class PortMessage extends ControlMessage {
		PortMessage() {
			super(new mjs.Port());
		}
	}

	private static final class LookupInConfigMessage extends ControlMessage {
		LookupInConfigMessage() {
			super(new mjs.LookupInConfig());
		}
	}

	private static final class RegisteredWithLookupMessage extends ControlMessage {
		RegisteredWithLookupMessage() {
			super(new mjs.RegisteredWithLookup());
		}
	}

	private static final class JobManagerMessage extends ControlMessage {
		JobManagerMessage() {
			super(new mjs.JobManager());
		}
	}

	private static final class JobManagersMessage extends ControlMessage {
		JobManagersMessage() {
			super(new mjs.JobManagers());
		}
	}

	private static final class NumWorkersMessage extends ControlMessage {
		NumWorkersMessage() {
			super(new mjs.NumWorkers());
		}
	}

	private static final class WorkerNamesHostNamesMessage extends ControlMessage {
		WorkerNamesHostNamesMessage() {
			super(new mjs.WorkerNamesHostNames());
		}
	}

	private static final class DatabaseSizeMessage extends ControlMessage {
		DatabaseSizeMessage() {
			super(new mjs.DatabaseSize());
		}
	}

	private static final class VMHeapSizeMessage extends ControlMessage {
		VMHeapSizeMessage() {
			super(new mjs.VMHeapSize());
		}
	}

	private static final class DatabaseCacheSizeMessage extends ControlMessage {
		DatabaseCacheSizeMessage() {
			super(new mjs.DatabaseCacheSize());
		}
	}

	private static final class WorkerLeaseTimeoutMessage extends ControlMessage {
		WorkerLeaseTimeoutMessage() {
			super(new mjs.WorkerLeaseTimeout());
		}
	}

	private static final class WorkerMessage extends ControlMessage {
		WorkerMessage() {
			super(new mjs.Worker());
		}
	}

	private static final class WorkersMessage extends ControlMessage {
		WorkersMessage() {
			super(new mjs.Workers());
		}
	}

	private static final class StatusMessage extends ControlMessage {
		StatusMessage() {
			super(new mjs.Status());
		}
	}

	private static final class WorkerJMConnectionStatusMessage extends ControlMessage {
		WorkerJMConnectionStatusMessage() {
			super(new mjs.WorkerJMConnectionStatus());
		}
	}

	private static final class WorkerJMHostnameMessage extends ControlMessage {
		WorkerJMHostnameMessage() {
			super(new mjs.WorkerJMHostname());
		}
	}

	private static final class FileDependDirMessage extends ControlMessage {
		FileDependDirMessage() {
			super(new mjs.FileDependDir());
		}
	}

	private static final class WorkerStartupDirMessage extends ControlMessage {
		WorkerStartupDirMessage() {
			super(new mjs.WorkerStartupDir());
		}
	}

	private static final class LookupProcessMessage extends ControlMessage {
		LookupProcessMessage() {
			super(new mjs.LookupProcess());
		}
	}

	private static final class LookupProcessesMessage extends ControlMessage {
		LookupProcessesMessage() {
			super(new mjs.LookupProcesses());
		}
	}

	private static final class WorkerGroupMessage extends ControlMessage {
		WorkerGroupMessage() {
			super(new mjs.WorkerGroup());
		}
	}

	private static final class WorkerGroupsMessage extends ControlMessage {
		WorkerGroupsMessage() {
			super(new mjs.WorkerGroups());
		}
	}

	private static final class MJSMessage extends ControlMessage {
		MJSMessage() {
			super(new mjs.MJS());
		}
	}

	private static final class MJSSecurityLevelMessage extends ControlMessage {
		MJSSecurityLevelMessage() {
			super(new mjs.MJSSecurityLevel());
		}
	}

	private static final class MJSVersionMessage extends ControlMessage {
		MJSVersionMessage() {
			super(new mjs.MJSVersion());
		}
	}

	private static final class MJSMatlabRootMessage extends ControlMessage {
		MJSMatlabRootMessage() {
			super(new mjs.MJSMatlabRoot());
		}
	}

	private static final class MJSPlatformMessage extends ControlMessage {
		MJSPlatformMessage() {
			super(new mjs.MJSPlatform());
		}
	}

	private static final class MJSDefFileMessage extends ControlMessage {
		MJSDefFileMessage() {
			super(new mjs.MJSDefFile());
		}
	}

	private static final class MJSRequireScriptVerificationMessage extends ControlMessage {
		MJSRequireScriptVerificationMessage() {
			super(new mjs.MJSRequireScriptVerification());
		}
	}

	/**
	 * The host name passed in may be null when create could not get one.
	 */
	private static final class RetrievedMJSStatusMessage extends ControlMessage {
		RetrievedMJSStatusMessage(String hostname) {
			super(new mjs.RetrievedMJSStatus(hostname));
		}
	}

	private static final class MJSSummaryMessage extends ControlMessage {
		MJSSummaryMessage(String hostname) {
			super(new mjs.MJSSummary(hostname));
		}
	}

	private static final class SupportedReleasesMessage extends ControlMessage {
		SupportedReleasesMessage() {
			super(new mjs.SupportedReleases());
		}
	}

	private static final class SchedulingAlgorithmMessage extends ControlMessage {
		SchedulingAlgorithmMessage() {
			super(new mjs.SchedulingAlgorithm());
		}
	}

	private static final class SaveJobHistoryMessage extends ControlMessage {
		SaveJobHistoryMessage() {
			super(new mjs.SaveJobHistory());
		}
	}

	private static final class MetricsURLMessage extends ControlMessage {
		MetricsURLMessage() {
			super(new mjs.MetricsURL());
		}
	}

	private static final class JavaVersionMessage extends ControlMessage {
		JavaVersionMessage() {
			super(new mjs.JavaVersion());
		}
	}
}
