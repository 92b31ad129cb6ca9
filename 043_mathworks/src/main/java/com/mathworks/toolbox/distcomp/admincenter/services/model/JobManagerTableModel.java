/*
 * Supplies the job manager table's cell values by binding ServiceTableModel to JobManagerColumn.
 * getValue returns one value per column, typed to match that column's declared class. HOST wraps
 * the whole info in a Hostname.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;

public class JobManagerTableModel extends ServiceTableModel<JobManagerServiceInfo, JobManagerColumn> {
    protected Class<JobManagerColumn> initColumnEnum() {
        return JobManagerColumn.class;
    }

    protected Object getValue(final JobManagerServiceInfo info, final JobManagerColumn col) {
        assert info != null : "info must not be null.";
        assert col != null : "column must not be null.";

        Object retVal = null;

        switch (col) {
            case HOST:
                retVal = new Hostname(info);
                break;
            case NAME:
                retVal = info.getServiceName();
                break;
            case STATUS:
                retVal = StatusModel.getJMServiceStatusModel(info);
                break;
            case START_TIME:
                retVal = info.getStartTime();
                break;
            case WORKERS:
                // A zero count for a service whose status is not good becomes the unavailable
                // marker in getValueAt.
                retVal = info.getWorkerNames().size();
                break;
        }

        return retVal;
    }
}
