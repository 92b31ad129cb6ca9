package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenable;

import java.util.Date;

/**
 * A work unit represents the smallest unit of work that a Job Manager will
 * give to a worker process. It allows access to various read-only properties
 * of a work unit. Information about various states exposed by work units can be
 * found in the description of the {@see getState()} method. The work unit can be set up to
 * remotely raise events to listeners implementing the RemoteEventListener
 * interface using the addEventListener().
 * The work units can be removed and cancelled.
 */   
public interface WorkUnit extends DistcompListenable {

    /**
     * Lies outside the 0 to 3 range of held states; the base implementation never assigns it to a
     * work unit's state.
     */
    public static final int ALL_STATES =     -1;
    /**
     * Every WorkUnitImpl starts here, and resetWorkUnitInfoForRerun returns a work unit to this
     * state.
     */
    public static final int PENDING_STATE =   0;
    public static final int QUEUED_STATE =    1;
    /**
     * Values 2 and 3 are also the event ids recorded on entering these states (recordEvent(2L),
     * recordEvent(3L)), so renumbering them changes the events sent. setTimeout is refused in
     * either state.
     */
    public static final int RUNNING_STATE =   2;
    public static final int FINISHED_STATE =  3;

    /**
     * @return the name of the user as known on the client
     */
    public String getUserName();

    /**
     * @return the timeout after which worker will be interrupted and the work unit
     *         will automatically fail.
     */
    public long getTimeout();

    /**
     * @return the internal number unique to this work unit within the parent job.
     */
    public long getNum();

    /**
     * @return the state of this work unit, one of pending, queued, running or finished.
     */
    public int getState();

    /**
     * @return the time at which the work unit has been created.
     */
    public Date getCreateTime();
    
    /**
     * @return the time at which the work unit has been assigned a worker,
     * i.e. moved into the running state.
     */
    public Date getStartTime();
    
    /**
     * @return the time at which the work unit has finished, i.e. moved to
     * the finished state.
     */
    public Date getFinishTime();

    /**
     * @return WorkUnitInfo which encapsulates the results from the workers.
     */
    public WorkUnitInfo getWorkUnitInfo();

    /**
     * Sets the timeout after which the worker will be interrupted and this
     * work unit will automatically fail.
     */
    public void setTimeout(long aTimeout) throws WorkUnitStateException;

    /**
     * Store the results from worker, ie. execution time, memory sizes, and captured output.
     */
    public void setWorkUnitInfo(WorkUnitInfo aWorkUnitInfo) throws WorkUnitStateException;
    
    /**
     * Sets this work unit into the failed state with the given failure message.
     *
     * @param aMessage the message given to clients.
     */
    public void cancel(String aMessage);

    /**
     * Destroy this work unit and stop all access to it.
     */
    public void destroy();

    /**
     * Rerun this work unit, or cancel it with the given message.
     */
    public void rerunOrCancel(String aMessage);

}
