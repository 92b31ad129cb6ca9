/*
 * Table model whose rows are WorkerServiceInfo entries and whose columns come from WorkerColumn.
 * getValue turns a row and a column into a cell value. getRunningWorkers counts the rows currently
 * in the RUNNING state.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

public class WorkerTableModel extends      ServiceTableModel<WorkerServiceInfo, WorkerColumn>
{
    
    /**
     * Returns the number of running workers
     * 
     * @return the count of workers whose status is RUNNING
     */
    public int getRunningWorkers() {
        // Rescans the whole info list on each call. For example, rows that are RUNNING, STOPPED
        // and RUNNING give 2, and an empty list gives 0.
        int runningWorkers = 0;
        for(WorkerServiceInfo serviceInfo : getInfoList()) {
            if ( serviceInfo.getStatus() == ServiceStatus.RUNNING ) {
                runningWorkers++;
            }
        }
        return runningWorkers;
    }

    @Override
    protected Class<WorkerColumn> initColumnEnum() {
        // Tells the base class which enum defines the columns.
        return WorkerColumn.class;
    }

    @Override
    protected Object getValue(WorkerServiceInfo data, WorkerColumn column) {
        // Both checks run only when assertions are enabled.
        assert data   != null : "info must not be null.";
        assert column != null : "column must not be null.";

        switch (column) {
        // Wraps the whole info object in Hostname instead of returning a plain string.
        case HOST:          return new Hostname(data);
        case JM_CONNECTION: return StatusModel.getWorkerConnectionStatusModel(data);
        case JM_HOST:       return data.getJobManagerHostName();
        case JM_NAME:       return data.getJobManagerName();
        case NAME:          return data.getServiceName();
        case START_TIME:    return data.getStartTime();
        case STATUS:        return StatusModel.getWorkerStatusModel(data);
        }

        // Any column not handled above shows a null cell.
        return null;
    }

}
