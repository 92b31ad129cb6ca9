/*
 * Runs an ordered list of integrity checks as a job, optionally repairing failures, and reports
 * progress through the job runner's events. At construction each applicable check is wrapped in
 * BroadcastingProjectCheck, which fires a running event and then a completed event carrying
 * SUCCESS, FAILED_WITH_FIX or FAILED. init chooses auto-fix before run; run walks the wrapped
 * checks in order, and cancel, callable from another thread, stops the run after the current
 * check.
 */
package com.mathworks.toolbox.slproject.project.integrity;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiProjectCheckProvider;
import com.mathworks.toolbox.slproject.project.integrity.checks.DefaultProjectCheckProvider;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunner;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectChecker extends AbstractJobRunner<Boolean, ProjectCheck, ProjectCheckResult> {
   
    /**
     * Only the checks that reported isApplicable at construction, each wrapped for broadcasting,
     * in the order given; applicability is not evaluated again later.
     */
    private final Collection<ProjectCheck> fBroadcastingChecks;

    private volatile boolean fCancelled;

    private volatile boolean fAutoFix = false;


    public ProjectChecker(ProjectManagementSet aProjectManagementSet) {
        this(instantiateChecks(aProjectManagementSet));
    }

    public ProjectChecker( Collection<ProjectCheck> aChecks) {
        fBroadcastingChecks = createBroadCastingChecks(aChecks);
    }

    public void init(Boolean input) {
        // Unboxing means a null input throws NullPointerException.
        fAutoFix = input;
    }

    public void run() {
        // Read once, so a concurrent init cannot switch auto-fix halfway through a run.
        final boolean autoFix = fAutoFix;
        fireInitializingEvent(autoFix, getChecks());

        Collection<ProjectCheck> checks = getChecks();

        fCancelled = false;
        // Stays SUCCESS unless a check throws; after several exceptions only the last one's ERROR
        // result reaches the finished event.
        ProjectCheckResult result = new ProjectCheckResult(ProjectCheckStatus.SUCCESS);
        for (ProjectCheck check : fBroadcastingChecks) {
            try {
                boolean success = check.runCheck();


                // Auto-fix runs only for a failed check that has fixable files; the wrapper's fix
                // re-runs the check, so a second completed event reports the status after repair.
                if (!success && autoFix && check.isFixable()) {
                    check.fix();
                }

            } catch (Exception e) {
                result = new ProjectCheckResult(ProjectCheckStatus.ERROR, e);
                fireCompletedEvent(check, result);
            }
            checks.remove(check);
            // Cancellation is tested after each check finishes, so the check in progress always
            // completes.
            if(fCancelled)break;
        }

        fireFinishedEvent(result);
    }

    public Collection<ProjectCheck> getChecks() {
        return new ArrayList<ProjectCheck>(fBroadcastingChecks);
    }

    public void cancel() {
        fCancelled = true;
    }

    private Collection<ProjectCheck> createBroadCastingChecks( Collection<ProjectCheck> checks ) {
        Collection<ProjectCheck> broadcastingChecks = new ArrayList<ProjectCheck>();
        for ( ProjectCheck check : checks) {
            if (check.isApplicable()) {
                broadcastingChecks.add(new BroadcastingProjectCheck(check));
            }
        }
        return broadcastingChecks;
    }

    /**
     * Provides a wrapper for the checks to report when they change state.
     */
    private class BroadcastingProjectCheck extends ProjectCheckDecorator {

        private BroadcastingProjectCheck( ProjectCheck check ) {
            super(check);
        }

        @ThreadCheck(access =  NotEDT.class)
        public boolean runCheck() throws ProjectException {
            fireRunningEvent(this);
            boolean success = super.runCheck();

            // The wrapped check has just run, so for AbstractProjectCheck subclasses isFixable
            // reflects the fixable files set by this run, choosing FAILED_WITH_FIX over FAILED.
            if(success){
                fireCompletedEvent(this, new ProjectCheckResult(ProjectCheckStatus.SUCCESS));
            } else if(isFixable()){
                fireCompletedEvent(this, new ProjectCheckResult(ProjectCheckStatus.FAILED_WITH_FIX));
            } else {
                fireCompletedEvent(this, new ProjectCheckResult(ProjectCheckStatus.FAILED));
            }

            return success;
        }

        public void fix() throws ProjectException {
            super.fix();
            // Re-running after the repair broadcasts the new status; its boolean is discarded, so
            // fix signals failure only by throwing.
            runCheck();
        }
    }

    private static Collection<ProjectCheck> instantiateChecks(ProjectManagementSet projectManagementSet) {
        Collection<ProjectCheck> result = new ArrayList<ProjectCheck>();
        // Default checks come first, then those from the OSGi provider, and run executes them in
        // this order.
        result.addAll(new DefaultProjectCheckProvider().provide(projectManagementSet));
        result.addAll(OsgiProjectCheckProvider.getInstance().provide(projectManagementSet));
        return result;
    }

}
