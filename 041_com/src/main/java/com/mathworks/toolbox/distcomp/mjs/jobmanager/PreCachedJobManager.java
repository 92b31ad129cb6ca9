/*
 * Extends ForwardingJobManagerProxy around a JobManagerLocal. It answers the job,
 * simultaneous-tasks and task access lookups, and the secure-communication query, from values
 * fixed at construction. The user-existence and credential checks are answered locally and never
 * reach the wrapped job manager.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;

/**
 * Job Manager that stores pre-cached access objects and user information.
 */
public class PreCachedJobManager extends ForwardingJobManagerProxy {
    
    private final JobAccessLocal fJobAccess;
    private final SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccess;
    private final TaskAccessLocal fTaskAccess;
    private final boolean fUsingSecureCommunication;
    
    /**
     * The access objects are stored as given, with no null checks, so a null argument comes back
     * as null from its getter.
     */
    public PreCachedJobManager(JobManagerLocal jobManager, JobAccessLocal jobAccess, SimultaneousTasksJobAccessLocal simultaneousTasksJobAccess, TaskAccessLocal taskAccess, boolean usingSecureCommunication) {
        super(jobManager);
        fJobAccess = jobAccess;
        fSimultaneousTasksJobAccess = simultaneousTasksJobAccess;
        fTaskAccess = taskAccess;
        fUsingSecureCommunication = usingSecureCommunication;
    }
    
    @Override
    public JobAccessLocal getJobAccess() {
        return fJobAccess;
    }
    
    @Override
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() {
        return fSimultaneousTasksJobAccess;
    }
    
    @Override
    public TaskAccessLocal getTaskAccess() {
        return fTaskAccess;
    }
    
    @Override
    public boolean isUsingSecureCommunication() {
        return fUsingSecureCommunication;
    }
    
    /**
     * Reports every identity as an existing user without calling the wrapped job manager.
     */
    @Override
    public boolean userExists(UserIdentity userIdentity) {
        return true;
    }
    
    /**
     * The empty body never throws, so this check completes normally for any context and identity.
     */
    @Override
    public void checkCredentialsUserOnly(AuthorisationContext authContext, UserIdentity authUserId) {}
}
