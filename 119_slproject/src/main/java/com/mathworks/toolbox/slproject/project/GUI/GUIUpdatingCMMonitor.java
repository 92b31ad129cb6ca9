/*
 * Turns source-control busy and free notifications into GUI updates. Subclasses supply the
 * runnable for each event, which is queued on an executor layered over the project executor. That
 * executor's task then runs the runnable on the Swing event thread and blocks until it finishes.
 */
package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public abstract class GUIUpdatingCMMonitor implements CMMonitor {

    /**
     * Executor responsible for updating the GUI when a CM event is received.
     */
    private final Executor fCMEventGUIUpdateExecutor;

    public GUIUpdatingCMMonitor() {
        fCMEventGUIUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
    }

    protected abstract Runnable getCMBusyEventRunnableForSwingThread(final String message);

    protected abstract Runnable getCMFreeEventRunnableForSwingThread();

    // Send an event when a CM operation is in progress.
    @Override
    public void sendCMBusyEvent(final String message) {
        executeInGUIUpdateExecutor(getCMBusyEventRunnableForSwingThread(message));
    }

    @Override
    public void sendCMFreeEvent() {
        executeInGUIUpdateExecutor(getCMFreeEventRunnableForSwingThread());
    }

    private void executeInGUIUpdateExecutor(final Runnable runnable) {
        // A subclass may return null from either factory method to ignore that event, and then
        // nothing is queued.
        if (runnable == null) {
            return;
        }

        fCMEventGUIUpdateExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // invokeAndWait keeps the executor's task busy until the Swing work is done;
                    // an interrupt, or an exception thrown by the runnable, is logged rather than
                    // propagated.
                    SwingUtilities.invokeAndWait(runnable);
                } catch (InterruptedException | InvocationTargetException e) {
                    ProjectExceptionHandler.logException(e);
                }
            }
        });
    }
}
