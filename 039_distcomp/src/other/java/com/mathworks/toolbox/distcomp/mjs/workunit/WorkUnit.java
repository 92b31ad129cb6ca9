package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

import java.util.Date;

public interface WorkUnit extends DistcompListenable {
    // Undefined state is set to -2.
    int	UNSET_STATE		= -2;
    
    // All states is set to -1.
    int	ALL_STATES		= -1;
    
    // The integers representing the different
    // states a task can exist in for the MJS.
    int PENDING_STATE		= 0;
    int QUEUED_STATE		= 1;
    int RUNNING_STATE		= 2;
    int FINISHED_STATE		= 3;
    
    // Methods used to return the values of
    // the attributes held by persistent
    // tasks (workunits).
    String getName();
    String[] getAuthorisedUsers();
    String getUserName();
    long getTimeout();
    long getNum();	
    int getState();
    Date getCreateTime();
    Date getStartTime();
    Date getFinishTime();
    long getRunningDuration();
    
    // Other methods
    WorkUnitInfo getWorkUnitInfo() throws MJSException;
    void setName(String name) throws MJSException;
    void setTimeout(long timeout) throws MJSException;
    void setWorkUnitInfoSmallItems(WorkUnitInfo wui) throws MJSException;
    void setWorkUnitInfo(WorkUnitInfo wui) throws MJSException;
    void cancel(CancelMessage cancelMessage) throws MJSException;
    void destroy() throws MJSException;
    
    void rerunOrCancel( CancelMessage cancelMessage ) throws MJSException;
}
