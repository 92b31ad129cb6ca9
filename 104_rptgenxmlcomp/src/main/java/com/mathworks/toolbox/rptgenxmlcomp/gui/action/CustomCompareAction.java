/*
 * Base for actions whose comparison work runs in the background under a progress indicator. Each
 * click builds an indefinite background progress task, starts it, and queues a wrapper on the
 * supplied executor that calls the subclass's run method. The wrapper logs any exception as a
 * warning and closes the progress task whether or not the work succeeds. A failed comparison
 * therefore never reaches the caller and never leaves the indicator open.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.resources.ComparisonResources;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;

import java.awt.event.ActionEvent;
import java.util.concurrent.Executor;
import java.util.logging.Level;

/**
 * Custom compare-type action. Here, the {@link #run} method is implemented to actually perform the
 * custom comparison.
 * 
 */
public abstract class CustomCompareAction extends MJAbstractAction implements ExceptionThrowingRunnable
{
    private static final String PROGRESS_DESCRIPTION = ComparisonResources.getComparisonString("progress.custom.comparison");
    
    private final ProgressController fProgressController;
    private final Logger fLogger;      
    private final Executor fBackgroundExecutor;

    /**
     * Constructor.
     * @param serviceSet {@link ComparisonServiceSet}
     * @param backgroundExecutor {@link Executor}
     */
    public CustomCompareAction(final ComparisonServiceSet serviceSet, final Executor backgroundExecutor)
    {
        fProgressController = serviceSet.getProgressController();
        fLogger = serviceSet.getLogger();
        fBackgroundExecutor = backgroundExecutor;
    }
    
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        final ProgressTaskDefinition taskDefinition = buildProgressTask();
        final MutableProgressTask progress = fProgressController.startTask(taskDefinition);
        fBackgroundExecutor.execute(new ComparisonTask(this, progress, fLogger));
    }

    @Override
    public abstract void run() throws Exception;

    private ProgressTaskDefinition buildProgressTask()
    {
        // Marks the task as background, indefinite and reported, since the custom comparison
        // supplies no progress steps.
        return new DefinitionBuilder(PROGRESS_DESCRIPTION).setBackground(true).setIndefinite(true).setReported(true).create();
    }

    private static class ComparisonTask implements Runnable
    {        
        private final ExceptionThrowingRunnable fCustomComparison;
        private final Logger fLogger;
        private final MutableProgressTask fProgressTask;

        private ComparisonTask(final ExceptionThrowingRunnable customComparison, final MutableProgressTask task, final Logger logger)
        {
            fLogger = logger;
            fProgressTask = task;
            fCustomComparison = customComparison;
        }

        @Override
        public void run()
        {
            try
            {
                fCustomComparison.run();
            }
            catch (Exception customComparisonFailure)
            {
                // Runnable.run cannot throw checked exceptions, so failures are logged here
                // instead of rethrown.
                fLogger.log(Level.WARNING, customComparisonFailure);
            }
            finally
            {
                // Runs on success and failure alike, ending the task started in actionPerformed.
                fProgressTask.close();
            }
        }
    }
}
