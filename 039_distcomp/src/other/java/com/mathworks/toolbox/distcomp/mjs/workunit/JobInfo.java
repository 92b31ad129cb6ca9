package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.NativeMATLABReleaseProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Information object describing a job.
 */
public final class JobInfo extends WorkUnitInfo {

    /**
     * Serialized JobInfo objects carry this value, so changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 4441072733311592171L;

    /**
     * Defaults for objects made by the no-argument constructor: no upper limit on workers, and at
     * least one worker.
     */
    private int fMaxWorkers = Integer.MAX_VALUE;
    private int fMinWorkers = 1;
    private boolean fRestartWorker;
    private int fNumThreads;

    private boolean fAutoAttachFiles;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    private String[] fPathList;
    
    /** Marshalled map of UUIDs products to installation paths */
    private byte[] fProductList;

    /** The list of task IDs being controlled by the job */
    private Uuid[] fTasks;

    private LargeData fFileDepData;
    private LargeData fJobScopeData;
    private LargeData fAttachedFilePaths;

    private int fJobMLTypeNum;
    private int fMATLABExecutionMode;
    
    //field for the "search tag" which can be associated with a job.
    //It provides an alternative means for retrieval.
    private String fTag;
    private String fUserName;
    /**
     * Read once per instance from the running process. Every constructor except the copy
     * constructor keeps this value, so a JobInfo records the release of the process that created
     * it unless setMATLABRelease overrides it.
     */
    private String fMATLABRelease = NativeMATLABReleaseProvider.getMATLABReleaseString();

    private long fSubmitTime = -1L; // -1 means the job was never submitted

    // For storing client credentials locally.
    private CredentialProviderLocal fLocalCredentialProvider = new EmptyCredentialProvider();

    /**
     * Default constructor.
     */
    public JobInfo() {
    }

    /**
     * Construct a JobInfo object.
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
     * @param pathList
     * @param userName
     * @param productList
     * @param tasks
     * @param fileDepData
     * @param jobScopeData
     * @param jobMLTypeNum
     * @param MATLABExecutionMode
     * @param listenerInfo
     */
    public JobInfo(final String name, final long timeout,final String tag, final long num,
            final int state, final long createTime, long submitTime, final long startTime, final long finishTime,
            final long runningDuration, final int maxWorkers, final int minWorkers, final boolean restartWorker,
            final int numThreads, final boolean autoAttachFiles, final String[] autoAttachedFileList,
            final String[] fileDepPathList, final LargeData attachedFilePaths, final String[] pathList,
            final String userName, final byte[] productList, final Uuid[] tasks, final LargeData fileDepData,
            final LargeData jobScopeData, final int jobMLTypeNum, final int MATLABExecutionMode, final ListenerInfo[] listenerInfo) {
        // Arrays are copied so later changes to the caller's arrays do not show through. LargeData
        // values are stored as given.
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfo);

        fTag = tag;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fNumThreads = numThreads;
        fAutoAttachFiles = autoAttachFiles;
        // A null array stays null rather than becoming an empty copy, so getters can tell "unset"
        // from "empty".
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fAttachedFilePaths = attachedFilePaths;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fUserName = userName;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fFileDepData = fileDepData;
        fJobScopeData = jobScopeData;
        // A value of -1 means never submitted; see getSubmitTime.
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = MATLABExecutionMode;
    }
    
    /**
     * Construct a JobInfo object.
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
     * @param userName
     * @param productList
     * @param tasks
     * @param jobMLTypeNum
     * @param MATLABExecutionMode
     * @param listenerInfo
     */
    public JobInfo(final String name, final long timeout, final String tag, final long num, final int state,
            final long createTime, long submitTime, final long startTime, final long finishTime, final long runningDuration,
            final int maxWorkers, final int minWorkers, final boolean restartWorker, final int numThreads,
            final boolean autoAttachFiles, final String[] autoAttachedFileList, final String[] fileDepPathList,
            final String[] pathList, final String userName, final byte[] productList, final Uuid[] tasks,
            final int jobMLTypeNum, final int MATLABExecutionMode, final ListenerInfo[] listenerInfo) {
        // Same as the constructor above, but without LargeData arguments: fFileDepData,
        // fJobScopeData and fAttachedFilePaths stay null.
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfo);

        fTag = tag;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fNumThreads = numThreads;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fUserName = userName;
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fSubmitTime = submitTime;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = MATLABExecutionMode;
    }

    /**
     * Construct a JobInfo object.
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
     * @param pathList
     * @param productList
     * @param fileDepData
     * @param jobScopeData
     * @param jobMLTypeNum 
     * @param MATLABExecutionMode 
     * @param userName
     * @param listenerInfo
     */
    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final boolean autoAttachFiles, final String[] autoAttachedFileList,
            final String[] fileDepPathList, final LargeData attachedFilePaths, final String[] pathList, final byte[] productList,
            final LargeData fileDepData, final LargeData jobScopeData, final int jobMLTypeNum, final int MATLABExecutionMode, final String userName, final ListenerInfo[] listenerInfo) {
        // No number, state or times are given, so the superclass defaults apply. fNumThreads stays
        // 0, fTasks stays null and fSubmitTime stays -1, meaning not yet submitted.
        super(name, timeout, listenerInfo);

        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fAttachedFilePaths = attachedFilePaths;
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fFileDepData = fileDepData;
        fJobScopeData = jobScopeData;
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = MATLABExecutionMode;
    }

    /**
     * Construct a JobInfo object.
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
     * @param productList
     * @param jobMLTypeNum 
     * @param MATLABExecutionMode 
     * @param userName
     * @param listenerInfo
     */
    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers, final int minWorkers,
            final boolean restartWorker, final boolean autoAttachFiles, final String[] autoAttachedFileList,
            final String[] fileDepPathList, final String[] pathList, final byte[] productList, final int jobMLTypeNum, final int MATLABExecutionMode,
            final String userName, final ListenerInfo[] listenerInfo) {
        // Like the constructor above, but the three LargeData fields also stay null.
        super(name, timeout, listenerInfo);

        fTag = tag;
        fUserName = userName;
        fMaxWorkers = maxWorkers;
        fMinWorkers = minWorkers;
        fRestartWorker = restartWorker;
        fAutoAttachFiles = autoAttachFiles;
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fJobMLTypeNum = jobMLTypeNum;
        fMATLABExecutionMode = MATLABExecutionMode;
    }

    /**
     * Copy constructor
     * @param jobInfo
     */
    public JobInfo(JobInfo jobInfo) {
        // Unlike the other constructors, this one shares the source's arrays, LargeData objects
        // and credential provider instead of copying them. Sharing the arrays works only because
        // setters here replace an array rather than write into it, and getters return copies. Any
        // new code that writes into these arrays in place would change both objects.
        super(jobInfo.fName, jobInfo.fTimeout, jobInfo.fNum, jobInfo.fState, jobInfo.fCreateTime,
                jobInfo.fStartTime, jobInfo.fFinishTime, jobInfo.fRunningDuration, jobInfo.fListenerInfo);
        fTag = jobInfo.fTag;
        fMaxWorkers = jobInfo.fMaxWorkers;
        fMinWorkers = jobInfo.fMinWorkers;
        fRestartWorker = jobInfo.fRestartWorker;
        fNumThreads = jobInfo.fNumThreads;
        fAutoAttachFiles = jobInfo.fAutoAttachFiles;
        fAutoAttachedFileList = jobInfo.fAutoAttachedFileList;
        fFileDepPathList = jobInfo.fFileDepPathList;
        fAttachedFilePaths = jobInfo.fAttachedFilePaths;
        fPathList = jobInfo.fPathList;
        fUserName = jobInfo.fUserName;
        fProductList = jobInfo.fProductList;
        fTasks = jobInfo.fTasks;
        fFileDepData = jobInfo.fFileDepData;
        fJobScopeData = jobInfo.fJobScopeData;
        fSubmitTime = jobInfo.fSubmitTime;
        fJobMLTypeNum = jobInfo.fJobMLTypeNum;
        fMATLABExecutionMode = jobInfo.fMATLABExecutionMode;
        // The release is copied from the source rather than read again, so a copy made in another
        // process keeps the original release.
        fMATLABRelease = jobInfo.fMATLABRelease;
        // The copy shares the same provider instance, so credentials resolve identically for both
        // objects.
        fLocalCredentialProvider = jobInfo.fLocalCredentialProvider;
    }

    /**
     * @return fTag
     */
    public String getTag() {
        return fTag;
    }

    /**
     * @return fileDepData
     */
    public LargeData getFileDepData() {
        return fFileDepData;
    }

    /**
     * @return AutoAttachFiles
     */
    public boolean getAutoAttachFiles() {
        return fAutoAttachFiles;
    }

    /**
     * @return fileDepPathList
     */
    public String[] getFileDepPathList() {
        // Returns a copy so callers cannot change this object's array. Returns null when no list
        // is set.
        return fFileDepPathList == null ? null : Arrays.copyOf(fFileDepPathList, fFileDepPathList.length);
    }

    /**
     * @return fAutoAttachedFileList
     */
    public String[] getAutoAttachedFileList() {
        return fAutoAttachedFileList == null ? null : Arrays.copyOf(fAutoAttachedFileList, fAutoAttachedFileList.length);
    }

    /**
     * @return attachedFilePaths
     */
    public LargeData getAttachedFilePaths() {
        return fAttachedFilePaths;
    }

    /**
     * @return pathList
     */
    public String[] getPathList() {
        return fPathList == null ? null : Arrays.copyOf(fPathList, fPathList.length);
    }

    /**
     * @return jobScopeData
     */
    public LargeData getJobScopeData() {
        return fJobScopeData;
    }

    /**
     * @return maxWorkers
     */
    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    /**
     * @return minWorkers
     */
    public int getMinWorkers() {
        return fMinWorkers;
    }

    /**
     * Get the products overlaid on this job (if any).
     * @return the products overlaid on this job, represented by a marshalled map
     * of UUIDS -> installation paths
     */
    public byte[] getProductList() {
        return fProductList == null ? null : Arrays.copyOf(fProductList, fProductList.length);
    }

    /**
     * @return fRestartWorker 
     */
    public boolean isRestartWorker() {
        return fRestartWorker;
    }
    
    /**
     * Gets the list of IDs of task associated with the job.
     * @return array of task IDs
     */
    public Uuid[] getTasks() {
        return fTasks == null ? null : Arrays.copyOf(fTasks, fTasks.length);
    }

    /**
     * Retrieve the user identifying string
     * @return the user name
     */
    public String getUserName() {
        return fUserName;
    }
    
    /**
     * Gets job submission time.
     * @return submission time.  If never submitted, returns <code>null</code>.
     */
    public Date getSubmitTime() {
        // The -1 sentinel from field initialization, or from setSubmitTime(-1), is reported as
        // null rather than as a date.
        if (fSubmitTime == -1) {
            return null;
        }
        else {
            // fSubmitTime is in milliseconds since the epoch, as Date(long) expects. For example,
            // 0 would give the epoch itself, not "unset".
            return new Date(fSubmitTime);
        }
    }
    
    /**
     * Retrieves how this job is to be executed - as a generic job, parallel, or a pool job,
     * getting default cluster or local settings if applicable.
     * @return the job type
     */
    public int getJobMLType() {
        return fJobMLTypeNum;
    }
    
    /**
     * Retrieves the MATLAB execution mode
     * @return the MATLAB execution mode
     */
    public int getMATLABExecutionMode() {
        return fMATLABExecutionMode;
    }

    /**
     * Retrieves the MATLAB release
     * @return the MATLAB release
     */
    public String getMATLABRelease() {
        return fMATLABRelease;
    }
    
    /**
     * @return the number of threads requested for MATLAB worker computational use
     */
    public int getNumThreads() {
        return fNumThreads;
    }

    
    /**
     * @param fileDepData the fileDepData to set
     */
    public void setFileDepData(LargeData fileDepData) {
        fFileDepData = fileDepData;
    }

    /**
     * @param jobScopeData the jobScopeData to set
     */
    public void setJobScopeData(LargeData jobScopeData) {
        fJobScopeData = jobScopeData;
    }

    /**
     * @param autoAttachFiles the autoAttachFiles flag to set
     */
    public void setAutoAttachFiles(boolean autoAttachFiles) {
        fAutoAttachFiles = autoAttachFiles;
    }

    /**
     * @param fileDepPathList the fileDepPathList to set
     */
    public void setFileDepPathList(String[] fileDepPathList) {
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
    }

    /**
     * @param autoAttachedFileList the files to automatically attach to the job
     */
    public void setAutoAttachedFileList(String[] autoAttachedFileList) {
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
    }

    /**
     * @param attachedFilePaths the attachedFilePaths to set
     */
    public void setAttachedFilePaths(LargeData attachedFilePaths) {
        fAttachedFilePaths = attachedFilePaths;
    }
    
    /**
     * Set the mlTypeNum 
     * @param jobMLTypeNum the mlTypeNum to set
     */
    public void setJobMLTypeNum(int jobMLTypeNum) {
        fJobMLTypeNum = jobMLTypeNum;
    }

    /**
     * @param maxWorkers the maxWorkers to set
     */
    public void setMaxWorkers(int maxWorkers) {
        fMaxWorkers = maxWorkers;
    }

    /**
     * setNumThreads
     * @param numThreads
     */
    public void setNumThreads(int numThreads) {
        fNumThreads = numThreads;
    }
    
    /**
     * @param pathList the pathList to set as an array of directory names
     */
    public void setPathList(String[] pathList) {
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
    }
    
    /**
     * Set the products that will be overlaid onto this job
     * @param productList a marshalled map of UUID -> installation paths
     */
    public void setProductList(byte[] productList) {
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
    }
    
    /**
     * @param restartWorker the restartWorker flag to set
     */
    public void setRestartWorker(boolean restartWorker) {
        fRestartWorker = restartWorker;
    }
    
    /** Setter method for submit time.
     * @param submitTime
     */
    public void setSubmitTime(long submitTime) {
        // Passing -1 marks the job as not submitted again; getSubmitTime then returns null.
        fSubmitTime = submitTime;
    }

    /**
     * @param tag the search tag to set
     */
    public void setTag(String tag) {
        fTag = tag;
    }

    /**
     * Sets the list of tasks for the job.
     * @param tasks
     */
    public void setTasks(Uuid[] tasks) {
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        fUserName = userName;
    }
    
    /**
     * @param mode the MATLAB execution mode
     */
    public void setMATLABExecutionMode(int mode) {
        fMATLABExecutionMode = mode;
    }

    /**
     * @param releaseString the MATLAB release string
     */
    public void setMATLABRelease(String releaseString) {
        fMATLABRelease = releaseString;
    }

    /**
     * @param fLocalCredentialProvider the fLocalCredentialProvider to set
     */
    public void setLocalCredentialProvider(CredentialProviderLocal fLocalCredentialProvider) {
        // Passing null makes getCredentials throw NullPointerException, because the provider is
        // used without a null check.
        this.fLocalCredentialProvider = fLocalCredentialProvider;
    }
    
    /**
     * @return the fLocalCredentialProvider
     */
    public CredentialProviderLocal getLocalCredentialProvider() {
        return fLocalCredentialProvider;
    }
    
    /**
     * Retrieve the related credentials in the native format.
     * 
     * @param cryptoModule the crypto module used to retrieve the credentials
     * @return Credentials for the related user.
     * @throws CredentialTransferException Sensitive data could not be
     * deobfuscated successfully.
     * @throws NoCredentialsException Credentials for the user could not be
     * retrieved.
     */
    public NontransferableCredentials getCredentials(final CryptoModule cryptoModule) throws CredentialTransferException, NoCredentialsException {
        // Credentials are looked up only by fUserName. With the default EmptyCredentialProvider,
        // this always throws NoCredentialsException until setLocalCredentialProvider installs a
        // real provider.
        final UserIdentity ident = new UserIdentity(fUserName);
        return fLocalCredentialProvider.getCredentials(ident, cryptoModule);
    }
    
    /**
     * Default provider. It is Serializable so a JobInfo still holding it can be serialized, and
     * static so it holds no reference to the enclosing JobInfo.
     */
    private static class EmptyCredentialProvider implements CredentialProviderLocal, Serializable {
        private static final long serialVersionUID = -1420454190048951988L;

        @Override
        public NontransferableCredentials getCredentials(UserIdentity ident, CryptoModule cryptoModule) throws NoCredentialsException {
            // Always fails, naming the requested identity in the exception.
            throw new NoCredentialsException(ident);
        }
    }


}
