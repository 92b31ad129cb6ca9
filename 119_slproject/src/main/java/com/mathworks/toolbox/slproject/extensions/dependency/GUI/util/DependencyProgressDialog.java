/*
 * Frame that reports the progress of a dependency manager analysis and lets other threads wait on
 * it. The constructor lays out an optional prompt above a ProgressPanel, then registers a manager
 * listener and an analysis terminator listener, which dispose removes again. Manager status
 * callbacks update the panel through fUpdateExecutor. Completion counts down the analysis-finished
 * latch, optionally waits on an EventWait latch on the project executor, then stops the panel and
 * hides the frame on the EDT. Hiding counts down the close latch and disposes, so
 * awaitAnalysisFinished and awaitClose can release callers at different times.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.util.termination.ObservablePollTerminator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.GroupLayout;
import javax.swing.SwingUtilities;

/**
 * Progress dialog for the dependency graph analysis.
 */
@ThreadCheck(access = OnlyEDT.class)
public class DependencyProgressDialog extends MJFrame {
    /**
     * Scaled for screen resolution and used by both size overrides, so only the height comes from
     * the layout.
     */
    private static final int DEFAULT_WIDTH = ResolutionUtils.scaleSize(500);
    /**
     * Status updates raised by the manager listener go through this executor instead of touching
     * fPanel directly.
     */
    private final Executor fUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());

    /**
     * Counted down in setVisible(false) and awaited by awaitClose; with a count of one, later
     * hides leave it at zero.
     */
    private final CountDownLatch fCloseLatch = new CountDownLatch(1);
    /**
     * Counted down by analysisComplete before any optional wait, so awaitAnalysisFinished can
     * return while the dialog still shows the wait message.
     */
    private final CountDownLatch fAnalysisFinishedLatch = new CountDownLatch(1);

    private final DependencyManager fDependencyManager;
    private final DependencyManagerListener fDependencyManagerListener;
    private final ObservablePollTerminator.Listener fTerminatorListener;

    private final File fRoot;
    private final ProgressPanel fPanel;
    private final EventWait fOptionalWait;

    DependencyProgressDialog(DependencyManager dependencyManager, File root, Component parentComponent,
                             String prompt, EventWait optionalWait) {
        super(DependencyResources.getString("progressDialog.title"));
        fDependencyManager = dependencyManager;
        fOptionalWait = optionalWait;
        // Both listeners are only created here; they are registered at the end of the constructor,
        // after fPanel exists, since their callbacks use it.
        fTerminatorListener = createTerminatorListener();
        fDependencyManagerListener = createDependencyManagerListener();

        fRoot = root;
        // The panel button requests termination and hides the dialog at once, which releases the
        // close latch and disposes the frame.
        fPanel = new ProgressPanel(() -> {
            dependencyManager.getAnalysisTerminator().terminate();
            setVisible(false);
        });

        fPanel.setButtonText(DependencyResources.getString("progressDialog.skip"));
        // Stays disabled until the terminator listener's enabled callback turns it on.
        fPanel.setButtonEnabled(false);

        // Layout the dialog
        Container content = getContentPane();
        GroupLayout layout = new GroupLayout(content);
        content.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        GroupLayout.Group horizontalGroup = layout.createParallelGroup();
        GroupLayout.Group verticalGroup = layout.createSequentialGroup();


        // A null or empty prompt adds no label, leaving the progress panel as the only row.
        if (prompt != null && !prompt.isEmpty()) {
            MJLabel promptLabel = new MJLabel(prompt);
            horizontalGroup.addComponent(promptLabel);
            verticalGroup.addComponent(promptLabel);
        }

        horizontalGroup.addComponent(fPanel.getComponent());
        verticalGroup.addComponent(fPanel.getComponent());
        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        // pack sizes the frame through the overridden getPreferredSize, so the width is
        // DEFAULT_WIDTH whatever the content asks for.
        pack();

        setResizable(false);
        setLocationRelativeTo(ProjectRootComponentFinder.locateParent(parentComponent));
        setupWindowListener();
        setName("dependency.progress.dialog");

        fDependencyManager.getAnalysisTerminator().addListener(fTerminatorListener);
        fDependencyManager.addListener(fDependencyManagerListener);
    }

    /**
     * Provide a preferred size for the dialog.
     *
     * This fixes the width of the dialog since we have no need of a funky 2D layout.
     *
     * @return the preferred size for this dialog.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(DEFAULT_WIDTH, super.getPreferredSize().height);
    }

    /**
     * Provide a minimum size for the dialog.
     *
     * This fixes the width of the dialog since we have no need of a funky 2D layout.
     *
     * @return the minimum size for this dialog.
     */
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(DEFAULT_WIDTH, super.getMinimumSize().height);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // Reached from setVisible(false), so hiding the dialog also stops it from receiving
        // manager and terminator events.
        fDependencyManager.removeListener(fDependencyManagerListener);
        fDependencyManager.getAnalysisTerminator().removeListener(fTerminatorListener);
        super.dispose();
    }

    /**
     * Sets the visibility of the dialog.
     *
     * @param show true to show the dialog and bring it to the front; false to release
     *             the close latch and dispose of the dialog.
     */
    @Override
    public void setVisible(boolean show) {
        super.setVisible(show);
        if (show) {
            toFront();
        } else {
            // Hiding always releases the close latch before disposing; showing only brings the
            // frame to the front.
            fCloseLatch.countDown();
            dispose();
        }
    }

    void awaitAnalysisFinished() throws InterruptedException {
        fAnalysisFinishedLatch.await();
    }

    void awaitClose() throws InterruptedException {
        fCloseLatch.await();
    }

    /**
     * Runs on a project executor thread from analysisComplete. The status shows the wait
     * description with a full bar (count of count), then the thread blocks on the external latch;
     * an interrupt ends the wait early and closing goes ahead.
     */
    private void waitOnOptionalWaitWithMessage(int count) {
        if (fOptionalWait == null) {
            return;
        }

        try {
            fUpdateExecutor.execute(() -> fPanel.setStatus(fOptionalWait.getDescription(), count, count));
            fOptionalWait.getLatch().await();
        } catch (InterruptedException ie) {
            return;
        }
    }

    private DependencyManagerListener createDependencyManagerListener() {
        // Counts status updates that carry a length; shared by the callbacks below and reset when
        // a new analysis starts.
        AtomicInteger numRecorded = new AtomicInteger();
        return new AbstractDependencyManagerListener() {
            @Override public void analysisStarted() {
                numRecorded.set(0);
            }

            @Override public void analysisStopped() {
                // A stop finishes the dialog only when the terminator reports termination;
                // otherwise completion is left to dependencyGraphChanged.
                if (fDependencyManager.getAnalysisTerminator().isTerminated()) {
                    analysisComplete();
                }
            }

            @Override public void statusUpdated(String msg) {
                // The count is read on the calling thread without advancing it, so the posted
                // update shows the value at the time of the event.
                int numRecordedCurrent = numRecorded.get();
                fUpdateExecutor.execute(() -> fPanel.setStatus(removeRoot(msg), numRecordedCurrent));
            }

            @Override public void statusUpdated(String msg, int lengthElement) {
                // Each such update advances the count and sets the bar maximum to count plus
                // lengthElement; for example, the third update with lengthElement 7 shows 3 of 10.
                int numRecordedCurrent = numRecorded.incrementAndGet();
                fUpdateExecutor.execute(() -> fPanel.setStatus(removeRoot(msg),
                                                              numRecordedCurrent,
                                                              numRecordedCurrent + lengthElement));
            }

            @Override public void dependencyGraphChanged() {
                analysisComplete();
            }

            void analysisComplete() {
                fAnalysisFinishedLatch.countDown();
                ProjectExecutor.getInstance().execute(() -> {
                    int numRecordedCurrent = numRecorded.get();
                    // A count of zero becomes one, so the wait message shows a full bar of 1 of 1
                    // rather than 0 of 0.
                    waitOnOptionalWaitWithMessage((numRecordedCurrent == 0) ? 1 : numRecordedCurrent);
                    // Swing work goes back to the EDT, matching the class's OnlyEDT confinement;
                    // setVisible(false) then releases the close latch and disposes.
                    SwingUtilities.invokeLater(() -> {
                        fPanel.stop();
                        setVisible(false);
                    });
                });
            }
        };
    }

    private ObservablePollTerminator.Listener createTerminatorListener() {
        return new ObservablePollTerminator.Listener() {
            @Override
            public void enabled() {
                // setButtonEnabled posts to the EDT itself, so these callbacks may arrive on any
                // thread.
                fPanel.setButtonEnabled(true);
            }

            @Override
            public void terminated() {
                fPanel.setButtonEnabled(false);
            }
        };
    }

    private void setupWindowListener() {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window requests termination of the running analysis.
                fDependencyManager.getAnalysisTerminator().terminate();
            }
        });
    }

    private String removeRoot(String str) {
        // Without a root, messages are shown unchanged; otherwise DependencyPathUtils strips the
        // project root from them.
        return fRoot == null ? str : DependencyPathUtils.removeProjectRoot(fRoot, str);
    }

    /**
     * Pairs an external latch with the message shown while waitOnOptionalWaitWithMessage blocks on
     * it.
     */
    public static class EventWait {
        private final CountDownLatch fLatch;
        private final String fDescription;

        public EventWait(CountDownLatch latch, String description) {
            fLatch = latch;
            fDescription = description;
        }

        public CountDownLatch getLatch() {
            return fLatch;
        }

        public String getDescription() {
            return fDescription;
        }
    }
}
