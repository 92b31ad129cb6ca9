/*
 * Inspects the status records reported for the job managers and workers on one host and appends
 * readable warnings and notes to a WarningAndNoteInfo collector. The array entry point runs the
 * per-node checks on each non-null job manager and worker record. It then adds a note when the
 * host runs nothing, and finally counts null array entries as processes that could not be reached.
 * The single-record entry point only runs the per-node checks. Which per-node message is chosen
 * depends on whether the node lists lookup URLs, whether a worker is registered with a job
 * manager, and whether the worker knows its job manager's host; every warning text is assembled
 * from shared helpers that number the suggested remedies.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.worker.WorkerNodeInfo;

/**
 * Static methods for analyzing job manager and worker node information and
 * adding the resulting warnings and notes.
 */
public class NodeInfoAnalyzer {
    /**
     * Named values for the justStarted argument of the array overload: passing JUST_STARTED
     * suppresses the nothing-running note, while ALREADY_RUNNING lets it appear when both arrays
     * are empty.
     */
    public static final boolean JUST_STARTED = true;
    public static final boolean ALREADY_RUNNING = false;
    
    /**
     * Null arrays are treated as empty. Null entries inside an array are skipped by the per-node
     * checks but counted later as unreachable processes. The call order fixes the order of the
     * messages in the collector: job manager warnings in array order, then worker warnings, then
     * the nothing-running note, then the unreachable summary.
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
                                           String hostName,
                                           JobManagerNodeInfo[] jobManagerInfo,
                                           WorkerNodeInfo[] workerNodeInfo,
                                           boolean justStarted,
                                           boolean showLocationWarnings) {
        // Each element goes through the same check; a null element returns at once there, so it
        // contributes only to the unreachable count further down.
        if (jobManagerInfo != null) {
            for (int i = 0; i < jobManagerInfo.length; i++) {
                addJobManagerWarningsAndNotes(warningAndNoteInfo,
                                              jobManagerInfo[i],
                                              showLocationWarnings);
            }
        }
        if (workerNodeInfo != null) {
            for (int i = 0; i < workerNodeInfo.length; i++) {
                addWorkerWarningsAndNotes(warningAndNoteInfo,
                                          workerNodeInfo[i],
                                          showLocationWarnings);
            }
        }
        // Runs after the per-node checks so that a host with no records ends with its note after
        // any per-node warnings.
        getNothingRunningNote(warningAndNoteInfo,
                              hostName,
                              jobManagerInfo,
                              workerNodeInfo,
                              justStarted);
        // Kept last because it looks at the same arrays only for their null slots, which the loops
        // above skipped.
        addNotReachableWarnings(warningAndNoteInfo,
                                hostName,
                                jobManagerInfo,
                                workerNodeInfo);
    }

    /**
     * Dispatches on the runtime type of the record. A null record, or one that is neither a
     * JobManagerNodeInfo nor a WorkerNodeInfo, adds nothing. This overload never adds the
     * nothing-running note or the unreachable summary, because those need the whole host's arrays.
     */
    public static void addWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
                                           NodeInfo nodeInfo,
                                           boolean showLocationWarnings) {
        if (nodeInfo instanceof JobManagerNodeInfo) {
            JobManagerNodeInfo jobManagerNodeInfo = (JobManagerNodeInfo) nodeInfo;
            addJobManagerWarningsAndNotes(warningAndNoteInfo,
                                          jobManagerNodeInfo,
                                          showLocationWarnings);
        } else if (nodeInfo instanceof WorkerNodeInfo) {
            WorkerNodeInfo workerNodeInfo = (WorkerNodeInfo) nodeInfo;
            addWorkerWarningsAndNotes(warningAndNoteInfo,
                                      workerNodeInfo,
                                      showLocationWarnings);
        }
    }

    /**
     * Adds zero, one or two warnings for a single job manager record.
     */
    private static void addJobManagerWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
                                                      JobManagerNodeInfo jobManagerInfo,
                                                      boolean showLocationWarnings) {
        if (jobManagerInfo == null) {
            return;
        }
        // The no-workers check runs only when showLocationWarnings is false. A null or zero-length
        // list of worker host names counts as no workers.
        if (!showLocationWarnings) {
            String[] workersHostNames = jobManagerInfo.getWorkerHostnames();
            if (workersHostNames == null || workersHostNames.length == 0) {
                warningAndNoteInfo.addWarning(msgJMNoWorkers(jobManagerInfo.getName(),
                                                             jobManagerInfo.getHostName()));
            }
        }
        // A job manager with a null or empty lookup URL list gets a separate warning, which can be
        // added in addition to the no-workers warning.
        if (isLookupMissing(jobManagerInfo)) {
            warningAndNoteInfo.addWarning(msgJobManagerNoLookup(jobManagerInfo.getName(),
                                                                jobManagerInfo.getHostName()));
        }
    }

    /**
     * Adds at most one warning per worker record, chosen from five message texts by three tests:
     * registration, a known job manager host, and lookup URLs.
     */
    private static void addWorkerWarningsAndNotes(WarningAndNoteInfo warningAndNoteInfo,
                                                  WorkerNodeInfo workerNodeInfo,
                                                  boolean showLocationWarnings) {
        if (workerNodeInfo == null) {
            return;
        }

        // An unregistered worker is split by whether it knows a job manager host. With a null or
        // empty host name it never found its job manager, so the cannot-find text is used.
        // Otherwise it lost a known connection, and the text names that host. Each branch then
        // picks the variant that also mentions a missing lookup. For example, an unregistered
        // worker with a non-empty job manager host and at least one lookup URL gets the plain
        // lost-connection warning.
        if (!workerNodeInfo.isRegisteredWithJM()) {
            String jobManagerHostName = workerNodeInfo.getJobManagerHostName();
            // The job manager name comes from the worker's configuration, so the messages can name
            // it even when no host was ever found.
            String jobManagerName = workerNodeInfo.getJobManagerNameInConfiguration();
            if (jobManagerHostName == null || jobManagerHostName.length() == 0) {
                if (isLookupMissing(workerNodeInfo)) {
                    warningAndNoteInfo.addWarning(msgWorkerCannotFindJMNoLookup(workerNodeInfo.getName(),
                                                                               workerNodeInfo.getHostName(),
                                                                               jobManagerName));
                } else {
                    warningAndNoteInfo.addWarning(msgWorkerCannotFindJM(workerNodeInfo.getName(),
                                                                        workerNodeInfo.getHostName(),
                                                                        jobManagerName));
                }
            } else {
                if (isLookupMissing(workerNodeInfo)) {
                    warningAndNoteInfo.addWarning(msgWorkerLostJMConnectionNoLookup(workerNodeInfo.getName(),
                                                                                    workerNodeInfo.getHostName(),
                                                                                    jobManagerName,
                                                                                    jobManagerHostName));
                } else {
                    warningAndNoteInfo.addWarning(msgWorkerLostJMConnection(workerNodeInfo.getName(),
                                                                            workerNodeInfo.getHostName(),
                                                                            jobManagerName,
                                                                            jobManagerHostName));
                }
            }
        }
        // Only registered workers can reach this warning, because the unregistered branches above
        // already report a missing lookup inside their own text.
        if (isLookupMissing(workerNodeInfo) && workerNodeInfo.isRegisteredWithJM()) {
            warningAndNoteInfo.addWarning(msgWorkerNoLookup(workerNodeInfo.getName(),
                                                            workerNodeInfo.getHostName()));
        }
    }

    /**
     * True when the record lists no lookup URLs at all, whether the array is null or has length
     * zero.
     */
    private static boolean isLookupMissing(NodeInfo nodeInfo) {
        String[] lookupURLs = nodeInfo.getLookupURLs();
        return (lookupURLs == null) || (lookupURLs.length == 0);
    }

    /**
     * Adds the note only when both arrays are null or zero-length and justStarted is false, so a
     * service that has just started and has reported nothing yet is not flagged.
     */
    private static void getNothingRunningNote(WarningAndNoteInfo warningAndNoteInfo,
                                              String hostName,
                                              JobManagerNodeInfo[] jobManagerInfo,
                                              WorkerNodeInfo[] workerNodeInfo,
                                              boolean justStarted) {
        int numberJobManagers = 0;
        int numberWorkers = 0;
        if (jobManagerInfo != null) {
            numberJobManagers = jobManagerInfo.length;
        }
        if (workerNodeInfo != null) {
            numberWorkers = workerNodeInfo.length;
        }
        // Array lengths include null entries, so an array holding only nulls still counts as
        // something running; that host gets the unreachable warning instead of this note.
        if (numberJobManagers == 0 &&
            numberWorkers == 0 &&
            (!justStarted)) {
            warningAndNoteInfo.addNote(msgNothingRunningInMDCE(hostName));
        }
    }

    /**
     * Summarises the records that could not be fetched, by kind, in a single place rather than
     * once per missing node.
     */
    private static void addNotReachableWarnings(WarningAndNoteInfo warningAndNoteInfo,
                                                String hostName,
                                                JobManagerNodeInfo[] jobManagerInfo,
                                                WorkerNodeInfo[] workerNodeInfo) {
        // A null entry stands for a process whose status information could not be retrieved.
        int numberJobManagersUnknown = getNumNullElements(jobManagerInfo);
        int numberWorkersUnknown = getNumNullElements(workerNodeInfo);
        // When both kinds have missing entries, one combined warning carries both counts.
        // Otherwise one warning is added for each kind whose count is above zero. Example: 2 null
        // job manager entries and 0 null worker entries add only the job manager warning, with the
        // count 2.
        if (numberJobManagersUnknown > 0 && numberWorkersUnknown > 0) {
            warningAndNoteInfo.addWarning(msgJMsAndWorkersNotReachable(hostName,
                                                                       numberJobManagersUnknown,
                                                                       numberWorkersUnknown));
        } else {
            if (numberJobManagersUnknown > 0) {
                warningAndNoteInfo.addWarning(msgJMsNotReachable(hostName,
                                                                 numberJobManagersUnknown));
            }
            if (numberWorkersUnknown > 0) {
                warningAndNoteInfo.addWarning(msgWorkersNotReachable(hostName,
                                      numberWorkersUnknown));
            }
        }
    }

    /**
     * Count the number of null elements in the provided array arrayOfNodeInfo.
     * For convenience, null arguments are handled as empty arrays, returning 0
     * elements.
     */
    private static int getNumNullElements(NodeInfo[] arrayOfNodeInfo) {
        int numNull = 0;
        if (arrayOfNodeInfo != null) {
            for (int i = 0; i < arrayOfNodeInfo.length; i++) {
                if (arrayOfNodeInfo[i] == null) {
                    numNull++;
                }
            }
        }
        return numNull;
    }

    /**
     * Each step helper takes the number it prints, so a composed message can order its remedies;
     * every caller in this class passes 3 here, after retry and verify steps 1 and 2.
     */
    private static String msgTroubleshootingSection(int stepNum) {
        return stepNum + ") If the help above does not solve the problem, refer to the "
                + "troubleshooting\n"
                + "section in the MDCE documentation.";
    }

    /**
     * Shared paragraph used by every worker and job manager warning except the plain
     * lost-connection one.
     */
    private static String msgTemporaryOrMissingProcesses() {
        return "This problem might correct itself soon, or it might indicate that not all of\n"
                + "the necessary processes are running on your cluster.";
    }

    /**
     * Suggests rerunning nodestatus at info level 2 against hostName. In the worker messages this
     * is the worker's own host, not the job manager's.
     */
    private static String msgTryAgain(int stepNum, String hostName) {
        return stepNum + ") If the problem has been resolved, you will not see this warning message\n"
                + "repeated when you execute the following command:\n"
                + "    nodestatus -infolevel 2 -remotehost " + hostName;
    }

    /**
     * Used when no job manager host is known, so it names only the nodestatus command without a
     * remote host.
     */
    private static String msgVerifyJMAndLookupRunning(int stepNum) {
        return stepNum + ") If the warning persists, use the nodestatus command to verify that the job\n"
                + "manager and its lookup process are running.  If the processes are not running,\n"
                + "use the startjobmanager command to start them.\n";
    }

    /**
     * Variant that names the job manager's host in the command, used only when the worker knows
     * which host its job manager is on.
     */
    private static String msgVerifyJMAndLookupRunning(int stepNum, String hostName) {
        return stepNum + ") If the warning persists, verify that the job manager and its lookup process\n"
                + "are running by executing:\n"
                + "   nodestatus -remotehost " + hostName + "\n"
                + "If the processes are not running, use the startjobmanager command to start\n"
                + "them.";
    }

    /**
     * Job manager variant: the job manager itself is running, so only its lookup process needs
     * checking.
     */
    private static String msgVerifyLookupRunning(int stepNum) {
        return stepNum + ") If the warning persists, use the nodestatus command to verify that the job\n"
                + "manager lookup process is running.";
    }

    /**
     * Registered worker whose record lists no lookup URLs; the three numbered steps are retry,
     * verify the job manager and lookup, then troubleshooting.
     */
    private static String msgWorkerNoLookup(String workerName,
                                            String hostName) {
        String warning = "The worker " + workerName
                + " on the host " + hostName + "\n"
                + "cannot contact its job manager lookup process.\n"
                + msgTemporaryOrMissingProcesses() + "\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyJMAndLookupRunning(2) + "\n"
                + msgTroubleshootingSection(3);
        return warning;
    }

    /**
     * Same three-step layout as the worker no-lookup text, but step 2 checks only the lookup
     * process.
     */
    private static String msgJobManagerNoLookup(String jobManagerName,
                                                String hostName) {
        String warning = "The job manager " + jobManagerName
                + " on the host " + hostName + "\n"
                + "cannot contact its job manager lookup process.\n"
                + msgTemporaryOrMissingProcesses() + "\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyLookupRunning(2) + "\n"
                + msgTroubleshootingSection(3);
        return warning;
    }

    /**
     * Spells out the startworker arguments, using the job manager's name and host, that a worker
     * needs in order to register with this job manager.
     */
    private static String msgJMNoWorkers(String jobManagerName,
                                         String jobManagerHostName) {
        String warning = "The job manager " + jobManagerName
                + " on the host " + jobManagerHostName + "\n"
                + "does not have any workers registered with it.  "
                + "Use the startworker command\n"
                + "with the arguments\n"
                + "   -jobmanager " + jobManagerName
                + " -jobmanagerhost " + jobManagerHostName + "\n"
                + "to start a worker with this job manager.\n"
                + "If you expected this job manager to have workers registered "
                + "with it, run the\n"
                + "nodestatus command on the worker nodes to "
                + "investigate the cause of the failure.";
        return warning;
    }

    /**
     * Unregistered worker with no known job manager host but with lookup URLs.
     */
    private static String msgWorkerCannotFindJM(String workerName,
                                                String hostName,
                                                String jobManagerName) {
        String warning = "The worker " + workerName
                + " on the host " + hostName + "\n"
                + "cannot find the job manager " + jobManagerName + ".\n"
                + msgTemporaryOrMissingProcesses() + "\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyJMAndLookupRunning(2) + "\n"
                + msgTroubleshootingSection(3);
        return warning;
    }

    /**
     * Unregistered worker with no known job manager host and no lookup URLs.
     */
    private static String msgWorkerCannotFindJMNoLookup(String workerName,
                                                        String hostName,
                                                        String jobManagerName) {
        String warning = "The worker " + workerName
                + " on the host " + hostName + "\n"
                + "can find neither the job manager " + jobManagerName + ",\n"
                + "nor the job manager lookup process.\n"
                + msgTemporaryOrMissingProcesses() + "\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyJMAndLookupRunning(2) + "\n"
                + msgTroubleshootingSection(3);
        return warning;
    }

    /**
     * Unregistered worker that knows its job manager host and has lookup URLs; unlike the other
     * worker warnings, this text has no temporary-or-missing-processes paragraph.
     */
    private static String msgWorkerLostJMConnection(String workerName,
                                                    String hostName,
                                                    String jobManagerName,
                                                    String jobManagerHostName) {
        String warning = "The worker " + workerName
                + " on the host " + hostName + "\n"
                + "lost its connection with the job manager " + jobManagerName
                + " on the host\n" + jobManagerHostName + ".\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyJMAndLookupRunning(2,
                                              jobManagerHostName) + "\n"
                + msgTroubleshootingSection(3);

        return warning;
    }

    /**
     * Unregistered worker that knows its job manager host but lists no lookup URLs; step 2 points
     * nodestatus at the job manager's host.
     */
    private static String msgWorkerLostJMConnectionNoLookup(String workerName,
                                                            String hostName,
                                                            String jobManagerName,
                                                            String jobManagerHostName) {
        String warning = "The worker " + workerName
                + " on the host " + hostName + "\n"
                + "cannot find its job manager lookup process, and lost its "
                + "connection with\n"
                + "the job manager " + jobManagerName
                + " on the host " + jobManagerHostName + ".\n"
                + msgTemporaryOrMissingProcesses() + "\n"
                + msgTryAgain(1, hostName) + "\n"
                + msgVerifyJMAndLookupRunning(2, jobManagerHostName) + "\n"
                + msgTroubleshootingSection(3);
        return warning;
    }

    /**
     * Note text rather than a warning; it is added through addNote.
     */
    private static String msgNothingRunningInMDCE(String hostName) {
        String note = "The mdce service on " + hostName
                      + " is not controlling any job managers\n"
                      + "or workers.  To start a job manager or a worker, use "
                      + "the startjobmanager\n"
                      + "or startworker command.";
        return note;
    }

    /**
     * The unreachable messages have two steps, retry and then stop the processes, and no
     * troubleshooting pointer.
     */
    private static String msgJMsAndWorkersNotReachable(String hostName,
                                               int numberJobManagersUnknown,
                                               int numberWorkersUnknown) {
        String warning = "Could not retrieve status information for "
                         + numberJobManagersUnknown + " job manager(s)"
                         + " and " + numberWorkersUnknown + "\n"
                         + "worker(s).  Most likely, the processes are still initializing "
                         + "and cannot\n"
                         + "be reached.\n"
                         + msgTryAgain(1, hostName) + "\n"
                         + "2) If the problem persists, you can use the stopjobmanager "
                         + "command to stop\n"
                         + "the job manager(s) and stopworker to stop the worker(s).";
        return warning;
    }

    /**
     * Used when only job manager entries are missing.
     */
    private static String msgJMsNotReachable(String hostName, int numberJobManagersUnknown) {
        String warning = "Could not retrieve status information for "
                         + numberJobManagersUnknown + " job manager(s).\n"
                         + "Most likely, the processes are still initializing and "
                         + "cannot be reached.\n"
                         + msgTryAgain(1, hostName) + "\n"
                         + "2) If the problem persists, you can use the stopjobmanager "
                         + "command to stop\n"
                         + "the job manager(s).";
        return warning;
    }

    /**
     * Used when only worker entries are missing.
     */
    private static String msgWorkersNotReachable(String hostName, int numberWorkersUnknown) {
        String warning = "Could not retrieve status information for "
                         + numberWorkersUnknown + " worker(s).\n"
                         + "Most likely, the processes are still initializing and "
                         + "cannot be reached.\n"
                         + msgTryAgain(1, hostName) + "\n"
                         + "2) If the problem persists, you can use the stopworker "
                         + "command to stop\n"
                         + "the worker(s).\n";
        return warning;
    }

}
