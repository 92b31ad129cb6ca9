package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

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
 * The default implementation of {@link Scheduler}. One thread is dedicated to running the core
 * scheduler functionality while other threads are responsible for running multiple
 * {@link SchedulingUnit}s concurrently.
 * <p>
 * All individual methods are thread-safe.
 * To create, use {@link #createAndStart}; to stop, use {@link #shutdown()}.
 */
public final class SchedulerImpl implements Scheduler {

    private final SchedulingQueue fQueue;
    private final ResourcePool fPool;
    private final SchedulingStrategy fStrategy;

    private final Collection<Constraint> fConstraints = new CopyOnWriteArrayList<>();

    private volatile AllocationsImpl fAllocations = new AllocationsImpl();

    private volatile Capacity fDesiredCapacity = Capacity.EMPTY;

    private final ExecutorService fExecutor;
    private volatile RepeatingRunner fRunScheduler;
    /** The scheduling strategy should not be run when paused. */
    private volatile boolean fPaused;

    /**
     * Creates a new scheduler and starts the core scheduling thread.
     *
     * @see #createAndStart(SchedulingQueue, ResourcePool, SchedulingStrategy, int)
     */
    public static SchedulerImpl createAndStart(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy) {
        return createAndStart(queue, pool, strategy, 1);
    }

    /**
     * Creates a new scheduler and starts scheduling immediately.
     *
     * @param queue queue to take work from and add work to
     * @param pool provides information about the current {@link Resource}s
     * @param strategy scheduling strategy to use
     * @param threadCount maximum number of threads that scheduling functionality must use to run
     *     {@link SchedulingUnit}s
     * @see #shutdown()
     */
    public static SchedulerImpl createAndStart(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy,
        final int threadCount) {
        final SchedulerImpl scheduler = new SchedulerImpl(queue, pool, strategy, threadCount);
        scheduler.init();
        return scheduler;
    }

    private SchedulerImpl(
        final SchedulingQueue queue,
        final ResourcePool pool,
        final SchedulingStrategy strategy,
        final int threadCount) {
        fQueue = queue;
        fPool = pool;
        fStrategy = strategy;

        fExecutor =
            ConcurrencyUtil.createThreadPool(getClass().getSimpleName() + " fExecutor-", threadCount);
    }

    /**
     * Runs only once, after the constructor, so the listeners below never receive a partly built
     * object.
     */
    private void init() {
        assert (fRunScheduler == null) : "Already started!";
        // should only be run via mark for run to avoid situations where backlog is empty
        fRunScheduler = RepeatingRunner.createAndPrepareToRun(this::schedule);

        // Any queue or pool change requests a new scheduling pass. Listeners are added before the
        // first run so no change after that run goes unnoticed.
        fQueue.addQueueListener(this::runScheduler);
        fPool.addPoolListener(this::runScheduler);

        // Covers work and resources that were already present before the listeners were
        // registered.
        runScheduler();
    }

    /**
     * While paused, requests are dropped rather than queued. resume() marks a run so that anything
     * missed is picked up then.
     */
    private void runScheduler() {
        if (!fPaused) {
            fRunScheduler.markForRun();
        }
    }

    /**
     * Runs on the RepeatingRunner's thread. Queue, pool and constraints are each read once, so the
     * strategy works from one snapshot.
     */
    private void schedule() {
        final List<SchedulingUnit> waiting = fQueue.viewSchedulingUnits();
        final PoolContents contents = fPool.viewContents();
        final Set<Resource> resources = contents.getResources();
        final Capacity additionalCapacity = contents.getAdditionalCapacity();

        // So that units which have completed are not accounted for
        fAllocations.update(resources);
        // create a new array list so that the original collection can be modified
        // without side effects to the scheduling strategy
        final Collection<Constraint> constraints = new ArrayList<>(fConstraints);

        Logger.log(DistcompLevel.FOUR, this, "Creating new schedule");

        final Schedule schedule = fStrategy.createSchedule(
            waiting,
            fAllocations.view(),
            additionalCapacity,
            constraints);

        implementSchedule(schedule);
    }

    private void implementSchedule(Schedule schedule) {
        final Map<SchedulingUnit, Set<Resource>> allocations = schedule.getNewAllocations();
        Logger.log(DistcompLevel.FOUR, this,
                "Scheduled " + allocations.size() + " scheduling unit(s)");

        // Remove the SchedulingUnits which can be assigned some resources from the queue
        fQueue.removeAll(allocations.keySet());

        allocations.forEach((unit, resources) -> {
            // take the resources before assigning them as this should deactivate them
            // so they won't be assigned in the next schedule.
            resources.forEach(Resource::take);
            // Recorded before the unit goes to the executor, so the next schedule already counts
            // these resources as allocated.
            fAllocations.assign(resources, unit);

            Logger.log(DistcompLevel.FOUR, this,
                () -> "Running " + unit + " with " + resources.size() + " resource(s)");

            // Units run on the executor rather than the scheduling thread, so a long unit never
            // delays the next scheduling pass.
            fExecutor.execute(() -> unit.run(resources));
        });

        final Collection<SchedulingUnit> unsupported = schedule.getUnsupportedSchedulingUnitsToRemove();
        // Removed from the queue before being told, so an unsupported unit is not offered to the
        // strategy again.
        fQueue.removeAll(unsupported);

        for (SchedulingUnit unsupportedUnit : unsupported) {
            Logger.log(DistcompLevel.FOUR, this,
                    "Unable to schedule " + unsupportedUnit + " since its requirements cannot be met.");
            // Notified on the executor, like a normal run, to keep the scheduling thread free.
            fExecutor.execute(unsupportedUnit::unableToSchedule);
        }

        // Stored before it is passed on, so getDesiredCapacity agrees with what the pool was last
        // told.
        fDesiredCapacity = schedule.getDesiredCapacity();
        fPool.capacityDesired(fDesiredCapacity);
    }

    /**
     * Get all of the current {@link Constraint}s.
     *
     * @return unmodifiable collection of registered constraints
     */
    public Collection<Constraint> viewConstraints() {
        // A live view of the copy-on-write list. Later adds and removes show through, but each
        // iteration sees a stable snapshot.
        return Collections.unmodifiableCollection(fConstraints);
    }

    /**
     * Get the extra {@link Capacity} that this scheduler would ideally like.
     *
     * <p>The value returned here is the value that
     * {@link #schedule()} determined was the additional
     * capacity required delta the capacity available to this scheduler.
     *
     * @return desired capacity
     */
    public Capacity getDesiredCapacity() {
        return fDesiredCapacity;
    }

    /**
     * Shutdown the core scheduler thread and the executor. This should only be called once this
     * scheduler has finished.
     *
     * <p>The methods of this class should not be invoked after calling this method.
     *
     * @see #createAndStart(SchedulingQueue, ResourcePool, SchedulingStrategy)
     */
    public void shutdown() {
        // Scheduling stops before the executor. ExecutorService.shutdown lets already submitted
        // units finish, and afterwards execute rejects new tasks.
        fRunScheduler.shutdown();
        fExecutor.shutdown();
    }

    @Override
    public void addConstraint(final Constraint constraint) {
        fConstraints.add(constraint);
        // A new constraint may change which units fit, so the schedule is recomputed.
        runScheduler();
    }

    @Override
    public void removeConstraint(final Constraint constraint) {
        fConstraints.remove(constraint);
        runScheduler();
    }

    @Override
    public void pause() {
        // Only blocks new requests. A pass already marked or running still completes.
        fPaused = true;
    }

    @Override
    public void resume() {
        fPaused = false;
        // Catches up on queue, pool and constraint changes that were dropped while paused.
        runScheduler();
    }

    @Override
    public String toString() {
        return "Scheduler";
    }

}
