/*
 * Shows a file search's progress and status text in a bounded progress panel of fixed,
 * resolution-scaled width. The constructor subscribes to three sources. The search's progress
 * controller moves the bar and sets in-progress, complete or cancelling text. Each
 * refresh-generating facet controller marks the bar finished when a refresh is required. The
 * results broadcaster replaces the text with a filtered result count while a text filter is set.
 * dispose removes all three listeners from the controllers the search returns at that moment.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.widgets.BoundedProgressWidgetPanel;
import com.mathworks.toolbox.shared.computils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress.FilterAppliedResultsReporter;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress.InProgressResultsReporter;
import com.mathworks.toolbox.slproject.project.GUI.searching.widgets.progress.SearchCompleteReporter;
import com.mathworks.toolbox.slproject.project.searching.FileSearch;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.util.Collection;

import javax.swing.JComponent;

import org.apache.commons.collections15.Factory;

/**
 * Class that provides a wrapper for a BoundedProgressWidgetPanel. This widget is updated
 * based on the progress and the number of results found during a file search
 *
 */
public class ProgressWidget implements DisposableComponent
{
    /** Fixed size of the progress bar */
    private static final int PROGRESS_BAR_SIZE = ResolutionUtils.scaleSize(200);

    /** Internal widget */
    private final BoundedProgressWidgetPanel fBoundedProgressWidgetPanel = new BoundedProgressWidgetPanel(PROGRESS_BAR_SIZE);

    /**
     * The ProgressController reports progress during a search, the ResultsBroadcaster
     * is used to allow us to update the status text every time a result is found.
     */
    private final ResultsBroadcaster fResultsBroadcaster;
    /**
     * Registered on fResultsBroadcaster in the constructor and kept so dispose can remove the same
     * instance.
     */
    private final ResultsBroadcaster.Listener fListener;

    private final FileSearch fFileSearch;

    /**
     * Assigned once in addProgressListener and kept for removal in dispose.
     */
    private ProgressTaskListener fProgressListener;

    /**
     * One shared instance, added to every refresh-generating controller and removed from each in
     * dispose.
     */
    private FacetController.RefreshListener fRefreshListener;

    /**
     * Creates a new ProgressWidget for the given FileSearch
     *
     * @param fileSearch        the FileSearch to observe
     * @param resultsBroadcaster the broadcaster into which to subscribe
     */
    public ProgressWidget(FileSearch fileSearch, ResultsBroadcaster resultsBroadcaster)
    {
        fFileSearch = fileSearch;
        fResultsBroadcaster = resultsBroadcaster;
        addProgressListener(fileSearch.getProgressController());
        addRefreshListener(fileSearch.getRefreshGeneratingControllers());

        fListener = new ResultsBroadcaster.Listener()
        {
            
            @Override
            public void reportNumberOfChildren(int numberOfChildren)
            {
                // Calling isEmpty here means a null parameter would throw. With an empty filter
                // the report is ignored, so the progress listener's text stays.
                String filter = fFileSearch.getStringController().getParameter();
                if (!filter.isEmpty())
                {
                    updateStatusText(new FilterAppliedResultsReporter(fFileSearch, numberOfChildren));
                }
            }
        };
        fResultsBroadcaster.addListener(fListener);
        
    }

    private void addRefreshListener(final Collection<FacetController<?>> controllers)
    {
        fRefreshListener = new FacetController.RefreshListener()
        {
            public void refreshRequired(boolean isRequired)
            {
                // A false flag is ignored. A true one only completes the bar and leaves the status
                // text unchanged.
                if (isRequired)
                {
                    fBoundedProgressWidgetPanel.finished();
                }
            }
        };
        for (final FacetController<?> controller : controllers)
        {
            controller.addRefreshFacetChainListener(fRefreshListener);
        }
    }

    private void addProgressListener(ProgressController progressController)
    {
        fProgressListener = new ProgressTaskListener()
        {

            public void taskStarted(ProgressTask task)
            {
                // The bar's maximum is the search's file count at start, so later progress values
                // are counted in files.
                fBoundedProgressWidgetPanel.starting("", fFileSearch.getNumberOfFiles());

                updateStatusText(new InProgressResultsReporter(fFileSearch));
            }

            public void taskCancelled(ProgressTask task)
            {
                // Filling the bar to its maximum shows it as stopped while the text shows the
                // resource-based cancelling label.
                fBoundedProgressWidgetPanel.setProgress(fFileSearch.getNumberOfFiles());
                fBoundedProgressWidgetPanel.setStatusText(SlProjectResources.getString("ui.button.canceling"));
            }

            public void stateChanged(ProgressTask task)
            {
                // Task progress is a fraction scaled to the file count: 0.25 of 200 files rounds
                // to 50. The long from Math.round is cast to int.
                int newProgress = (int) Math.round(task.getProgress() * fFileSearch.getNumberOfFiles());
                fBoundedProgressWidgetPanel.setProgress(newProgress);
                updateStatusText(new InProgressResultsReporter(fFileSearch));
            }

            public void taskFinished(ProgressTask task)
            {
                fBoundedProgressWidgetPanel.finished();
                updateStatusText(new SearchCompleteReporter(fFileSearch));
            }
        };
        progressController.addListener(fProgressListener);
    }

    /**
     * The factory is invoked at once. Each caller builds a new reporter, so the text reflects the
     * search's state at that call.
     */
    private void updateStatusText(final Factory<String> statusTextFactory)
    {
        fBoundedProgressWidgetPanel.setStatusText(statusTextFactory.create());
    }

    public JComponent getComponent()
    {
        return fBoundedProgressWidgetPanel.getComponent();
    }

    public void dispose()
    {
        // The results, progress and refresh listeners are all removed here.
        fResultsBroadcaster.removeListener(fListener);
        // The search is asked for its controller again, so the listener is removed from whatever
        // instance it returns now.
        fFileSearch.getProgressController().removeListener(fProgressListener);
        for (final FacetController<?> controller : fFileSearch.getRefreshGeneratingControllers())
        {
            controller.removeRefreshFacetChainListener(fRefreshListener);
        }
    }
}
