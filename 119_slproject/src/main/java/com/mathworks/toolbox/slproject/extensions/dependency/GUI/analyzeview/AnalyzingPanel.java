/*
 * Shows a centred busy spinner, progress bar and status label that follow a dependency manager's
 * analysis events. A listener added in the constructor receives start, stop and status callbacks,
 * and every widget change is posted to the event dispatch thread. Start and stop use
 * SwingUtilities.invokeLater, while status updates go through an UpdateExecutor wrapping an EDT
 * executor. fAnalyzedCount counts per-path events since the last start, and together with the
 * remaining count it sets the bar's range. dispose removes the listener and releases the spinner.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Provides feedback while analysis is being performed.  Shows progress with a progress bar, current
 * path with a status label, and provides general feedback with a busy affordance.
 */
public class AnalyzingPanel implements ComponentBuilder, Disposable {

    /**
     * Preferred and maximum width of the progress bar: 200 scaled to the screen resolution.
     */
    private static final int DEFAULT_PROGRESS_SIZE = ResolutionUtils.scaleSize(200);

    private final JComponent fPanel;
    private final JProgressBar fProgressBar;
    private final JLabel fStatus;
    private final DisposableBusyAffordance fBusyAffordance;

    /**
     * Incremented on the thread delivering each path event and read later inside the posted task,
     * so a task may see a count that already includes later events.
     */
    private final AtomicInteger fAnalyzedCount;
    private final Executor fUpdateExecutor;

    private final DependencyManager fDependencyManager;
    private final DependencyManagerListener fListener;

    /**
     * Prefix stripped from displayed texts; when null, texts are shown unchanged.
     */
    private final File fRoot;

    /**
     * Creates a panel for feedback during analysis.
     *
     * <p>Shows a start-up status until the dependency manager reports progress.  Status and paths
     * are shown unchanged.
     *
     * @param dependencyManager dependency manager to update for
     */
    public AnalyzingPanel(final DependencyManager dependencyManager) {
        // Delegates with a null root, so nothing is stripped. The start-up text and spinner start
        // are then queued to the EDT.
        this(dependencyManager, null);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fBusyAffordance.start();
                fStatus.setText(SlProjectResources.getString("entryPoint.key.startUp"));
            }
        });
    }

    /**
     * Creates a panel for feedback during analysis.
     *
     * <p>The provided directory should be the directory used for navigating the project.  It will
     * be stripped from all status and path events fired by the dependency manager.
     *
     * @param dependencyManager dependency manager to update from
     * @param projectRoot       visible directory for the project
     */
    public AnalyzingPanel(final DependencyManager dependencyManager,
                          final File projectRoot) {
        fProgressBar = new CompUtilsJProgressBar();
        fStatus = new MJLabel();
        fPanel = new MJPanel();
        fBusyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32_SCALED);
        fAnalyzedCount = new AtomicInteger();
        // Status updates go through this executor, while start and stop are posted with
        // invokeLater directly.
        fUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());

        fDependencyManager = dependencyManager;
        fRoot = projectRoot;

        // The bar stays hidden until a per-path event supplies a range.
        fProgressBar.setVisible(false);
        fStatus.setHorizontalAlignment(SwingConstants.CENTER);

        final GroupLayout panelLayout = new GroupLayout(fPanel);
        fPanel.setLayout(panelLayout);

        panelLayout.setAutoCreateGaps(true);
        // Components are centred horizontally. The bar can shrink to 0 but grows no wider than
        // DEFAULT_PROGRESS_SIZE, and the status label may stretch to the full width.
        panelLayout.setHorizontalGroup(
                panelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).
                addGap(0, 0, Short.MAX_VALUE).
                addComponent(fBusyAffordance.getComponent(),
                             GroupLayout.PREFERRED_SIZE,
                             GroupLayout.PREFERRED_SIZE,
                             GroupLayout.PREFERRED_SIZE).
                addComponent(fProgressBar,
                             0,
                             DEFAULT_PROGRESS_SIZE,
                             DEFAULT_PROGRESS_SIZE).
                addComponent(fStatus,
                             0,
                             GroupLayout.PREFERRED_SIZE,
                             Short.MAX_VALUE).
                addGap(0, 0, Short.MAX_VALUE));
        // Elastic gaps above and below keep the spinner, bar and label stack vertically centred.
        panelLayout.setVerticalGroup(
                panelLayout.createSequentialGroup().
                addGap(0, 0, Short.MAX_VALUE).
                addComponent(fBusyAffordance.getComponent(),
                             GroupLayout.PREFERRED_SIZE,
                             GroupLayout.PREFERRED_SIZE,
                             GroupLayout.PREFERRED_SIZE).
                addComponent(fProgressBar).
                addComponent(fStatus).
                addGap(0, 0, Short.MAX_VALUE));

        // Registered last, once every widget the callbacks touch exists.
        fListener = createListener();
        fDependencyManager.addListener(fListener);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public void dispose() {
        // After this the manager no longer drives the panel; the spinner is disposed as well.
        fDependencyManager.removeListener(fListener);
        fBusyAffordance.dispose();
    }

    /**
     * @return listener which handles events from the dependency manager to show progress.
     */
    private DependencyManagerListener createListener() {
        return new AbstractDependencyManagerListener() {
            @Override
            public void analysisStarted() {
                // The count is reset on the caller's thread at each start, so a run's bar does not
                // include paths from the previous run.
                fAnalyzedCount.set(0);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fBusyAffordance.start();
                    }
                });
            }

            @Override
            public void analysisStopped() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // On stop, the spinner halts, the bar hides and the status text is
                        // cleared.
                        fBusyAffordance.stop();
                        fProgressBar.setVisible(false);
                        fStatus.setText(null);
                    }
                });
            }

            @Override
            public void statusUpdated(final String status) {
                fUpdateExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A plain status message hides the bar, because it carries no progress
                        // figures.
                        fProgressBar.setVisible(false);
                        fBusyAffordance.start();
                        fStatus.setText(removeRoot(status));
                    }
                });
            }

            @Override
            public void statusUpdated(final String path,
                                      final int unanalyzed) {
                // Counted before posting, so the task reads the total including this path.
                fAnalyzedCount.incrementAndGet();

                fUpdateExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fBusyAffordance.start();

                        final int analyzed = fAnalyzedCount.get();
                        // The maximum is analyzed plus unanalyzed and the value is analyzed - 1.
                        // For example, the third path with 7 remaining gives 2 of 10, and the
                        // first path gives 0 of 1 + remaining.
                        final int maximum = analyzed + unanalyzed;
                        fProgressBar.setMaximum(maximum);
                        fProgressBar.setValue(analyzed - 1);
                        fProgressBar.setVisible(true);

                        fStatus.setText(removeRoot(path));
                    }
                });
            }
        };
    }

    /**
     * @return text without the project root, if a root was provided.
     */
    private String removeRoot(final String text) {
        // With no root, text is returned unchanged; otherwise DependencyPathUtils removes the
        // project root from it.
        return fRoot == null ? text : DependencyPathUtils.removeProjectRoot(fRoot, text);
    }
}
