/*
 * Holds finish actions and runs them, in the order they were added, against the one project
 * manager passed at construction.
 */
package com.mathworks.toolbox.slproject.project.creation.postcreationactions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class FinishActionApplicator {

    private final ProjectManager fSerialisedProjectManager;
    /**
     * A copy-on-write list makes apply iterate over a snapshot, so an add made while apply runs
     * neither throws nor joins that pass.
     */
    private final Collection<FinishAction> fFinishActions = new CopyOnWriteArrayList<FinishAction>();

    public FinishActionApplicator(ProjectManager projectManagerDefinedInSeparateThreadToTheEventDispatchThread) {
        fSerialisedProjectManager = projectManagerDefinedInSeparateThreadToTheEventDispatchThread;
    }

    public void add(FinishAction finishAction) {
        fFinishActions.add(finishAction);
    }

    /**
     * If an action throws, the exception propagates and the later actions are skipped.
     */
    public void apply() throws ProjectException {
        for (FinishAction finishAction : fFinishActions) {
            finishAction.apply(fSerialisedProjectManager);
        }
    }

    public interface FinishAction {
        void apply(ProjectManager projectManager) throws ProjectException;
    }

}
