/*
 * Builds the panel that shows a job runner: a scrolling list of job rows above a close/cancel
 * button. newInstance creates the list view, which registers its own listener, then the widget,
 * then adds the widget's listener to the runner. Runner events are moved onto the event dispatch
 * thread. There the button switches to cancel mode when jobs start and back to run mode when they
 * finish. When the list is rebuilt, the view calls back to recalculateSize so the panel's
 * preferred size follows the content.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ProjectUnshadedPanel;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunnerListener;
import com.mathworks.toolbox.slproject.project.util.termination.CancellableActionButton;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

@ThreadCheck(access = OnlyEDT.class)
public class JobRunnerWidget<T, I, R> implements DisposableComponent {
    /**
     * Floor for the panel's preferred size, in pixels, before the scroll bar width is added.
     */
    private static final Dimension MIN_PREFERRED_SIZE = new Dimension(400, 200);
    
    private final JComponent fPanel;
    private final JScrollPane fScrollPane;
    private final CancellableActionButton fCancelButton;
    private final RunningJobListView<T, I, R> fJobListView;
    
    private final JobRunner<T, I, R> fJobRunner;   
    private final JobWidgetCustomization<T, I, R> fCustomization;
    
    /**
     * Private, because newInstance must also wire the runner listener once the widget exists.
     */
    private JobRunnerWidget(final JobRunner<T, I, R> aRunner, final RunningJobListView<T, I, R> aListView, final JobWidgetCustomization<T, I, R> aCustomization) {
        fJobRunner = aRunner;
        fCustomization = aCustomization;
        fPanel = new ProjectUnshadedPanel();
        fPanel.setName("JobRunnerWidget");
        fJobListView = aListView;
        fScrollPane = new MJScrollPane(fJobListView.getComponent());
        fScrollPane.setBorder(null);
        fScrollPane.setOpaque(false);
        fScrollPane.getViewport().setOpaque(false);
        fCancelButton = createCancellableButton();
        // The list view calls this after rebuilding its rows, so the panel re-measures for the new
        // job count.
        fJobListView.setResizeFcn(new Runnable() {
            public void run() {
                recalculateSize();
            }
        });
        
        layoutWidget();
    }
    
    /**
     * The list view is created and already listening before the widget's own listener is added.
     */
    public static <T,IJ,R> JobRunnerWidget<T,IJ,R> newInstance(final JobRunner<T,IJ,R> aJobRunner, final JobWidgetCustomization<T,IJ,R> aCustomization) {
        final RunningJobListView<T, IJ, R> view = RunningJobListView.createInstanceFor(aJobRunner, aCustomization);
        final JobRunnerWidget<T, IJ, R> widget = new JobRunnerWidget<T, IJ, R>(aJobRunner, view, aCustomization);
        aJobRunner.addListener(widget.createListener());
        return widget;
    }

    /**
     * Disposing the list view stops its listening and disposes each row. The widget's own button
     * listener is not removed here.
     */
    @Override
    public void dispose() {
        fJobListView.dispose();
    }
    
    public JComponent getComponent() {
        return fPanel;
    }
    
    private void layoutWidget() {
        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        // Automatic gaps add standard spacing between the scroll pane and the button and around
        // the panel edge.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fScrollPane)
                .addComponent(fCancelButton.getComponent(), GroupLayout.Alignment.TRAILING));
        
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(fScrollPane)
                .addComponent(fCancelButton.getComponent()));
    }
    
    /**
     * Clearing the preferred size first makes getPreferredSize compute it from the layout instead
     * of returning the last fixed value. The scroll bar width is then added to both dimensions.
     * For example, a natural size of 350 by 260 with a 15 pixel scroll bar gives max(350,400)+15 =
     * 415 by max(260,200)+15 = 275.
     */
    private void recalculateSize() {
        fPanel.setPreferredSize(null);
        fPanel.revalidate();
        final int extraWidth = fScrollPane.getVerticalScrollBar().getPreferredSize().width;
        final Dimension size = fPanel.getPreferredSize();
        fPanel.setPreferredSize(new Dimension(Math.max(size.width, MIN_PREFERRED_SIZE.width) + extraWidth,
                                Math.max(size.height, MIN_PREFERRED_SIZE.height) + extraWidth));
    }
    
    private CancellableActionButton createCancellableButton() {
        // The button runs the customization's close action when ready to run, and terminates by
        // cancelling the runner. isTerminated always reports false.
        final CancellableActionButton cancellable = new CancellableActionButton(fCustomization.getCloseAction(), new TriggerablePollTerminator() {
            @Override
            public void terminate() {
                fJobRunner.cancel();
            }
            
            @Override
            public boolean isTerminated() {
                return false;
            }
        });
        
        cancellable.getComponent().setName("JobRunnerCloseButton");
        return cancellable;
    }
    
    /**
     * invokeLater moves the button state changes onto the event dispatch thread, which this class
     * requires.
     */
    private JobRunnerListener<T, I, R> createListener() {
        return new AbstractJobRunnerListener<T, I, R>() {
            @Override
            public void initializing(T param, Collection<I> aAllJobs) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fCancelButton.setReadyToCancel();
                    }
                });
            }

            @Override
            public void finished(final R aFullResult) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fCancelButton.setReadyToRun();
                    }
                });
            }
        };
    }
}
