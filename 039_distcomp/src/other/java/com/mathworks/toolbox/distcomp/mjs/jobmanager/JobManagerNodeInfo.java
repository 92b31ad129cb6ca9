/*
 * Holds an immutable snapshot of job manager details on top of NodeInfo. These are heap, database
 * and cache sizes, the worker lease timeout, worker hostnames and names, supported releases, four
 * job counts and a state code. Arrays are copied on the way in, and the worker arrays are copied
 * again on the way out. Equality and hashing cover only the sizes, the lease timeout and the three
 * arrays, in addition to whatever NodeInfo compares.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.Arrays;
import java.util.Set;

/**
 * Information about a Job Manager: the base class plus these additional items
 *  <ul>
 *  <li>The JobManager's VM Heap size</li>
 *  <li>The database size used by the JobManager</li>
 *  <li>The database cache size allocated to the database</li>
 *  <li>The lease time for a worker connection</li>
 *  <li>A list of worker hostnames connecting to the MJS</li>
 *  <li>A list of worker names</li>
 *  <li>The supported releases</li>
 *  <li>The number of Jobs in the Pending state known to this JobManager</li>
 *  <li>The number of Jobs in the Queued state known to this JobManager</li>
 *  <li>The number of Jobs in the Running state known to this JobManager</li>
 *  <li>The number of Jobs in the Finished state known to this JobManager</li>
 *  <li>The JobManager state</li>
 * </ul>
 */
public class JobManagerNodeInfo extends NodeInfo
{
    /**
     * The fixed id keeps serialized instances compatible as long as the fields stay unchanged.
     */
    private static final long serialVersionUID = 3950971311214817749L;
    
    private final long      fVMHeapSize ;
    private final long      fDatabaseSize ;
    private final long      fCacheSize ;
    private final long      fWorkerLeaseTimeout ;
    private final String [] fWorkerHostnames ;
    private final String [] fWorkerNames ;
    private final String [] fSupportedReleases ;
    private final int       fNumberOfPendingJobs ;
    private final int       fNumberOfQueuedJobs ;
    private final int       fNumberOfRunningJobs ;
    private final int       fNumberOfFinishedJobs ;
    private final int       fState ;
    
    /**
     * supportedReleases must not be null, since toArray is called on it directly. Either worker
     * array may be null and is kept as null.
     */
    public JobManagerNodeInfo(final long      vmHeapSize,
                              final long      databaseSize,
                              final long      cacheSize,
                              final long      workerLeaseTimeout,
                              final String [] workerHostnames,
                              final String [] workerNames,
                              final Set<String> supportedReleases,
                              final int       numberOfPendingJobs,
                              final int       numberOfQueuedJobs,
                              final int       numberOfRunningJobs,
                              final int       numberOfFinishedJobs,
                              final int       state)
    {
        fVMHeapSize          = vmHeapSize ;
        fDatabaseSize        = databaseSize ;
        fCacheSize           = cacheSize ;
        fWorkerLeaseTimeout  = workerLeaseTimeout ;
        // Copying means later changes to the caller's array do not alter this snapshot.
        fWorkerHostnames     = null == workerHostnames ?
                null : Arrays.copyOf( workerHostnames, workerHostnames.length ) ;
        fWorkerNames         = null == workerNames     ? 
                null : Arrays.copyOf( workerNames, workerNames.length ) ;
        // The array order follows the set's iteration order, and equals compares this array
        // element by element in order.
        fSupportedReleases   = supportedReleases.toArray( new String[ supportedReleases.size() ] ) ;
        fNumberOfPendingJobs = numberOfPendingJobs ;
        fNumberOfQueuedJobs  = numberOfQueuedJobs ;
        fNumberOfRunningJobs = numberOfRunningJobs ;
        fNumberOfFinishedJobs = numberOfFinishedJobs ;
        fState               = state ;
    }

    public long getDatabaseSize()
    {
        return fDatabaseSize ;
    }

    public long getVMHeapSize()
    {
        return fVMHeapSize ;
    }

    public long getDatabaseCacheSize()
    {
        return fCacheSize ;
    }
    
    public long getWorkerLeaseTimeout()
    {
        return fWorkerLeaseTimeout ;
    }
    
    public String[] getWorkerHostnames()
    {
        // Returns a fresh copy on each call, so callers cannot change the stored hostnames.
        return fWorkerHostnames == null ? null :
            Arrays.copyOf( fWorkerHostnames, fWorkerHostnames.length );
    }

    public String[] getWorkerNames()
    {
        return fWorkerNames == null ? null :
            Arrays.copyOf( fWorkerNames, fWorkerNames.length );
    }

    /**
     * Cache size, the four job counts and the state take no part in this comparison, so two infos
     * that differ only in those are equal.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true ;
        }
        // An exact class match is required, so a subclass instance never equals a plain
        // JobManagerNodeInfo.
        if ( o == null || getClass() != o.getClass() )
        {
            return false ;
        }
        if ( !super.equals( o ) )
        {
            return false ;
        }

        JobManagerNodeInfo that = ( JobManagerNodeInfo ) o ;

        if ( fDatabaseSize != that.fDatabaseSize )
        {
            return false ;
        }
        if ( fVMHeapSize != that.fVMHeapSize )
        {
            return false ;
        }
        if ( fWorkerLeaseTimeout != that.fWorkerLeaseTimeout )
        {
            return false ;
        }
        // Arrays.equals treats two null arrays as equal and a null array as unequal to an empty
        // one.
        if ( !Arrays.equals( fSupportedReleases, that.fSupportedReleases ) )
        {
            return false ;
        }
        if ( !Arrays.equals( fWorkerHostnames, that.fWorkerHostnames ) )
        {
            return false ;
        }
        if ( !Arrays.equals( fWorkerNames, that.fWorkerNames ) )
        {
            return false ;
        }

        return true ;
    }

    /**
     * Hashes a subset of the fields that equals compares, so equal objects always hash alike.
     */
    @Override
    public int hashCode()
    {
        // Each long is folded to an int by XOR-ing its high and low halves. For example, 2^32 + 1
        // becomes (2^32 + 1) ^ 1 = 2^32, and the int cast leaves 0.
        int result = ( int ) ( fVMHeapSize ^ ( fVMHeapSize >>> 32 ) ) ;
        result = 31 * result +
                 ( int ) ( fDatabaseSize ^ ( fDatabaseSize >>> 32 ) ) ;
        result = 31 * result +
                 ( int ) ( fWorkerLeaseTimeout ^ ( fWorkerLeaseTimeout >>> 32 ) ) ;
        result = 31 * result + ( fWorkerHostnames != null ? Arrays.hashCode( fWorkerHostnames ) : 0 ) ;
        result = 31 * result + ( fWorkerNames != null ? Arrays.hashCode( fWorkerNames ) : 0 ) ;
        // The constructor always sets this array, so the null branch never applies to a
        // constructed instance.
        result = 31 * result + ( fSupportedReleases != null ? Arrays.hashCode(fSupportedReleases) : 0 );
        return result ;
    }

    @Override
    public String toString()
    {
        // Appends one label-and-value line per field to NodeInfo's text, with each line ending in
        // a newline. The cache size is not printed.
        String result = super.toString() ;
        
        result += "VMHeapSize:         " + fVMHeapSize + "\n" ;
        result += "DatabaseSize:       " + fDatabaseSize + "\n" ;
        result += "WorkerLeaseTimeout: " + fWorkerLeaseTimeout + "\n" ;
       
        result += "WorkerHostnames:    " + toString( fWorkerHostnames ) + "\n" ;
        result += "WorkerNames:        " + toString( fWorkerNames ) + "\n" ;
        result += "SupportedReleases:  " + toString( fSupportedReleases ) + "\n" ;
        result += "PendingJobs:        " + fNumberOfPendingJobs + "\n" ;
        result += "QueuedJobs:         " + fNumberOfQueuedJobs + "\n" ;
        result += "RunningJobs:        " + fNumberOfRunningJobs + "\n" ;
        result += "FinishedJobs:       " + fNumberOfFinishedJobs + "\n" ;
        result += "State:              " + fState + "\n" ;
    
        return result ;
    }

    public String [] getSupportedReleases()
    {
        return fSupportedReleases ;
    }

    public int getNumberOfPendingJobs()
    {
        return fNumberOfPendingJobs ;
    }

    public int getNumberOfQueuedJobs()
    {
        return fNumberOfQueuedJobs ;
    }

    public int getNumberOfRunningJobs()
    {
        return fNumberOfRunningJobs ;
    }

    public int getNumberOfFinishedJobs()
    {
        return fNumberOfFinishedJobs ;
    }

    public int getState()
    {
        return fState ;
    }
}
