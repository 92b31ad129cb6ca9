package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.Job;

import net.jini.id.Uuid;

public interface SimultaneousTasksJob extends Job {
    
    /**
     * Task to be copied and used to create other tasks 
     */
    public abstract void createCopiesOfTask(int numCopiesToCreate) throws MJSException;
    
    /**
     * Sets <code>numLabs</code>
     * @param numLabs
     */
    public abstract void setNumLabs(int numLabs);
    
    /**
     * 
     * @return <code>numLabs</code> (the number of lab workers assigned to this job.)
     */
    public abstract int getNumLabs();
    
    /**
     * ParallelJobImpl keeps the leading task on rerun and destroys the other tasks.
     */
    public abstract boolean isLeadingTask(Uuid iTaskID);
    
    /** Cancel and destroy all pending tasks belonging to this job
     * @throws MJSException */
    public abstract void destroyPendingTasks() throws MJSException;
    
    /**
     * SimultaneousTasksJobAccessImpl reads this for each job in a batched request.
     */
    public abstract ParallelJobSetupInfo getParallelJobSetupInfo();
    
    /** 
     * Sets <code>parallelTag</code> 
     * @param iTag
     */
    public abstract void setParallelTag(String iTag);   
}
