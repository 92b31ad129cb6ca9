/*
 * Exposes job-level operations to clients by forwarding each call to a local JobAccessLocal. Each
 * public method captures its arguments as final parameters, wraps the forwarding call in an
 * anonymous MethodHelper and runs it through InterruptibleUtils.execute, returning whatever
 * execute returns. Most setters and a handful of getters pass the stored AuthorisationContext as
 * the first argument. The remaining getters, along with setMATLABExecutionMode and setProductList,
 * forward only the IDs and values. The two key-value file methods use cancellable tasks that own
 * file streams instead of MethodHelper, and getJobStatusDataAsync uses MatlabAsyncExecutor and an
 * event adaptor rather than returning a value. The only state is the two final fields set in the
 * constructor, so calls need no particular order.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;
import com.mathworks.toolbox.distcomp.util.MatlabAsyncExecutor;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellableTaskUsingMultipleFileInputStreams;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellableTaskUsingMultipleFileOutputStreams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Client facing implementation of the {@link ClientJobAccess} interface. Each call is delegated
 * to the local {@link JobAccessLocal} implementation.
 */
public class ProxiedClientJobAccess extends ProxiedClientWorkUnitAccess implements ClientJobAccess {

    /**
     * The same object that the constructor passes to the superclass, kept here under its
     * JobAccessLocal type so the job-specific methods below can call it directly; it is final and
     * set only once, in the constructor.
     */
    private final JobAccessLocal fJobAccess;
    /**
     * The authorisation context of the client who owns this object.
     */
    protected final AuthorisationContext fAuthorisationContext;

    /**
     * Package-private, so only code in this package can build instances. Both arguments go to the
     * superclass and are also stored in this class's own fields. Nothing here checks them for
     * null.
     */
    ProxiedClientJobAccess( final JobAccessLocal jobAccess,
                            final AuthorisationContext authorisationContext ) {
        super( jobAccess, authorisationContext );
        fJobAccess = jobAccess;
        fAuthorisationContext = authorisationContext;
    }

    /**
     * Returns the Uuid array from the local createTask without changing it. jobIDs and taskInfos
     * are forwarded as given, with no length or null check in this class. The MJSException and
     * RemoteException that call() may throw do not appear in this signature, which declares only
     * CallableExecutionException, the exception InterruptibleUtils.execute declares.
     */
    public Uuid[] createTask( final Uuid[] jobIDs, final TaskInfo[] taskInfos ) throws CallableExecutionException {
        // The anonymous helper reads the final parameters and this instance's fields when its
        // call() runs, so nothing is copied before execute is reached.
        return InterruptibleUtils.execute( new MethodHelper<Uuid[]>() {
            public Uuid[] call() throws MJSException, RemoteException {
                return fJobAccess.createTask( fAuthorisationContext, jobIDs, taskInfos );
            }
        } );
    }

    /**
     * One of the few getters that forwards the caller's authorisation context. The others are
     * getJobScopeData, getAttachedFilePaths, getMATLABDrivePathMaps, getKeyValueStoreKeys and
     * getKeyValueStoreEntry; the plain property getters further down pass only the IDs.
     */
    public LargeData[] getFileDepData( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<LargeData[]>() {
            public LargeData[] call() throws MJSException, RemoteException {
                return fJobAccess.getFileDepData( fAuthorisationContext, jobIDs );
            }
        } );
    }

    /**
     * Returns job-scope data as LargeData, the same type that setJobScopeData accepts, so a value
     * read here can be passed back to the setter unchanged.
     */
    public LargeData[] getJobScopeData( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<LargeData[]>() {
            public LargeData[] call() throws MJSException, RemoteException {
                return fJobAccess.getJobScopeData( fAuthorisationContext, jobIDs );
            }
        } );
    }

    /**
     * Attached file paths travel as LargeData rather than as String arrays, unlike
     * getFileDepPathList and getAutoAttachedFileList below.
     */
    public LargeData[] getAttachedFilePaths( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<LargeData[]>() {
            public LargeData[] call() throws MJSException, RemoteException {
                return fJobAccess.getAttachedFilePaths( fAuthorisationContext, jobIDs );
            }
        } );
    }

    /**
     * Read side of setMATLABDrivePathMaps. Like the other LargeData getters it passes the
     * authorisation context along with the job IDs.
     */
    public LargeData[] getMATLABDrivePathMaps( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<LargeData[]>() {
            public LargeData[] call() throws MJSException, RemoteException {
                return fJobAccess.getMATLABDrivePathMaps( fAuthorisationContext, jobIDs );
            }
        } );
    }

    /**
     * The String[][] is forwarded as one reference, so its inner arrays are shared with the local
     * implementation and not copied in this class.
     */
    public void setAuthorisedUsers( final Uuid[] jobIDs, final String[][] authorisedUsers ) throws CallableExecutionException {
        // The helper is typed Void, so call() has to return null, since Void has no instances. The
        // value that execute returns is then discarded.
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setAuthorisedUsers( fAuthorisationContext, jobIDs, authorisedUsers );
                return null;
            }
        } );
    }

    /**
     * The boolean array is forwarded as given. Reading the setting back goes through
     * getAutoAddClientPath, which does not send the authorisation context.
     */
    public void setAutoAddClientPath( final Uuid[] jobIDs, final boolean[] autoAddClientPath ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setAutoAddClientPath( fAuthorisationContext, jobIDs, autoAddClientPath );
                return null;
            }
        } );
    }

    public void setAutoAttachFiles( final Uuid[] jobIDs, final boolean[] autoAttachFiles ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setAutoAttachFiles( fAuthorisationContext, jobIDs, autoAttachFiles );
                return null;
            }
        } );
    }

    /**
     * Sets file dependency data as LargeData. The path list travels separately through
     * setFileDepPathList, and this class does not keep the two consistent.
     */
    public void setFileDepData( final Uuid[] jobIDs, final LargeData[] fileDependencies ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setFileDepData( fAuthorisationContext, jobIDs, fileDependencies );
                return null;
            }
        } );
    }

    public void setFileDepPathList( final Uuid[] jobIDs, final String[][] fileDependenciesPathList ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setFileDepPathList( fAuthorisationContext, jobIDs, fileDependenciesPathList );
                return null;
            }
        } );
    }

    public void setAutoAttachedFileList( final Uuid[] jobIDs, final String[][] filePaths ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setAutoAttachedFileList( fAuthorisationContext, jobIDs, filePaths );
                return null;
            }
        } );
    }

    /**
     * Along with the next two setters, this writes a LargeData array with the authorisation
     * context. The matching getters above also pass the context, unlike most getters in this
     * class.
     */
    @Override
    public void setJobScopeData(final Uuid[] jobIDs, final LargeData[] jobScopeData) throws CallableExecutionException {
        InterruptibleUtils.execute(new MethodHelper<Void>() {
            @Override
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setJobScopeData( fAuthorisationContext, jobIDs, jobScopeData );
                return null;
            }
        } );
    }
    
    @Override
    public void setAttachedFilePaths(final Uuid[] jobIDs, final LargeData[] jobAttachedFiles) throws CallableExecutionException {
        InterruptibleUtils.execute(new MethodHelper<Void>() {
            @Override
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setAttachedFilePaths( fAuthorisationContext, jobIDs, jobAttachedFiles );
                return null;
            }
        } );
    }
    
    @Override
    public void setMATLABDrivePathMaps(final Uuid[] jobIDs, final LargeData[] drivePathMaps) throws CallableExecutionException {
        InterruptibleUtils.execute(new MethodHelper<Void>() {
            @Override
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setMATLABDrivePathMaps( fAuthorisationContext, jobIDs, drivePathMaps );
                return null;
            }
        } );
    }

    /**
     * The worker counts are forwarded as given. No range rule, such as a minimum not exceeding a
     * maximum, is applied here, so setMinWorkers and setMaxWorkers can be called in either order
     * as far as this class is concerned.
     */
    public void setMaxWorkers( final Uuid[] jobIDs, final int[] maxWorkers ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setMaxWorkers( fAuthorisationContext, jobIDs, maxWorkers );
                return null;
            }
        } );
    }

    public void setMinWorkers( final Uuid[] jobIDs, final int[] minWorkers ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setMinWorkers( fAuthorisationContext, jobIDs, minWorkers );
                return null;
            }
        } );
    }

    /**
     * Thread counts are forwarded in the same way as worker counts, with no check in this class.
     */
    public void setNumThreads( final Uuid[] jobIDs, final int[] numthreads ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setNumThreads( fAuthorisationContext, jobIDs, numthreads );
                return null;
            }
        } );
    }

    /**
     * The path list and the count from setNumPathsToAppend are set by separate calls. Nothing in
     * this class ties them together, so a caller that needs both must make both calls.
     */
    public void setPathList( final Uuid[] jobIDs, final String[][] pathList ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setPathList( fAuthorisationContext, jobIDs, pathList );
                return null;
            }
        } );
    }

    public void setNumPathsToAppend( final Uuid[] jobIDs, final int[] numbers ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setNumPathsToAppend( fAuthorisationContext, jobIDs, numbers );
                return null;
            }
        } );
    }

    public void setRestartWorker( final Uuid[] jobIDs, final boolean[] restartWorker ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setRestartWorker( fAuthorisationContext, jobIDs, restartWorker );
                return null;
            }
        } );
    }

    /**
     * This method and the next name their ID parameter uuids rather than jobIDs, but they forward
     * in the same way, together with the authorisation context.
     */
    public void setTag( final Uuid[] uuids, final String[] tags ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setTag( fAuthorisationContext, uuids, tags );
                return null;
            }
        } );
    }

    public void setApiTag( final Uuid[] uuids, final String[] apiTags ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setApiTag( fAuthorisationContext, uuids, apiTags );
                return null;
            }
        } );
    }
    public void setUserName( final Uuid[] jobIDs, final String[] userNames ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setUserName( fAuthorisationContext, jobIDs, userNames );
                return null;
            }
        } );
    }

    /**
     * Only the variable names are set here; their values go through setEnvironmentVariableValues.
     * This class makes no check that the two calls agree in size.
     */
    public void setEnvironmentVariableNames( final Uuid[] jobIDs, final String[][] environmentValues ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setEnvironmentVariableNames( fAuthorisationContext, jobIDs, environmentValues );
                return null;
            }
        } );
    }

    /**
     * The values are typed Serializable, so each entry can be any serializable object. They are
     * forwarded without inspection.
     */
    public void setEnvironmentVariableValues( final Uuid[] jobIDs, final Serializable[] environmentValues ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {
            
            public Void call() throws MJSException, RemoteException {
                fJobAccess.setEnvironmentVariableValues( fAuthorisationContext, jobIDs, environmentValues );
                return null;
            }
        } );
    }

    /**
     * tasksToSubmit is a Uuid[][] forwarded whole alongside jobIDs. Its shape is not checked in
     * this class.
     */
    public void submit( final Uuid[] jobIDs, final Uuid[][] tasksToSubmit ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.submit( fAuthorisationContext, jobIDs, tasksToSubmit );
                return null;
            }
        } );
    }

    /**
     * Read side of setAuthorisedUsers. Unlike the setter, it passes no authorisation context, only
     * the job IDs.
     */
    public String[][] getAuthorisedUsers( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[][]>() {
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getAuthorisedUsers( jobIDs );
            }
        } );
    }

    public boolean[] getAutoAddClientPath( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<boolean[]>() {
            public boolean[] call() throws MJSException, RemoteException {
                return fJobAccess.getAutoAddClientPath( jobIDs );
            }
        } );
    }

    public boolean[] getAutoAttachFiles( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<boolean[]>() {
            public boolean[] call() throws MJSException, RemoteException {
                return fJobAccess.getAutoAttachFiles( jobIDs );
            }
        } );
    }

    public String[][] getFileDepPathList( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[][]>() {
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getFileDepPathList( jobIDs );
            }
        } );
    }

    public String[][] getAutoAttachedFileList( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[][]>() {
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getAutoAttachedFileList( jobIDs );
            }
        } );
    }

    /**
     * The execution modes come back as raw ints, and this class does not interpret them.
     * setMATLABExecutionMode takes the same int form.
     */
    public int[] getMATLABExecutionMode( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fJobAccess.getMATLABExecutionMode( jobIDs );
            }
        } );
    }

    /**
     * This getter and the following ones through isRestartWorker each forward only the ID array
     * and return the local result unchanged.
     */
    public int[] getMaxWorkers( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fJobAccess.getMaxWorkers( jobIDs );
            }
        } );
    }

    public int[] getMinWorkers( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fJobAccess.getMinWorkers( jobIDs );
            }
        } );
    }

    public int[] getNumThreads( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fJobAccess.getNumThreads( jobIDs );
            }
        } );
    }

    public String[][] getPathList( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[][]>() {
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getPathList( jobIDs );
            }
        } );
    }

    public int[] getNumPathsToAppend( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<int[]>() {
            public int[] call() throws MJSException, RemoteException {
                return fJobAccess.getNumPathsToAppend( jobIDs );
            }
        } );
    }

    /**
     * The byte[][] is returned exactly as the local implementation produces it. This class does
     * not parse the bytes.
     */
    public byte[][] getProductList( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<byte[][]>() {
            public byte[][] call() throws MJSException, RemoteException {
                return fJobAccess.getProductList( jobIDs );
            }
        } );
    }

    /**
     * Returns one Date array for the given IDs, as produced by the local getSubmitTime. There is
     * no matching setter in this class.
     */
    public Date[] getSubmitTime( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<Date[]>() {
            public Date[] call() throws MJSException, RemoteException {
                return fJobAccess.getSubmitTime( uuids );
            }
        } );
    }

    public String[] getTag( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[]>() {
            public String[] call() throws MJSException, RemoteException {
                return fJobAccess.getTag( uuids );
            }
        } );
    }

    public String[] getApiTag( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[]>() {
            public String[] call() throws MJSException, RemoteException {
                return fJobAccess.getApiTag( uuids );
            }
        } );
    }

    /**
     * Returns the task IDs as a Uuid[][], the same nested shape that submit accepts for
     * tasksToSubmit.
     */
    public Uuid[][] getTasks( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<Uuid[][]>() {
            public Uuid[][] call() throws MJSException, RemoteException {
                return fJobAccess.getTasks( uuids );
            }
        } );
    }

    public String[] getUserName( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[]>() {
            public String[] call() throws MJSException, RemoteException {
                return fJobAccess.getUserName( uuids );
            }
        } );
    }

    public String[] getMATLABRelease( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[]>() {
            public String[] call() throws MJSException, RemoteException {
                return fJobAccess.getMATLABRelease( uuids );
            }
        } );
    }

    @Override
    public String[][] getEnvironmentVariableNames( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<String[][]>() {
            
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getEnvironmentVariableNames( uuids );
            }
        } );
    }
    /**
     * Read counterpart of setRestartWorker, named with an is prefix instead of get.
     */
    public boolean[] isRestartWorker( final Uuid[] uuids ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<boolean[]>() {
            public boolean[] call() throws MJSException, RemoteException {
                return fJobAccess.isRestartWorker( uuids );
            }
        } );
    }

    /**
     * Unlike the other setters in this class, this one and setProductList forward no authorisation
     * context; only the IDs and values reach the local call.
     */
    public void setMATLABExecutionMode( final Uuid[] jobIDs, final int[] matlabExecutionModes ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setMATLABExecutionMode( jobIDs, matlabExecutionModes );
                return null;
            }
        } );
    }

    /**
     * Write side of getProductList. The byte arrays are passed by reference without any copy or
     * parsing.
     */
    public void setProductList( final Uuid[] jobIDs, final byte[][] productList ) throws CallableExecutionException {
        InterruptibleUtils.execute( new MethodHelper<Void>() {

            public Void call() throws MJSException, RemoteException {
                fJobAccess.setProductList( jobIDs, productList );
                return null;
            }
        } );
    }

    /**
     * Synchronous counterpart of getJobStatusDataAsync. Both call the same local getStatusData,
     * but this one returns the array to the caller.
     */
    public JobStatusData[] getStatusData( final Uuid[] jobIDs ) throws CallableExecutionException {
        return InterruptibleUtils.execute( new MethodHelper<JobStatusData[]>() {

            public JobStatusData[] call() throws MJSException, RemoteException {
                return fJobAccess.getStatusData( jobIDs );
            }
        } );
    }

    /**
     * The key-value store methods all pass the authorisation context, reads included, unlike the
     * plain property getters above.
     */
    public String[][] getKeyValueStoreKeys(final Uuid[] jobIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(new MethodHelper<String[][]>() {
            
            public String[][] call() throws MJSException, RemoteException {
                return fJobAccess.getKeyValueStoreKeys(fAuthorisationContext, jobIDs);
            }
        });
    }

    /**
     * Keys and LargeData values are forwarded as separate arrays. putKeyValueStoreEntryFromFile
     * sends file contents through streams to a local method of the same name instead.
     */
    public void putKeyValueStoreEntry(final Uuid[] jobIDs, final String[] keys, final LargeData[] values) throws CallableExecutionException {
        InterruptibleUtils.execute(new MethodHelper<Void>() {
            
            public Void call() throws MJSException, RemoteException {
                
                fJobAccess.putKeyValueStoreEntry(fAuthorisationContext, jobIDs, keys, values);
                return null;
            }
        });
    }

    /**
     * Returns the stored entries as LargeData. readKeyValueStoreEntryToFile is the variant that
     * writes them into files.
     */
    public LargeData[] getKeyValueStoreEntry(final Uuid[] jobIDs, final String[] keys) throws CallableExecutionException {
        return InterruptibleUtils.execute(new MethodHelper<LargeData[]>() {
            
            public LargeData[] call() throws MJSException, RemoteException {
                return fJobAccess.getKeyValueStoreEntry(fAuthorisationContext, jobIDs, keys);
            }
        });
    }

    @Override
    public void putKeyValueStoreEntryFromFile(final Uuid[] jobs, final String[] keys, final String[] filePaths)
            throws CallableExecutionException, FileNotFoundException {
        // Builds one File per path, keeping the order of filePaths. A null filePaths array, or a
        // null element in it, makes the stream throw NullPointerException before any task runs.
        final File[] files = Arrays.stream(filePaths)
                                   .map(File::new)
                                   .toArray(File[]::new);
        // The task base class receives the files and supplies their input streams through
        // getInputStreams() inside doCall. This method never opens or closes a stream itself.
        InterruptibleUtils.execute(new CancellableTaskUsingMultipleFileInputStreams<Void>(files) {
            @Override
            public Void doCall() throws MJSException, RemoteException {
                // Same local method name as the LargeData put, but this overload takes the input
                // streams as the values.
                fJobAccess.putKeyValueStoreEntry(fAuthorisationContext, jobs, keys, getInputStreams());
                return null;
            }
        });
    }

    @Override
    public void readKeyValueStoreEntryToFile(final Uuid[] jobs, final String[] keys, final String[] filePaths)
            throws CallableExecutionException, FileNotFoundException {
        // Same path-to-File conversion as the put above, with the same order and null behaviour.
        final File[] files = Arrays.stream(filePaths)
                                   .map(File::new)
                                   .toArray(File[]::new);
        // The output-stream task base class is given the target files and supplies their streams
        // through getOutputStreams() inside doCall.
        InterruptibleUtils.execute(new CancellableTaskUsingMultipleFileOutputStreams<Void>(files) {
            @Override
            public Void doCall() throws MJSException, RemoteException {
                // The local readKeyValueStoreEntry receives the output streams in place of
                // returning LargeData. doCall returns null because the method has no result.
                fJobAccess.readKeyValueStoreEntry(fAuthorisationContext, jobs, keys, getOutputStreams());
                return null;
            }
        });
    }

    /**
     * Removes entries by key with the authorisation context. Key and job arrays are forwarded as
     * given.
     */
    public void removeKeyValueEntry(final Uuid[] jobIDs, final String[] keys) throws CallableExecutionException {
        InterruptibleUtils.execute(new MethodHelper<Void>() {
            
            public Void call() throws MJSException, RemoteException {
                
                fJobAccess.removeKeyValueEntry(fAuthorisationContext, jobIDs, keys);
                return null;
            }
        });
    }

    /**
     * Does not go through InterruptibleUtils. The callable and the adaptor are handed to
     * MatlabAsyncExecutor.execute, and the JobStatusData array from call() is not returned to the
     * caller of this method.
     */
    public void getJobStatusDataAsync( final Uuid[] id, final MatlabEventAdaptor adaptor ) throws CallableExecutionException {
        MatlabAsyncExecutor.execute( new MatlabAsyncExecutor.MatlabCallable<JobStatusData[]>() {
            @Override
            public JobStatusData[] call() throws MJSException, RemoteException {
                return fJobAccess.getStatusData( id );
            }
        }, adaptor );
    }
}
