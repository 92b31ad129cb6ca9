/*
 * Serves a job's read-mostly properties from values captured when the wrapper is built, and
 * forwards every other call to an underlying JobAccessLocal. Each cached getter asks the inherited
 * isCached whether the request can be answered locally; if so it wraps the stored value in a
 * one-element result array, and if not it calls the delegate with the same ids. Every setter, the
 * task, status and key-value methods, and the remaining getters always go to the delegate. The
 * value-taking constructor leaves the delegate unset, so setUnderlyingJobAccess has to run before
 * any call that reaches fJobAccess, or that call throws NullPointerException.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Class used as wrapper around underlying JobAccess instance implementation
 * - returns JobAccess properties from a locally cached set of values.
 */
public class PreCachedJobAccess extends PreCachedWorkUnitAccess implements
                JobAccessLocal {

    /**
     * The class is Serializable through its interfaces, so a fixed serialVersionUID keeps the
     * stream identifier from being derived from the class shape, which would change whenever
     * members are added or removed.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Not final because it is set after construction by setUnderlyingJobAccess. It is volatile so
     * that a thread calling a delegating method sees the reference written by whichever thread set
     * it, without extra locking.
     */
    private volatile JobAccessLocal fJobAccess;

    // Cache the following properties:
    private final int fNumThreads;
    /**
     * The constructor stores the caller's array reference, and getProductList places that same
     * reference inside its result. Changing the bytes after construction, or through a returned
     * result, changes what later cached reads return.
     */
    private final byte[] fProductList;
    /**
     * Held by reference like fProductList. A cached getPathList result shares this String array
     * rather than a copy.
     */
    private final String[] fPathList;
    /**
     * Returned unchanged on a cache hit. Nothing in this class relates it to the length of
     * fPathList, so keeping the two consistent is up to the code that builds the wrapper.
     */
    private final int fNumPathsToAppend;
    /**
     * The three ByteArrayItem fields are not returned as they are. Each cached read calls
     * ByteBufferItem.create on the item, so every call hands back a new LargeData built from the
     * stored item. These fields are also passed to the two-argument isCached, so the cache
     * decision for them can depend on the item itself and not only on the ids.
     */
    private final ByteArrayItem fMatlabDrivePathMaps;
    /**
     * Shared by reference with the array passed to the constructor, as are the other String array
     * fields below.
     */
    private final String[] fFileDepPathList;
    private final String[] fAutoAttachedFileList;
    /**
     * Read by getAttachedFilePaths through the same isCached(id, item) check as
     * fMatlabDrivePathMaps and fFileDepData.
     */
    private final ByteArrayItem fAttachedFilePaths;
    private final ByteArrayItem fFileDepData;
    /**
     * Returned only on a cache hit. setMATLABExecutionMode forwards to the delegate without
     * changing this field, so later cached reads keep the value captured at construction.
     */
    private final int fMatlabExecutionMode;
    private final String fMatlabRelease;

    /**
     * The copy is shallow. The new wrapper shares the source's arrays, its ByteArrayItems and its
     * current delegate reference. The superclass part is copied first through super(that), so any
     * inherited state the cache checks rely on comes over from the same instance.
     */
    protected PreCachedJobAccess( final PreCachedJobAccess that ) {
        super( that );
        // Copies whatever delegate the source holds at this moment. If the source has not been
        // given one yet, the copy starts with null as well and needs its own
        // setUnderlyingJobAccess call.
        fJobAccess = that.fJobAccess;
        fNumThreads = that.fNumThreads;
        fProductList = that.fProductList;
        fPathList = that.fPathList;
        fNumPathsToAppend = that.fNumPathsToAppend;
        fMatlabDrivePathMaps = that.fMatlabDrivePathMaps;
        fFileDepPathList = that.fFileDepPathList;
        fAutoAttachedFileList = that.fAutoAttachedFileList;
        fAttachedFilePaths = that.fAttachedFilePaths;
        fFileDepData = that.fFileDepData;
        fMatlabExecutionMode = that.fMatlabExecutionMode;
        fMatlabRelease = that.fMatlabRelease;        
    }

    /**
     * Builds a wrapper whose cached values are fixed for its lifetime, since every cache field is
     * final. The delegate is not supplied here, so the object is not usable for forwarded calls
     * until setUnderlyingJobAccess is called. None of the arguments are checked or copied, and
     * null arrays or items are stored as given.
     */
    public PreCachedJobAccess( final Uuid   uuid,
                               final long    objectModTime,
                               final int     numThreads,
                               final byte[]  productList,
                               final String[] pathList,
                               final int     numPathsToAppend,
                               final ByteArrayItem preCachedMatlabDrivePathMaps,
                               final String[] fileDepPathList,
                               final String[] preCachedAutoAttachedFileList,
                               final ByteArrayItem preCachedAttachedFilePaths,
                               final ByteArrayItem preCachedFileDepData,
                               final int matlabExecutionMode,
                               final String matlabRelease) {
        // The identity and modification time go to the superclass. The constructor itself does not
        // use them.
        super( uuid, objectModTime );
        fNumThreads = numThreads;
        fProductList = productList;
        fPathList = pathList;
        fNumPathsToAppend = numPathsToAppend;
        fMatlabDrivePathMaps = preCachedMatlabDrivePathMaps;
        fFileDepPathList = fileDepPathList;
        fAutoAttachedFileList = preCachedAutoAttachedFileList;
        fAttachedFilePaths = preCachedAttachedFilePaths;
        fFileDepData = preCachedFileDepData;
        fMatlabExecutionMode = matlabExecutionMode;
        fMatlabRelease = matlabRelease;
    }

    /**
     * Points both this class and the superclass at the same underlying object. The superclass's
     * own forwarding and this class's fJobAccess calls then reach one implementation. Setting only
     * one of them would leave the other null, or pointing at a different delegate.
     */
    protected void setUnderlyingJobAccess( final JobAccessLocal underlying ) {
        super.setUnderlyingWorkUnitAccess( underlying );
        fJobAccess = underlying;
    }
    
    /** {@inheritDoc} */
    public void initRemoteInputStreamExporterFactory( final ExporterFactory factory ) {
        // Exporter setup is not cached and goes straight to the delegate, so it needs the delegate
        // to be set already.
        fJobAccess.initRemoteInputStreamExporterFactory( factory );
    }
    
    /** {@inheritDoc} */
    public void initRemoteOutputStreamExporterFactory( final ExporterFactory factory ) {
        // Same as the input-stream variant, for the output-stream exporter factory.
        fJobAccess.initRemoteOutputStreamExporterFactory( factory );
    }
    
    /** {@inheritDoc} */
    public int[] getNumThreads( final Uuid id[] ) throws MJSException, RemoteException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new int[] { fNumThreads } : fJobAccess.getNumThreads( id );
    }

    /** {@inheritDoc} */
    public byte[][] getProductList( final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new byte[][] { fProductList } : fJobAccess.getProductList( id );
    }

    /** {@inheritDoc} */
    public String[][] getPathList( final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new String[][] { fPathList } : fJobAccess.getPathList( id );
    }

    /** {@inheritDoc} */
    public int[] getNumPathsToAppend( final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new int[] { fNumPathsToAppend } : fJobAccess.getNumPathsToAppend( id );
    }

    /** {@inheritDoc} */
    public LargeData[] getMATLABDrivePathMaps( final AuthorisationContext ctx, final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id, fMatlabDrivePathMaps ) ? new LargeData[] { ByteBufferItem.create( fMatlabDrivePathMaps ) } : fJobAccess.getMATLABDrivePathMaps( ctx, id );
    }

    /** {@inheritDoc} */
    public String[][] getFileDepPathList(final Uuid[] id) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new String[][] { fFileDepPathList } : fJobAccess.getFileDepPathList( id );
    }
    
    /** {@inheritDoc} */
    public String[][] getAutoAttachedFileList(final Uuid[] id) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new String[][] { fAutoAttachedFileList } : fJobAccess.getAutoAttachedFileList( id );
    }

    /** {@inheritDoc} */
    public LargeData[] getAttachedFilePaths(final AuthorisationContext ctx, final Uuid[] id) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id, fAttachedFilePaths ) ? new LargeData[] { ByteBufferItem.create( fAttachedFilePaths ) } : fJobAccess.getAttachedFilePaths( ctx, id );
    }
    
    /** {@inheritDoc} */

    public LargeData[] getFileDepData(final AuthorisationContext ctx, final Uuid[] id) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:        
        return isCached( id, fFileDepData ) ? new LargeData[] { ByteBufferItem.create( fFileDepData ) } : fJobAccess.getFileDepData( ctx, id );
    }
    
    /** {@inheritDoc} */
    public int[] getMATLABExecutionMode( final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new int[] { fMatlabExecutionMode } : fJobAccess.getMATLABExecutionMode( id );
    }

    /** {@inheritDoc} */
    public String[] getMATLABRelease( final Uuid id[] ) throws RemoteException, MJSException {
        // The cache is only valid when a single object is asked for:
        return isCached( id ) ? new String[] { fMatlabRelease } : fJobAccess.getMATLABRelease( id );
    }

    // ------------------------------------------
    // ------------------------------------------
    // Remainder are delegate methods to
    // the underlying delegate.
    // ------------------------------------------
    // ------------------------------------------

    public Uuid[] createTask( final AuthorisationContext ctx, final Uuid[] id, final TaskInfo[] info ) throws RemoteException, MJSException
    {   
        // Creating tasks always reaches the delegate. The ids, the TaskInfo array and the returned
        // Uuid array pass through unchanged.
        return fJobAccess.createTask( ctx, id, info );
    }

    /**
     * Job-scope data is not among the cached properties, so every read goes to the delegate
     * whatever ids are asked for.
     */
    public LargeData[] getJobScopeData( final AuthorisationContext ctx, final Uuid[] id ) throws RemoteException, MJSException
    {   
        return fJobAccess.getJobScopeData( ctx, id );
    }

    /**
     * Each setter from here on forwards its arguments unchanged and touches none of the cached
     * fields.
     */
    public void setAuthorisedUsers( final AuthorisationContext ctx, final Uuid[] id, final String[][] data ) throws RemoteException, MJSException
    {
        fJobAccess.setAuthorisedUsers( ctx, id, data );
    }

    public void setAutoAddClientPath(final AuthorisationContext ctx, final Uuid[] id, final boolean[] data) throws RemoteException, MJSException {
        fJobAccess.setAutoAddClientPath( ctx, id, data );
    }
    
    public void setAutoAttachFiles(final AuthorisationContext ctx, final Uuid[] id, final boolean[] data) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachFiles( ctx, id, data );
    }

    /**
     * The new data reaches the delegate only. A later getFileDepData that is answered from the
     * cache still rebuilds its result from fFileDepData as captured at construction.
     */
    public void setFileDepData(final AuthorisationContext ctx, final Uuid[] id, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setFileDepData( ctx, id, data );
    }
    
    /**
     * Also pairs with a cached getter, getFileDepPathList, which is not updated by this call.
     */
    public void setFileDepPathList(final AuthorisationContext ctx, final Uuid[] id, final String[][] data) throws RemoteException, MJSException {
        fJobAccess.setFileDepPathList( ctx, id, data );
    }

    public void setAutoAttachedFileList(final AuthorisationContext ctx, final Uuid[] id, final String[][] data) throws RemoteException, MJSException {
        fJobAccess.setAutoAttachedFileList( ctx, id, data );
    }

    /**
     * Job-scope data has no cached copy, so the setter and getJobScopeData both go to the delegate
     * and stay consistent with each other.
     */
    public void setJobScopeData(final AuthorisationContext ctx, final Uuid[] id, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setJobScopeData( ctx, id, data );
    }

    public void setAttachedFilePaths(final AuthorisationContext ctx, final Uuid[] id, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setAttachedFilePaths( ctx, id, data );
    }

    /**
     * The cached fMatlabDrivePathMaps is left as it was. Only reads that isCached turns away see
     * the value written here.
     */
    public void setMATLABDrivePathMaps(final AuthorisationContext ctx, final Uuid[] id, final LargeData[] data) throws RemoteException, MJSException {
        fJobAccess.setMATLABDrivePathMaps( ctx, id, data );
    }

    public void setMaxWorkers(final AuthorisationContext ctx, final Uuid[] id, final int[] data) throws RemoteException, MJSException {
        fJobAccess.setMaxWorkers( ctx, id, data );
    }

    public void setMinWorkers(final AuthorisationContext ctx, final Uuid[] id, final int[] data) throws RemoteException, MJSException {
        fJobAccess.setMinWorkers( ctx, id, data );
    }

    /**
     * As with the other setters for cached properties, fNumThreads keeps its construction value
     * after this call.
     */
    public void setNumThreads(final AuthorisationContext ctx, final Uuid[] id, final int[] data) throws RemoteException, MJSException {
        fJobAccess.setNumThreads( ctx, id, data );
    }

    /**
     * Updates the delegate's path list while fPathList and fNumPathsToAppend stay unchanged in
     * this wrapper.
     */
    public void setPathList(final AuthorisationContext ctx, final Uuid[] id, final String[][] data) throws RemoteException, MJSException {
        fJobAccess.setPathList( ctx, id, data );
    }

    public void setNumPathsToAppend(final AuthorisationContext ctx, final Uuid[] id, final int[] data) throws RemoteException, MJSException {
        fJobAccess.setNumPathsToAppend( ctx, id, data );
    }

    public void setRestartWorker( final AuthorisationContext ctx, final Uuid[] id, final boolean[] data ) throws RemoteException, MJSException {
        fJobAccess.setRestartWorker( ctx, id, data );
    }

    public void setTag(final AuthorisationContext ctx, final Uuid[] id, final String[] data) throws RemoteException, MJSException {
        fJobAccess.setTag( ctx, id, data );
    }

    public void setApiTag(final AuthorisationContext ctx, final Uuid[] id, final String[] data) throws RemoteException, MJSException {
        fJobAccess.setApiTag( ctx, id, data );
    }

    public void setUserName(final AuthorisationContext ctx, final Uuid[] id, final String[] data) throws RemoteException, MJSException {
        fJobAccess.setUserName( ctx, id, data );
    }

    public void setEnvironmentVariableNames(final AuthorisationContext ctx, final Uuid[] id, final String[][] data ) throws RemoteException, MJSException {
        fJobAccess.setEnvironmentVariableNames( ctx, id, data );

    }

    /**
     * The values are passed as Serializable so the delegate receives them as given. No getter for
     * these values is defined in this class.
     */
    public void setEnvironmentVariableValues( final AuthorisationContext ctx, final Uuid[] id, final Serializable[] data ) throws RemoteException, MJSException {
        fJobAccess.setEnvironmentVariableValues( ctx, id, data );
    }

    /**
     * Submission passes the per-job Uuid arrays through to the delegate without inspecting them.
     */
    public void submit(final AuthorisationContext ctx, final Uuid[] id, final Uuid[][] data) throws RemoteException, MJSException {
        fJobAccess.submit( ctx, id, data );
    }

    /**
     * Getters from here on have no cached value and query the delegate for every call, even when a
     * single cached id is requested.
     */
    public String[][] getAuthorisedUsers(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getAuthorisedUsers( id );
    }

    public boolean[] getAutoAddClientPath(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getAutoAddClientPath( id );
    }
    
    public boolean[] getAutoAttachFiles(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getAutoAttachFiles( id );
    }
    
    public int[] getMaxWorkers(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getMaxWorkers( id );
    }

    public int[] getMinWorkers(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getMinWorkers( id );
    }

    /**
     * Submit time is always fetched from the delegate, so it can change after the wrapper is built
     * without affecting this class.
     */
    public Date[] getSubmitTime(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getSubmitTime( id );
    }

    public String[] getTag(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getTag( id );
    }

    public String[] getApiTag(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getApiTag( id );
    }

    /**
     * Returns one Uuid array per requested id, straight from the delegate.
     */
    public Uuid[][] getTasks(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getTasks( id );
    }

    /**
     * This overload adds an int array per id and returns one more level of nesting. How the ints
     * are interpreted is left to the delegate.
     */
    public Uuid[][][] getTasks(final Uuid[] id, final int[][] data) throws RemoteException, MJSException {
        return fJobAccess.getTasks( id, data );
    }

    public String[] getUserName(final Uuid[] id) throws RemoteException, MJSException {
        return fJobAccess.getUserName( id );
    }

    public String[][] getEnvironmentVariableNames( final Uuid[] id ) throws RemoteException, MJSException {
        return fJobAccess.getEnvironmentVariableNames( id );
    }

    public boolean[] isRestartWorker( final Uuid[] id ) throws RemoteException, MJSException {
        return fJobAccess.isRestartWorker( id );
    }
    
    /**
     * Unlike most setters here, this one takes no AuthorisationContext and forwards only the ids
     * and values.
     */
    public void setMATLABExecutionMode(Uuid[] ids, int[] values) throws RemoteException, MJSException {
        fJobAccess.setMATLABExecutionMode(ids, values);
    }

    /**
     * Also has no AuthorisationContext. The cached fProductList, which getProductList returns on a
     * cache hit, is not updated.
     */
    public void setProductList(Uuid[] id, byte[][] productLists) throws RemoteException, MJSException{
        fJobAccess.setProductList(id, productLists);
    }

    /**
     * Status data is read live from the delegate each time.
     */
    @Override
    public JobStatusData[] getStatusData( Uuid[] ids ) throws RemoteException, MJSException {
        return fJobAccess.getStatusData( ids );
    }

    /**
     * Every key-value store operation below forwards to the delegate. None of them is cached.
     */
    public String[][] getKeyValueStoreKeys( final AuthorisationContext ctx, final Uuid[] ids ) throws MJSException, RemoteException {
        return fJobAccess.getKeyValueStoreKeys( ctx, ids );
    }

    /**
     * The in-memory overload sends LargeData values, while the overload below sends InputStreams.
     * Both pass the keys array through unchanged.
     */
    public void putKeyValueStoreEntry( final AuthorisationContext ctx, final Uuid[] ids, final String[] keys,
                                       final LargeData[] data ) throws MJSException, RemoteException {
        fJobAccess.putKeyValueStoreEntry( ctx, ids, keys, data );
    }

    public LargeData[] getKeyValueStoreEntry( final AuthorisationContext ctx, final Uuid[] ids, final String[] keys )
            throws MJSException, RemoteException {
        return fJobAccess.getKeyValueStoreEntry( ctx, ids, keys );
    }

    /**
     * Stream-based put. The streams are handed to the delegate as they are, and this class does
     * not read or close them.
     */
    public void putKeyValueStoreEntry( final AuthorisationContext ctx, final Uuid[] ids, final String[] keys,
                                       final InputStream[] streams ) throws MJSException, RemoteException {
        fJobAccess.putKeyValueStoreEntry( ctx, ids, keys, streams );
    }

    /**
     * Results are written into the caller-supplied OutputStreams rather than returned. This class
     * neither opens nor closes those streams.
     */
    public void readKeyValueStoreEntry( final AuthorisationContext ctx, final Uuid[] ids, final String[] keys,
                                        final OutputStream[] streams) throws MJSException, RemoteException {
        fJobAccess.readKeyValueStoreEntry( ctx, ids, keys, streams );
    }

    /**
     * Removal also reaches the delegate directly. Nothing in this wrapper holds key-value entries
     * that would need clearing.
     */
    public void removeKeyValueEntry( final AuthorisationContext ctx, final Uuid[] ids, final String[] keys ) throws MJSException, RemoteException {
        fJobAccess.removeKeyValueEntry( ctx, ids, keys );
    }

}
