package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.util.Date;

import net.jini.id.Uuid;

/**
 * Represents a job and its state.
 */

public class JobInfo extends WorkUnitInfo
{    
    // Object fields
    protected String fTag = null;
    /**
     * Defaults to the largest int so an unset maximum never limits the worker count. Nothing in
     * this class checks that min is at most max.
     */
    private int fMaxWorkers = Integer.MAX_VALUE;
    private int fMinWorkers = 1;
    private boolean fRestartWorker = false;
    private boolean fAutoAttachFiles = false;
    private String[] fFileDepPathList = null;
    private String[] fAutoAttachedFileList = null;

    private String[] fPathList = null;
    private String fUserName = null;
    private byte[] fProductList = null;
    private Uuid[] fTasks = null;
    private LargeData fFileDepData = null;
    private LargeData fJobScopeData = null;
    private LargeData fAttachedFilePaths = null;
    private long fSubmitTime = -1;      // -1 if job hasn't been submitted
    private int fJobMLTypeNum;      // Used to store type of job
    private int fMATLABExecutionMode;
    /**
     * Starts as a provider that always throws NoCredentialsException, so the field is never null
     * by default and getCredentials fails until a real provider is set.
     */
    private CredentialProviderLocal fLocalCredentialProvider = new EmptyCredentialProvider();

    
    
    // Constructors ---------------------------------------------------    
    /**
     * Creates a JobInfo with default field values.
     */
    public JobInfo() {   
    }
        
    /**
     * Rebuilds a job that already exists, with its number, state and times. The credential
     * provider is not a parameter, so it stays the empty one.
     */
    public JobInfo(String name,
                   long timeout,
                   String tag,
                   long num,
                   int state,
                   long createTime,
                   long submitTime,
                   long startTime, 
                   long finishTime, 
                   long runningDuration,
                   int maxWorkers,
                   int minWorkers,
                   boolean restartWorker,
                   boolean autoAttachFiles,
                   String[] autoAttachedFileList,
                   String[] fileDependencies,
                   LargeData attachedFilePaths,
                   String[] pathDependencies,
                   String userName,
                   byte[] productList, 
                   Uuid[] tasks, 
                   LargeData fileDependenciesData,
                   LargeData jobScopeData,
                   int jobMLTypeNum,
                   int matlabExecutionMode,
                   ListenerInfo[] listenerInfo) {
        super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfo);
        this.fTag = tag;
        this.fMaxWorkers = maxWorkers;
        this.fMinWorkers = minWorkers;
        this.fRestartWorker = restartWorker;
        this.fAutoAttachFiles = autoAttachFiles;        
        this.fAutoAttachedFileList = autoAttachedFileList;
        this.fFileDepPathList = fileDependencies;
        this.fAttachedFilePaths = attachedFilePaths;
        this.fPathList = pathDependencies;
        this.fUserName = userName;
        this.fProductList = productList;
        this.fTasks = tasks;
        this.fFileDepData = fileDependenciesData;
        this.fJobScopeData = jobScopeData;
        this.fSubmitTime = submitTime;
        this.fJobMLTypeNum = jobMLTypeNum;  
        this.fMATLABExecutionMode = matlabExecutionMode; 
    }
    
    /**
     * Same as above but without LargeData arguments, so fFileDepData, fJobScopeData and
     * fAttachedFilePaths stay null.
     */
    public JobInfo(String name,
            long timeout,
            String tag,
            long num,
            int state,
            long createTime,
            long submitTime,
            long startTime, 
            long finishTime, 
            long runningDuration,
            int maxWorkers,
            int minWorkers,
            boolean restartWorker,
            boolean autoAttachFiles,
            String[] autoAttachedFileList,
            String[] fileDependencies,
            String[] pathDependencies,
            String userName,
            byte[] productList, 
            Uuid[] tasks,
            int jobMLTypeNum,
            int matlabExecutionMode,
            ListenerInfo[] listenerInfo) {
     super(name, timeout, num, state, createTime, startTime, finishTime, runningDuration, listenerInfo);
     this.fTag = tag;
     this.fMaxWorkers = maxWorkers;
     this.fMinWorkers = minWorkers;
     this.fRestartWorker = restartWorker;
     this.fAutoAttachFiles = autoAttachFiles;        
     this.fAutoAttachedFileList = autoAttachedFileList;
     this.fFileDepPathList = fileDependencies;
     this.fPathList = pathDependencies;
     this.fUserName = userName;
     this.fProductList = productList;
     this.fTasks = tasks;
     this.fSubmitTime = submitTime;
     this.fJobMLTypeNum = jobMLTypeNum;   
     this.fMATLABExecutionMode = matlabExecutionMode;
 }
    
    /**
     * Builds a new job with no number, times or tasks. fSubmitTime stays -1, so getSubmitTime
     * returns null, and fTasks stays null.
     */
    public JobInfo(String name,
                   long timeout,
                   String tag,
                   int maxWorkers,
                   int minWorkers,
                   boolean restartWorker,
                   boolean attachFiles,
                   String[] includedFiles,     
                   String[] fileDependencies,
                   LargeData attachedFilePaths,
                   String[] pathDependencies,
                   byte[] productList, 
                   LargeData fileDependenciesData,
                   LargeData jobScopeData,
                   int jobMLTypeNum,
                   int matlabExecutionMode,
                   String userName,
                   ListenerInfo[] listenerInfo) {

        super(name, timeout, listenerInfo);
        this.fTag = tag;
        this.fUserName = userName;
        this.fMaxWorkers = maxWorkers;
        this.fMinWorkers = minWorkers;
        this.fRestartWorker = restartWorker;
        this.fAutoAttachFiles = attachFiles;
        this.fAutoAttachedFileList = includedFiles;
        this.fFileDepPathList = fileDependencies;
        this.fAttachedFilePaths = attachedFilePaths;
        this.fPathList = pathDependencies;
        this.fProductList = productList;
        this.fFileDepData = fileDependenciesData;
        this.fJobScopeData = jobScopeData;   
        this.fJobMLTypeNum = jobMLTypeNum;  
        this.fMATLABExecutionMode = matlabExecutionMode;
    }
        
       /**
        * Same as above but without LargeData arguments; those three fields stay null.
        */
       public JobInfo(String name,
               long timeout,
               String tag,
               int maxWorkers,
               int minWorkers,
               boolean restartWorker,
               boolean attachFiles,
               String[] includedFiles,     
               String[] fileDependencies,
               String[] pathDependencies,
               byte[] productList, 
               int jobMLTypeNum,
               int matlabExecutionMode,
               String userName,
               ListenerInfo[] listenerInfo) {

           super(name, timeout, listenerInfo);
           this.fTag = tag;
           this.fUserName = userName;
           this.fMaxWorkers = maxWorkers;
           this.fMinWorkers = minWorkers;
           this.fRestartWorker = restartWorker;
           this.fAutoAttachFiles = attachFiles;
           this.fAutoAttachedFileList = includedFiles;
           this.fFileDepPathList = fileDependencies;
           this.fPathList = pathDependencies;
           this.fProductList = productList;  
           this.fJobMLTypeNum = jobMLTypeNum;
           this.fMATLABExecutionMode = matlabExecutionMode;
       }


    /**
     * Copy constructor
     * @param info the object to copy
     */
    public JobInfo(JobInfo info) {   
        // Shallow copy: arrays, LargeData objects and the credential provider are shared with the
        // source, so changing an array element shows in both.
        super(info.fName, info.fTimeout, info.fNum, info.fState, info.fCreateTime, info.fStartTime, 
                info.fFinishTime, info.fRunningDuration, info.fListenerInfo);
        this.fTag = info.fTag;
        this.fMaxWorkers = info.fMaxWorkers;
        this.fMinWorkers = info.fMinWorkers;
        this.fRestartWorker = info.fRestartWorker;
        this.fAutoAttachFiles = info.fAutoAttachFiles;
        this.fAutoAttachedFileList = info.fAutoAttachedFileList;
        this.fFileDepPathList = info.fFileDepPathList;
        this.fAttachedFilePaths = info.fAttachedFilePaths;
        this.fPathList = info.fPathList;
        this.fUserName = info.fUserName;
        this.fProductList = info.fProductList;
        this.fTasks = info.fTasks;
        this.fFileDepData = info.fFileDepData;
        this.fJobScopeData = info.fJobScopeData;
        this.fSubmitTime = info.fSubmitTime;
        this.fJobMLTypeNum = info.fJobMLTypeNum;
        this.fMATLABExecutionMode = info.fMATLABExecutionMode;
        this.fLocalCredentialProvider = info.fLocalCredentialProvider;
    }
    
    
    
            
    // Gets ------------------------------------------------------------    
    /**
     * Gets the job's tag
     * @return the tag
     */
    public String getTag() {
       return fTag;
    }
    
    /**
     * Gets a LargeData Object containing job file dependencies
     * @return fFileDepData
     */
    public LargeData getFileDepData() {
        return fFileDepData;
    }
    
    /**
     * Gets whether files are automatically attached
     * @return fAutoAttachFiles
     */
    public boolean getAutoAttachFiles() {
        return fAutoAttachFiles;
    }
    
    /**
     * Gets the File Dependency Path List
     * @return fFileDepPathList
     */
    public String[] getFileDepPathList() {
        // Getters return the stored array itself, not a copy. Changes made by the caller alter
        // this job.
        return fFileDepPathList;
    }
    
    /**
     * Gets the list of Automatically Attached File Names
     * @return fAutoAttachedFileList
     */
    public String[] getAutoAttachedFileList() {
        return fAutoAttachedFileList;
    }
    
    /**
     * Gets the LargeData object containing the attached file paths
     * @return fAttachedFilePaths
     */
    public LargeData getAttachedFilePaths() {
        return fAttachedFilePaths;
    }
    
    /**
     * Gets the Path dependencies of the job
     * @return fPathList
     */
    public String[] getPathList() {
        return fPathList;
    }
    
    /**
     * Gets a LargeData Object containing the job scope data
     * @return fJobScopeData
     */
    public LargeData getJobScopeData() {
        return fJobScopeData;
    }
    
    /**
     * Gets the max number of Workers for this job
     * @return fMaxWorkers
     */
    public int getMaxWorkers() {
        return fMaxWorkers;
    }

    /**
     * Gets the min number of Workers for this job
     * @return fMinWorkers
     */
    public int getMinWorkers() {
        return fMinWorkers;
    }

    /**
     * Gets the list of products this job is tied to
     * @return fProductList
     */
    public byte[] getProductList() {
        return fProductList;
    }

    /**
     * Checks if Worker restarts are allowed
     * @return fRestartWorker
     */
    public boolean isRestartWorker() {
        return fRestartWorker;
    }

    /**
     * Gets the list of Task ID's this job contains
     * @return fTasks
     */
    public Uuid[] getTasks() {
        return fTasks;
    }

    /**
     * Gets the User name this job is tied to
     * @return fUserName
     */
    public String getUserName() {
        return fUserName;
    }
    
    /**
     * Gets the job submit time
     * @return fSubmitTime or null
     */
    public Date getSubmitTime()
    {
        // Only the sentinel -1 maps to null; 0 gives the epoch Date. A new Date is made on each
        // call, so callers cannot change the stored time.
        return (fSubmitTime == -1) ? null : new Date(fSubmitTime);
    }
    
    /**
     * Raw int as stored; JobMLType's static predicates take values in this form.
     */
    public int getJobMLType(){
        return fJobMLTypeNum;
    }
    
    public int getMATLABExecutionMode(){
    	return fMATLABExecutionMode;
    }
    

    // Sets ------------------------------------------------------------
    /**
     * Sets the File Dependencies in the form of a LargeData Object
     * 
     * @param fileDeps
     */
     public void setFileDepData(LargeData fileDeps) {
         this.fFileDepData = fileDeps;
     }
     
     /**
      * Sets the Job Scope in the form of a LargeData Object
      * @param jobScope
      */
      public void setJobScopeData(LargeData jobScope) {
          this.fJobScopeData = jobScope;
      }

    /**
     * Sets whether to automatically include files
     * @param autoIncFiles
     */
     public void setAutoAttachFiles(boolean autoIncFiles) {
         this.fAutoAttachFiles = autoIncFiles;
     }

    /**
     * Sets a list of File Dependency Paths
     * @param fileDepPathList2
     */
    public void setFileDepPathList(String[] fileDepPathList2) {
        // Setters keep the caller's array reference, so later changes by the caller show here.
        this.fFileDepPathList = fileDepPathList2;
    }

    /**
     * Sets the list of Automatically Attached Files
     * @param incFiles
     */
    public void setAutoAttachedFileList(String[] incFiles) {
        this.fAutoAttachedFileList = incFiles;
    }
    
    /**
     * Sets the LargeData object containing the attached file paths
     * @param data
     */
    public void setAttachedFilePaths(LargeData data) {
        this.fAttachedFilePaths = data;
    }

    /**
     * Sets the jobMLType
     * @param type
     */
    public void setJobMLTypeNum(int type) {
        this.fJobMLTypeNum = type;
    }

    /**
     * Sets the Job's Max number of Workers
     * @param max
     */
    public void setMaxWorkers(int max) {
        this.fMaxWorkers = max;
    }

    /**
     * Sets the Job's Min number of Workers
     * @param min
     */
    public void setMinWorkers(int min) {
        this.fMinWorkers = min;
    }

    /**
     * Sets the Job's Path dependency list
     * @param paths
     */
    public void setPathList(String[] paths) {
        this.fPathList = paths;
    }

    /**
     * Sets the Job's product list
     * @param products
     */
    public void setProductList(byte[] products) {
        this.fProductList = products;
    }

    /**
     * Sets a boolean saying whether restart worker is allowed
     * @param bool
     */
     public void setRestartWorker(boolean bool) {
        this.fRestartWorker = bool;
    }

     /**
      * Sets the job's submit time
      * @param submitTime
      */
    public void setSubmitTime(long submitTime) {
        // Passing -1 makes getSubmitTime return null again.
        this.fSubmitTime = submitTime;

    }

    /**
     * Sets the Job Tag
     * @param tag
     */
     public void setTag(String tag) {
        this.fTag = tag;
    }

     /**
      * Sets the task IDs for this job
      * @param tasks
      */
    public void setTasks(Uuid tasks[]) {
        this.fTasks = tasks;
    }

    /**
     * Sets the User Name for this job
     * @param name
     */
    public void setUserName(String name) {
        this.fUserName = name;
    }
    
    /**
     * Sets the MATLAB Execution Mode for this job
     * @param mode
     */
    public void setMATLABExecutionMode(int mode) {
        this.fMATLABExecutionMode = mode;
    }
    /**
     * Sets the local credential provider
     * @param credentialProvider
     */
    public void setLocalCredentialProvider(CredentialProviderLocal credentialProvider) {
        // A null argument is stored as is; getCredentials would then throw NullPointerException
        // instead of NoCredentialsException.
        this.fLocalCredentialProvider = credentialProvider;
    }

    public CredentialProviderLocal getLocalCredentialProvider() {
        return fLocalCredentialProvider;
    }
    
    /**
     * The identity is built from the user name current at call time, so setUserName affects later
     * lookups. Provider exceptions pass through unchanged.
     */
    public NontransferableCredentials getCredentials(CryptoModule cryptoModule) 
        throws CredentialTransferException, NoCredentialsException
    {
        UserIdentity ui = new UserIdentity(fUserName);
        return fLocalCredentialProvider.getCredentials(ui, cryptoModule);
    }
    
    /**
     * Placeholder used until a real provider is set. It always refuses, reporting the requested
     * identity in the exception.
     */
    private static class EmptyCredentialProvider implements CredentialProviderLocal
    {
        @Override
        public NontransferableCredentials getCredentials(UserIdentity ui, CryptoModule cryptoModule)
            throws NoCredentialsException
        {
            throw new NoCredentialsException(ui);
        }
    }
}
