package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, and can compute, the 'assigned' length of tasks on the various workers. i.e. the length
 * of the queue on each worker.
 */
public class WorkerQueueLengthTracker
{
    /**
     * Guards both maps. Every public method locks it, and waiters in the poll methods are woken
     * through it.
     */
    private final Object fMonitor = new Object();

    private final Map<Instance, Integer> fWorkerToQueueLength = new HashMap<>();

    /** A map of task IDs to <pre>Set<Instance></pre>s of the <pre>Instance</pre>s which the task is on. */
    private final Map<Long, Set<Instance>> fAssignedWorkers = new HashMap<>();

    private final int fMaxWorkerQueueLength;


    private static final String CLASS = WorkerQueueLengthTracker.class.getSimpleName();


    public WorkerQueueLengthTracker( final int maxQueueLength )
    {
        fMaxWorkerQueueLength = maxQueueLength;
    }


    /**
     * Find an available worker (no monitor check or wait). Return {@code null} if:
     * - there are no workers at all available
     * - there are none with queue length less than the maximum allowed.
     */
    private Instance getAvailableWorkerOrNull()
    {
        Instance availableWorker = null;

        synchronized( fMonitor ) {

            // Starting at the maximum means only workers strictly below it qualify. For example,
            // with a maximum of 2, only workers with 0 or 1 queued tasks can be picked. On ties,
            // the first worker in HashMap iteration order wins.
            int shortestQueueLength = fMaxWorkerQueueLength;

            for ( final Instance worker : fWorkerToQueueLength.keySet() ) {
                if ( fWorkerToQueueLength.get( worker ) < shortestQueueLength ) {
                    availableWorker = worker;
                    shortestQueueLength = fWorkerToQueueLength.get( worker );

                    // Termination short-cut: recall that the length starts at zero.
                    if ( shortestQueueLength == 0 ) {
                        break;
                    }
                }
            }

            return availableWorker;
        }
    }

    /**
     * Increment the queue length on the provided worker.
     *
     * @param worker to increment the queue length on
     */
    private void incrementQueueOnWorker( final Instance worker )
    {
        synchronized( fMonitor ) {
            // Unboxing throws NullPointerException if the worker is not tracked. The callers pass
            // a worker taken from the map.
            final int currentQueueLength = fWorkerToQueueLength.get( worker );
            fWorkerToQueueLength.put( worker, currentQueueLength + 1 );
        }
    }

    /**
     * Increment the queue length on all tracked workers.
     */
    private void incrementQueueOnAll()
    {
        synchronized( fMonitor ) {
            for( final Instance worker : fWorkerToQueueLength.keySet() ) {
                final int currentQueueLength = fWorkerToQueueLength.get( worker );
                fWorkerToQueueLength.put( worker, currentQueueLength + 1 );
            }
        }
    }

    /**
     * Decrement queue length for a given task to all workers which it is assigned to, if
     * any, making sure the workers are still part of the pool.
     *
     * @param taskID of task to investigate
     */
    public void decrementQueueForAllWorkers( final long taskID )
    {
        synchronized( fMonitor ) {
            // The task's assignment is dropped as a whole, and every assigned worker still in the
            // pool loses one from its count.
            final Set<Instance> instances = fAssignedWorkers.remove( taskID );
            if ( instances != null ) {
                for ( final Instance inst : instances ) {
                    final Integer integer = fWorkerToQueueLength.get( inst );
                    if ( integer != null ) { // if null the worker has left the pool
                        assert integer != 0;
                        fWorkerToQueueLength.put( inst, integer - 1 );
                    }
                }
            }
            // Waiters are woken even when nothing was decremented.
            fMonitor.notifyAll();
        }
    }

    /**
     * Decrement queue length for a given task on the given worker, if the task is assigned
     * to it, making sure the worker is still part of the pool.
     *
     * @param taskID of task to investigate
     * @param worker the task is no longer queued on
     */
    public void decrementQueueForWorker( final long taskID, final Instance worker )
    {
        synchronized( fMonitor ) {
            // The set is put back only when other workers remain, so the entry disappears together
            // with its last worker.
            final Set<Instance> instances = fAssignedWorkers.remove( taskID );
            if ( instances == null ) {
                return;
            }

            final boolean found = instances.remove( worker );
            if ( !instances.isEmpty() ) {
                fAssignedWorkers.put( taskID, instances );
            }
            if ( !found ) {
                return;
            }

            final Integer integer = fWorkerToQueueLength.get( worker );
            if ( integer != null ) { // if null the worker has left the pool
                assert integer != 0;
                fWorkerToQueueLength.put( worker, integer - 1 );
            }
            fMonitor.notifyAll();
        }
    }


    /**
     * Find an available worker (no monitor check or wait).
     * If one is found the queue length for that worker is incremented.
     *
     * @return - an available worker or null if none can be found with spare capacity.
     */
    private Instance getAvailableWorkerAndIncrement( final long taskID )
    {
        synchronized( fMonitor ) {

            // Re-entering the monitor already held is allowed, so the find and the increment form
            // one atomic step.
            final Instance availableWorker = getAvailableWorkerOrNull();

            if ( availableWorker == null ) {
                return null;
            }

            incrementQueueOnWorker( availableWorker );
            fAssignedWorkers.put( taskID, new HashSet<>( Collections.singletonList( availableWorker ) ) );

            return availableWorker;
        }
    }

    /**
     * Find an available worker (no monitor check or wait).
     * If one is found, ALL queue lengths are incremented.
     *
     * @return - a list of all workers to receive the task or null if no worker has spare capacity.
     */
    private List<Instance> getAvailableWorkersAndIncrementOnAll( final long taskID )
    {
        synchronized( fMonitor ) {

            final Instance availableWorker = getAvailableWorkerOrNull();

            if ( availableWorker == null ) {
                return null;
            }

            // One worker below the maximum is enough. Every worker is then incremented, so the
            // others may go above the maximum.
            incrementQueueOnAll();

            fAssignedWorkers.put( taskID, new HashSet<>( fWorkerToQueueLength.keySet() ) );

            // Gathering the list here allows the caller to walk it freely, not worrying whether the
            // worker is still in the pool or not.
            return new ArrayList<>( new HashSet<>( fWorkerToQueueLength.keySet() ) );
        }
    }

    /**
     * Block until a task queue is available on a worker and the queue length can be incremented.
     *
     * @param maxTimeMillis time to wait before returning a null result
     * @param taskID of the task to assign to the worker (used for internal book keeping)
     * @return the worker that can service the task
     */
    public Instance pollForWorker( final long taskID, final long maxTimeMillis )
    {
        synchronized( fMonitor ) {

            Instance worker = getAvailableWorkerAndIncrement( taskID );
            if ( worker != null ) {
                return worker;
            }

            try {
                // A single wait releases the monitor so that a decrement can notify. On notify,
                // timeout or spurious wake-up there is exactly one more attempt, and the result is
                // null if it fails. A value of 0 waits until notified. An interrupt is logged and
                // handled like a wake-up.
                fMonitor.wait( maxTimeMillis );
            }
            catch( final InterruptedException e ) {
                Log.LOGGER.log( DistcompLevel.TWO, CLASS + "Interrupted while waiting for workers" );
            }

            return getAvailableWorkerAndIncrement( taskID );
        }
    }

    /**
     * Block until a task queue is available on a worker and the queue length can be incremented.
     *
     * @param maxTimeMillis time to wait before returning a null result
     * @param taskID of the task to assign to the worker (used for internal book keeping)
     * @return the collection of workers that can service the task
     */
    public List<Instance> pollForAllWorkers( final long taskID, final long maxTimeMillis )
    {
        synchronized( fMonitor ) {

            List<Instance> workers = getAvailableWorkersAndIncrementOnAll( taskID );
            if ( workers != null ) {
                return workers;
            }

            try {
                // Same single wait and single retry as pollForWorker.
                fMonitor.wait( maxTimeMillis );
            }
            catch( final InterruptedException e ) {
                Log.LOGGER.log( DistcompLevel.TWO, CLASS + "Interrupted while waiting for workers" );
            }

            return getAvailableWorkersAndIncrementOnAll( taskID );
        }
    }

    /**
     * Initialize or reset the set of workers the tracker tracks, and their queue lengths.
     *
     * @param workers to track
     */
    public void initialize( final Collection<Instance> workers )
    {
        synchronized( fMonitor ) {
            // Every worker starts at zero, and duplicates in workers collapse into one entry.
            // Earlier assignments are forgotten.
            fWorkerToQueueLength.clear();
            for( final Instance worker : workers ) {
                fWorkerToQueueLength.put( worker, 0 );
            }
            fAssignedWorkers.clear();
        }
    }

    /**
     * Purge the tracking from the workers and queue lengths.
     */
    void clear()
    {
        synchronized( fMonitor ) {
            fWorkerToQueueLength.clear();
            fAssignedWorkers.clear();
        }
    }

    /**
     * Remove workers that have been lost between tasks.
     *
     * @param activeWorkers to track
     */
    void removeLostWorkers( final List<Instance> activeWorkers )
    {
        synchronized( fMonitor ) {
            // Remaining counts are kept. fAssignedWorkers may still name removed workers, which is
            // why the decrement methods skip workers with no count.
            fWorkerToQueueLength.keySet().retainAll( activeWorkers );
        }
    }


    void printQueueLengths()
    {
        synchronized( fMonitor ) {

            final StringBuilder builder = new StringBuilder();

            builder.append( "[" );
            for( final Integer queueLength : fWorkerToQueueLength.values() ) {
                builder.append( " " ).append( queueLength ).append( " " );
            }
            builder.append( "]" );
            System.out.println( builder.toString() );
        }
    }

    /**
     * @return a copy of the internal mapping of queue lengths for workers.
     */
    Collection<Integer> getQueueLengths()
    {
        synchronized( fMonitor ) {
            // The copy can be read after the lock is released.
            return new ArrayList<>( fWorkerToQueueLength.values() );
        }
    }

    /**
     * Have the workers been assigned to a specific task.
     *
     * @param taskID to check for
     * @return true if the task ID is assigned, otherwise false.
     */
    boolean hasWorkersForTask( final long taskID )
    {
        synchronized( fMonitor ) {
            return fAssignedWorkers.get( taskID ) != null;
        }
    }
}
