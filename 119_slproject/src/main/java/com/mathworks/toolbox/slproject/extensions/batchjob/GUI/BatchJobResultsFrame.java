/*
 * Shows the results of a finished batch job in its own window, filled by a BatchJobResultsPanel
 * and titled with the job's command. Callers build it through create, which first builds the frame
 * and then registers a project store listener. When a top-level project with the same root as this
 * frame's project is removed, that listener posts fCloseRunnable to the event dispatch thread.
 * That runnable hides and disposes the frame, and the panel's Close button runs it too. dispose
 * unregisters the listener and disposes the panel before the superclass releases the window, so
 * both ways of closing end in the same cleanup.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.CompUtilsFrame;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;

import javax.swing.SwingUtilities;

public class BatchJobResultsFrame extends CompUtilsFrame {
    /**
     * The base size is 800 by 600, passed through ResolutionUtils.scaleSize once when the class
     * loads and applied in the constructor.
     */
    private final static int WINDOW_WIDTH = ResolutionUtils.scaleSize(800);
    private final static int WINDOW_HEIGHT = ResolutionUtils.scaleSize(600);

    private final BatchJobResultsPanel fBatchJobResultsPanel;
    /**
     * Not final because addProjectStoreListener sets it after construction and dispose clears it;
     * null means no listener is registered with the store.
     */
    private AbstractProjectStoreListener fProjectStoreListener;
    /**
     * The one close action for this frame: it is handed to the panel for its Close button and also
     * run when the project is removed. It calls the overriding dispose below, so every close also
     * unregisters the store listener.
     */
    private final Runnable fCloseRunnable = new Runnable() {
        @Override
        public void run() {
            setVisible(false);
            dispose();
        }
    };

    /**
     * Private so that every frame comes from create, which adds the project store listener; the
     * check marks the constructor for event dispatch thread use only.
     */
    @ThreadCheck(access= OnlyEDT.class)
    private BatchJobResultsFrame(ProjectManagementSet projectManagementSet, final ViewContext viewContext,
                BatchJobResults batchJobResults) throws ProjectException {
        super(viewContext.getComponent());

        // The panel gets fCloseRunnable, so its Close button closes this frame without holding a
        // reference to it.
        fBatchJobResultsPanel = new BatchJobResultsPanel(projectManagementSet, viewContext, batchJobResults, fCloseRunnable);
        getContentPane().add(fBatchJobResultsPanel.getComponent());
        setTitle(BatchJobResources.getString("results.frame.title", batchJobResults.getDefinition().getCommand()));
        setSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
        setName("extension.batchJob.resultsFrame");
    }

    public static BatchJobResultsFrame create(ProjectManagementSet projectManagementSet, final ViewContext viewContext,
                BatchJobResults batchJobResults) throws ProjectException {
        final BatchJobResultsFrame frame = new BatchJobResultsFrame(projectManagementSet, viewContext, batchJobResults);

        // The listener is registered only after the constructor has returned, so it never refers
        // to a frame that is still being built.
        frame.addProjectStoreListener(projectManagementSet);

        return frame;
    }

    private void addProjectStoreListener(final ProjectManagementSet projectManagementSet) {
        fProjectStoreListener = new AbstractProjectStoreListener() {
            @Override
            public void topLevelProjectRemoved(ProjectControlSet projectControlSet) {
                // Matches by project root rather than by control set identity, so a removed
                // project with the same root as the frame's project closes the frame.
                if (projectControlSet.getProjectManager().getProjectRoot().equals(projectManagementSet.getProjectManager().getProjectRoot())) {
                    // The close is posted with invokeLater, so hiding and disposing run on the
                    // event dispatch thread whatever thread delivers the notification.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fCloseRunnable.run();
                        }
                    });
                }
            }
        };
        SingletonProjectStore.getInstance().addListener(fProjectStoreListener);
    }

    @Override
    public void dispose() {
        // Setting the field to null after removal means a second dispose skips the unregister
        // step.
        if (fProjectStoreListener != null) {
            SingletonProjectStore.getInstance().removeListener(fProjectStoreListener);
            fProjectStoreListener = null;
        }
        fBatchJobResultsPanel.dispose();
        super.dispose();
    }

    /**
     * The panel passes this on to its table; the viewer calls it just after showing the frame.
     */
    public void requestFocusOnFileTable() {
        fBatchJobResultsPanel.tableRequestFocus();
    }
}
