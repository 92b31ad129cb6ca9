/*
 * Turns status records for the job managers and workers on one host into readable warnings and
 * notes, which it appends to a WarningAndNoteInfo collector. The host-level entry point first runs
 * the per-node checks over each job manager and then each worker. It then adds a note when nothing
 * is running at all. Last, it adds warnings for null array entries, which stand for nodes whose
 * status could not be retrieved. The single-node overload runs only the per-node checks. All
 * methods are static and share no state, and the private msg helpers build multi-line text that
 * ends in numbered remedy steps.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.RegistrationInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerNodeInfo;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

/**
 * NodeInfoAnalyzer provides a summary of information regarding running MDCE
 * processes on a given host.
 */
public class NodeInfoAnalyzer {

    // When a node (JobManager or Worker) has just been started, we don't
    // want to print warning and note messages against the majority of its
    // characteristics - it has not had time to fully initialize and become
    // available.
    public static final boolean JUST_STARTED    = true;
    /**
     * Named values for the just-started flags of addWarningsAndNotes; in the code shown, these
     * flags only decide whether the nothing-running note can be added.
     */
    public static final boolean ALREADY_RUNNING = false;

    /**
     * The private constructor keeps callers from creating instances; every member is static.
     */
    private NodeInfoAnalyzer() {
    }

    /**
     * Analyze information for a number of JobManagers and workers and compile
     * a list of warnings and notes.
     *
     * @param infoHost A WarningAndNoteInfo object to which to add the generated
     * warning and note strings.
     * @param hostName The name of the host for which node information is being
     * analyzed
     * @param jobManagers An array of NodeInfo objects for the JobManagers on
     * the host.
     * @param workers An array of NodeInfo objects for the workers on the host.
     * @param jobManagersJustStarted true if the job manager has only just been
     * started, false if it has been running for a while.
     * @param workersJustStarted true if the worker has only just been
     * started, false if it has been running for a while.
     * @param hostInternallyConsistent when false, job managers without
     * registered workers are reported.
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo infoHost,
                                           String hostName,
                                           JobManagerNodeInfo[] jobManagers,
                                           WorkerNodeInfo[] workers,
                                           boolean jobManagersJustStarted,
                                           boolean workersJustStarted,
                                           boolean hostInternallyConsistent) {
        // Both arrays must be non-null here because the loops walk them directly. Null elements
        // are allowed: the per-node checks skip them, and addNotReachableWarnings counts them
        // later.
        for (JobManagerNodeInfo jobmanager : jobManagers) {
            addJobManagerWarningsAndNotes(infoHost, jobmanager,
                                          hostInternallyConsistent);
        }
        for (WorkerNodeInfo worker : workers) {
            addWorkerWarningsAndNotes(infoHost, worker);
        }
        // The steps run in a fixed order, so the collector gets per-node warnings first, then the
        // nothing-running note, then the not-reachable warnings.
        getNothingRunningNote(infoHost, hostName, jobManagers, workers,
                              jobManagersJustStarted, workersJustStarted);
        addNotReachableWarnings(infoHost, hostName, jobManagers, workers);
    }

    /**
     * Analyze information for a single node and compile a list of warnings
     * and notes.
     *
     * @param infoForm A WarningAndNoteInfo object to which to add the generated
     * warning and note strings.
     * @param nodeInfo A NodeInfo object for the node.
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo infoForm,
                                           NodeInfo nodeInfo, boolean hostInternallyConsistent) {
        // Dispatch is by runtime type; a null nodeInfo, or a NodeInfo of any other subtype,
        // matches neither branch and adds nothing.
        if (nodeInfo instanceof JobManagerNodeInfo) {
            addJobManagerWarningsAndNotes(infoForm, (JobManagerNodeInfo)nodeInfo, hostInternallyConsistent);
        }
        else if (nodeInfo instanceof WorkerNodeInfo) {
            addWorkerWarningsAndNotes(infoForm, (WorkerNodeInfo)nodeInfo);
        }
    }

    private static void addJobManagerWarningsAndNotes(WarningAndNoteInfo infoForm,
                                                      JobManagerNodeInfo jobManagerInfo,
                                                      boolean hostInternallyConsistent) {
        if (jobManagerInfo == null) {
            // Host may not be reachable, but this will be handled by
            // addNotReachableWarnings later on.
            return;
        }

        // The no-workers check applies only when the host is not internally consistent. A job
        // manager that reports a null or empty worker hostname list then gets a warning; when the
        // flag is true, this check is skipped.
        if (!hostInternallyConsistent) {
            String[] workerHostnames = jobManagerInfo.getWorkerHostnames();
            if (workerHostnames == null || workerHostnames.length == 0) {
                infoForm.addWarning(msgJMNoWorkers(jobManagerInfo.getName(),
                                                   jobManagerInfo.getHostName()));
            }
        }
        // The lookup check runs whatever the consistency flag is.
        if (isLookupMissing(jobManagerInfo)) {
            infoForm.addWarning(msgJobManagerNoLookup(
                jobManagerInfo.getName(), jobManagerInfo.getHostName()));
        }
    }

    private static void addWorkerWarningsAndNotes(WarningAndNoteInfo infoForm,
                                                  WorkerNodeInfo workerInfo) {

        // A worker that is null or not running gets no warnings here at all, so its registration
        // state is also ignored.
        if (workerInfo == null || !workerInfo.isRunning()) {
            // Host may not be reachable, but this will be handled by
            // addNotReachableWarnings later on.
            return;

        }

        // A worker that asks to delay registration skips both the connection check and the
        // registration check below.
        if (workerInfo.shouldDelayRegistration()) {
            // This worker has just started so exit gracefully.
            return;
        }

        // A null or empty job manager host name means the worker never located its job manager,
        // which gives the "cannot find" message. A known host name means a connection existed,
        // which gives the "lost connection" message that names that host.
        if (!workerInfo.isConnectedToJM()) {
            final String jobManagerHostName = workerInfo.getJobManagerHostName();
            final String jobManagerName = workerInfo.getJobManagerNameInConfiguration();
            if (jobManagerHostName == null || jobManagerHostName.isEmpty()) {
                infoForm.addWarning(msgWorkerCannotFindJM(workerInfo.getName(),
                                                          workerInfo.getHostName(), jobManagerName));
            }
            else {
                infoForm.addWarning(msgWorkerLostJMConnection(workerInfo.getName(),
                                                              workerInfo.getHostName(), jobManagerName, jobManagerHostName));
            }
        }
        // The registration check does not depend on the connection check, so one disconnected,
        // unregistered worker can get two warnings.
        final RegistrationInfo registrationInfo = workerInfo.getRegistrationInfo();
        if (registrationInfo == null) {
            infoForm.addWarning("The worker has not registered with the jobmanager yet.");
        }
        else if (!registrationInfo.isRegistered()) {
            // Appends the localized message of the exception and of each cause on its own line.
            // For example, an exception with one cause gives the header plus two lines. A null
            // exception leaves only the header, and a null message is appended as the text "null".
            final StringBuilder regFailMsg = new StringBuilder("The worker failed to register with the jobmanager. ");
            Throwable e = registrationInfo.getException();
            while (e != null) {
                regFailMsg.append(e.getLocalizedMessage());
                regFailMsg.append("\n");
                e = e.getCause();
            }
            infoForm.addWarning(regFailMsg.toString());
        }
    }

    /**
     * A null lookup URL array counts as missing, the same as an empty one.
     */
    private static boolean isLookupMissing(JobManagerNodeInfo jInfo) {
        String[] lookups = jInfo.getLookupURLs();
        return (lookups == null || lookups.length == 0);
    }

    private static void getNothingRunningNote(WarningAndNoteInfo infoForm,
                                              String hostName,
                                              JobManagerNodeInfo[] jobManagers,
                                              WorkerNodeInfo[] workers,
                                              boolean jobManagersJustStarted,
                                              boolean workersJustStarted) {
        // Null arrays count as length zero. Null elements still count as entries, so an array
        // holding a single null gives no note here and is reported as unreachable instead.
        int numJobManagers = (jobManagers == null) ? 0 : jobManagers.length;
        int numWorkers = (workers == null) ? 0 : workers.length;
        // The note needs both counts to be zero and both just-started flags to be false. For
        // example, zero job managers, zero workers and workersJustStarted true gives no note.
        if (numJobManagers == 0 && numWorkers == 0 && !jobManagersJustStarted
            && !workersJustStarted) {
            infoForm.addNote(msgNothingRunningInMDCE(hostName));
        }
    }

    private static void addNotReachableWarnings(WarningAndNoteInfo infoForm,
                                                String hostName,
                                                JobManagerNodeInfo[] jobManagers,
                                                WorkerNodeInfo[] workers) {
        // Only null entries are counted, since they mark nodes whose status could not be
        // retrieved.
        int numNullJobManagers = getNumNullElements(jobManagers);
        int numNullWorkers     = getNumNullElements(workers);

        // When both kinds are missing, one combined warning replaces the two separate ones. The
        // return stops the separate warnings from being added as well; for example, 2 null job
        // managers and 1 null worker give one message about "2 job manager(s) and 1 worker(s)".
        if (numNullJobManagers > 0 && numNullWorkers > 0) {
            infoForm.addWarning(msgJMsAndWorkersNotReachable(hostName,
                                                             numNullJobManagers, numNullWorkers));
            return;
        }

        if (numNullJobManagers > 0)
            infoForm.addWarning(msgJMsNotReachable(hostName, numNullJobManagers));

        if (numNullWorkers > 0)
            infoForm.addWarning(msgWorkersNotReachable(hostName, numNullWorkers));
    }

    /**
     * A null array yields 0 rather than throwing.
     */
    private static int getNumNullElements(NodeInfo[] nodeInfos) {
        int numNull = 0;
        if (nodeInfos != null) {
            for (NodeInfo nodeInfo : nodeInfos) {
                if (nodeInfo == null) {
                    numNull++;
                }
            }
        }
        return numNull;
    }

    //
    // MESSAGE FUNCTIONS
    //

    private static String msgTroubleshootingSection(final int stepNum) {
        // The step number is prefixed so that each message can place this step last in its own
        // numbered list, which is step 3 in the messages below.
        return stepNum + ") If the help above does not solve the problem, refer to the " +
               "troubleshooting\nsection in the Matlab Job Scheduler documentation." +
               "\nhttps://mathworks.com/help/matlab-parallel-server/troubleshoot-common-problems.html";
    }

    /**
     * Shared sentence placed between the problem description and the numbered steps of the lookup
     * and cannot-find messages.
     */
    private static String msgTemporaryOrMissingProcesses() {
        return "This problem might correct itself soon, or it might indicate that not all of\n" +
               "the necessary processes are running on your cluster.";
    }

    /**
     * Step telling the user to rerun nodestatus against the given host to confirm the warning has
     * gone.
     */
    private static String msgTryAgain(final int stepNum, final String hostName) {
        return stepNum + ") If the problem has been resolved, you will not see this warning message\n" +
               "repeated when you execute the following command:\n" +
               "    nodestatus -infolevel 2 -remotehost " + hostName;
    }

    /**
     * Variant without a host name, used when the worker does not know the job manager's host. Its
     * text ends in a newline, so the caller's own separator leaves a blank line before the next
     * step.
     */
    private static String msgVerifyJMAndLookupRunning(final int stepNum) {
        return stepNum + ") If the warning persists, use the nodestatus command to verify that the job\n" +
               "manager and its lookup process are running.  If the processes are not running,\n" +
               "use the startjobmanager command to start them.\n";
    }

    /**
     * Variant with a host name, used when the job manager's host is known; it gives a nodestatus
     * command aimed at that host.
     */
    private static String msgVerifyJMAndLookupRunning(final int stepNum, final String hostName) {
        return stepNum + ") If the warning persists, verify that the job manager and its lookup process\n" +
               "are running by executing:\n" +
               "   nodestatus -remotehost " + hostName + "\n" +
               "If the processes are not running, use the startjobmanager command to start\n" +
               "them.";
    }

    /**
     * Lookup-only variant, used when the job manager itself is running but cannot reach its lookup
     * process.
     */
    private static String msgVerifyLookupRunning(final int stepNum) {
        return stepNum + ") If the warning persists, use the nodestatus command to verify that the job\n" +
               "manager lookup process is running.";
    }

    private static String msgJobManagerNoLookup(final String jobManagerName,
                                                final String jobManagerHostName) {

        // The description is followed by the shared temporary-problem sentence and steps 1 to 3;
        // both the rerun step and the text use the job manager's own host.
        return "The job manager " + jobManagerName + " on the host " + jobManagerHostName + "\n" +
               "cannot contact its job manager lookup process.\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, jobManagerHostName) + "\n" +
               msgVerifyLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);

    }

    private static String msgJMNoWorkers(final String jobManagerName,
                                         final String jobManagerHostName) {

        // This message has no numbered steps; it builds the startworker arguments from the job
        // manager's name and host so that they can be copied directly.
        return "The job manager " + jobManagerName + " on the host " + jobManagerHostName + "\n" +
               "does not have any workers registered with it.  Use the startworker command\n" +
               "with the arguments\n" +
               "   -jobmanager " + jobManagerName + " -jobmanagerhost " + jobManagerHostName + "\n" +
               "to start a worker with this job manager.\n" +
               "If you expected this job manager to have workers registered with it, run the\n" +
               "nodestatus command on the worker nodes to investigate the cause of the failure.";

    }

    private static String msgWorkerCannotFindJM(final String workerName,
                                                final String workerHostName,
                                                final String jobManagerName) {

        // The rerun step targets the worker's host, because the warning is raised while analyzing
        // the worker.
        return "The worker " + workerName + " on the host " + workerHostName + "\n" +
               "cannot find the job manager " + jobManagerName + ".\n" +
               msgTemporaryOrMissingProcesses() + "\n" +
               msgTryAgain(1, workerHostName) + "\n" +
               msgVerifyJMAndLookupRunning(2) + "\n" +
               msgTroubleshootingSection(3);

    }

    private static String msgWorkerLostJMConnection(final String workerName,
                                                    final String workerHostName,
                                                    final String jobManagerName,
                                                    final String jobManagerHostName) {

        // This message omits the temporary-problem sentence, and its step 2 checks the job
        // manager's host rather than the worker's.
        return "The worker " + workerName + " on the host " + workerHostName + "\n" +
               "lost its connection with the job manager " + jobManagerName + " on the host\n" +
               jobManagerHostName + ".\n" +
               msgTryAgain(1, workerHostName) + "\n" +
               msgVerifyJMAndLookupRunning(2, jobManagerHostName) + "\n" +
               msgTroubleshootingSection(3);

    }

    private static String msgNothingRunningInMDCE(final String hostName) {
        // Note rather than warning text, added only by getNothingRunningNote.
        return "The mjs service on " + hostName + " is not controlling any job managers\n" +
               "or workers.  To start a job manager or a worker, use the startjobmanager\n" +
               "or startworker command.";
    }

    private static String msgJMsAndWorkersNotReachable(final String hostName,
                                                       final int numJMNotReachable,
                                                       final int numWorkersNotReachable) {

        // Combined message with two steps; the rerun step points at the analyzed host.
        return "Could not retrieve status information for " + numJMNotReachable +
               " job manager(s) and " + numWorkersNotReachable + "\n" +
               "worker(s).  Most likely, the processes are still initializing and cannot\n" +
               "be reached.\n" +
               msgTryAgain(1, hostName) + '\n' +
               "2) If the problem persists, you can use the stopjobmanager command to stop\n" +
               "the job manager(s) and stopworker to stop the worker(s).";
    }

    private static String msgJMsNotReachable(final String hostName,
                                             final int numJMNotReachable) {

        // Job-manager-only form of the unreachable message, with the same two steps.
        return "Could not retrieve status information for " + numJMNotReachable +
               " job manager(s).\n" +
               "Most likely, the processes are still initializing and cannot be reached.\n" +
               msgTryAgain(1, hostName) + '\n' +
               "2) If the problem persists, you can use the stopjobmanager command to stop\n" +
               "the job manager(s).";
    }

    private static String msgWorkersNotReachable(final String hostName,
                                                 final int numWorkersNotReachable) {

        // Worker-only form; unlike the job manager form, its text ends with a newline.
        return "Could not retrieve status information for " + numWorkersNotReachable +
               " worker(s).\n" +
               "Most likely, the processes are still initializing and cannot be reached.\n" +
               msgTryAgain(1, hostName) + '\n' +
               "2) If the problem persists, you can use the stopworker command to stop\n" +
               "the worker(s).\n";
    }
}
