package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenable;

import java.util.Date;

/**
 * This interface represents the common nature of a Job or a Task.
 * It provides methods to inspect, modify, and operate on Jobs and Tasks
 * in a consistent way.
 */
public interface WorkUnit extends DistcompListenable {
	/**
	 * Constant denoting all Work Unit states.
	 */
	public static final int ALL_STATES = -1;
	
	/**
	 * Constant denoting the PENDING state.  
	 */
	public static final int PENDING_STATE = 0;
	
	/**
	 * Constant denoting the QUEUED state.
	 */
	public static final int QUEUED_STATE = 1;
	
	/**
	 * Constant denoting the RUNNING state.
	 */
	public static final int RUNNING_STATE = 2;
	
	/**
	 * Constant denoting the FINISHED state.
	 */
	public static final int FINISHED_STATE = 3;
	
	/**
	 * Get the list of Authorised users who can access this Work Unit
	 */
	public String[] getAuthorisedUsers();
	
	/**
	 * Get user who submitted this work unit.
	 */
	public String getUserName();
	
	/**
	 * Retrieves the maximum allowed running time of this object.
	 *
	 * @return maximum running time.
	 */
	public long getTimeout();

	/**
	 * Retrieves the id number of this object.
	 *
	 * @return id number of this job or task
	 */
	public long getNum();

	/**
	 * Retrieves the state of this object.  This may be one of:
	 * <ul>
	 * <li>{@link #PENDING_STATE}</li>
	 * <li>{@link #QUEUED_STATE}</li>
	 * <li>{@link #RUNNING_STATE}</li>
	 * <li>{@link #FINISHED_STATE}</li>
	 * </ul>
	 *
	 * @return state of this job or task
	 */
	public int getState();
	
	public Date getCreateTime();

	public Date getStartTime();

	public Date getFinishTime();

	public long getRunningDuration();
	
	public WorkUnitInfo getWorkUnitInfo();
	
	public WorkUnitInfo getWorkUnitInfoSmallItems();

	
	public void setTimeout(long aValue) throws WorkUnitStateException;
	
	public void setWorkUnitInfoSmallItems(WorkUnitInfo someValues) throws WorkUnitStateException;
	
	public void setWorkUnitInfo(WorkUnitInfo someValues) throws WorkUnitStateException;
	/**
	 * Destroys this object.
	 */
	void destroy();
	
	/**
	 * Cancels the Work Unit with the given message.
	 * 
	 * @param aMessage cancellation message
	 */
	public void cancel(String aMessage);
	
	/**
     * If the work unit is still in 'queued', 'pending', or 'running' state, cancel it.
     * If it has already finished, then rerun it.
	 * 
	 * @param aMessage cancellation message
	 */
	public void rerunOrCancel(String aMessage);
	
}
