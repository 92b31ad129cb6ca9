package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import net.jini.id.Uuid;

/**
 * Base class for server-side implmentations of the distcomp access
 *
 */
public abstract class DistcompAccessImpl implements DistcompAccessRemote {
    /**
     * Maximum number of disrupted reads.
     */
    private static final int MAX_DISRUPTIONS_OF_READ = 20;

    /**
     * the limit of size using data store if the client is compatible.
     */
    protected long fMinTransferUsingDataStore;

    /**
     * the storage for this access proxy.
     */
    protected WorkUnitStorage fStorage;

    /**
     * Whether to gather JobManagerMetrics for accesses.  Defaults to being on,
     * but can be turned off.
     */
    protected volatile boolean fMetricsEnabled = true;

    /**
     * Create a new DistcompAccessImpl with the given parameters.
     *
     * @param minTransferUsingDataStore
     *   The limit over which transfers will be routed using data store
     * @param storage
     *   The storage this access should use
     */
    protected DistcompAccessImpl(
            final long minTransferUsingDataStore,
            final WorkUnitStorage storage) {
        // Both values are stored as given. No range or null check is made here, so a zero or
        // negative threshold reaches subclasses unchanged.
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        fStorage = storage;
    }

    /**
     * One-way switch: nothing in this class turns metrics back on. The field is volatile so calls
     * already running on other threads see the change.
     */
    public void disableMetrics() {
        fMetricsEnabled = false;
    }

    /**
     * Records the incoming call (if metrics are enabled) and performs the
     * given invocation.
     *
     * @param methodName
     *   The name of the incoming call, used for metrics
     * @param invocation
     *   The invocation to perform
     * @return the value returned by the invocation
     */
    protected <T extends WorkUnit> Object accessInvocation(
            final String methodName,
            final WorkUnitInvocation<T> invocation)
            throws MJSException {
        // The call is counted before the invocation runs, so calls that then throw are counted
        // too.
        if (fMetricsEnabled) {
            JobManagerMetrics.recordIncomingNetworkCall(methodName);
        }
        // Any MJSException from the invocation propagates unchanged. The result is whatever the
        // invocation's invoke() returns, which may be null.
        return invocation.invoke();
    }

    /**
     * Abstract class for a work unit action. The given method is executed
     * against the current version of each work unit, read from storage.
     */
    abstract class WorkUnitInvocation<T extends WorkUnit> {
        /**
         * The work unit IDs that are to be actioned using
         * {@link #invoke(WorkUnit, int)}.
         */
        protected Uuid[] iTargetIDs;

        /**
         * Constructor.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected WorkUnitInvocation(final Uuid[] workUnitIDs) {
            // The caller's array is kept by reference, not copied, so later changes to it are seen
            // by invoke(). A null array fails with NullPointerException when the loop reads its
            // length.
            iTargetIDs = workUnitIDs;
        }

        /**
         * The specific invocation to be performed.  When using this method, the
         * implementation of this function is supposed to call the other version of
         * {@link #invoke(WorkUnit, int)} so that it can be invoked with the
         * individual work units.
         *
         * @return the object encapsulating the value to return
         */
        protected abstract Object invoke() throws MJSException;

        /**
         * The work-unit-specific method to be invoked.
         *
         * @param target
         *   The specific work unit to be acted on
         * @param index
         *   The index into the work unit array of this work unit
         */
        protected abstract void invoke(T target, int index)
            throws MJSException;

        /**
         * Gets the object to be returned given that the work units were found
         *
         * @return An object that encapsulates the value to be returned, or
         *         <code>null</code> if no value is to be returned.
         */
        protected abstract Object getReturnValue();
    }

    /**
     * An invocation of a job access given no work unit.
     *
     */
    abstract class JobAccessInvocation extends WorkUnitInvocation<Job> {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected JobAccessInvocation(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * The specific invocation to be performed.  When using this method, the
         * implementation of this function is supposed to call the other version of
         * {@link #invoke(WorkUnit, int)} so that it can be invoked with the
         * individual work units.
         *
         * @return the object encapsulating the value to return
         */
        @Override
        protected Object invoke() throws MJSException {
            // Iterate over work units, performing the access
            boolean foundAllElements = true;
            // Every ID is visited even after a miss, so invoke(job, i) runs for all found jobs
            // before any exception. The index i is the position in iTargetIDs. An empty array
            // skips the loop and goes straight to getReturnValue().
            for (int i = 0; i < iTargetIDs.length; ++i) {
                // Only WorkUnitNotFoundException is caught. Any other MJSException from readJob or
                // invoke(job, i) stops the loop at that index, and later jobs are not processed.
                try {
                    // Get this work unit from storage
                    final Job job = fStorage.readJob(iTargetIDs[i]);

                    // Do the work unit-specific thing
                    invoke(job, i);

                } catch (WorkUnitNotFoundException nfe) {
                    // Remember the miss; it is reported after the loop
                    foundAllElements = false;
                }
            }

            // One exception stands for any number of misses and does not say which IDs were
            // missing. Work already done on the jobs that were found is not undone, and
            // getReturnValue() is not called.
            if (!foundAllElements) {
                throw new WorkUnitNotFoundException();
            }

            // Reached only when every ID was read from storage.
            return getReturnValue();
        }
    }

    /**
     * An invocation of a task access given no work unit.
     *
     */
    abstract class TaskAccessInvocation extends WorkUnitInvocation<Task> {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected TaskAccessInvocation(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * The specific invocation to be performed.  When using this method, the
         * implementation of this function is supposed to call the other version of
         * {@link #invoke(WorkUnit, int)} so that it can be invoked with the
         * individual work units.
         *
         * @return the object encapsulating the value to return
         */
        @Override
        protected Object invoke() throws MJSException {
            // Iterate over work units, performing the access
            boolean foundAllElements = true;
            // Same rules as the job loop: all IDs are visited, the index matches the position in
            // iTargetIDs, and an empty array goes straight to getReturnValue().
            for (int i = 0; i < iTargetIDs.length; ++i) {
                // Only a missing task is tolerated here. Any other MJSException aborts the
                // remaining tasks.
                try {
                    // Get this work unit from storage
                    final Task task = fStorage.readTask(iTargetIDs[i]);

                    // Do the work unit-specific thing
                    invoke(task, i);

                } catch (WorkUnitNotFoundException nfe) {
                    // Remember the miss; it is reported after the loop
                    foundAllElements = false;
                }
            }

            // A single exception for all misses, thrown after the found tasks have already been
            // acted on.
            if (!foundAllElements) {
                throw new WorkUnitNotFoundException();
            }

            // Only reached when no task was missing.
            return getReturnValue();
        }
    }

    /**
     * An invocation of a job access that does not fail if the job is not found.
     *
     */
    abstract class RobustJobAccessInvocation extends WorkUnitInvocation<Job> {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected RobustJobAccessInvocation(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * The specific invocation to be performed.  When using this method, the
         * implementation of this function is supposed to call the other version of
         * {@link #invoke(WorkUnit, int)} so that it can be invoked with the
         * individual work units.
         *
         * @return the object encapsulating the value to return
         */
        @Override
        protected Object invoke() throws MJSException {
            // Iterate over work units, performing the access
            for (int i = 0; i < iTargetIDs.length; ++i) {
                // A missing job is logged, handed to handleMissingJob with its index, and the loop
                // continues. Any other MJSException still aborts the loop.
                try {
                    // Get this work unit from storage
                    final Job job = fStorage.readJob(iTargetIDs[i]);

                    // Do the work unit-specific thing
                    invoke(job, i);

                } catch (WorkUnitNotFoundException nfe) {
                    // Issue a warning
                    PackageInfo.LOGGER.warning("Failed to find job " + iTargetIDs[i] + " in " +
                        "storage." + nfe);

                    // Call the method for explicitly handling the exclusion.
                    handleMissingJob(i);
                }
            }

            // Returned even when some jobs were missing. Subclasses must account for skipped
            // indices through handleMissingJob, because invoke(job, i) never ran for them.
            return getReturnValue();
        }

        /**
         * Method called in the event that a work unit was not found.  Allows a
         * subclass to provide a different implementation of this method and do
         * something else.
         *
         * @param index
         *   The index of the excluded work unit.
         */
        protected abstract void handleMissingJob(
            final int index);
    }

    /**
     * An invocation of a task access that does not fail if the task is not found.
     *
     */
    abstract class RobustTaskAccessInvocation extends WorkUnitInvocation<Task> {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected RobustTaskAccessInvocation(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * The specific invocation to be performed.  When using this method, the
         * implementation of this function is supposed to call the other version of
         * {@link #invoke(WorkUnit, int)} so that it can be invoked with the
         * individual work units.
         *
         * @return the object encapsulating the value to return
         */
        @Override
        protected Object invoke() throws MJSException {
            // Iterate over work units, performing the access
            for (int i = 0; i < iTargetIDs.length; ++i) {
                // A missing task is logged and passed to handleMissingTask with its index, and the
                // loop goes on. Other MJSExceptions stop it.
                try {
                    // Get this work unit from storage
                    final Task task = fStorage.readTask(iTargetIDs[i]);

                    // Do the work unit-specific thing
                    invoke(task, i);

                } catch (WorkUnitNotFoundException nfe) {
                    // Issue a warning
                    PackageInfo.LOGGER.warning("Failed to find task " + iTargetIDs[i] + " in " +
                        "storage." + nfe);

                    // Call the method for explicitly handling the exclusion.
                    handleMissingTask(i);
                }
            }

            // Returned whether or not tasks were missing, so the value reflects only the tasks
            // that were found.
            return getReturnValue();
        }

        /**
         * Method called in the event that a work unit was not found.  Allows a
         * subclass to provide a different implementation of this method and do
         * something else.
         *
         * @param index
         *   The index of the excluded work unit.
         */
        protected abstract void handleMissingTask(
            final int index);
    }

    /**
     * An invocation of a job access that does not return a value
     *
     */
    protected abstract class JobAccessInvocationWithoutReturn
        extends JobAccessInvocation {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected JobAccessInvocationWithoutReturn(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * Gets the object to be returned given that the work units were found
         *
         * @return An object that encapsulates the value to be returned, or
         *         <code>null</code> if no value is to be returned.
         */
        protected Object getReturnValue() {
            // With null here, accessInvocation returns null for these calls.
            return null;
        }
    }

    /**
     * An invocation of a task access that does not return a value
     *
     */
    protected abstract class TaskAccessInvocationWithoutReturn
        extends TaskAccessInvocation {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected TaskAccessInvocationWithoutReturn(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * Gets the object to be returned given that the work units were found
         *
         * @return An object that encapsulates the value to be returned, or
         *         <code>null</code> if no value is to be returned.
         */
        protected Object getReturnValue() {
            // With null here, accessInvocation returns null for these calls.
            return null;
        }
    }

    /**
     * An invocation of a job access that returns a value
     *
     */
    protected abstract class JobAccessInvocationSmallReturn
        extends JobAccessInvocation {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected JobAccessInvocationSmallReturn(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * Gets the object to be returned given that the work units were found
         *
         * @return An object that encapsulates the value to be returned, or
         *         <code>null</code> if no value is to be returned.
         */
        protected abstract Object getReturnValue();
    }

    /**
     * An invocation of a task access that returns a value
     *
     */
    protected abstract class TaskAccessInvocationSmallReturn
        extends TaskAccessInvocation {
        /**
         * Constructor.  Sets the set of work units on which the invocation is to be
         * run.
         *
         * @param workUnitIDs
         *      Work Unit IDs that are to be actioned using
         *      {@link #invoke(WorkUnit, int)}.
         */
        protected TaskAccessInvocationSmallReturn(final Uuid[] workUnitIDs) {
            super(workUnitIDs);
        }

        /**
         * Gets the object to be returned given that the work units were found
         *
         * @return An object that encapsulates the value to be returned, or
         *         <code>null</code> if no value is to be returned.
         */
        protected abstract Object getReturnValue();
    }
}
