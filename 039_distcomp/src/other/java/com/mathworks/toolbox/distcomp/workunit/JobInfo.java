/*
 * Holds the description of one job: worker limits, restart and auto-attach flags, file and path
 * lists, product bytes, task IDs, references to large stored data, submit time, job type,
 * execution mode and user name, on top of the common fields kept by WorkUnitInfo. The four value
 * constructors and every array setter store copies of the arrays passed in, and every array getter
 * returns a fresh copy, so callers can never reach the arrays this object holds. The copy
 * constructor shares the source's arrays and LargeData references instead of copying them.
 * Credentials are looked up by passing fUserName to fLocalCredentialProvider, whose default always
 * throws NoCredentialsException.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import net.jini.id.Uuid;

public final class JobInfo extends WorkUnitInfo {

    private String fTag;
    /**
     * No upper limit by default; only the no-argument constructor leaves this default, because
     * every other constructor sets it.
     */
    private int fMaxWorkers          = Integer.MAX_VALUE;
    private int fMinWorkers          = 1;
    private boolean fRestartWorker;
    private boolean fAutoAttachFiles;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    private String[] fPathList;
    private String fUserName;
    private byte[] fProductList;
    private Uuid[] fTasks;
    private LargeData fFileDepData;
    private LargeData fJobScopeData;
    private LargeData fAttachedFilePaths;
    /**
     * -1 means "not submitted"; getSubmitTime maps it to null. The two constructors at 512 and 537
     * never set it, so a job built with them reports no submit time until setSubmitTime is called.
     */
    private long fSubmitTime          = -1;
    private int fJobMLTypeNum;
    private int fMATLABExecutionMode;
    /**
     * Until setLocalCredentialProvider is called, getCredentials always throws
     * NoCredentialsException. Only the copy constructor starts with a different provider, namely
     * the source's.
     */
    private CredentialProviderLocal fLocalCredentialProvider = new EmptyCredentialProvider();
    
    public JobInfo() {
    }

    public JobInfo(final String name, final long timeout, final String tag,
                   final long num, final int state, final long createTime, final long submitTime,
                   final long startTime, final long finishTime, final long runningDuration,
                   final int maxWorkers, final int minWorkers, final boolean restartWorker,
                   final boolean autoAttachFiles, final String[] autoAttachedFileList,
                   final String[] fileDepPathList, final LargeData attachedFilePaths,
                   final String[] pathList, final String userName, final byte[] productList,
                   final Uuid[] tasks, final LargeData fileDepData,
                   final LargeData jobScopeData, final int jobMLType, final int matlabExecMode,
                   final ListenerInfo[] listenerInfos) {
        // Passes the full set of lifecycle values (number, state, times, running duration) to the
        // superclass, so this constructor is used to rebuild a job whose history is already known.
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfos);
        fTag              = tag;
        fMaxWorkers       = maxWorkers;
        fMinWorkers       = minWorkers;
        fRestartWorker    = restartWorker;
        fAutoAttachFiles  = autoAttachFiles;
        // Copies the array so later changes the caller makes to it cannot change this job; a null
        // array stays null rather than becoming empty.
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList  = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        // LargeData values are stored by reference, not copied, unlike the arrays.
        fAttachedFilePaths = attachedFilePaths;
        fPathList         = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fUserName         = userName;
        fProductList      = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks            = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fFileDepData      = fileDepData;
        fJobScopeData     = jobScopeData;
        fSubmitTime       = submitTime;
        fJobMLTypeNum     = jobMLType;
        fMATLABExecutionMode = matlabExecMode;
    }
    
    /**
     * Same as the constructor above but without the three LargeData references, which stay null
     * until setFileDepData, setJobScopeData or setAttachedFilePaths is called.
     */
    public JobInfo(final String name, final long timeout, final String tag,
                   final long num, final int state, final long createTime, final long submitTime,
                   final long startTime, final long finishTime, final long runningDuration,
                   final int maxWorkers, final int minWorkers, final boolean restartWorker,
                   final boolean autoAttachFiles, final String[] autoAttachedFileList,
                   final String[] fileDepPathList, final String[] pathList, final String userName,
                   final byte[] productList, final Uuid[] tasks, final int jobMLType,
                   final int matlabExecMode, final ListenerInfo[] listenerInfos) {
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfos);
        fTag              = tag;
        fMaxWorkers       = maxWorkers;
        fMinWorkers       = minWorkers;
        fRestartWorker    = restartWorker;
        fAutoAttachFiles  = autoAttachFiles;
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList  = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fPathList         = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fUserName         = userName;
        fProductList      = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fTasks            = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
        fSubmitTime       = submitTime;
        fJobMLTypeNum     = jobMLType;
        fMATLABExecutionMode = matlabExecMode;
    }

    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final boolean autoAttachFiles,
            final String[] autoAttachedFileList, final String[] fileDepPathList,
            final LargeData attachedFilePaths, final String[] pathList,
            final byte[] productList, final LargeData fileDepData, 
            final LargeData jobScopeData, final int jobMLType, final int matlabExecMode, 
            final String userName, final ListenerInfo[] listenerInfos) {
        // Only name, timeout and listener info go to the superclass, so number, state and times
        // are left to the superclass's defaults; fTasks stays null and fSubmitTime stays -1.
        super(name, timeout, listenerInfos);
        fTag              = tag;
        fUserName         = userName;
        fMaxWorkers       = maxWorkers;
        fMinWorkers       = minWorkers;
        fRestartWorker    = restartWorker;
        fAutoAttachFiles  = autoAttachFiles;
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
        fFileDepPathList  = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
        fAttachedFilePaths = attachedFilePaths;
        fPathList         = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
        fProductList      = productList == null ? null : Arrays.copyOf(productList, productList.length);
        fFileDepData      = fileDepData;
        fJobScopeData     = jobScopeData;
        fJobMLTypeNum     = jobMLType;
        fMATLABExecutionMode = matlabExecMode;
    }             

    public JobInfo(final String name, final long timeout, final String tag, final int maxWorkers,
            final int minWorkers, final boolean restartWorker, final boolean autoAttachFiles,
            final String[] autoAttachedFileList, final String[] fileDepPathList,
        final String[] pathList, final byte[] productList, final int jobMLType,
        final int matlabExecMode, final String userName, final ListenerInfo[] listenerInfos) {
    // Like the constructor at 512 but with no LargeData references, so file-dependency data,
    // job-scope data and attached file paths all stay null.
    super(name, timeout, listenerInfos);
    fTag              = tag;
    fUserName         = userName;
    fMaxWorkers       = maxWorkers;
    fMinWorkers       = minWorkers;
    fRestartWorker    = restartWorker;
    fAutoAttachFiles  = autoAttachFiles;
    fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
    fFileDepPathList  = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
    fPathList         = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
    fProductList      = productList == null ? null : Arrays.copyOf(productList, productList.length);
    fJobMLTypeNum     = jobMLType;
    fMATLABExecutionMode = matlabExecMode;
}             

    /**
     * Builds a field-by-field copy of another JobInfo. Arrays and LargeData are shared with the
     * source, not copied. Because setters replace arrays rather than writing into them, a setter
     * called on either instance leaves the other unchanged.
     */
    public JobInfo(final JobInfo info) {
        // Reads the superclass fields directly rather than through getters, so the copy carries
        // exactly the stored values, including the listener info.
        super(info.fName, info.fTimeout, info.fNum, info.fState, info.fCreateTime,
              info.fStartTime, info.fFinishTime, info.fRunningDuration, info.fListenerInfo);
        fTag              = info.fTag;
        fMaxWorkers       = info.fMaxWorkers;
        fMinWorkers       = info.fMinWorkers;
        fRestartWorker    = info.fRestartWorker;
        fAutoAttachFiles  = info.fAutoAttachFiles;
        fAutoAttachedFileList = info.fAutoAttachedFileList;
        fFileDepPathList  = info.fFileDepPathList;
        fAttachedFilePaths = info.fAttachedFilePaths;
        fPathList         = info.fPathList;
        fUserName         = info.fUserName;
        fProductList      = info.fProductList;
        fTasks            = info.fTasks;
        fFileDepData      = info.fFileDepData;
        fJobScopeData     = info.fJobScopeData;
        fSubmitTime       = info.fSubmitTime;
        fJobMLTypeNum     = info.fJobMLTypeNum;
        fMATLABExecutionMode = info.fMATLABExecutionMode;
        // The credential provider is shared, so the copy resolves credentials exactly as the
        // source does.
        fLocalCredentialProvider = info.fLocalCredentialProvider;
    }

    
    public String getTag() {
        return fTag;
    }

    public LargeData getFileDepData() {
        return fFileDepData;
    }

    public boolean getAutoAttachFiles() {
        return fAutoAttachFiles;
    }

    public String[] getFileDepPathList() {
        // Returns a copy, so changing the returned array does not change this job; returns null
        // when no list was set.
        return fFileDepPathList == null ? null : Arrays.copyOf(fFileDepPathList, fFileDepPathList.length);
    }
    
    public String[] getAutoAttachedFileList() {
        return fAutoAttachedFileList == null ? null : Arrays.copyOf(fAutoAttachedFileList, fAutoAttachedFileList.length);
    }

    public LargeData getAttachedFilePaths() {
        return fAttachedFilePaths;
    }

    public String[] getPathList() {
        return fPathList == null ? null : Arrays.copyOf(fPathList, fPathList.length);
    }

    public LargeData getJobScopeData() {
        return fJobScopeData;
    }

    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    public int getMinWorkers() {
        return fMinWorkers;
    }

    public byte[] getProductList() {
        return fProductList == null ? null : Arrays.copyOf(fProductList, fProductList.length);
    }

    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    public Uuid[] getTasks() {
        return fTasks == null ? null : Arrays.copyOf(fTasks, fTasks.length);
    }

    public String getUserName() {
        return fUserName;
    }
    
    public Date getSubmitTime() {
        // Only the exact value -1 maps to null. For example, after setSubmitTime(0) this returns a
        // Date at the epoch, not null.
        return (fSubmitTime == -1) ? null : new Date(fSubmitTime);
    }

    public int getJobMLType() {
        return fJobMLTypeNum;
    }

    public int getMATLABExecutionMode() {
        return fMATLABExecutionMode;
    }
    
    public void setFileDepData(final LargeData fileDepData) {
        // Stores the reference as given; a null argument clears the data reference.
        fFileDepData = fileDepData;
    }
    
    public void setJobScopeData(final LargeData jobScopeData) {
        fJobScopeData = jobScopeData;
    }
    
    public void setAutoAttachFiles(final boolean autoAttachFiles) {
        fAutoAttachFiles = autoAttachFiles;
    }
    
    public void setFileDepPathList(final String[] fileDepPathList) {
        // Copies the array for the same reason the constructors do; passing null clears the list.
        fFileDepPathList = fileDepPathList == null ? null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
    }
    
    public void setAutoAttachedFileList(final String[] autoAttachedFileList) {
        fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
    }
       
    public void setAttachedFilePaths(final LargeData attachedFilePaths) {
        fAttachedFilePaths = attachedFilePaths;
    }

    public void setJobMLTypeNum(final int jobMLTypeNum) {
        fJobMLTypeNum = jobMLTypeNum;
    }
    
    public void setMaxWorkers(final int maxWorkers) {
        fMaxWorkers = maxWorkers;
    }
    
    public void setMinWorkers(final int minWorkers) {
        fMinWorkers = minWorkers;
    }
    
    public void setPathList(final String[] pathList) {
        fPathList = pathList == null ? null : Arrays.copyOf(pathList, pathList.length);
    }
    
    public void setProductList(final byte[] productList) {
        fProductList = productList == null ? null : Arrays.copyOf(productList, productList.length);
    }

    public void setRestartWorker(final boolean restartWorker) {
        fRestartWorker = restartWorker;
    }

    /**
     * Sets the submit time of the job, in milliseconds since the epoch.
     * 
     * @param submitTime
     */
    public void setSubmitTime(final long submitTime) {
        // No check is made on the value, so passing -1 makes getSubmitTime report the job as not
        // submitted again.
        fSubmitTime = submitTime;
    }

    public void setTag(final String tag) {
        fTag = tag;
    }
    
    public void setTasks(final Uuid[] tasks) {
        fTasks = tasks == null ? null : Arrays.copyOf(tasks, tasks.length);
    }
        
    public void setUserName(final String userName) {
        fUserName = userName;
    }    
       
    public void setMATLABExecutionMode(final int matlabExecutionMode) {
        fMATLABExecutionMode = matlabExecutionMode;
    }
    
    public void setLocalCredentialProvider(final CredentialProviderLocal localCredentialProvider) {
        // Replaces the default provider for this instance only. Passing null makes a later
        // getCredentials call fail with NullPointerException, because it calls the provider
        // directly.
        fLocalCredentialProvider = localCredentialProvider;
    }
    
    /**
     * Gets the local credential provider for the job.
     * 
     * @return A credential provider.
     */
    public CredentialProviderLocal getLocalCredentialProvider() {
        return fLocalCredentialProvider;
    }
    
    /**
     * Gets the credentials for the job's user name with the given crypto module.
     * 
     * @param cryptoModule The crypto module to use.
     * @return The credentials.
     * @throws CredentialTransferException If a transfer error occurred.
     * @throws NoCredentialsException If no credentials are available.
     */
    public NontransferableCredentials getCredentials(final CryptoModule cryptoModule) throws CredentialTransferException, NoCredentialsException {
        // A fresh UserIdentity is built from the current user name on each call, so a later
        // setUserName changes which identity is looked up; fUserName may be null if it was never
        // set.
        final UserIdentity id = new UserIdentity(fUserName);
        // The result and any exception come straight from the provider. With the default provider
        // this always throws NoCredentialsException for this identity.
        return fLocalCredentialProvider.getCredentials(id, cryptoModule);
    }
    
    /**
     * Credential provider that never returns any credentials!
     */
    private static class EmptyCredentialProvider implements CredentialProviderLocal, Serializable {

        /**
         * Static nested class, so instances hold no reference to the JobInfo that created them.
         */
        @Override
        public NontransferableCredentials getCredentials(final UserIdentity identity, CryptoModule cryptoModule) throws NoCredentialsException {
            // Throws on every call whatever crypto module is passed, carrying the requested
            // identity so the caller can report which user had no credentials.
            throw new NoCredentialsException(identity);
        }
        
    }

}
