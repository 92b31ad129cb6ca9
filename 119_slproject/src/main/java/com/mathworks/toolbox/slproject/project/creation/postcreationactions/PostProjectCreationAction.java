/*
 * Base for optional steps run after project creation: the enabled state is set at construction,
 * flipped by toggle, and checked by run before it calls the subclass's performAction.
 */
package com.mathworks.toolbox.slproject.project.creation.postcreationactions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public abstract class PostProjectCreationAction {

    /**
     * Volatile, so a toggle made on one thread is seen by run on another.
     */
    private volatile boolean fRun;

    public PostProjectCreationAction(boolean defaultEnabledState) {
        fRun = defaultEnabledState;
    }

    public void toggle() {
        fRun = !fRun;
    }

    public boolean isEnabled() {
        return fRun;
    }

    public void run(ProjectManager projectManagerFromSeparateThreadToEventDispatchingThread) throws ProjectException {
        if (fRun) {
            performAction(projectManagerFromSeparateThreadToEventDispatchingThread);
        }
    }

    protected abstract void performAction(ProjectManager projectManagerDefinedInSeparateThreadToTheEventDispatchThread) throws ProjectException;
}
