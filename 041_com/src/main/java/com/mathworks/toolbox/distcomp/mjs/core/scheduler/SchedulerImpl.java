/*
 * Runs the scheduling loop for a queue of units and a resource pool. Queue and pool listeners,
 * constraint changes and resume all mark the repeating runner, which calls schedule: it takes a
 * snapshot of queued units, pool resources and additional capacity, asks the strategy for a
 * schedule, then applies it. Applying a schedule removes the chosen units from the queue, takes
 * their resources, records them in the allocations and runs each unit on the executor. Units whose
 * requirements can never be met are removed and told so. The desired capacity from each schedule
 * is stored and passed back to the pool.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolContents;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.ResourcePool;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingQueue;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy.Schedule;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy.SchedulingStrategy;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.core.util.RepeatingRunner;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The central component which decides if, when and what to run and on which {@link Resource}s.
 *
 * <p>
 * Scheduling decisions are triggered when {@link SchedulingUnit}s are added/removed in the
 * {@link SchedulingQueue}, when the {@link ResourcePool} changes or when a {@link Constraint} is
 * added/removed.
 *
 */
public final class SchedulerImpl implements Scheduler {

    private final SchedulingQueue fQueue;
    private final ResourcePool fPool;
    private final SchedulingStrategy fStrategy;
    private final ExecutorService fExecutor;

    /**
     * Copy-on-write list, so constraints can be added or removed on other threads while schedule
     * copies it without locking.
     */
    private final Collection<Constraint> fConstraints = new CopyOnWriteArrayList<>();
    private final AllocationsImpl fAllocations = new AllocationsImpl();
    /**
     * Last desired capacity produced by a schedule, and EMPTY until the first one; volatile so
     * getDesiredCapacity on another thread sees the latest write.
     */
    private volatile Capacity fDesiredCapacity = Capacity.EMPTY;

    private volatile RepeatingRunner fRunScheduler;
    /**
     * While true, runScheduler drops triggers, but a run already marked is not cancelled; resume
     * clears it and triggers once so events missed during the pause are picked up.
     */
    private volatile boolean fPaused;

    public static SchedulerImpl createAndStart(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy) {
        return createAndStart(queue, pool, strategy, 1);
    }

    public static SchedulerImpl createAndStart(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy,
        final int executorSize) {
        final SchedulerImpl impl = new SchedulerImpl(queue, pool, strategy, executorSize);
        // Listeners are registered in init, after the constructor has set every final field, and
        // init also triggers the first schedule.
        impl.init();
        return impl;
    }

    private SchedulerImpl(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy,
        final int executorSize) {
        fQueue = queue;
        fPool = pool;
        fStrategy = strategy;
        fExecutor = ConcurrencyUtil.createThreadPool(getClass().getSimpleName() + " fExecutor-", executorSize);
    }

    private void init() {
        // Catches a second call to init, but only when assertions are enabled.
        assert fRunScheduler == null : "Already started!";
        // The runner must exist before the listeners below are added, because runScheduler
        // dereferences it on the first queue or pool event.
        fRunScheduler = RepeatingRunner.createAndPrepareToRun(this::schedule);
        fQueue.addQueueListener(this::runScheduler);
        fPool.addPoolListener(this::runScheduler);
        // Initial trigger, so units already queued or resources already in the pool are scheduled
        // without waiting for an event.
        runScheduler();
    }

    private void runScheduler() {
        if (fPaused) {
            return;
        }
        fRunScheduler.markForRun();
    }

    private void schedule() {
        final long startTime = System.nanoTime();

        final List<SchedulingUnit> queuedSchedulingUnits = fQueue.viewSchedulingUnits();
        final PoolContents poolContents = fPool.viewContents();
        final Set<Resource> resources = poolContents.getResources();
        final Capacity additionalCapacity = poolContents.getAdditionalCapacity();

        // Allocations are refreshed against this snapshot's resource set before the strategy reads
        // their view.
        fAllocations.update(resources);
        // Copies the constraints so the strategy sees one fixed list even if a constraint is added
        // during the run.
        final List<Constraint> constraints = new ArrayList<>(fConstraints);
        Logger.log(DistcompLevel.FOUR, this, "Creating new schedule");
        final Schedule schedule = fStrategy.createSchedule(queuedSchedulingUnits, fAllocations.view(),
            additionalCapacity, constraints);
        implementSchedule(schedule);

        // Nanoseconds divided by 1e6 give milliseconds; for example, 2,500,000 ns records as 2.5
        // ms.
        final double elapsedTimeMillis = (System.nanoTime() - startTime) / 1e6;
        JobManagerMetrics.recordSchedulerTime(elapsedTimeMillis);
    }

    private void implementSchedule(final Schedule schedule) {
        final Map<SchedulingUnit, Set<Resource>> newAllocations = schedule.getNewAllocations();

        // Start scheduling units on resources
        Logger.log(DistcompLevel.FOUR, this, "Scheduled " + newAllocations.size() + " scheduling unit(s)");
        // Scheduled units leave the queue before they start, so a later schedule does not choose
        // them again.
        fQueue.removeAll(newAllocations.keySet());
        newAllocations.forEach((unit, getResourcesToUse) -> {
            // Resources are taken and assigned to the unit on the scheduling thread, before the
            // run goes to the executor, so the next schedule's allocations already include them.
            getResourcesToUse.forEach(Resource::take);
            fAllocations.assign(getResourcesToUse, unit);
            Logger.log(DistcompLevel.FOUR, this, () -> "Running " + unit + " with "
                + getResourcesToUse.size() + " resource(s)");
            fExecutor.execute(() -> unit.run(getResourcesToUse));
        });

        final Collection<SchedulingUnit> unsupported = schedule.getUnsupportedSchedulingUnitsToRemove();
        fQueue.removeAll(unsupported);
        for (final SchedulingUnit unit : unsupported) {
            Logger.log(DistcompLevel.FOUR, this, "Unable to schedule " + unit
                + " since its requirements cannot be met.");
            fExecutor.execute(unit::unableToSchedule);
        }

        // Stored first, so getDesiredCapacity reports the same value the pool has been given.
        fDesiredCapacity = schedule.getDesiredCapacity();
        fPool.capacityDesired(fDesiredCapacity);
    }

    public Collection<Constraint> viewConstraints() {
        return Collections.unmodifiableCollection(fConstraints);
    }

    public Capacity getDesiredCapacity() {
        return fDesiredCapacity;
    }

    public void shutdown() {
        // The runner is stopped before the executor, so schedules are no longer triggered that
        // would submit to a stopped executor.
        fRunScheduler.shutdown();
        fExecutor.shutdown();
    }

    @Override
    public void addConstraint(final Constraint constraint) {
        fConstraints.add(constraint);
        runScheduler();
    }

    @Override
    public void removeConstraint(final Constraint constraint) {
        fConstraints.remove(constraint);
        runScheduler();
    }

    @Override
    public void pause() {
        // Only blocks new triggers; nothing that is already running or executing is stopped.
        fPaused = true;
    }

    @Override
    public void resume() {
        fPaused = false;
        runScheduler();
    }

    @Override
    public String toString() {
        return "Scheduler";
    }

}
