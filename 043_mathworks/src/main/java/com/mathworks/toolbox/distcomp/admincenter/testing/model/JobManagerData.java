package com.mathworks.toolbox.distcomp.admincenter.testing.model;

import com.mathworks.toolbox.distcomp.sysadmin.data.SchedulerData;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.JobManager;

/**
 * Represents the data for a job manager. It is a scheduler and has a baseport.
 */
public class JobManagerData extends SchedulerData implements JobManager {
    private final int fBaseport;

    /**
     * Uses the default job manager baseport of 27350.
     */
    public JobManagerData() {
        // Default base port; isDefaultBaseport compares against the same 27350.
        this(27350);
    }

    /**
     * @param basePort the base port to use.
     */
    public JobManagerData(int basePort) {
        fBaseport = basePort;
    }

    /**
     * {@inheritDoc}
     */
    public int getBasePort() {
        return fBaseport;
    }
    
    /**
     * @return true iff this JobManagerData represents one with the default baseport.
     */
    public boolean isDefaultBaseport() {
        return fBaseport == 27350;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (obj == null || !(obj instanceof JobManagerData)) {
            return false;
        }
        
        return fBaseport == ((JobManager) obj).getBasePort();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return fBaseport;
    }
}
