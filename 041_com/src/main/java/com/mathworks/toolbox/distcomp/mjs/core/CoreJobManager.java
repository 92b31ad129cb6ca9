/*
 * Wires together a scheduling queue, a resource pool, a scheduler, a task dispatcher and a worker
 * timeout checker, and fronts them as one job manager. Each submitted unit is first checked
 * against the pool's largest capacity under its own constraints plus the scheduler's global ones.
 * Units that could never fit are notified at once, and the rest go to the shared queue, which the
 * scheduler reads alongside the same pool. Workers join through register, which builds a
 * heartbeat-monitored remote executor and a worker bound to the pool. Query methods read the
 * pool's current contents on each call, and shutdown stops the scheduler, the timeout checker and
 * the dispatcher.
 */
package com.mathworks.toolbox.distcomp.mjs.core;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.SchedulerImpl;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.FixedPool;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolContents;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.ResourcePool;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingQueue;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingQueueImpl;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy.GreedyStrategy;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.RemoteTaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.util.TimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.CoreWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.OperatingSystem;
import com.mathworks.toolbox.distcomp.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class CoreJobManager implements JobManager {

    /**
     * Uses a new FixedPool when the caller does not supply a pool of its own.
     */
    public static CoreJobManager create(JobManagerConfig config) {
        return create(config, new FixedPool());
    }

    public static CoreJobManager create(JobManagerConfig config, ResourcePool pool) {
        SchedulingQueue queue = new SchedulingQueueImpl();
        // The same thread count sizes both the dispatcher's pool and the scheduler, so one config
        // value governs both.
        int numThreads = config.getNumTaskDispatcherThreads();
        TaskDispatcherImpl dispatcher = new TaskDispatcherImpl(numThreads);
        // The timeout checker and scheduler come from createAndStart before the manager exists.
        // The queue and pool given to the scheduler are also kept by the manager, so both sides
        // work on the same instances.
        TimeoutChecker workerTimeoutChecker = TimeoutChecker.createAndStart(config.getWorkerTimeoutMillis());
        SchedulerImpl scheduler = SchedulerImpl.createAndStart(queue, pool,
                new GreedyStrategy(config.getResourceSelector()), numThreads);
        return new CoreJobManager(config, queue, pool, dispatcher, workerTimeoutChecker, scheduler);
    }

    private final JobManagerConfig fConfig;
    private final SchedulingQueue fQueue;
    private final ResourcePool fPool;
    private final TaskDispatcherImpl fTaskDispatcher;
    /**
     * Shared by every remote executor that register creates.
     */
    private final TimeoutChecker fWorkerTimeoutChecker;
    private final SchedulerImpl fScheduler;

    private CoreJobManager(JobManagerConfig config,
                           SchedulingQueue queue,
                           ResourcePool pool,
                           TaskDispatcherImpl dispatcher,
                           TimeoutChecker workerTimeoutChecker,
                           SchedulerImpl scheduler) {
        fConfig = config;
        fQueue = queue;
        fPool = pool;
        fTaskDispatcher = dispatcher;
        fWorkerTimeoutChecker = workerTimeoutChecker;
        fScheduler = scheduler;
    }

    public TaskDispatcher getTaskDispatcher() {
        return fTaskDispatcher;
    }

    @Override
    public boolean isBusy() {
        // Busy while anything waits in the queue or any worker reports BUSY; an empty queue with
        // no BUSY worker gives false.
        return !fQueue.isEmpty() || isAnyWorkerBusy();
    }

    private boolean isAnyWorkerBusy() {
        return getWorkers().stream()
                .map(Worker::getState)
                .anyMatch(State.BUSY::equals);
    }

    public void addConstraint(Constraint constraint) {
        fScheduler.addConstraint(constraint);
    }

    public void removeConstraint(Constraint constraint) {
        fScheduler.removeConstraint(constraint);
    }

    public void pause() {
        fScheduler.pause();
    }

    public void resume() {
        fScheduler.resume();
    }

    @Override
    public void submit(SchedulingUnit unit) {
        submitAll(Collections.singleton(unit));
    }

    @Override
    public void submitAll(Collection<? extends SchedulingUnit> units) {
        // Constraints and pool contents are read once per call, so every unit in the batch is
        // judged against the same snapshot.
        Collection<Constraint> globalConstraints = fScheduler.viewConstraints();
        PoolContents contents = fPool.viewContents();

        Collection<SchedulingUnit> unitsToSchedule = new ArrayList<>();

        for (SchedulingUnit unit : units) {
            if (areConstraintsSupported(unit, globalConstraints, contents)) {
                unitsToSchedule.add(unit);
            } else {
                // Units that fail the capacity check are notified here and never reach the queue.
                unit.unableToSchedule();
            }
        }

        // An empty input, or one where every unit was rejected, still passes an empty list to the
        // queue.
        fQueue.submitAll(unitsToSchedule);
    }

    private static boolean areConstraintsSupported(SchedulingUnit unit,
                                                   Collection<Constraint> globalConstraints,
                                                   PoolContents contents) {

        // Copied into a new list so that adding the global constraints does not alter the unit's
        // own collection.
        Collection<Constraint> constraints = new ArrayList<>(unit.getConstraints());
        constraints.addAll(globalConstraints);

        Capacity maxCapacity = contents.getMaxCapacity();
        // Each constraint yields its loosest requirements given the pool's maximum capacity, and
        // these are reduced to one; the unit is rejected when the maximum capacity cannot support
        // that result.
        Requirements loosestRequirements = Requirements.reduce(
                constraints.stream()
                        .map(constraint -> constraint.getLoosestRequirements(unit, maxCapacity))
                        .collect(Collectors.toList()));
        return maxCapacity.canSupport(loosestRequirements);
    }

    public void priorityChanged() {
        fQueue.priorityChanged();
    }

    public Collection<Worker> getWorkers() {
        // Every pool resource is expected to be a Worker. The check runs only with assertions
        // enabled; otherwise the cast below throws ClassCastException on any other resource. Each
        // call builds a new list from the pool's current contents.
        assert fPool.viewContents().getResources().stream().allMatch(r -> r instanceof Worker) :
                "Resource pool should only contain workers!";
        return fPool.viewContents().getResources().stream()
                .map(r -> (Worker) r)
                .collect(Collectors.toList());
    }

    public PoolContents viewPoolContents() {
        return fPool.viewContents();
    }

    public Capacity getDesiredCapacity() {
        return fScheduler.getDesiredCapacity();
    }

    public void shutdown() {
        fScheduler.shutdown();
        fWorkerTimeoutChecker.shutdown();
        fTaskDispatcher.shutdown();
    }

    /**
     * Register a worker with the job manager.
     *
     * @return the worker, and the remote task executor created for it.
     */
    public Pair<Worker, RemoteTaskExecutor> register(String workerId,
                                                     OperatingSystem os,
                                                     String hostname,
                                                     RemoteWorker remoteWorker,
                                                     State initialState) {
        // The executor is monitored with the configured heartbeat period against the shared
        // timeout checker. The worker is then built on that executor with the pool and the given
        // initial state, and both are returned as a pair, worker first.
        RemoteTaskExecutor executor = RemoteTaskExecutor.createAndMonitor(remoteWorker,
                fConfig.getWorkerHeartbeatPeriodMillis(),
                fWorkerTimeoutChecker);
        Worker worker = CoreWorker.create(workerId, os, hostname, executor, fPool, initialState);
        return new Pair<>(worker, executor);
    }

    @Override
    public String toString() {
        return "Job Manager";
    }
}
