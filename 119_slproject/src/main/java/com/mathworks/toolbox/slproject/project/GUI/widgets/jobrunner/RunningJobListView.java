package com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner;

import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunnerListener;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A reasonably-sized panel containing information on all the registered jobs
 * as they complete, along with an appropriate action to perform upon their completion.
 *
 * @param <T> the type of the parent job
 * @param <I> the type of the individual jobs
 * @param <R> the type of the results for the jobs.
 *
 */
public class RunningJobListView<T,I,R> implements DisposableComponent {
    
    /**
     * Maps each job to its row and is rebuilt on every initializing event. Jobs are HashMap keys,
     * so a duplicate job keeps only its last row, and only that row receives updates.
     */
    private final Map<I, JobItemWidget> fWidgets;
    private final JobRunner<T,I,R> fJobRunner;
    private final JobWidgetCustomization<T, I, R> fCustomization;
    private final JPanel fRootContentPanel;
    private final JobRunnerListener<T,I,R> fListener; 
    
    /**
     * populateWidget reads this into a local first, so the null check and the call use the same
     * value.
     */
    private volatile Runnable fResizeFcn = null;
    
    public RunningJobListView(final JobRunner<T,I,R> aJobRunner, JobWidgetCustomization<T, I, R> aCustomization) {
        fRootContentPanel =  new ScrollableJPanel();
        fRootContentPanel.setOpaque(false);
        fJobRunner = aJobRunner;
        fCustomization = aCustomization;
        fWidgets = new HashMap<I, JobItemWidget>();
        fRootContentPanel.setLayout(new BorderLayout());
        fRootContentPanel.setName("RunningJobListView");
        fListener = createListener();
    }
    
    private void startListeningToJobRunnerEvents() {
        fJobRunner.addListener(fListener);
    }

    private void stopListeningToJobRunnerEvents() {
        fJobRunner.removeListener(fListener);
    }
    
    /**
     * Use this factory rather than the constructor, because the constructor does not register the
     * listener and a view built with it never receives runner events.
     */
    public static <T,I,R> RunningJobListView<T,I,R> createInstanceFor(final JobRunner<T,I,R> aJobRunner, final JobWidgetCustomization<T, I, R> aCustomization) {
        final RunningJobListView<T,I,R> view = new RunningJobListView<T,I,R>(aJobRunner, aCustomization);
        view.startListeningToJobRunnerEvents();
        return view;
    }
    
    public void setResizeFcn(Runnable aResizeAction) {
        fResizeFcn = aResizeAction;
    }
    
    @Override
    public JComponent getComponent() {
        return fRootContentPanel;
    }
    
    @Override
    public void dispose() {
        stopListeningToJobRunnerEvents();
        
        clearExistingWidgets();        
    }
    
    private void clearExistingWidgets() {
        for (Disposable disposable : fWidgets.values()) {
            disposable.dispose();
        }
        
        fWidgets.clear();
    }

    /**
     * The old rows are disposed and the panel is emptied before the new view is built, so a second
     * run replaces the rows instead of adding to them. The resize callback runs after revalidate.
     */
    private void populateWidget(Collection<I> aAllJobs) {
        clearExistingWidgets();
        fRootContentPanel.removeAll();
        final JPanel view = createViewFor(aAllJobs);
        fRootContentPanel.add(view, BorderLayout.CENTER);
        fRootContentPanel.revalidate();
        
        final Runnable fcn = fResizeFcn;
        if (fcn != null) {
            fcn.run();
        }
    }

    /**
     * Creates a view for the given collection of jobs.
     * @param aAllJobs - The jobs to create the collection for.
     * @return the panel that contains all the appropriate job counter widgets.
     */
    private JPanel createViewFor(Collection<I> aAllJobs) {
        final JPanel toRet = new ScrollableJPanel();
        toRet.setOpaque(false);
        final GroupLayout layout = new GroupLayout(toRet);
        toRet.setLayout(layout);

        
        
        final GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
        final GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
        
        
        int counter = 0;
        // Rows are named by iteration order starting at 0, for example "JobRunnerItem 0" and
        // "JobRunnerItem 1". An empty collection gives an empty panel.
        for (I jobName : aAllJobs) {
            final JobItemWidget panel = new JobItemWidget();
            // The widget must be in the map before update, since update ignores jobs it does not
            // know.
            fWidgets.put(jobName, panel);
            
            // Initial state: the item icon is shown, the job is not running and the action is for
            // a null result.
            this.update(jobName, null, false);
            
            final JComponent jobComponent = panel.getComponent();
            jobComponent.setName(String.format("JobRunnerItem %d", counter++));
            
            horizontalGroup.addComponent(jobComponent);
            verticalGroup.addComponent(jobComponent);
        }
                
        layout.setHorizontalGroup(horizontalGroup);
        layout.setVerticalGroup(verticalGroup);
        
        return toRet;
    }
    
    /**
     * Given the job, and the job result (if complete), sets the appropriate
     * icon, description, running state and action for the widget.
     * 
     * @param aJob     - The job whose widget is updated.
     * @param aResult  - The result of the job (if it has been completed), otherwise {@code null}.
     * @param aRunning - Is the job in the midst of running.
     */
    private void update(I aJob, R aResult, boolean aRunning) {
        // Events for jobs that are not in the current list are dropped, including any that arrive
        // before the initializing rebuild has run.
        final JobItemWidget panel = fWidgets.get(aJob);
        if (panel == null) {
            return;
        }
        
        // A null result counts as not completed and refreshes only the task icon. A real result
        // replaces only the result icon and leaves the task icon as it was.
        if (aResult == null) {
            panel.setTaskIcon(fCustomization.getItemIcon(aJob));
        }else{
            panel.setResultIcon(fCustomization.getResultIcon(aResult));
        }
        panel.setDescription(fCustomization.getDescription(aJob));
        panel.setRunning(aRunning);
        final Action action = fCustomization.getAction(aJob, aResult);
        panel.setAction(action);
    }
    
    private JobRunnerListener<T,I,R> createListener() {
        return new AbstractJobRunnerListener<T, I, R>() {
            @Override
            public void initializing(T param, final Collection<I> aAllJobs) {
                // Each callback is posted to the event dispatch thread, so row changes happen
                // there and in the order the events arrived.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        populateWidget(aAllJobs);
                    }
                });
            }

            public void running(final I aJob) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        update(aJob, null, true);
                    }
                });
            }

            public void completed(final I aJob, final R aResult) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        update(aJob, aResult, false);
                    }
                });
            }
        };
    }
}
