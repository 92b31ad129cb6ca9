package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.util.ScheduledRepeatingRunner;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * See {@link #createAndStart(Capacity, PoolResizer, long)}.
 *
 */
public final class ResizablePool implements ResourcePool {

    private final FixedPool fPool;
    private final AtomicReference<Capacity> fMaxCapacity;
    private final AtomicReference<Capacity> fDesiredCapacity = new AtomicReference<>(Capacity.EMPTY);
    /**
     * These listeners hear about maximum capacity and enabled changes. Resource changes reach them
     * through the inner FixedPool.
     */
    private final Collection<PoolListener> fPoolListeners = new ConcurrentLinkedQueue<>();

    private final PoolResizer fPoolResizer;
    private volatile ScheduledRepeatingRunner fSyncPoolResizer;
    /**
     * Null until a sync supplies a target; while null, capacityDesired never forces an early sync.
     */
    private volatile Capacity fResizerTargetCapacity;
    /**
     * Starts enabled, so before the first sync viewContents already reports growth up to the
     * initial maximum.
     */
    private final AtomicBoolean fResizerEnabled = new AtomicBoolean(true);

    /**
     * A {@link ResourcePool} whose maximum capacity is periodically synchronized with a
     * {@link PoolResizer}, taking into account the desired capacity indicated by a {@link Scheduler}.
     *
     * @param initialMaxCapacity starting value of the initial maximum capacity
     * @param poolResizer independent source of pool resizing information
     * @param syncPoolResizerMillis initial synchronization period with the pool resizer in milliseconds
     */
    public static ResizablePool createAndStart(
        final Capacity initialMaxCapacity,
        final PoolResizer poolResizer,
        final long syncPoolResizerMillis) {
        final ResizablePool pool = new ResizablePool(initialMaxCapacity, poolResizer);
        pool.start(syncPoolResizerMillis);
        return pool;
    }

    private ResizablePool(final Capacity initialMaxCapacity, final PoolResizer poolResizer) {
        fPool = new FixedPool();
        fMaxCapacity = new AtomicReference<>(initialMaxCapacity);
        fPoolResizer = poolResizer;
        // Both values are recorded as changes from EMPTY, so the metrics start from the initial
        // state.
        JobManagerMetrics.recordMaxCapacityChanged(Capacity.EMPTY, initialMaxCapacity);
        JobManagerMetrics.recordDesiredCapacityChanged(Capacity.EMPTY, fDesiredCapacity.get());
    }

    private void start(final long syncPoolResizerMillis) {
        // Started only after construction, so the runner never calls syncPoolResizer on a partly
        // built pool.
        fSyncPoolResizer = ScheduledRepeatingRunner.createAndStart(this::syncPoolResizer, syncPoolResizerMillis,
            TimeUnit.MILLISECONDS);
    }

    private void syncPoolResizer() {
        Logger.log(DistcompLevel.FOUR, this, "Synchronizing with the pool resizer");
        try {
            final PoolResizerInfo poolResizerInfo = fPoolResizer.updateResizeInfo(viewContents().getResources(),
                fDesiredCapacity.get());
            // If updateResizeInfo throws, none of these setters runs.
            setMaxCapacity(poolResizerInfo.getMaxCapacity());
            setResizerTargetCapacity(poolResizerInfo.getTargetCapacity());
            setResizerEnabled(poolResizerInfo.isEnabled());
            setResizePeriodMillis(poolResizerInfo.getSyncPeriodMillis());
        } catch (final Exception e) {
            Logger.log(DistcompLevel.ONE, this, "Exception thrown while trying to synchronize with "
                + fPoolResizer, e);
        }
    }

    /**
     * Sets the maximum capacity of the pool; a null capacity is ignored. {@link PoolListener}s are
     * notified whenever the maximum capacity changes. Decreases in the maximum capacity may not be
     * respected.
     *
     * @param maxCapacity the new maximum capacity
     */
    public void setMaxCapacity(final Capacity maxCapacity) {
        if (maxCapacity == null) {
            return;
        }
        final Capacity oldMaxCapacity = fMaxCapacity.getAndSet(maxCapacity);
        // An equal value still replaces the reference but records no metric and notifies no one.
        if (oldMaxCapacity.equals(maxCapacity)) {
            return;
        }

        JobManagerMetrics.recordMaxCapacityChanged(oldMaxCapacity, maxCapacity);
        Logger.log(DistcompLevel.TWO, this, "Maximum capacity has been set to " + maxCapacity);
        // A decrease is only logged. Resources already held are kept, and PoolContents never
        // reports a maximum below the current capacity.
        if (!maxCapacity.containsAllOf(oldMaxCapacity)) {
            Logger.log(DistcompLevel.ONE, this,
                "The new maximum capacity is smaller than before and may not be respected.");
        }
        notifyPoolListeners();
    }

    private void notifyPoolListeners() {
        for (final PoolListener listener : fPoolListeners) {
            listener.poolChanged();
        }
    }

    private void setResizerTargetCapacity(final Capacity targetCapacity) {
        fResizerTargetCapacity = targetCapacity;
        Logger.log(DistcompLevel.FOUR, this, "Pool resizer target capacity is "
            + (targetCapacity == null ? "unknown" : targetCapacity));
    }

    private void setResizerEnabled(final boolean enabled) {
        // Succeeds only when the flag actually flips, so listeners are notified once per change.
        final boolean changed = fResizerEnabled.compareAndSet(!enabled, enabled);
        if (!changed) {
            return;
        }
        Logger.log(DistcompLevel.TWO, this, "Resizing has been " + (enabled ? "re-enabled" : "disabled"));
        notifyPoolListeners();
    }

    private void setResizePeriodMillis(final long millis) {
        // A period of zero or less is ignored, keeping the current period.
        if (millis <= 0) {
            return;
        }
        final boolean changed = fSyncPoolResizer.setPeriod(millis, TimeUnit.MILLISECONDS);
        if (changed) {
            Logger.log(DistcompLevel.TWO, this, "The resizing period has been changed to " + millis
                + " millisecond(s)");
        }
    }

    /**
     * Stops synchronizing with the pool resizer. Does not remove any {@link Resource}s.
     */
    public void shutdown() {
        fSyncPoolResizer.shutdown();
    }

    @Override
    public PoolContents viewContents() {
        // While resizing is disabled, contents are reported as fixed with no additional capacity,
        // so the scheduler cannot plan on growth.
        if (!fResizerEnabled.get()) {
            return fPool.viewContents();
        }
        return PoolContents.createResizable(fPool.viewContents(), fMaxCapacity.get());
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
    public void capacityDesired(final Capacity desiredCapacity) {
        // Metrics are recorded on every call, even when the value is unchanged.
        final Capacity oldDesiredCapacity = fDesiredCapacity.getAndSet(desiredCapacity);
        JobManagerMetrics.recordDesiredCapacityChanged(oldDesiredCapacity, desiredCapacity);
        // If we do not currently know what the target capacity is we do not know which resources
        // should be supplied so do nothing.
        final Capacity targetCapacity = fResizerTargetCapacity;
        if (targetCapacity == null) {
            return;
        }
        // There is nothing to be done if the desired capacity is already included in the target.
        if (targetCapacity.containsAllOf(desiredCapacity)) {
            return;
        }
        // The new resources will be provided when we next sync. with the pool resizer so cause a
        // sync. right now.
        fSyncPoolResizer.markForRun();
    }

    @Override
    public void addPoolListener(final PoolListener listener) {
        // Registered with both, so the listener hears about resource changes and about limit
        // changes.
        fPool.addPoolListener(listener);
        fPoolListeners.add(listener);
    }

    @Override
    public void removePoolListener(final PoolListener listener) {
        fPool.removePoolListener(listener);
        fPoolListeners.remove(listener);
    }

    @Override
    public String toString() {
        return "Resizable Pool";
    }

}
