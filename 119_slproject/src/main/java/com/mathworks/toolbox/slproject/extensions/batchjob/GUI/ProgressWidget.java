/*
 * Turns batch job manager events into progress on a BoundedProgressWidgetPanel. The starting event
 * sets the bound to the file count plus two, and initializing only changes the status text. Each
 * running file and the finalizing step advance the bar by one, and finished hands over to the
 * panel's own finished handling. The listener is attached in the constructor and removed by
 * dispose.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.toolbox.shared.computils.progress.widgets.BoundedProgressWidgetPanel;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

class ProgressWidget implements ComponentBuilder {
    /*
     * #########################################################################
     * Simple progress reporter which listens to the batch job manager
     */

    /* Batch job manager to listen to */
    private final BatchJobManager fBatchJobManager;

    /* Project directory to relativize paths to */
    private final File fProjectRoot;

    /* Widget used for the bulk of the implementation */
    private final BoundedProgressWidgetPanel fBoundedProjectWidgetPanel;

    /* Listener registered with the batch job manager */
    private AbstractBatchJobManagerListener fListener;

    /**
     * Constructor.
     * 
     * @param batchJobManager
     * @param projectRoot
     */
    ProgressWidget(BatchJobManager batchJobManager, File projectRoot) {
        fBatchJobManager = batchJobManager;
        fProjectRoot = projectRoot;
        fBoundedProjectWidgetPanel = new BoundedProgressWidgetPanel();
        // Registered last, after the panel exists, because every callback writes to it.
        attachBatchJobListener();
    }

    /**
     * Setup listeners for the batch job manager.
     */
    private void attachBatchJobListener() {
        fListener = new AbstractBatchJobManagerListener() {
            @Override
            public void starting(BatchJobDefinition batchJob) {
                // One step per file plus two extra steps
                final String waitingText = SlProjectResources.getString("MATLAB.Waiting");
                // With 3 files the maximum is 5. running() later subtracts the 2 again to show the
                // file total.
                fBoundedProjectWidgetPanel.starting(waitingText, batchJob.getFiles().size() + 2);
            }

            @Override
            public void initializing() {
                final String initializing = BatchJobResources.getString("status.initializing");
                fBoundedProjectWidgetPanel.setStatusText(initializing);
            }

            @Override
            public void running(File file) {
                String relativisedPath;
                try {
                    // Shows the path relative to the project root where possible.
                    relativisedPath = PathUtils.removeProjectRoot(fProjectRoot, file);
                } catch (IOException e) {
                    // If relativising throws, the full path is shown instead, so the message
                    // always names the file.
                    relativisedPath = file.getPath();
                }
                // The first count is the model value read before the increment on the next line.
                // The second is the maximum minus 2, which recovers the file total set in
                // starting, for example 5 - 2 = 3 for three files.
                final String progressMessage = BatchJobResources.getString("status.running", fBoundedProjectWidgetPanel.getProgressModel().getValue(), fBoundedProjectWidgetPanel.getProgressModel().getMaximum() - 2, relativisedPath);
                fBoundedProjectWidgetPanel.increment(progressMessage);
            }

            @Override
            public void finalizing() {
                // finalizing advances the bar by one, using one of the two extra steps reserved in
                // starting.
                fBoundedProjectWidgetPanel.increment(BatchJobResources.getString("status.finalizing"));
            }

            @Override
            public void finished() {
                fBoundedProjectWidgetPanel.finished();
            }
        };
        fBatchJobManager.addListener(fListener);
    }

    /**
     * Detach from the batch job manager, which outlives this widget.
     */
    void dispose() {
        // Removes the listener added in the constructor, so later manager events no longer reach
        // this panel.
        fBatchJobManager.removeListener(fListener);
    }

    /*
     * #########################################################################
     * Implement ComponentBuilder
     */

    @Override
    public JComponent getComponent() {
        return fBoundedProjectWidgetPanel.getComponent();
    }

}
