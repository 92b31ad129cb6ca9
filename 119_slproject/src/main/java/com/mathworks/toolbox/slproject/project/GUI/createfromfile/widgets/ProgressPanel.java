/*
 * Shows a busy spinner, a progress bar and the path of the current file while a project-from-file
 * creator adds files, driven by the listener registered at the end of the constructor. start
 * resets the counter, sets the bar's maximum and starts the spinner. Each fileAdded increments the
 * counter and queues a Swing update. stop stops the spinner and hides the bar and the status text.
 * The counter is an AtomicInteger because it is written on the creator's calling thread and read
 * on the Swing thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.creation.AddFilesToProjectListener;
import com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.ComponentBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Progress panel for use during file analysis for a {@link com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator}
 */
public class ProgressPanel implements ComponentBuilder, Disposable {

    /**
     * Preferred and maximum width of the progress bar: 200 pixels, scaled to the screen
     * resolution.
     */
    private static final int DEFAULT_PROGRESS_SIZE = ResolutionUtils.scaleSize(200);
    private final JComponent fPanel = new MJPanel();
    private final JProgressBar fProgressBar = new CompUtilsJProgressBar();
    private final JLabel fStatus = new MJLabel();

    private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32_SCALED);
    private final AtomicInteger fAnalyzedCount = new AtomicInteger();
    private final Executor fUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());

    public ProgressPanel(ProjectFromFileCreator projectFromFileCreator) {
        // The bar stays hidden until the first fileAdded update shows it, so only the spinner
        // appears before the first file.
        fProgressBar.setVisible(false);
        fStatus.setHorizontalAlignment(SwingConstants.CENTER);

        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);

        layout.setAutoCreateGaps(true);
        // The centre alignment centres each component in the column; the status label may stretch
        // to the full width, while the spinner keeps its preferred size.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fProgressBar, 0, DEFAULT_PROGRESS_SIZE, DEFAULT_PROGRESS_SIZE)
                .addComponent(fStatus, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, Short.MAX_VALUE));

        // The elastic gaps before and after the stack absorb extra height, which centres the stack
        // vertically.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fProgressBar)
                .addComponent(fStatus)
                .addGap(0, 0, Short.MAX_VALUE));

        registerListener(projectFromFileCreator);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public void dispose() {
        fBusyAffordance.dispose();
    }

    private void registerListener(final ProjectFromFileCreator projectFromFileCreator) {
        projectFromFileCreator.addFilesToProjectListener(new AddFilesToProjectListener() {

            @Override
            public void start(final int size) {
                // Reset so that a second run counts from zero again.
                fAnalyzedCount.set(0);

                fProgressBar.setMaximum(size);

                // Spinner changes are posted to the Swing thread because start is called on the
                // creator's thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fBusyAffordance.start();
                    }
                });
            }

            @Override
            public void stop() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fBusyAffordance.stop();

                        fProgressBar.setVisible(false);
                        // Clearing the text leaves the panel showing only the stopped spinner
                        // until the next run.
                        fStatus.setText(null);
                    }
                });
            }

            @Override
            public void fileAdded(final String path) {
                // The counter is incremented before the update is queued, so the update already
                // counts this file.
                fAnalyzedCount.incrementAndGet();

                fUpdateExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fBusyAffordance.start();

                        // The count is read when the update runs, not when it is queued. The bar
                        // shows the number of files finished before the current one: for the third
                        // file of five, count is 3 and the bar shows 2 of 5 next to the third
                        // file's path.
                        final int count = fAnalyzedCount.get();
                        fProgressBar.setValue(count - 1);

                        fProgressBar.setVisible(true);
                        fStatus.setText(path);
                    }
                });
            }
        });
    }
}
