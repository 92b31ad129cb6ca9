/*
 * Bundles what is needed to run one MATLAB task: its name and identifiers, the previous task's ID
 * and number, credentials and salt, port selection details, and three nested data groups. JobData
 * and TaskData extend WorkUnitData, which carries a Uuid and a number. SimultaneousTasksJobData
 * instead holds a lab count, a leading task's Uuid and number, and an array of task Uuids. All
 * fields are final and set only by constructors, and two outer getters read through to JobData
 * rather than keeping their own values. Arrays and item objects are stored and returned as passed,
 * without copying.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.TaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Data required to run a MATLAB task. 
 */
public final class MatlabTaskExecutionData implements TaskExecutionInfo {

    /**
     * Only matters under Java serialization. Changing it makes streams written with the current
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    private final String fTaskName;
    private final JobAndTaskIdentifier fJobAndTaskID;
    /**
     * Kept as its own identifier pair, separate from the current task's ID in fJobAndTaskID.
     */
    private final TaskIDAndNum fPreviousTaskIDAndNum;
    private final TransferableCredentials fTransferableCredentials;
    private final byte[] fSalt;
    private final PortSelectionInformation fPortSelectionInformation;
    private final JobData fJobData;
    private final SimultaneousTasksJobData fSimultaneousTasksJobData;
    private final TaskData fTaskData;

    public MatlabTaskExecutionData(final String taskName,
                                   final JobAndTaskIdentifier jobAndTaskID,
                                   final TaskIDAndNum previousTaskIDAndNum,
                                   final TransferableCredentials transferableCredentials,
                                   final byte[] salt,
                                   final PortSelectionInformation portSelectionInformation,
                                   final JobData jobData,
                                   final SimultaneousTasksJobData simultaneousTasksJobData,
                                   final TaskData taskData) {
        fTaskName = taskName;
        fJobAndTaskID = jobAndTaskID;
        fPreviousTaskIDAndNum = previousTaskIDAndNum;
        fTransferableCredentials = transferableCredentials;
        fSalt = salt;
        fPortSelectionInformation = portSelectionInformation;
        fJobData = jobData;
        fSimultaneousTasksJobData = simultaneousTasksJobData;
        fTaskData = taskData;
    }

    public String getTaskName() {
        return fTaskName;
    }

    public JobAndTaskIdentifier getJobAndTaskID() {
        return fJobAndTaskID;
    }

    public TaskIDAndNum getPreviousTaskIDAndNum() {
        return fPreviousTaskIDAndNum;
    }

    /**
     * Reads from fJobData instead of a field of its own, so a null jobData passed to the
     * constructor causes a NullPointerException here and in getMatlabRelease.
     */
    public int getNumThreads() {
        return fJobData.getNumThreads();
    }

    public TransferableCredentials getTransferableCredentials() {
        return fTransferableCredentials;
    }

    /**
     * Returns the stored array itself. Writes to it by a caller are visible through this object
     * and to anyone else holding the same array.
     */
    public byte[] getSalt() {
        return fSalt;
    }

    public String getMatlabRelease() {
        return fJobData.getMatlabRelease();
    }

    public PortSelectionInformation getPortSelectionInformation() {
        return fPortSelectionInformation;
    }

    public JobData getJobData() {
        return fJobData;
    }

    public SimultaneousTasksJobData getSimultaneousTasksJobData() {
        return fSimultaneousTasksJobData;
    }

    public TaskData getTaskData() {
        return fTaskData;
    }

    @Override
    public String toString() {
        // Only the task name is used, so two instances for different jobs that share a task name
        // print identically.
        return fTaskName;
    }
    
    /**
     * Common base for JobData and TaskData: a Uuid plus a long number, both fixed at construction
     * and read by getID and getNum. The constructor is package-private, so code outside this
     * package cannot create or subclass it directly.
     */
    public static class WorkUnitData implements Serializable {
        
        private static final long serialVersionUID = 1L;
        
        private final Uuid fID;
        private final long fNum;

        WorkUnitData(final Uuid ID, final long num) {
            fID = ID;
            fNum = num;
        }

        public Uuid getID() {
            return fID;
        }

        public long getNum() {
            return fNum;
        }
    }

    /**
     * Job-level part of the execution data: the inherited ID and number plus thread count, product
     * list, paths, file lists, attached-file and file-dependency items, execution mode, release,
     * job type, restart flag and execution options.
     */
    public static final class JobData extends WorkUnitData {

        private static final long serialVersionUID = 1L;

        private final int fJobMLType;

        private final boolean fRestartWorker;
        private final int fNumThreads;
        private final byte[] fProductList;
        private final String[] fPathList;
        private final int fNumPathsToAppend;
        private final ByteArrayItem fMatlabDrivePathMaps;
        private final String[] fFileDepPathList;
        private final String[] fAutoAttachedFileList;
        private final ByteArrayItem fAttachedFilePaths;
        private final ByteArrayItem fFileDepData;
        private final int fMatlabExecutionMode;
        private final String fMatlabRelease;
        private final JobExecutionOptions fJobExecutionOptions;

        /**
         * Parameter order differs from field order: jobMLType and restartWorker come after
         * matlabRelease, near the end. Several adjacent int and String[] parameters share a type,
         * so a swapped argument still compiles; check each argument against its name when adding
         * or reordering.
         */
        public JobData(final Uuid id,
                       final long num,
                       final int numThreads,
                       final byte[] productList,
                       final String[] pathList,
                       final int numPathsToAppend,
                       final ByteArrayItem matlabDrivePathMaps,
                       final String[] fileDepPathList,
                       final String[] autoAttachedFileList,
                       final ByteArrayItem attachedFilePaths,
                       final ByteArrayItem fileDepData,
                       final int matlabExecutionMode,
                       final String matlabRelease,
                       final int jobMLType,
                       final boolean restartWorker,
                       final JobExecutionOptions jobExecutionOptions) {
            // The super call must come first. It stores id and num in WorkUnitData, which is where
            // getID and getNum read them from.
            super(id, num);
            fNumThreads = numThreads;
            fProductList = productList;
            fPathList = pathList;
            fNumPathsToAppend = numPathsToAppend;
            fMatlabDrivePathMaps = matlabDrivePathMaps;
            fFileDepPathList = fileDepPathList;
            fAutoAttachedFileList = autoAttachedFileList;
            fAttachedFilePaths = attachedFilePaths;
            fFileDepData = fileDepData;
            fMatlabExecutionMode = matlabExecutionMode;
            fMatlabRelease = matlabRelease;
            fJobMLType = jobMLType;
            fRestartWorker = restartWorker;
            fJobExecutionOptions = jobExecutionOptions;
        }

        public int getJobMLType() {
            return fJobMLType;
        }

        public boolean isRestartWorker() {
            return fRestartWorker;
        }

        public int getNumThreads() {
            return fNumThreads;
        }

        public byte[] getProductList() {
            return fProductList;
        }

        /**
         * Like the other array getters in these nested classes, this returns the stored array, not
         * a copy.
         */
        public String[] getPathList() {
            return fPathList;
        }

        public int getNumPathsToAppend() {
            return fNumPathsToAppend;
        }

        public ByteArrayItem getMatlabDrivePathMaps() {
            return fMatlabDrivePathMaps;
        }

        public String[] getFileDepPathList() {
            return fFileDepPathList;
        }

        public String[] getAutoAttachedFileList() {
            return fAutoAttachedFileList;
        }

        public ByteArrayItem getAttachedFilePaths() {
            return fAttachedFilePaths;
        }

        public ByteArrayItem getFileDepData() {
            return fFileDepData;
        }

        public int getMatlabExecutionMode() {
            return fMatlabExecutionMode;
        }

        public String getMatlabRelease() {
            return fMatlabRelease;
        }

        public JobExecutionOptions getJobExecutionOptions() { return fJobExecutionOptions; }
    }

    /**
     * Does not extend WorkUnitData. Its own leading-task ID and number fields describe one task,
     * while fTasks lists task Uuids.
     */
    public static final class SimultaneousTasksJobData implements Serializable {

        private static final long serialVersionUID = 1L;
        
        private final int fNumLabs;
        /**
         * Kept as an int and returned unchanged; nothing here limits its range.
         */
        private final int fSpmdEnabled;
        private final Uuid fLeadingTaskID;
        private final long fLeadingTaskNum;
        private final String fApiTag;
        private final boolean fAutoAddClientPath;
        private final String[] fEnvironmentVariableNames;
        /**
         * Task Uuids are kept in the order passed, and getTasks hands back this same array.
         */
        private final Uuid[] fTasks;

        public SimultaneousTasksJobData(final int numLabs,
                                        final int spmdEnabled,
                                        final Uuid leadingTaskID,
                                        final long leadingTaskNum,
                                        final String apiTag,
                                        final boolean autoAddClientPath,
                                        final String[] environmentVariableNames,
                                        final Uuid[] tasks) {
            fNumLabs = numLabs;
            fSpmdEnabled = spmdEnabled;
            fLeadingTaskID = leadingTaskID;
            fLeadingTaskNum = leadingTaskNum;
            fApiTag = apiTag;
            fAutoAddClientPath = autoAddClientPath;
            fEnvironmentVariableNames = environmentVariableNames;
            fTasks = tasks;
        }

        public int getNumLabs() {
            return fNumLabs;
        }

        public int getSpmdEnabled() {
            return fSpmdEnabled;
        }

        public Uuid getLeadingTaskID() {
            return fLeadingTaskID;
        }

        public long getLeadingTaskNum() {
            return fLeadingTaskNum;
        }

        public String getApiTag() {
            return fApiTag;
        }

        public boolean isAutoAddClientPath() {
            return fAutoAddClientPath;
        }

        public String[] getEnvironmentVariableNames() {
            return fEnvironmentVariableNames;
        }

        public Uuid[] getTasks() {
            return fTasks;
        }
    }

    /**
     * Task-level part of the execution data: the inherited ID and number, the function and input
     * items, the output argument count, and whether command window output is captured.
     */
    public static final class TaskData extends WorkUnitData {

        /**
         * Uses an explicit non-default value, unlike the 1L of the other classes here. Changing it
         * breaks deserialization of TaskData written with the current value.
         */
        private static final long serialVersionUID = 3038133479250350336L;

        private final boolean fCaptureCommandWindowOutput;
        private final ByteArrayItem fMLFunction;
        private final int fNumOutArgs;
        private final ByteArrayItem fInputData;

        public TaskData(final Uuid id,
                        final long num,
                        final boolean captureCommandWindowOutput,
                        final ByteArrayItem MLFunction,
                        final int numOutArgs,
                        final ByteArrayItem inputData) {
            super(id, num);
            fCaptureCommandWindowOutput = captureCommandWindowOutput;
            fMLFunction = MLFunction;
            fNumOutArgs = numOutArgs;
            fInputData = inputData;
        }

        public boolean isCaptureCommandWindowOutput() {
            return fCaptureCommandWindowOutput;
        }

        public ByteArrayItem getMLFunction() {
            return fMLFunction;
        }

        /**
         * Returned as given; nothing here checks that it is non-negative.
         */
        public int getNumOutArgs() {
            return fNumOutArgs;
        }

        public ByteArrayItem getInputData() {
            return fInputData;
        }
    }
}
