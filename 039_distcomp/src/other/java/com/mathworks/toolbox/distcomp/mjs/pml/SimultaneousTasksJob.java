package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;

import net.jini.id.Uuid;

/**
 * A parallel job is the variant of this job type that allows only one task to be created.
 */
public interface SimultaneousTasksJob extends Job
{
    /**
     * Creates copies of this job's task.
     * @param pNumCopies the number of copies to create
     * @throws MJSException
     */
    public void createCopiesOfTask(int pNumCopies) throws MJSException;

    /**
     * Destroys all the tasks that have not yet started running.
     * @throws MJSException
     */
    public void destroyPendingTasks() throws MJSException;
    
    public ParallelJobSetupInfo getParallelJobSetupInfo();
    
    public void setParallelTag(String pTag);
    
    /**
     * Tells whether the given task is this job's leading task.
     */
    public boolean isLeadingTask(Uuid pTaskUuid);
    
    public long getLeadingTaskNum();
    
    public int getNumLabs();
    
    public void setNumLabs(int pNumLabs);
}
