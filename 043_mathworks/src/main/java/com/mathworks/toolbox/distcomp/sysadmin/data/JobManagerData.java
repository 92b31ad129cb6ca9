/*
 * Scheduler data for a job manager that holds only its base port, 27350 when none is given; the
 * port alone decides equality and hash code.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.JobManager;

/**
 * Details of a jobmanager.
 * 
 */
public class JobManagerData extends SchedulerData implements JobManager {

    private final int fBaseport;

    public JobManagerData() {
        this(27350);
    }

    public JobManagerData(int baseport) {
        fBaseport = baseport;
    }

    @Override
    public int getBasePort() {
        return fBaseport;
    }

    public boolean isDefaultBaseport() {
        return fBaseport == 27350;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof JobManagerData)) {
            return false;
        }
        // Any JobManagerData with the same base port is equal, so ClusterData.setSchedulerData
        // fires no change event when given such an equal object.
        return fBaseport == (((JobManager) o).getBasePort());
    }
    
    @Override
    public int hashCode() {
        return fBaseport;
    }

}
