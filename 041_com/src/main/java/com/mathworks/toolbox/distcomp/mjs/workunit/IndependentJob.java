/*
 * Runs a job whose tasks are scheduled independently, with each task attempt becoming its own
 * scheduling unit that needs exactly one worker. Submission builds the job's shared constraint
 * list, wraps every task in state 0 as an IndependentTask and hands the units to the job manager.
 * The scheduler later calls a unit's run, which advances the job state and dispatches the attempt
 * to its worker. A count of unfinished tasks is changed under the job's StateChangingLock and
 * decremented in taskFinished; when it reaches zero, the job moves to state 3. Optional minimum
 * and maximum worker constraints, shared by all of the job's units, limit how many workers the job
 * receives.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.Allocations;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.RequirementsConstraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingPriority;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableMessageException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jini.id.Uuid;

public class IndependentJob extends JobImpl {

  private static final long serialVersionUID = 3146263564393799768L;

  //Set by createTaskConstraints when the job is submitted or resubmitted
  private transient volatile MinWorkersConstraint fMinWorkersConstraint;
  /**
   * Null when maxWorkers is Integer.MAX_VALUE. When set, each IndependentTask created afterwards
   * registers with it, so allocation counts can look up the job's own units.
   */
  private transient volatile MaxWorkersConstraint fMaxWorkersConstraint;
  /**
   * Transient, so it is null after deserialization until resubmit rebuilds it; getTaskConstraints
   * then falls back to the single-worker requirement alone.
   */
  private transient volatile Collection<Constraint> fTaskConstraints;

  public IndependentJob(int id, String user, int queueID) {
    super(id, user, queueID);
  }

  public IndependentJob(int id, String user, TimeProvider timeProvider, int queueID) {
    super(id, user, timeProvider, queueID);
  }

  @Override
  public void rerunOrCancel(final CancelMessage cancelMessage, final FinishedState finishedState) {
    // The state check holds the lock, but the per-task calls run after the lock is released. In
    // states 0 and 3 the method does nothing.
    try (StateChangingLock lockNoStorageUpdate = getLockNoStorageUpdate()) {
      if (fState == 0 || fState == 3) {
        return;
      }
    }

    forEachTask(task -> task.rerunOrCancel(cancelMessage, finishedState));
  }

  @Override
  public void cancel(CancelMessage cancelMessage, FinishedState finishedState) {
    try (StateChangingLock lock = getLockStorageUpdate()) {
      // A job already in state 3 is left alone, so a second cancel neither changes the state nor
      // touches the tasks again.
      if (fState == 3) {
        return;
      }

      setState(finishedState);
    }

    forEachTask(task -> task.cancel(cancelMessage, finishedState));
  }

  @Override
  public String workUnitTypeForPrinting() {
    return "independent job";
  }

  @Override
  public Uuid createTask(final TaskInfo taskInfo) throws MJSException {
    TaskImpl task;
    // In state 0 the new task is only stored, since submit later collects every task still in
    // state 0. In any other state the task is counted and scheduled at once.
    try (StateChangingLock lock = getLockNoStorageUpdate()) {
      if (fState == 3) { throw new IncorrectStateToCreateTaskException(); }

      task = lock.invokeWithDowngradedLock(() -> createAndReadTask(taskInfo));
      if (fState == 0) {
        return task.getID();
      }
      // Counted inside the lock, before the unit reaches the scheduler, so the count already
      // includes this task before it can finish.
      fNumUnfinishedTasks++;
    }
    fWorkUnitJobManager.submit(createIndependentTask(task));

    return task.getID();
  }

  @Override
  public void submit() throws MJSException {
    submit(JobExecutionOptions.DEFAULT);
  }

  @Override
  public void submit(JobExecutionOptions jobExecutionOptions) throws MJSException {
    // When this returns true, submit returns without touching the state or the tasks.
    if (cancelIfReleaseNotSupported()) {
      return;
    }

    final List<IndependentTask> schedulingUnitsToSubmit;
    try (StateChangingLock lock = getLockStorageUpdate()) {
      if (fState != 0) {
        throw new IncorrectJobStateForSubmitException();
      }

      // Built first because createIndependentTask registers each unit with fMaxWorkersConstraint,
      // which this call sets.
      fTaskConstraints = createTaskConstraints(fMinWorkers, fMaxWorkers);
      schedulingUnitsToSubmit = new ArrayList<>();
      forEachTask(task -> {
        if (task.getState() == 0) {
          schedulingUnitsToSubmit.add(createIndependentTask(task));
        }
      });
      // The throw comes before setState, so a job with no tasks in state 0 stays in state 0 and
      // keeps its old execution options.
      if (schedulingUnitsToSubmit.isEmpty()) {
        throw new JobSubmissionsWithNoTasksException();
      }

      fJobExecutionOptions = jobExecutionOptions;
      setState(1);
      // For example, 4 tasks in state 0 give a count of 4, and the job reaches state 3 after the
      // fourth taskFinished.
      fNumUnfinishedTasks = schedulingUnitsToSubmit.size();
    }
    fWorkUnitJobManager.submitAll(schedulingUnitsToSubmit);
  }

  /**
   * For example, minWorkers 1 with maxWorkers Integer.MAX_VALUE gives only the requirements
   * constraint, while 4 and 10 give the min, max and requirements constraints in that order. Each
   * constraint field is assigned only when its constraint is built.
   */
  private Collection<Constraint> createTaskConstraints(int minWorkers, int maxWorkers) {
    assert 0 < minWorkers && minWorkers <= maxWorkers : "Invalid number of workers! (minWorkers=" + minWorkers + ", maxWorkers=" + maxWorkers + ")";

    // Copy-on-write, so the scheduler can iterate this list while every IndependentTask of the job
    // hands out the same instance.
    Collection<Constraint> constraints = new CopyOnWriteArrayList<>();
    if (minWorkers > 1) {
      fMinWorkersConstraint = new MinWorkersConstraint(minWorkers);
      constraints.add(fMinWorkersConstraint);
    }
    if (maxWorkers < Integer.MAX_VALUE) {
      fMaxWorkersConstraint = new MaxWorkersConstraint(this, maxWorkers);
      constraints.add(fMaxWorkersConstraint);
    }
    constraints.add(IndependentTask.REQUIREMENTS_CONSTRAINT);
    return constraints;
  }

  /**
   * Reached through IndependentTask.unableToSchedule. The message is built from the job's worker
   * range, and the whole job, not one task, is cancelled as FAILED.
   */
  private void minWorkersConstraintUnsatisfiable() {
    Requirements requirements;
    try (StateChangingLock lock = getLockNoStorageUpdate()) {
      requirements = new Requirements(fMinWorkers, fMaxWorkers, false);
    }
    CancelMessage cancelMessage = fWorkUnitJobManager.getUnableToScheduleMessage(requirements);
    cancel(cancelMessage, FinishedState.FAILED);
  }

  @Override
  public void rerunOrCancelTask(Task task, TaskAttemptIdentifier attemptIdentifier, CancelMessage cancelMessage, final FinishedState finishedState) {
    // A non-null attempt is resubmitted as a new unit. Null means no rerun is possible, and the
    // task is cancelled with the cause wrapped in a no-reruns message.
    TaskAttempt rerunTaskAttempt = task.tryPrepareToRerun(attemptIdentifier, cancelMessage, false, finishedState);
    if (rerunTaskAttempt != null) {
      Logger.log(DistcompLevel.TWO,this,"Rerunning " + task + " " + attemptIdentifier);
      fWorkUnitJobManager.submit(createIndependentTask(rerunTaskAttempt));
    } else {
      Logger.log(DistcompLevel.TWO,this,"Cancelling " + task + " " + attemptIdentifier + " since the task could not be rerun");
      task.cancel(new TaskNoRerunsLeftMessage(cancelMessage), finishedState);
    }
  }

  @Override
  public void taskFinished(Task task) {
    assert task.getState() == 3;

    // Finishes arriving in state 0 or 3 are ignored, so the count is not decremented after a
    // cancel. Because the lock was taken without a storage update, addStorageUpdate is requested
    // only when the final task moves the job to state 3.
    try (StateChangingLock lock = getLockNoStorageUpdate()) {
      if (fState == 0 || fState == 3) {
        return; //task may be finished after job cancellation
      }

      Logger.log(DistcompLevel.FOUR, this, "Notified that " + task + " has finished");
      fNumUnfinishedTasks--;
      if (fNumUnfinishedTasks == 0) {
        setState(3);
        lock.addStorageUpdate();
      }
    }
  }

  @Override
  public void resubmit() {
    if (cancelIfReleaseNotSupported()) {
      return;
    }

    try (StateChangingLock lock = getLockNoStorageUpdate()) {
      assert 0 < fMinWorkers && fMinWorkers <= fMaxWorkers;
      // The constraints are rebuilt because they are transient. The count is recomputed from tasks
      // not in state 3; for example, 5 tasks with 2 in state 3 give 3.
      fTaskConstraints = createTaskConstraints(fMinWorkers, fMaxWorkers);
      fNumUnfinishedTasks = 0;
      forEachTask(task -> {
        if (task.getState() != 3) {
          fNumUnfinishedTasks++;
        }
      });
    }

    // The unfinished tasks are then rerun or cancelled as FAILED with a worker-restart message.
    rerunOrCancel(new TasksCanceledWorkerRestartedMessage(), FinishedState.FAILED);
  }

  private Collection<Constraint> getTaskConstraints() {
    return fTaskConstraints == null ? Collections.singleton(IndependentTask.REQUIREMENTS_CONSTRAINT) : fTaskConstraints;
  }

  private boolean run(IndependentTask task, Collection<Worker> resources) {
    // Called from IndependentTask.run, and each unit asks for exactly one worker.
    assert resources.size() == 1;

    try (StateChangingLock lockNoStorage = getLockNoStorageUpdate()) {
      assert fState != 0 : "Job must have been submitted to dispatch its tasks!";
      // Returning false makes the caller return the worker to the pool.
      if (fState == 3) {
        return false; //task may get run after job cancellation
      }
      // The first dispatch moves the job from state 1 to 2 and disables the min-workers
      // constraint, which every unit of the job shares.
      if (fState == 1) {
        setState(2);
        lockNoStorage.addStorageUpdate();
        if (fMinWorkersConstraint != null) {
          fMinWorkersConstraint.disable();
        }
      }
    }

    Worker worker = resources.iterator().next();
    Logger.log(DistcompLevel.FOUR, this, "Running " + task + " with " + resources.size() + " worker(s)");
    // Dispatch happens after the lock is released.
    fTaskDispatcher.dispatchTask(task.getTaskAttempt(), worker);
    return true;
  }

  private IndependentTask createIndependentTask(Task task) {
    return createIndependentTask(task.getCurrentAttempt());
  }

  private IndependentTask createIndependentTask(TaskAttempt taskAttempt) {
    // Every unit, reruns included, is created here, so the max constraint can count it.
    IndependentTask independentTask = new IndependentTask(this, taskAttempt);
    if (fMaxWorkersConstraint != null) {
      fMaxWorkersConstraint.addSchedulingUnitToCheck(independentTask);
    }
    return independentTask;
  }

  /**
   * Adapts one task attempt to the scheduler. It requires exactly one worker, takes its
   * constraints from the job, and builds its priority from the job priority and the task number.
   */
  public static class IndependentTask implements SchedulingUnit {

    private static final Requirements REQUIREMENTS = new Requirements(1, 1, false);
    private static final Constraint REQUIREMENTS_CONSTRAINT = new RequirementsConstraint(REQUIREMENTS);

    private final IndependentJob fJob;
    private final TaskAttempt fTaskAttempt;

    private IndependentTask(IndependentJob job, TaskAttempt taskAttempt) {
      fJob = job;
      fTaskAttempt = taskAttempt;
    }

    private TaskAttempt getTaskAttempt() {
      return fTaskAttempt;
    }

    @Override
    public void cancel() {
      assert false : "Nobody should be calling this method!";
    }

    @Override
    public void addCancelListener(Runnable cancelListener) {
      fTaskAttempt.addCancelListener(cancelListener);
    }

    @Override
    public String getUser() {
      return fJob.getUserName();
    }

    @Override
    public SchedulingPriority getSchedulingPriority() {
      return new SchedulingPriority(fJob.getPriority(), fTaskAttempt.getTaskNum());
    }

    @Override
    public Collection<Constraint> getConstraints() {
      // Returns the job's shared collection, so every unit sees the same constraint objects.
      return fJob.getTaskConstraints();
    }

    @Override
    public void run(Collection<Resource> resources) {
      Collection<Worker> workers = JobImpl.castToWorkers(resources);
      // False only when the job is already in state 3.
      boolean isRun = fJob.run(this, workers);
      if (!isRun) {
        //Workers couldn't be successfully handed off to the task attempt so they
        //should be returned to the Scheduler's pool.
        for (Worker worker : workers) {
          worker.returnToPool();
        }
      }
    }

    @Override
    public void unableToSchedule() {
      // Cancels the whole job, not just this unit.
      fJob.minWorkersConstraintUnsatisfiable();
    }

    @Override
    public String toString() {
      return fTaskAttempt.toString();
    }
  }

  /**
   * Holds the job's units back until the minimum number of workers is available at once. For
   * example, with a minimum of 4, 3 available resources yield Requirements(4, Integer.MAX_VALUE),
   * while 4 or more disable the constraint for good, and it then returns Requirements.NONE.
   */
  private static final class MinWorkersConstraint implements Constraint {

    private final int fMinNumWorkers;
    private final Requirements fRequirements;

    /**
     * Volatile because it is set both during the scheduler's requirement checks and from
     * IndependentJob.run; once true, it is never set back to false.
     */
    private volatile boolean fIsDisabled = false;

    private MinWorkersConstraint(int minNumWorkers) {
      fMinNumWorkers = minNumWorkers;
      fRequirements = new Requirements(minNumWorkers, Integer.MAX_VALUE, false);
    }

    private void disable() {
      fIsDisabled = true;
    }

    @Override
    public Requirements getLoosestRequirements(SchedulingUnit schedulingUnit, Capacity clusterResourceCapacity) {
      if (fIsDisabled) {
        return Requirements.NONE;
      }
      // Returns the requirement only when the cluster capacity cannot support it.
      return clusterResourceCapacity.canSupport(fRequirements) ? Requirements.NONE : fRequirements;
    }

    @Override
    public Requirements getRequirements(SchedulingUnit schedulingUnit, Allocations allocations) {
      if (fIsDisabled) {
        return Requirements.NONE;
      }

      Set<Resource> availableResources = allocations.getAvailableResources();
      if (availableResources.size() >= fMinNumWorkers) {
        fIsDisabled = true;
      }
      return fIsDisabled ? Requirements.NONE : fRequirements;
    }
  }

  /**
   * Caps the workers allocated at once to this job's units at fMaxNumResources. For example, with
   * a maximum of 10 and 7 workers already allocated to the job's units, getRequirements allows 0
   * to 3 more, and with 12 allocated it allows 0 to 0.
   */
  private static final class MaxWorkersConstraint implements Constraint {

    private final IndependentJob fJob;
    private final int fMaxNumResources;
    private final Object fLock = new Object();
    /**
     * Guarded by fLock, because units are added as they are created while the scheduler reads the
     * list.
     */
    private final Collection<SchedulingUnit> fSchedulingUnits = new ArrayList<>();

    private MaxWorkersConstraint(IndependentJob job, int maxNumResources) {
      fJob = job;
      fMaxNumResources = maxNumResources;
    }

    @Override
    public Requirements getLoosestRequirements(SchedulingUnit schedulingUnit, Capacity clusterResourceCapacity) {
      return new Requirements(0, fMaxNumResources, false); //saturate
    }

    @Override
    public Requirements getRequirements(SchedulingUnit schedulingUnit, Allocations allocations) {
      //If there are at least as many allocations as tracked scheduling units of this job, only the tracked
      //units are looked up in the allocations. Else, iterate over the allocations checking each one's job.
      Map<SchedulingUnit,Set<Resource>> schedulingUnitAllocations = allocations.getSchedulingUnitAllocations();
      // For example, 3 allocations and 5 tracked units return null, so the 3 allocation entries
      // are scanned instead of the 5 units.
      Collection<SchedulingUnit> schedulingUnitsToCheck = getSchedulingUnitsToCheck(schedulingUnitAllocations.size());
      int numAllocations = 0;
      if (schedulingUnitsToCheck == null) {
        for (Map.Entry<SchedulingUnit,Set<Resource>> allocation : schedulingUnitAllocations.entrySet()) {
          if (isTaskOfJob(allocation.getKey())) {
            numAllocations += allocation.getValue().size();
          }
        }
      } else {
        for (SchedulingUnit schedulingUnitToCheck : schedulingUnitsToCheck) {
          Set<Resource> resourcesAllocatedMaybe = schedulingUnitAllocations.get(schedulingUnitToCheck);
          if (resourcesAllocatedMaybe != null) {
            numAllocations += resourcesAllocatedMaybe.size();
          }
        }
      }

      int maxAdditionalAllocations = fMaxNumResources - numAllocations;
      return new Requirements(0, Math.max(0, maxAdditionalAllocations), false);
    }

    private boolean isTaskOfJob(SchedulingUnit schedulingUnit) {
      // Matches the owning job with equals, so units of other jobs are not counted.
      return schedulingUnit instanceof IndependentTask && fJob.equals(((IndependentTask)schedulingUnit).fJob);
    }

    private Collection<SchedulingUnit> getSchedulingUnitsToCheck(int numAllocations) {
      synchronized (fLock) {
        // A copy is returned so the caller can iterate without holding fLock.
        return fSchedulingUnits.isEmpty() || numAllocations < fSchedulingUnits.size() ? null : new ArrayList<>(fSchedulingUnits);
      }
    }

    private void addSchedulingUnitToCheck(SchedulingUnit schedulingUnit) {
      synchronized (fLock) {
        fSchedulingUnits.add(schedulingUnit);
      }
    }

    @Override
    public String toString() {
      return "Maximum Resources Constraint" + " (" + fMaxNumResources + " resource(s))";
    }
  }

  /**
   * Builds the message twice: once from the non-localized texts and once from the localized texts
   * of the no-reruns exception and the original cancel message.
   */
  private static class TaskNoRerunsLeftMessage extends DelayedLocalizedCancelMessage {

    private TaskNoRerunsLeftMessage(CancelMessage cancelMessage) {
      this(new NoRerunsLeftException(new mjs.NoRerunAttemptsLeft()), cancelMessage);
    }

    private TaskNoRerunsLeftMessage(NoRerunsLeftException retriesException, CancelMessage cancelMessage) {
      super(new mjs.TaskNoRerunsLeft(retriesException.getMessage(), cancelMessage.getMessage()), new mjs.TaskNoRerunsLeft(retriesException.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
    }
  }

  /**
   * Thrown by submit when no task is in state 0. Its message comes from the
   * job-submission-with-no-tasks resource ID.
   */
  private static class JobSubmissionsWithNoTasksException extends RecreatableMessageException {

    @Override
    protected BaseMsgID getBaseMsgID() {
      return new job.JobSubmissionWithNoTasks();
    }
  }
}
