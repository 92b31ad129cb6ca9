package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.util.ScheduledRepeatingRunner;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implementation of {@link ResourcePool} which can automatically adjust its size based on output
 * from implementations of {@link PoolResizer}.
 * <p>
 * All methods are thread-safe.
 */
public final class ResizablePool implements ResourcePool {

    /**
     * Membership and its notifications are delegated here. This class adds only capacity and
     * resizer state.
     */
    private final FixedPool fPool;
    private final AtomicReference<Capacity> fMaxCapacity;
    private volatile Capacity fDesiredCapacity = Capacity.EMPTY;

    /**
     * Listeners for max capacity and enabled-state changes. The same listeners are also registered
     * with fPool for membership changes.
     */
    private final Collection<PoolListener> fPoolListeners = new ConcurrentLinkedQueue<>();

    private final PoolResizer fPoolResizer;
    private volatile ScheduledRepeatingRunner fSyncPoolResizer;
    /**
     * The most recent target {@link Capacity} determined by the pool resizer. Can be
     * {@code null}.
     */
    private volatile Capacity fResizerTargetCapacity;
    /**
     * Starts enabled. viewContents reports the maximum capacity only while this is true.
     */
    private final AtomicBoolean fResizerEnabled = new AtomicBoolean(true);

    /**
     * Create a resizable pool which automatically resizes by periodically asking the supplied pool
     * resizer for information on the target capacity.
     *
     * @see #shutdown()
     * @see ScheduledRepeatingRunner#createAndStart(Runnable, long, TimeUnit)
     * @param maxCapacity the maximum capacity of this pool. This capacity can be modified later.
     * @param poolResizer used to determine the desired capacity of this pool
     * @param period length of the period, in milliseconds, between successive executions of
     *     advising the pool resizer on the state of this pool and the next capacity that should be
     *     targeted
     * @return new resizable pool
     */
    public static ResizablePool createAndStart(final Capacity maxCapacity, final PoolResizer poolResizer,
        final long period) {
        final ResizablePool resizable = new ResizablePool(maxCapacity, poolResizer);
        // The runner needs a fully built pool, so it starts after construction.
        resizable.start(period);
        return resizable;
    }

    private ResizablePool(final Capacity maxCapacity, final PoolResizer poolResizer) {
        fPool = new FixedPool();
        fMaxCapacity = new AtomicReference<>(maxCapacity);

        fPoolResizer = poolResizer;
    }

    private void start(final long period) {
        fSyncPoolResizer =
            ScheduledRepeatingRunner.createAndStart(this::syncPoolResizer, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on the period timer, and early when capacityDesired finds the target too small.
     */
    private void syncPoolResizer() {
        Logger.log(DistcompLevel.FOUR, this, "Synchronizing with the pool resizer");

        try {
            // Get the resources and their states
            final Set<Resource> resources = viewContents().getResources();
            // Read once, so the resizer gets one consistent value even if capacityDesired writes
            // concurrently.
            final Capacity unresolvedDesiredCapacity = fDesiredCapacity;
            final PoolResizerInfo resizeInfo = fPoolResizer.updateResizeInfo(
                resources,
                unresolvedDesiredCapacity);

            // Each setter ignores "no change" values: a null maximum, an unchanged enabled flag,
            // or a period of zero or less.
            setMaxCapacity(resizeInfo.getMaxCapacity());
            setResizerTargetCapacity(resizeInfo.getTargetCapacity());
            setResizerEnabled(resizeInfo.isEnabled());
            setResizePeriodMillis(resizeInfo.getSyncPeriodMillis());
        }
        catch (final Exception exception) {
            // Logged, not rethrown. Setters that ran before the failure keep their new values; the
            // rest keep the old ones.
            Logger.log(DistcompLevel.ONE, this,
                "Exception thrown while trying to synchronize with " + fPoolResizer, exception);
        }
    }

    /**
     * Modify the maximum capacity of this pool.
     *
     * <p>This can be called at any time by any thread.
     *
     * @param maxCapacity the new maximum, which can be determined by external information, not
     *     necessarily by the existing contents of this pool
     */
    public void setMaxCapacity(final Capacity maxCapacity) {
        // Null means the resizer gave no maximum, so the current one stays.
        if (maxCapacity == null) {
            return;
        }

        // getAndSet compares against the value actually replaced, even with concurrent callers.
        final Capacity previous = fMaxCapacity.getAndSet(maxCapacity);
        if (previous.equals(maxCapacity)) {
            return;
        }

        Logger.log(DistcompLevel.TWO, this,
                "Maximum capacity has been set to " + maxCapacity);

        // Resources beyond the new maximum are not removed here; the warning is all that happens.
        if (!maxCapacity.containsAllOf(previous)) {
            Logger.log(DistcompLevel.ONE, this,
                "The new maximum capacity is smaller than before and may not be respected.");
        }

        notifyPoolListeners();
    }

    private void notifyPoolListeners() {
        for (PoolListener listener : fPoolListeners) {
            listener.poolChanged();
        }
    }

    private void setResizerTargetCapacity(final Capacity targetCapacity) {
        fResizerTargetCapacity = targetCapacity;

        Logger.log(DistcompLevel.FOUR, this, "Pool resizer target capacity is "
            + (targetCapacity == null ? "unknown" : targetCapacity));
    }

    private void setResizerEnabled(final boolean resizerEnabled) {
        // Succeeds only when the flag flips. Reporting true while already true fails the swap, so
        // nothing is logged or notified.
        if (!fResizerEnabled.compareAndSet(!resizerEnabled, resizerEnabled)) {
            return;
        }

        Logger.log(DistcompLevel.TWO, this, "Resizing has been "
            + (resizerEnabled ? "re-enabled" : "disabled"));

        notifyPoolListeners();
    }

    private void setResizePeriodMillis(final long syncPeriodMillis) {
        if (syncPeriodMillis <= 0) {
            return;
        }

        final boolean changed = fSyncPoolResizer.setPeriod(syncPeriodMillis, TimeUnit.MILLISECONDS);
        if (changed) {
            Logger.log(DistcompLevel.TWO, this,
                "The resizing period has been changed to " + syncPeriodMillis + " millisecond(s)");
        }
    }

    /**
     * Shutdown the core pool resizer thread. This should only be called once this pool will not be
     * needed again.
     *
     * <p>The methods of this class should not be invoked after calling this method.
     *
     * @see #createAndStart(Capacity, PoolResizer, long)
     */
    public void shutdown() {
        fSyncPoolResizer.shutdown();
    }

    @Override
    public PoolContents viewContents() {
        // While disabled, contents are reported as fixed, without the maximum capacity.
        if (!fResizerEnabled.get()) {
            return fPool.viewContents();
        }

        final PoolContents contents = fPool.viewContents();
        return PoolContents.createResizable(contents, fMaxCapacity.get());
    }

    @Override
    public void resourceAssigned(final Resource resource) {
        fPool.resourceAssigned(resource);
    }

    @Override
    public void resourcesAvailable() {
        fPool.resourcesAvailable();
    }

    @Override
    public void resourceUnassigned(final Resource resource) {
        fPool.resourceUnassigned(resource);
    }

    @Override
    public void capacityDesired(final Capacity desired) {
        // Kept for the next sync even when no early sync is triggered.
        fDesiredCapacity = desired;

        // Attempt to resize if it seems like we have capacity less than we actually require
        final Capacity target = fResizerTargetCapacity;
        // For example, if the target covers 4 workers and 6 are desired, sync now. A null target
        // waits for the regular period.
        if ((target != null) && !target.containsAllOf(desired)) {
            fSyncPoolResizer.markForRun();
        }
    }

    @Override
    public void addPoolListener(final PoolListener poolListener) {
        // Registered in both places, so listeners hear about membership changes and about capacity
        // changes.
        fPool.addPoolListener(poolListener);
        fPoolListeners.add(poolListener);
    }

    @Override
    public void removePoolListener(final PoolListener poolListener) {
        fPool.removePoolListener(poolListener);
        fPoolListeners.remove(poolListener);
    }

    @Override
    public String toString() {
        return "Resizable Pool";
    }

}
