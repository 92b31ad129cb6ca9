package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.util.Date;

/**
 * This is the object returned by the job manager to the client to represent a work unit.
 * Therefore, all its public methods get passed through as remote methods, and have the
 * appropriate associated exceptions.
 */
public interface WorkUnit extends DistcompListenable {

    /** 
     * Value to denote all states 
     */
    public static final int ALL_STATES = -1;

    /** 
     * The workunit is in the pending state. 
     */
    public static final int PENDING_STATE = 0;

    /** 
     * The workunit is in the queued state. 
     */
    public static final int QUEUED_STATE = 1;

    /** 
     * The workunit is in the running state. 
     */
    public static final int RUNNING_STATE = 2;

    /** 
     * The workunit is in the finished state. 
     */
    public static final int FINISHED_STATE = 3;

    /**
     * Get the name of the work unit.
     * @return name of the workunit
     */
    public String getName();

    /**
     * Get the authorised users of the work unit
     * @return authorised users
     */
    public String[] getAuthorisedUsers();

    /**
     * Get the user name of the work unit.
     * @return user name of the workunit
     */
    public String getUserName();
    
    /**
     * Get the timeout of the work unit.
     * @return timeout of the workunit
     */
    public long getTimeout();

    /**
     * Get the number of the work unit.
     * @return number of the workunit
     */
    public long getNum();

    /**
     * Get the state of the work unit.
     * @return state of the workunit
     */
    public int getState();

    /**
     * Get the create time of the work unit.
     * @return create time of the workunit
     */
    public Date getCreateTime();

    /**
     * Get the start time of the work unit.
     * @return start time of the workunit
     */
    public Date getStartTime();

    /**
     * Get the finish time of the work unit.
     * @return finish time of the workunit
     */
    public Date getFinishTime();

    /**
     * Get the running duration of the work unit.
     * @return running duration of the workunit
     */
    public long getRunningDuration();

    /**
     * Get additional info about the work unit.
     * @return workunit info
     */
    public WorkUnitInfo getWorkUnitInfo() throws MJSException;
    
    /** 
     * Set the name of the work unit.
     * @param aName the new name of the workunit
     */
    public void setName(String aName) throws MJSException;

    /** 
     * Set the timeout of the work unit.
     * @param aTimeout the new timeout
     */
    public void setTimeout(long aTimeout) throws MJSException;
   
    /**
     * Set the work unit info only for data members of primitive types.
     * @param aWorkUnitInfo the new workunit info
     */
    public void setWorkUnitInfoSmallItems(WorkUnitInfo aWorkUnitInfo) throws MJSException;      

    /**
     * Set the work unit info.
     * @param aWorkUnitInfo the new workunit info
     */
    public void setWorkUnitInfo(WorkUnitInfo aWorkUnitInfo) throws MJSException;      
    
    /**
     * Cancel a previously submitted work unit.
     * @param aAuditId the audit id
     */
    public void cancel(String aAuditId) throws MJSException;

    /**
     * Destroy a previously submitted work unit.
     */
    public void destroy() throws MJSException;

    /**
     * Rerun a previously submitted work unit or if max number of 
     * retries has been reached then cancel.
     * @param aAuditId the audit id
     */
    public void rerunOrCancel(String aAuditId) throws MJSException;
}
