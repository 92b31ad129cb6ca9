package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.RegistrationInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * This class is used to look at a set of node info objects and add appropriate warnings and notes
 * to a warning and note info object.
 *
 * Additionally, information about the cause of a given problem and possible actions to resolve the
 * problem are given.  The recommendations on resolving the issue may be overly explicit in
 * some cases.  For example, if the message contains instructions of the form
 *
 * <pre>
 *   1) Step #1 to resolve the problem
 *   2) Step #2 to resolve the problem
 * </pre>
 *
 * then this class may make suggestions on performing step 1 and step 2 in two rounds--- a
 * person may wish to skip step #2 if step #1 resolves the problem.
 */
public class NodeInfoAnalyzer
{
    /** A value to be passed to addWarningsAndNotes() to indicate that the MDCE process has just started. */
    public static final boolean JUST_STARTED = true;

    /** A value to be passed to addWarningsAndNotes() to indicate that the MDCE process
        has been running for a while. */
    public static final boolean ALREADY_RUNNING = false;

    /**
     * Given an array of node info objects, adds the appropriate notes and warnings to a warning
     * and note info object.
     *
     * @param warningAndNoteInfo the warning and note info object to add the warnings and notes to
     * @param mdceHostName the host name of the mdce process that controls the jobmanagers and workers
     * @param jobManagerInfos an array of node info for the job managers controlled by this mdce process
     * @param workerInfos an array of node info for the workers controlled by this mdce process
     * @param processHasJustStarted true if the mdce process has just started.  When the mdce process
     *                              has just started, an absence of jobmanagers and workers should not
     *                              trigger a note about no jobmanagers and workers being present
     * @param suppressWorkerCheck true if the "no workers running" message for jobmanagers with
     *                               no workers should be suppressed
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
        String mdceHostName, JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos,
        boolean processHasJustStarted, boolean suppressWorkerCheck)
    {
        // A null array adds nothing here. A null element marks a node that could not be reached.
        // The per-node helpers skip it, and addNotReachableWarnings counts it, so each unreachable
        // node is reported once, in the summary.
        if (jobManagerInfos != null) {
            for (int i = 0; i < jobManagerInfos.length; i++) {
                NodeInfoAnalyzer.addJobManagerWarningsAndNotes(warningAndNoteInfo, jobManagerInfos[i],
                    suppressWorkerCheck);
            }
        }
        
        if (workerInfos != null) {
            for (int i = 0; i < workerInfos.length; i++) {
                NodeInfoAnalyzer.addWorkerWarningsAndNotes(warningAndNoteInfo, workerInfos[i], 
                    suppressWorkerCheck);
            }
        }

        // This counts array lengths, not reachable nodes. Arrays that hold only null entries
        // therefore do not give the "nothing running" note. Those nodes show up in the
        // not-reachable warning instead.
        getNothingRunningNote(warningAndNoteInfo, mdceHostName, jobManagerInfos, workerInfos,
            processHasJustStarted);
            
        // Null entries are counted here, so unreachable job managers and workers get one combined
        // warning rather than one warning per node.
        addNotReachableWarnings(warningAndNoteInfo, mdceHostName, jobManagerInfos, workerInfos);
    }

    /**
     * Given a single node info object, adds the appropriate notes and warnings to a warning and note
     * info object.
     *
     * @param warningAndNoteInfo the warning and note info object to add the warnings and notes to
     * @param nodeInfo the node object whose warnings and errors should be added to the warningAndNoteInfo
     * @param suppressWorkerCheck true if the "no workers running" message for jobmanagers with
     *        no workers should be suppressed
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
        NodeInfo nodeInfo, boolean suppressWorkerCheck)
    {
        // Any other NodeInfo type, or null, adds neither warnings nor notes.
        if (nodeInfo instanceof JobManagerNodeInfo) {
            addJobManagerWarningsAndNotes(warningAndNoteInfo, (JobManagerNodeInfo) nodeInfo,
                suppressWorkerCheck);
        }
        else if (nodeInfo instanceof WorkerNodeInfo) {
            addWorkerWarningsAndNotes(warningAndNoteInfo, (WorkerNodeInfo) nodeInfo,
                suppressWorkerCheck);
        }
    }

    /**
     * Given a single job manager node info object, adds the appropriate notes and warnings to a
     * warning and note info object.
     *
     * @param warningAndNoteInfo the warning and note info object to add the warnings and notes to
     * @param jobManagerInfo the jobmanager object whose warnings and errors should be added to
     *        the warningAndNoteInfo
     * @param suppressWorkerCheck true if the "no workers running" message for jobmanagers with
     *        no workers should be suppressed
     */
    private static void addJobManagerWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
        JobManagerNodeInfo jobManagerInfo, boolean suppressWorkerCheck)
    {
        // Unreachable job managers are counted in addNotReachableWarnings, not here.
        if (jobManagerInfo == null) {
            return;   // We couldn't reach this jobmanager, so we can add no warnings/errors about it.
        }

        if (!suppressWorkerCheck) {
            // If the jobmanager has no workers, then warn the user.
            String[] workerHostnames = jobManagerInfo.getWorkerHostnames();
            // A null host list and an empty one both count as "no workers".
            if (workerHostnames == null || workerHostnames.length == 0) {
                warningAndNoteInfo.addWarning(msgJMNoWorkers(jobManagerInfo.getName(),
                    jobManagerInfo.getHostName()));
            }
        }

        // Warn the user if the JobManager Lookup process appears not to be running.
        if (isLookupMissing(jobManagerInfo)) {
            // This check does not depend on the worker check above. One job manager can get both
            // warnings.
            warningAndNoteInfo.addWarning(msgJobManagerNoLookup(jobManagerInfo.getName(),
                jobManagerInfo.getHostName()));
        }
    }

    /**
     * Given a single worker node info object, adds the appropriate notes and warnings to a
     * warning and note info object.
     *
     * @param warningAndNoteInfo the warning and note info object to add the warnings and notes to
     * @param workerInfo the worker object whose warnings and errors should be added to
     *        the warningAndNoteInfo
     * @param suppressWorkerCheck true if the "no workers running" message for jobmanagers with
     *        no workers should be suppressed
     */
    private static void addWorkerWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
        WorkerNodeInfo workerInfo, boolean suppressWorkerCheck)
    {
        // Unreachable workers are counted in addNotReachableWarnings, not here.
        if (workerInfo == null) {
            return;   // We couldn't reach this worker, so we can add no warnings/errors about it.
        }

        // If registration has just been delayed for this worker, don't issue warnings.
        if (workerInfo.shouldDelayRegistration()) {
            // This returns before every check below, including the registration warnings. A
            // delayed worker adds nothing at all.
            return;
        }

        // A worker without a job manager gets exactly one of four warnings. The choice depends on
        // whether the job manager host name is known and whether lookup URLs are present. The
        // missing-lookup case is folded into that one warning.
        if (!workerInfo.isConnectedToJM()) {
            String jobManagerHostName = workerInfo.getJobManagerHostName();
            String jobManagerNameInConfiguration = workerInfo.getJobManagerNameInConfiguration();

            // Without a job manager host name the worker has not found its job manager yet;
            // with one, it has lost the connection to it.
            if (jobManagerHostName == null || jobManagerHostName.length() == 0) {
                if (isLookupMissing(workerInfo)) {
                    warningAndNoteInfo.addWarning(
                        msgWorkerCannotFindJMNoLookup(workerInfo.getName(), workerInfo.getHostName(),
                            jobManagerNameInConfiguration));
                }
                else {
                    warningAndNoteInfo.addWarning(
                        msgWorkerCannotFindJM(workerInfo.getName(), workerInfo.getHostName(),
                            jobManagerNameInConfiguration));
                }
            }
            else if (isLookupMissing(workerInfo)) {
                warningAndNoteInfo.addWarning(
                    msgWorkerLostJMConnectionNoLookup(workerInfo.getName(), workerInfo.getHostName(),
                        jobManagerNameInConfiguration, jobManagerHostName));
            }
            else {
                warningAndNoteInfo.addWarning(msgWorkerLostJMConnection(workerInfo.getName(),
                    workerInfo.getHostName(), jobManagerNameInConfiguration, jobManagerHostName));
            }
        }

        // Warn the user if the Lookup process appears not to be running but
        // the worker is connected to a jobmanager.
        if (isLookupMissing(workerInfo)) {
            // Disconnected workers already had the missing lookup reported in the combined warning
            // above. Limiting this to connected workers keeps one worker from getting two lookup
            // warnings.
            if (workerInfo.isConnectedToJM()) {
                warningAndNoteInfo.addWarning(msgWorkerNoLookup(workerInfo.getName(),
                    workerInfo.getHostName()));
            }
        }

        //Add the registration warnings.
        RegistrationInfo registrationInfo = workerInfo.getRegistrationInfo();
        // Null registration info means registration has not finished yet. That is a different case
        // from a registration that finished and failed, which is handled below.
        if (registrationInfo == null) {
            warningAndNoteInfo.addWarning("The worker has not registered with " +
                "the jobmanager yet.");
        }
        else if (!registrationInfo.isRegistered()) {
            String s = "The worker failed to register with the jobmanager.";
            Exception regException = registrationInfo.getException();
            // The reason is optional. If the exception's message is null, string concatenation
            // gives the text "null".
            if (regException != null) {
                s += " Reason: " + regException.getMessage();
            }
            warningAndNoteInfo.addWarning(s);
        }
    }

    /**
     * @param node the node info.
     * @return true if the node info has no lookup URLs
     */
    private static boolean isLookupMissing(NodeInfo node) {
        String[] lookupURLs = node.getLookupURLs();
      
        // Null and an empty array both count as missing. One URL is enough for the lookup to count
        // as present.
        return (lookupURLs == null || lookupURLs.length == 0);
    }

    /**
     * @param warningAndNoteInfo the warning and note info object to add the nothing running note to
     * @param mdceHostName the host name of the mdce process that controls the job managers and workers
     * @param jobManagerInfos an array of node info for the job managers controlled by this mdce process
     * @param workerInfos an array of node info for the workers controlled by this mdce process
     * @param processHasJustStarted true if the mdce process has just started.  
     */
    private static void getNothingRunningNote(WarningAndNoteInfo warningAndNoteInfo,
        String mdceHostName, JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos,
        boolean processHasJustStarted)
    {
        int numJobManagers = 0;
        int numWorkers = 0;
        if (jobManagerInfos != null) {
            numJobManagers = jobManagerInfos.length;
        }
        if (workerInfos != null) {
            numWorkers = workerInfos.length;
        }

        // Both counts must be zero, and the process must not have just started. With no nodes,
        // ALREADY_RUNNING adds the note and JUST_STARTED adds nothing. Any job manager or worker,
        // even an unreachable null one, also means no note.
        if (numJobManagers == 0 && numWorkers == 0 && !processHasJustStarted) {
            warningAndNoteInfo.addNote(msgNothingRunningInMDCE(mdceHostName));
        }
    }

    /**
     * @param warningAndNoteInfo the warning and note info object to add the not reachable warnings to
     * @param mdceHostName the host name of the mdce process that controls the job managers and workers
     * @param jobManagerInfos an array of node info for the job managers controlled by this mdce process
     * @param workerInfos an array of node info for the workers controlled by this mdce process
     */
    private static void addNotReachableWarnings(WarningAndNoteInfo warningAndNoteInfo,
        String mdceHostName, JobManagerNodeInfo[] jobManagerInfos, WorkerNodeInfo[] workerInfos)
    {
        // Example: job managers [jm, null] and workers [null, null, w] give counts 1 and 2. That
        // produces the combined warning.
        int numJobManagersNotReachable = getNumNullElements(jobManagerInfos);
        int numWorkersNotReachable = getNumNullElements(workerInfos);

        // At most one not-reachable warning is added per call. The combined message takes
        // precedence over the single-kind ones.
        if (numJobManagersNotReachable > 0 && numWorkersNotReachable > 0) {
            warningAndNoteInfo.addWarning(msgJMsAndWorkersNotReachable(mdceHostName,
                numJobManagersNotReachable, numWorkersNotReachable));
        }
        else if (numJobManagersNotReachable > 0) {
            warningAndNoteInfo.addWarning(msgJMsNotReachable(mdceHostName, numJobManagersNotReachable));
        }
        else if (numWorkersNotReachable > 0) {
            warningAndNoteInfo.addWarning(msgWorkersNotReachable(mdceHostName, numWorkersNotReachable));
        }
    }

    /**
     * @param nodeInfos an array of node info objects
     * @return the number of null elements in the array
     */
    private static int getNumNullElements(NodeInfo[] nodeInfos) {
        int numElements = 0;
        // A null array counts as zero unreachable nodes.
        if (nodeInfos != null) {
            for (int i = 0; i < nodeInfos.length; i++) {
                if (nodeInfos[i] == null) {
                    numElements++;
                }
            }
        }
        return numElements;
    }

    /**
     * @param sectionNum the item number of this recommendation
     * @return a troubleshooting section item which the user should follow if the previous
     *         recommendations do not solve the problem.
     */
    private static String msgTroubleshootingSection(int sectionNum) {
        // sectionNum becomes the "N)" prefix. For example, 3 gives "3) If the help above...". The
        // callers pass 3 because items 1 and 2 come before it.
        return sectionNum + ") If the help above does not solve the problem, refer to the " +
               "troubleshooting\nsection in the MDCE documentation.";
    }

    /**
     * @return a note about the possibly transient nature of the current condition and the possible role of missing processes
     */
    private static String msgTemporaryOrMissingProcesses() {
        return "This problem might correct itself soon, or it might indicate that not all of\n" +
            "the necessary processes are running on your cluster.";
    }

    /**
     * @param sectionNum the item number of this recommendation
     * @return a recommendation to check the node status again
     */
    private static String msgTryAgain(int sectionNum, String mdceHostName) {
        // Every warning that uses this puts it first, as item 1. The host name goes into the
        // command, so the user can rerun nodestatus against the same host.
        return sectionNum + ") If the problem has been resolved, you will not see this warning message\n" +
            "repeated when you execute the following command:\n" +
            "    nodestatus -infolevel 2 -remotehost " + mdceHostName;
    }

    /**
     * @param sectionNum the item number of this recommendation
     * @return a recommendation to verify if the job manager and lookup process are running
     */
    private static String msgVerifyJMAndLookupRunning(int sectionNum) {
        return sectionNum + ") If the warning persists, use the nodestatus command to verify that the job\n" +
            "manager and its lookup process are running.  If the processes are not running,\n" +
            "use the startjobmanager command to start them.\n";
    }

    /**
     * @param sectionNum the item number of this recommendation
     * @return a recommendation to verify if the job manager and lookup process are running on the given host
     */
    private static String msgVerifyJMAndLookupRunning(int sectionNum, String jobManagerHostName) {
        // This variant names the job manager's host. It is used only in the lost-connection
        // messages, where the worker knows which host its job manager was on.
        return sectionNum +
            ") If the warning persists, verify that the job manager and its lookup process\n" +
            "are running by executing:\n" +
            "   nodestatus -remotehost " + jobManagerHostName + "\n" +
            "If the processes are not running, use the startjobmanager command to start\n" +
            "them.";
      
    }

    /**
     * @param sectionNum the item number of this recommendation
     * @return a recommendation to verify if the jobmanager lookup process is running
     */
    private static String msgVerifyLookupRunning(int sectionNum) {
        return sectionNum + ") If the warning persists, use the nodestatus command to verify that the job\n" +
            "manager lookup process is running.";
    }

    /**
     * @param workerName the worker name
     * @return a message indicating that the worker cannot contact its jm lookup process
     */
    private static String msgWorkerNoLookup(String workerName, String hostName) {
        // Each message fixes its numbering at 1, 2 and 3. Inserting a step means renumbering the
        // calls after it.
        return "The worker " + workerName + " on the host " + hostName + "\n" +
               "cannot contact its job manager lookup process.\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyJMAndLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     * @param jobManagerName the job manager name
     * @return a message indicating that the job manager cannot contact its jm lookup process
     */
    private static String msgJobManagerNoLookup(String jobManagerName, String hostName) {
        return "The job manager " + jobManagerName + " on the host " + hostName + "\n" +
               "cannot contact its job manager lookup process.\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     * @return a message indicating that there are no workers registered with this jm
     */
    private static String msgJMNoWorkers(String jmName, String jmHostName) {
        // The name and host are echoed as startworker arguments. The printed command therefore
        // starts a worker for this exact job manager.
        return "The job manager " + jmName + " on the host " + jmHostName + "\n" +
               "does not have any workers registered with it.  " +
               "Use the startworker command\n" +
               "with the arguments\n" +
               "   -jobmanager " + jmName + " -jobmanagerhost " + jmHostName + "\n" +
               "to start a worker with this job manager.\n" +
               "If you expected this job manager to have workers registered " +
               "with it, run the\n" +
               "nodestatus command on the worker nodes to " +
               "investigate the cause of the failure.";
    }

    /**
     * @param workerName - the name of the worker being displayed.
     * @param otherJMName - the name of the JM that the worker cannot find.
     * @return a worker warning about not being able to contact its specified JM
     */
    private static String msgWorkerCannotFindJM(String workerName, String hostName,
        String otherJMName) {
        return "The worker " + workerName + " on the host " + hostName + "\n" +
               "cannot find the job manager " + otherJMName + ".\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyJMAndLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     * @param workerName - the name of the worker being displayed.
     * @param otherJMName - the name of the JM that the worker cannot find.
     * @return a worker warning about not being able to find either its JM or the JM lookup
     */
    private static String msgWorkerCannotFindJMNoLookup(String workerName, String hostName,
        String otherJMName) {
        return "The worker " + workerName + " on the host " + hostName + "\n" +
               "can find neither the job manager " + otherJMName + ",\n" +
               "nor the job manager lookup process.\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyJMAndLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     * @param workerName - the name of the worker being displayed.
     * @param otherJMName - the name of the JM that the worker lost contact with.
     * @return a worker warning about lost connection with its JM
     */
    private static String msgWorkerLostJMConnection(String workerName, String hostName,
        String otherJMName, String otherJMHostName) {
        // Unlike the other worker messages, this one leaves out the temporary-or-missing-processes
        // paragraph.
        return "The worker " + workerName + " on the host " + hostName + "\n" +
               "lost its connection with the job manager " + otherJMName +" on the host\n" +
               otherJMHostName + ".\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyJMAndLookupRunning(2, otherJMHostName) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     *
     * @param workerName   the name of the worker being displayed
     * @param hostName     the host name of the worker finding the above warnings
     * @param otherJMName  the name of the JM that the worker lost contact with
     * @param otherJMHostName  the host name of the JM that the worker lost contact with
     * @return a warning about the worker not being able to find its JM lookup process
     *         AND lost connection with its JM.
     */
    private static String msgWorkerLostJMConnectionNoLookup(String workerName, String hostName,
        String otherJMName, String otherJMHostName) {
        return "The worker " +  workerName + " on the host " + hostName +  "\n" +
               "cannot find its job manager lookup process, and lost its " +
               "connection with\n" +
               "the job manager " + otherJMName + " on the host " +
               otherJMHostName + ".\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, hostName) + "\n" +
               msgVerifyJMAndLookupRunning(2, otherJMHostName) + "\n" +
               msgTroubleshootingSection(3);
    }

    /**
     * @return a note indicating that nothing is running on the node
     */
    private static String msgNothingRunningInMDCE(String hostName) {
        return "The mdce service on " + hostName + " is not controlling any job managers\n" +
               "or workers.  To start a job manager or a worker, use " +
               "the startjobmanager\n" +
               "or startworker command.";
    }

    /**
     * @param sizeJMs - the number of job managers that could not be reached
     * @param sizeWorkers - the number of workers that could not be reached
     * @return a warning about not being able to retrieve data about some of the job managers and
     *         workers that are controlled
     */
    private static String msgJMsAndWorkersNotReachable(String mdceHostName,
        int sizeJMs, int sizeWorkers) {
        // These not-reachable messages have two numbered items and no troubleshooting section.
        return "Could not retrieve status information for " + sizeJMs + " job manager(s) and " + sizeWorkers +
               "\n" +
               "worker(s).  Most likely, the processes are still initializing and cannot\n" +
               "be reached.\n" +
               msgTryAgain(1, mdceHostName) + "\n" +
               "2) If the problem persists, you can use the stopjobmanager command to stop\n" +
               "the job manager(s) and stopworker to stop the worker(s).";
    }

    /**
     * @param jmsNotReachable  the number of job manager nodes that could not be reached by the server
     * @return a warning indicating that the job managers could not be reached by the server to
     *         retrieve information about them
     */
    private static String msgJMsNotReachable(String mdceHostName, int jmsNotReachable) {
        return "Could not retrieve status information for " + jmsNotReachable + " job manager(s).\n" +
               "Most likely, the processes are still initializing and cannot be reached.\n" +
               msgTryAgain(1, mdceHostName) + "\n" +
               "2) If the problem persists, you can use the stopjobmanager command to stop\n" +
               "the job manager(s).";
    }

    /**
     * @param workersNotReachable  the number of worker nodes that could not be reached by the server
     * @return a warning indicating that the workers could not be reached by the server to
     * retrieve information about them
     */
    private static String msgWorkersNotReachable(String mdceHostName, int workersNotReachable) {
        return "Could not retrieve status information for " + workersNotReachable + " worker(s).\n" +
               "Most likely, the processes are still initializing and cannot be reached.\n" +
               msgTryAgain(1, mdceHostName) + "\n" +
               "2) If the problem persists, you can use the stopworker command to stop\n" +
               "the worker(s).\n";
    }
}
