/*
 * Refreshes a project hierarchy tree view in three steps run off the EDT. First the tree is
 * rebuilt on the EDT while this thread waits for it, then there is a 400 ms pause, and finally
 * expansion contexts are refreshed and the view resorted on the EDT. Requests pass through an
 * UpdateExecutor over the shared ProjectExecutor.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.util.Updatable;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public class ProjectFileViewUpdater implements Updatable {

    private final ProjectHierarchyTreeView fTreeView;
    private final Executor fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

    public ProjectFileViewUpdater(ProjectHierarchyTreeView treeView) {
        fTreeView = treeView;
    }

    public void update() {
        fUpdateExecutor.execute(new Runnable() {
            public void run() {
                try {
                    /*
                     * Wait on the EDT until the tree update is complete.
                     */
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            fTreeView.updateTree();
                        }
                    });
                    /*
                     * Pause before refreshing the view.
                     */
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and skips the final UI refresh.
                    Thread.currentThread().interrupt();
                    return;
                } catch (InvocationTargetException e) {
                    // A failure inside updateTree is reported against the tree's component, and
                    // the UI refresh is skipped.
                    ProjectExceptionHandler.handle(e, fTreeView.getComponent());
                    return;
                }
                /*
                 * Handle UI updates.
                 */
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fTreeView.refreshAllExpansionContexts();
                        fTreeView.resort();
                    }
                });
            }
        });
    }
}
