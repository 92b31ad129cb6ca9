package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SimpleCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.NativeMATLABReleaseProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * This class encapsulates all information regarding a Job.
 * 
 * Arrays provided in the constructors and setter methods are copied, and getters return copies.
 * The copy constructor shares the arrays of the copied object.
 */
public final class JobInfo extends WorkUnitInfo {
    /**
     * Changing this value stops JobInfo objects serialized under the old value from being
     * deserialized.
     */
    private static final long serialVersionUID = 4441072733311592171L;

    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private String fTag;
    private boolean fAutoAddClientPath;
    private boolean fAutoAttachFiles;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    private LargeData fAttachedFilePaths;
    private LargeData fMATLABDrivePathMap;
    private String[] fPathList;
    private int fNumPathsToAppend;
    private LargeData fFileDepData;
    private LargeData fJobScopeData;
    private int fMaxWorkers = Integer.MAX_VALUE;
    private int fMinWorkers = 1;
    private byte[] fProductList;
    private boolean fRestartWorker = false;
    private int fNumThreads;
    /**
     * Evaluated for every new instance, including the no-argument one, so every constructor except
     * the copy constructor starts with the value from NativeMATLABReleaseProvider.
     * createJobDefaults then overwrites it with the caller's release.
     */
    private String fMATLABRelease = NativeMATLABReleaseProvider.getMATLABReleaseString();

    private String fUserName;
    private Uuid[] fTasks;
    /**
     * -1 means not submitted, and getSubmitTime maps it to null. Any other value, including 0, is
     * read as milliseconds since the epoch, so 0 gives a Date at the epoch rather than null.
     */
    private long fSubmitTime = -1;
    private int fJobMLTypeNum;
    private int fMATLABExecutionMode;
    private String[] fEnvironmentVariableNames;

    /**
     * Starts as a provider that always throws NoCredentialsException. This lets addCredentials
     * detect that no credentials exist yet and build a store. It also makes getCredentials fail
     * with that checked exception rather than a NullPointerException. Setting null through
     * setLocalCredentialProvider or createJobDefaults removes this guarantee.
     */
    private CredentialProviderLocal fLocalCredentialProvider = new EmptyCredentialProvider();

    /**
     * Factory method to generate a JobInfo object setting all the fields to their default values.
     */
    public static JobInfo createJobDefaults(int jobMLType, String userName, String MATLABRelease,
            CredentialProviderLocal modifiedByServer) {
        // A null name and a timeout of Long.MAX_VALUE are passed to WorkUnitInfo as given.
        final String name = null;
        final long timeout = Long.MAX_VALUE;
        final String tag = "";
        final int maxWorkers = Integer.MAX_VALUE;
        final int minWorkers = 1;
        final boolean restartWorker = false;
        final boolean autoAttachFiles = true;
        final String[] autoAttachedFileList = EMPTY_STRING_ARRAY;
        final String[] fileDepPathList = EMPTY_STRING_ARRAY;
        final LargeData attachedFilePaths = null;
        final LargeData matlabDrivePathMap = null;
        final String[] pathList = EMPTY_STRING_ARRAY;
        final int numPathsToAppend = 0;
        final LargeData fileDepData = null;
        final boolean autoAddClientPath = false;
        final byte[] productList = EMPTY_BYTE_ARRAY;
        final LargeData jobScopeData = null;

        // Goes through the constructor that takes the LargeData fields, so the shared empty arrays
        // are copied and never handed out. Fields this constructor does not take keep their
        // initial values: numThreads 0, tasks and environment variable names null, submit time -1.
        // The execution mode passed is 0 and the listener infos are null.
        final JobInfo retVal =
                new JobInfo(name, timeout, tag, maxWorkers, minWorkers,
                    restartWorker, autoAttachFiles, autoAttachedFileList, fileDepPathList,
                    attachedFilePaths, matlabDrivePathMap, pathList, numPathsToAppend,
                    autoAddClientPath, productList, fileDepData, jobScopeData, jobMLType, 0,
                    userName, null);
        // These two steps must follow construction because no constructor takes a release or a
        // credential provider. A null modifiedByServer replaces the empty default provider with
        // null.
        retVal.setMATLABRelease(MATLABRelease);
        retVal.setLocalCredentialProvider(modifiedByServer);
        return retVal;
    }

    /**
     * Empty constructor.
     */
    public JobInfo() {
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param timeout
     * @param tag
     * @param num
     * @param state
     * @param createTime
     * @param submitTime
     * @param startTime
     * @param finishTime
     * @param runningDuration
     * @param maxWorkers
     * @param minWorkers
     * @param restartWorker
     * @param numThreads
     * @param autoAttachFiles
     * @param autoAttachedFileList
     * @param fileDepPathList
     * @param attachedFilePaths
     * @param matlabDrivePathMap
     * @param pathList
     * @param numPathsToAppend
     * @param autoAddClientPath
     * @param userName
     * @param productList
     * @param tasks
     * @param fileDepData
     * @param jobScopeData
     * @param jobMLType
     * @param matlabExecutionMode
     * @param environmentVariableNames
     * @param listenerInfos
     */
    public JobInfo(final String name, final long timeout, final String tag, long num, final int state,
            final long createTime, final long submitTime, final long startTime,
            final long finishTime, final long runningDuration, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final int numThreads,
            final boolean autoAttachFiles, final String[] autoAttachedFileList,
            final String[] fileDepPathList, final LargeData attachedFilePaths,
            final LargeData matlabDrivePathMap, final String[] pathList, final int numPathsToAppend,
            final boolean autoAddClientPath, final String userName, final byte[] productList,
            final Uuid[] tasks, final LargeData fileDepData, final LargeData jobScopeData,
            final int jobMLType, final int matlabExecutionMode,
            final String[] environmentVariableNames, final ListenerInfo[] listenerInfos) {
        // Every array argument is copied shallowly with Arrays.copyOf, so later changes to the
        // caller's array do not reach this object. The elements themselves, such as the Uuid
        // objects, are still shared. A null array stays null instead of becoming empty, and
        // LargeData arguments are stored by reference.
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration,
                listenerInfos);
        fTag = tag;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fNumThreads = numThreads;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList =
                autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList,
                    autoAttachedFileList.length);
        fFileDepPathList =
                fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList,
                    fileDepPathList.length);
        fAttachedFilePaths = attachedFilePaths;
        fMATLABDrivePathMap = matlabDrivePathMap;
        fAutoAddClientPath = autoAddClientPath;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fNumPathsToAppend = numPathsToAppend;
        fUserName = userName;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fFileDepData = fileDepData;
        fJobScopeData = jobScopeData;
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLType;
        fMATLABExecutionMode = matlabExecutionMode;
        fEnvironmentVariableNames =
                environmentVariableNames == null ? null : Arrays.copyOf(environmentVariableNames,
                    environmentVariableNames.length);
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param timeout
     * @param tag
     * @param num
     * @param state
     * @param createTime
     * @param submitTime
     * @param startTime
     * @param finishTime
     * @param runningDuration
     * @param maxWorkers
     * @param minWorkers
     * @param restartWorker
     * @param numThreads
     * @param autoAttachFiles
     * @param autoAttachedFileList
     * @param fileDepPathList
     * @param pathList
     * @param numPathsToAppend
     * @param autoAddClientPath
     * @param userName
     * @param productList
     * @param tasks may be null
     * @param jobMLType
     * @param matlabExecutionMode
     * @param environmentVariableNames may be null
     * @param listenerInfos
     */
    public JobInfo(final String name, final long timeout, final String tag, long num, final int state,
            final long createTime, final long submitTime, final long startTime,
            final long finishTime, final long runningDuration, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final int numThreads,
            final boolean autoAttachFiles, final String[] autoAttachedFileList,
            final String[] fileDepPathList, final String[] pathList, final int numPathsToAppend,
            final boolean autoAddClientPath, final String userName, final byte[] productList,
            final Uuid[] tasks, final int jobMLType, final int matlabExecutionMode,
            final String[] environmentVariableNames, final ListenerInfo[] listenerInfos) {
        // Same as the constructor above, but attachedFilePaths, matlabDrivePathMap, fileDepData
        // and jobScopeData are not taken and stay null.
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration,
                listenerInfos);
        fTag = tag;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fNumThreads = numThreads;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList =
                autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList,
                    autoAttachedFileList.length);
        fFileDepPathList =
                fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList,
                    fileDepPathList.length);
        fAutoAddClientPath = autoAddClientPath;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fNumPathsToAppend = numPathsToAppend;
        fUserName = userName;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLType;
        fMATLABExecutionMode = matlabExecutionMode;
        fEnvironmentVariableNames =
                environmentVariableNames == null ? null : Arrays.copyOf(environmentVariableNames,
                    environmentVariableNames.length);
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param timeout
     * @param tag
     * @param maxWorkers
     * @param minWorkers
     * @param restartWorker
     * @param autoAttachFiles
     * @param autoAttachedFileList
     * @param fileDepPathList
     * @param attachedFilePaths
     * @param matlabDrivePathMap
     * @param pathList
     * @param numPathsToAppend
     * @param autoAddClientPath
     * @param productList
     * @param fileDepData
     * @param jobScopeData
     * @param jobMLType
     * @param matlabExecutionMode
     * @param userName
     * @param listenerInfos
     */
    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final boolean autoAttachFiles,
            final String[] autoAttachedFileList, final String[] fileDepPathList,
            final LargeData attachedFilePaths, final LargeData matlabDrivePathMap,
            String[] pathList, final int numPathsToAppend, final boolean autoAddClientPath,
            final byte[] productList, final LargeData fileDepData, final LargeData jobScopeData,
            final int jobMLType, final int matlabExecutionMode, final String userName,
            final ListenerInfo[] listenerInfos) {
        // The short WorkUnitInfo constructor leaves number, state and times to that class. Here
        // the submit time stays -1, tasks and environment variable names stay null, and numThreads
        // stays 0.
        super(name, timeout, listenerInfos);
        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList =
                autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList,
                    autoAttachedFileList.length);
        fFileDepPathList =
                fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList,
                    fileDepPathList.length);
        fAttachedFilePaths = attachedFilePaths;
        fMATLABDrivePathMap = matlabDrivePathMap;
        fAutoAddClientPath = autoAddClientPath;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fNumPathsToAppend = numPathsToAppend;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fFileDepData = fileDepData;
        fJobScopeData = jobScopeData;
        fJobMLTypeNum = jobMLType;
        fMATLABExecutionMode = matlabExecutionMode;
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param timeout
     * @param tag
     * @param maxWorkers
     * @param minWorkers
     * @param restartWorker
     * @param autoAttachFiles
     * @param autoAttachedFileList
     * @param fileDepPathList
     * @param pathList
     * @param numPathsToAppend
     * @param autoAddClientPath
     * @param productList
     * @param jobMLType
     * @param matlabExecutionMode
     * @param userName
     * @param listenerInfos
     */
    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final boolean autoAttachFiles,
            final String[] autoAttachedFileList, final String[] fileDepPathList,
            final String[] pathList, final int numPathsToAppend, final boolean autoAddClientPath,
            final byte[] productList, final int jobMLType, final int matlabExecutionMode,
            final String userName, final ListenerInfo[] listenerInfos) {
        // Like the constructor above, but the four LargeData fields also stay null.
        super(name, timeout, listenerInfos);
        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList =
                autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList,
                    autoAttachedFileList.length);
        fFileDepPathList =
                fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList,
                    fileDepPathList.length);
        fAutoAddClientPath = autoAddClientPath;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fNumPathsToAppend = numPathsToAppend;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fJobMLTypeNum = jobMLType;
        fMATLABExecutionMode = matlabExecutionMode;
    }

    /**
     * Copy constructor. Copies all field values and shares references to all referenced objects,
     * including the credential provider.
     */
    public JobInfo(JobInfo toCopy) {
        // Every array and object field below is assigned by reference, not copied. The sharing
        // cannot be seen through this class's methods, because they only read these arrays or
        // replace them with copies.
        super(toCopy.fName, toCopy.fTimeout, toCopy.fNum, toCopy.fState, toCopy.fCreateTime,
                toCopy.fStartTime, toCopy.fFinishTime, toCopy.fRunningDuration, toCopy.fListenerInfo);
        fTag = toCopy.fTag;
        fMaxWorkers = toCopy.fMaxWorkers;
        fMinWorkers = toCopy.fMinWorkers;
        fRestartWorker = toCopy.fRestartWorker;
        fNumThreads = toCopy.fNumThreads;
        fAutoAttachFiles = toCopy.fAutoAttachFiles;
        fAutoAttachedFileList = toCopy.fAutoAttachedFileList;
        fFileDepPathList = toCopy.fFileDepPathList;
        fAttachedFilePaths = toCopy.fAttachedFilePaths;
        fMATLABDrivePathMap = toCopy.fMATLABDrivePathMap;
        fAutoAddClientPath = toCopy.fAutoAddClientPath;
        fPathList = toCopy.fPathList;
        fNumPathsToAppend = toCopy.fNumPathsToAppend;
        fUserName = toCopy.fUserName;
        fProductList = toCopy.fProductList;
        fTasks = toCopy.fTasks;
        fFileDepData = toCopy.fFileDepData;
        fJobScopeData = toCopy.fJobScopeData;
        fSubmitTime = toCopy.fSubmitTime;
        fJobMLTypeNum = toCopy.fJobMLTypeNum;
        fMATLABExecutionMode = toCopy.fMATLABExecutionMode;
        fMATLABRelease = toCopy.fMATLABRelease;
        // Sharing the provider means credentials added through one object are visible through the
        // other, until either one replaces its provider in addCredentials.
        fLocalCredentialProvider = toCopy.fLocalCredentialProvider;
        fEnvironmentVariableNames = toCopy.fEnvironmentVariableNames;
    }

    /**
     * Get the tag.
     * 
     * @return
     */
    public String getTag() {
        return fTag;
    }

    /**
     * Get the file dependencies data.
     * 
     * @return
     */
    public LargeData getFileDepData() {
        return fFileDepData;
    }

    /**
     * Get whether we should automatically add the client path to the workers path.
     * 
     * @return
     */
    public boolean getAutoAddClientPath() {
        return fAutoAddClientPath;
    }

    /**
     * Get whether we should automatically attach files.
     * 
     * @return
     */
    public boolean getAutoAttachFiles() {
        return fAutoAttachFiles;
    }

    /**
     * Get the list of paths of dependent files.
     * 
     * @return
     */
    public String[] getFileDepPathList() {
        // Array getters return a fresh shallow copy on every call, so callers may modify the
        // result without affecting this object. A null field is returned as null.
        return fFileDepPathList == null ? null : Arrays.copyOf(fFileDepPathList,
            fFileDepPathList.length);
    }

    /**
     * Get the list of paths of dependent files that were automatically attached via autoAttachFiles.
     * 
     * @return
     */
    public String[] getAutoAttachedFileList() {
        return fAutoAttachedFileList == null ? null : Arrays.copyOf(fAutoAttachedFileList,
            fAutoAttachedFileList.length);
    }

    /**
     * Get a list of attached file paths as MJS large data.
     * 
     * @return
     */
    public LargeData getAttachedFilePaths() {
        // LargeData getters and setters pass the reference itself; the data is not copied.
        return fAttachedFilePaths;
    }

    /**
     * Get the drive path map as MJS large data.
     * 
     * @return
     */
    public LargeData getMATLABDrivePathMap() {
        return fMATLABDrivePathMap;
    }

    /**
     * Get the job path list.
     * 
     * @return
     */
    public String[] getPathList() {
        return fPathList == null ? null : Arrays.copyOf(fPathList, fPathList.length);
    }

    /**
     * Get the number of paths to append to the MATLAB path.
     * 
     * @return
     */
    public int getNumPathsToAppend() {
        return fNumPathsToAppend;
    }

    /**
     * Get the private job scope data.
     * 
     * @return
     */
    public LargeData getJobScopeData() {
        return fJobScopeData;
    }

    /**
     * Get the maximum number of workers required by this job.
     * 
     * @return
     */
    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    /**
     * Get the minimum number of workers required by this job.
     * 
     * @return
     */
    public int getMinWorkers() {
        return fMinWorkers;
    }

    /**
     * Get the product list as a byte array.
     * 
     * @return the product list
     */
    public byte[] getProductList() {
        return fProductList == null ? null : Arrays.copyOf(fProductList, fProductList.length);
    }

    /**
     * Get whether we should always try and restart the worker when running on a cluster manager.
     * 
     * @return
     */
    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    /**
     * Get the UUIDs of the tasks in this job.
     * 
     * @return
     */
    public Uuid[] getTasks() {
        // The copy is shallow, so the Uuid objects themselves are shared.
        return fTasks == null ? null : Arrays.copyOf(fTasks, fTasks.length);
    }

    /**
     * Get the name of the user who submitted the job.
     * 
     * @return
     */
    public String getUserName() {
        return fUserName;
    }

    /**
     * Get the time the job was submitted.
     * 
     * @return the submitTime, null if it has not been set
     */
    public Date getSubmitTime() {
        return fSubmitTime == -1 ? null : new Date(fSubmitTime);
    }

    /**
     * Gets a number representing the type of job.
     * 
     * @return Number representing the type of job.
     */
    public int getJobMLType() {
        return fJobMLTypeNum;
    }

    /**
     * Gets the MATLAB Execution Mode for this job.
     * 
     * @return the execution mode
     */
    public int getMATLABExecutionMode() {
        return fMATLABExecutionMode;
    }

    /**
     * Gets the MATLAB release of this job.
     * 
     * @return the MATLAB release string
     */
    public String getMATLABRelease() {
        return fMATLABRelease;
    }

    /**
     * Get the number of threads to be passed to the MATLAB job.
     * 
     * @return
     */
    public int getNumThreads() {
        return fNumThreads;
    }

    /**
     * Get the names of the environment variables.
     * 
     * @return the list of variable names, null if no variables have been named
     */
    public String[] getEnvironmentVariableNames() {
        // Returns null, not an empty array, when no names were set.
        return fEnvironmentVariableNames == null ? null : Arrays.copyOf(fEnvironmentVariableNames,
            fEnvironmentVariableNames.length);
    }

    /**
     * Set the file dependency data.
     * 
     * @param fileDepData
     */
    public void setFileDepData(LargeData fileDepData) {
        fFileDepData = fileDepData;
    }

    /**
     * Set the private job scope data.
     * 
     * @param jobScopeData
     */
    public void setJobScopeData(LargeData jobScopeData) {
        fJobScopeData = jobScopeData;
    }

    /**
     * Set whether we should automatically add the client path to the workers path.
     * 
     * @param autoAddClientPath
     */
    public void setAutoAddClientPath(boolean autoAddClientPath) {
        fAutoAddClientPath = autoAddClientPath;
    }

    /**
     * Set whether we should automatically attach files.
     * 
     * @param autoAttachFiles
     */
    public void setAutoAttachFiles(boolean autoAttachFiles) {
        fAutoAttachFiles = autoAttachFiles;
    }

    /**
     * Set the list of paths of dependent files.
     * 
     * @param fileDepPathList
     */
    public void setFileDepPathList(String[] fileDepPathList) {
        fFileDepPathList =
                fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList,
                    fileDepPathList.length);
    }

    /**
     * Set the list of paths of dependent files that were automatically attached via autoAttachFiles.
     * 
     * @param autoAttachedFileList
     */
    public void setAutoAttachedFileList(String[] autoAttachedFileList) {
        fAutoAttachedFileList =
                autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList,
                    autoAttachedFileList.length);
    }

    /**
     * Set the list of attached file paths as MJS large data.
     * 
     * @param attachedFilePaths
     */
    public void setAttachedFilePaths(LargeData attachedFilePaths) {
        fAttachedFilePaths = attachedFilePaths;
    }

    /**
     * Set the drive path map as MJS large data.
     * 
     * @param matlabDrivePathMap
     */
    public void setMATLABDrivePathMap(LargeData matlabDrivePathMap) {
        fMATLABDrivePathMap = matlabDrivePathMap;
    }

    /**
     * Set the type of job.
     * 
     * @param jobMLTypeNum
     */
    public void setJobMLTypeNum(int jobMLTypeNum) {
        fJobMLTypeNum = jobMLTypeNum;
    }

    /**
     * Set the maximum number of workers required by this job.
     * 
     * @param maxWorkers
     */
    public void setMaxWorkers(int maxWorkers) {
        fMaxWorkers = maxWorkers;
    }

    /**
     * Set the number of threads to be passed to the MATLAB job.
     * 
     * @param numThreads
     */
    public void setNumThreads(int numThreads) {
        fNumThreads = numThreads;
    }

    /**
     * Set the job path list.
     * 
     * @param pathList
     */
    public void setPathList(String[] pathList) {
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
    }

    /**
     * Set the number of paths to append to the MATLAB path.
     * 
     * @param numPathsToAppend
     */
    public void setNumPathsToAppend(int numPathsToAppend) {
        fNumPathsToAppend = numPathsToAppend;
    }

    /**
     * Set the product list.
     * 
     * @param productList
     */
    public void setProductList(byte[] productList) {
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
    }

    /**
     * Set whether to attempt to restart the worker if it dies when running on a cluster manager.
     * 
     * @param restartWorker
     */
    public void setRestartWorker(boolean restartWorker) {
        fRestartWorker = restartWorker;
    }

    /**
     * Set the time the job was submitted.
     * 
     * @param submitTime the submitTime to set
     */
    public void setSubmitTime(long submitTime) {
        // Passing -1 clears the time, and getSubmitTime then returns null.
        fSubmitTime = submitTime;
    }

    /**
     * Sets the environment variable names.
     * 
     * @param environmentVariableNames
     */
    public void setEnvironmentVariables(String[] environmentVariableNames) {
        fEnvironmentVariableNames =
                environmentVariableNames == null ? null : Arrays.copyOf(environmentVariableNames,
                    environmentVariableNames.length);
    }

    /**
     * Set the tag.
     * 
     * @param tag
     */
    public void setTag(String tag) {
        fTag = tag;
    }

    /**
     * Set the UUIDs of the tasks in this job.
     * 
     * @param tasks
     */
    public void setTasks(Uuid[] tasks) {
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
    }

    /**
     * Set the name of the user who submitted the job.
     * 
     * @param userName
     */
    public void setUserName(String userName) {
        fUserName = userName;
    }

    /**
     * Sets the MATLAB Execution Mode for this job.
     * 
     * @param matlabExecutionMode the execution mode
     */
    public void setMATLABExecutionMode(int matlabExecutionMode) {
        fMATLABExecutionMode = matlabExecutionMode;
    }

    /**
     * Sets the MATLAB release.
     * 
     * @param release the MATLAB release
     */
    public void setMATLABRelease(String release) {
        fMATLABRelease = release;
    }

    /**
     * Set the local credential provider.
     * 
     * @param localCredentialProvider
     */
    public void setLocalCredentialProvider(CredentialProviderLocal localCredentialProvider) {
        fLocalCredentialProvider = localCredentialProvider;
    }

    /**
     * Get the local credential provider.
     */
    public CredentialProviderLocal getLocalCredentialProvider() {
        return fLocalCredentialProvider;
    }

    /**
     * Initialize the client credential store.
     * 
     * @throws CredentialCreationException
     */
    private void initClientCredentialStore() throws CredentialCreationException {
        // Initialize the client credential store for the user identity
        final UserIdentity userIdentity = new UserIdentity(fUserName);
        final UserCredentials userCredentials = new UserCredentials(userIdentity);
        // Any previous provider and the credentials it held are dropped; the new store starts with
        // a UserCredentials for the current fUserName only.
        fLocalCredentialProvider = new SimpleCredentialProvider(userCredentials);
    }

    /**
     * Add a set of credentials.
     * 
     * @param role - the role the credentials are intended to take on
     * @param nontransferableCredentials - the actual credentials
     * @throws CredentialCreationException
     * @throws CredentialTransferException
     * @throws NoCredentialsException
     */
    public void addCredentials(CredentialRole role, NontransferableCredentials nontransferableCredentials)
            throws NoCredentialsException, CredentialTransferException, CredentialCreationException {
        // This specfies the user identity for which the credentials are to be created
        final UserIdentity userIdentity = new UserIdentity(fUserName);
        // The identity is built from fUserName at call time, so changing the user name afterwards
        // makes later lookups address a different user.
        UserCredentials userCredentials;

        // The lookup passes a null crypto module provider, and the result must be a
        // UserCredentials or the cast throws ClassCastException. With the empty default provider
        // this lookup always throws and control goes to the catch.
        try {
            // Now do we have an existing simple credential provider and with credentials?
            userCredentials = (UserCredentials) fLocalCredentialProvider.getCredentials(userIdentity, null);
        } catch (NoCredentialsException nce) {
            // This replaces the current provider, including one set by the server, with a fresh
            // store for fUserName. A copy made with the copy constructor keeps the old provider,
            // so from here on the two objects no longer share credentials. If the retry also finds
            // nothing, NoCredentialsException reaches the caller.
            initClientCredentialStore();
            // Hopefully this time getCredentials will work...
            userCredentials = (UserCredentials) fLocalCredentialProvider.getCredentials(userIdentity, null);
        }
        
        // Put credentials appropriate for a given role into the client's credential store
        userCredentials.putCredentialsForRole(role, nontransferableCredentials);
    }
    
    /**
     * Get the credentials of the job's user from the local credential provider.
     * @throws NoCredentialsException
     * @throws CredentialTransferException
     */
    public NontransferableCredentials getCredentials(CryptoModuleProvider cryptoModuleProvider) throws
        CredentialTransferException, NoCredentialsException {
        // This specfies the user identity for which the credentials are to be created
        final UserIdentity userIdentity = new UserIdentity(fUserName);
        // With the default EmptyCredentialProvider this always throws NoCredentialsException.
        // Credentials exist only after addCredentials, or after a provider that holds them is set.
        return fLocalCredentialProvider.getCredentials(userIdentity, cryptoModuleProvider);
    }
    
    /**
     * Serializable credential provider that never has any credentials.
     */
    private static class EmptyCredentialProvider implements CredentialProviderLocal, Serializable {

        private static final long serialVersionUID = -1420454190048951988L;

        @Override
        public NontransferableCredentials getCredentials(UserIdentity userIdentity,
                CryptoModuleProvider cryptoModuleProvider) throws NoCredentialsException {
            // Always throws, so this provider never returns null; the exception carries the
            // requested identity.
            throw new NoCredentialsException(userIdentity);
        }
    }
}
