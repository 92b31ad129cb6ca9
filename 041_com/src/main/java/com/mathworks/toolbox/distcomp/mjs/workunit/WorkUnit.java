/*
 * Defines the contract for a schedulable unit of work. It covers identity, the owner and
 * authorised users, a timeout, a numeric lifecycle state with a finished outcome, create, start
 * and finish timestamps, and bulk info. Setters, getWorkUnitInfo and destroy can fail with
 * MJSException. cancel and rerunOrCancel declare no checked exception and take a message plus the
 * FinishedState to record.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

import java.util.Date;

public interface WorkUnit extends Identifiable, DistcompListenable {

    /**
     * Integer codes that getState reports for the lifecycle stage, numbered 0 through 3.
     */
    public final static int PENDING_STATE = 0;
    public final static int QUEUED_STATE = 1;
    public final static int RUNNING_STATE = 2;
    public final static int FINISHED_STATE = 3;

    public String getName();

    public String[] getAuthorisedUsers();

    public String getUserName();

    public long getTimeout();

    public long getNum();

    public int getState();

    public FinishedState getFinishedState();

    public Date getCreateTime();

    public String getCreateTimeString();

    public Date getStartTime();

    public String getStartTimeString();

    public Date getFinishTime();

    public String getFinishTimeString();

    public long getRunningDuration();

    public WorkUnitInfo getWorkUnitInfo() throws MJSException;

    public void setName(String name) throws MJSException;

    public void setTimeout(long timeout) throws MJSException;

    public void setWorkUnitInfoSmallItems(WorkUnitInfo workUnitInfo) throws MJSException;

    public void setWorkUnitInfo(WorkUnitInfo workUnitInfo) throws MJSException;

    /**
     * Both rerunOrCancel and cancel take the FinishedState to apply if the unit ends up cancelled.
     */
    public void rerunOrCancel(CancelMessage cancelMessage,
                              FinishedState cancellationFinishedState);

    public void cancel(CancelMessage cancelMessage,
                       FinishedState cancellationFinishedState);

    /**
     * Unlike cancel, destroy declares MJSException and takes only the finished state to record,
     * with no message.
     */
    public void destroy(FinishedState destructionFinishedState) throws MJSException;
}
