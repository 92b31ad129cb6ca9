/*
 * Drives a bounded progress bar and status line from a search's progress controller, its
 * refresh-generating facet controllers and its result-count broadcasts. The constructor registers
 * three kinds of listener: progress events move the bar and ask the status generator for text, a
 * facet refresh with cancel set finishes the bar, and result counts update the status text. The
 * bar's bound is the search's input size. dispose removes every listener the constructor added.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.widgets.BoundedProgressWidgetPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.util.ResolutionUtils;

import java.util.Collection;

import javax.swing.JComponent;

import org.apache.commons.collections15.Factory;

public class SearchProgressWidget implements DisposableComponent
{
    /**
     * Size handed to the panel: 200 scaled by ResolutionUtils for the screen resolution.
     */
    private static final int PROGRESS_BAR_SIZE = ResolutionUtils.scaleSize(200);
    private final Search.Listener fSearchListener;
    private final Search<?> fSearch;
    private final BoundedProgressWidgetPanel fBoundedProgressWidgetPanel;
    private ProgressController fProgressController;
    private ProgressTaskListener fProgressTaskListener;
    private Collection<FacetController<?>> fFacetControllers;
    private FacetController.RefreshListener fRefreshListener;

    public SearchProgressWidget(Search<?> search, final SearchProgressStatusGenerator statusGenerator)
    {
        // Created first because every listener registered below writes to this panel.
        fBoundedProgressWidgetPanel = new BoundedProgressWidgetPanel(PROGRESS_BAR_SIZE);
        fSearch = search;
        addProgressListener(fSearch.getProgressController(), statusGenerator);
        addRefreshListener(fSearch.getRefreshGeneratingControllers());
        fSearchListener = new Search.Listener()
        {
            @Override
            public void broadcastNumberOfResults(int numberOfResults)
            {
                updateStatusText(statusGenerator.reportNumberOfChildren(numberOfResults));

            }
        };
        fSearch.addListener(fSearchListener);
    }

    private void addRefreshListener(Collection<FacetController<?>> facetControllers)
    {
        fFacetControllers = facetControllers;
        fRefreshListener = new FacetController.RefreshListener()
        {
                public void refreshRequired(boolean cancel)
                {
                    // Only a cancelling refresh finishes the bar; a refresh without cancel leaves
                    // the current progress as it is.
                    if (cancel)
                    {
                        fBoundedProgressWidgetPanel.finished();
                    }
                }
        };
        for(FacetController controller : facetControllers)
        {
            controller.addRefreshFacetChainListener(fRefreshListener);
        }
    }

    private void addProgressListener(ProgressController progressController, final SearchProgressStatusGenerator statusGenerator)
    {
        fProgressController = progressController;
        fProgressTaskListener = new ProgressTaskListener() {
            public void taskStarted(ProgressTask progressTask)
            {
                // Starts the bar with an empty label and a bound equal to the search's input size.
                fBoundedProgressWidgetPanel.starting("", fSearch.getInputSize());
                updateStatusText(statusGenerator.searchStarted(progressTask));
            }

            public void taskCancelled(ProgressTask progressTask)
            {
                // A cancelled task fills the bar to its bound rather than leaving partial
                // progress.
                fBoundedProgressWidgetPanel.setProgress(fSearch.getInputSize());
                updateStatusText(statusGenerator.searchCancelled(progressTask));
            }

            public void stateChanged(ProgressTask progressTask)
            {
                // Turns the task's progress fraction into a count of inputs, e.g. 0.25 of 200
                // inputs rounds to 50.
                int progressCount = (int)Math.round(progressTask.getProgress() *  fSearch.getInputSize());
                fBoundedProgressWidgetPanel.setProgress(progressCount);
                updateStatusText(statusGenerator.stateChanged(progressTask));
            }

            public void taskFinished(ProgressTask progressTask)
            {
                fBoundedProgressWidgetPanel.finished();
                updateStatusText(statusGenerator.taskFinished(progressTask));
            }
        };
        progressController.addListener(fProgressTaskListener);
    }

    private void updateStatusText(Factory<String> statusFactory)
    {
        // A null factory from the generator means no new status text for this event.
        if (statusFactory != null)
        {
            fBoundedProgressWidgetPanel.setStatusText(statusFactory.create());
        }
    }

    public JComponent getComponent()
    {
        return fBoundedProgressWidgetPanel.getComponent();
    }

    public void dispose()
    {
        // Removes the listeners saved during construction; without this the search, progress
        // controller and facet controllers keep references to this widget.
        fSearch.removeListener(fSearchListener);
        fProgressController.removeListener(fProgressTaskListener);
        for(FacetController controller : fFacetControllers)
        {
            controller.removeRefreshFacetChainListener(fRefreshListener);
        }
    }
}
