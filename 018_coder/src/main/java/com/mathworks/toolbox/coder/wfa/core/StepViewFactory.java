package com.mathworks.toolbox.coder.wfa.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for caching and creating the views for a {@link Step}, given some
 * {@link StepModel}.
 * <p/>
 * Note: The view accessors in this class must be called from the Event Dispatch Thread.
 *
 */
public abstract class StepViewFactory {
    private final Map<Step, StepView> fViews;
    private final Map<Step, StepSummaryView> fSummaryViews;

    protected StepViewFactory() {
        fViews = new HashMap<Step, StepView>();
        fSummaryViews = new HashMap<Step, StepSummaryView>();
    }

    /**
     * Returns the {@link StepView} for the provided step, creating it on-demand if necessary.
     *
     * @see #getView(Step, StepModel, boolean)
     */
    public final @NotNull StepView getView(Step step,
                                           StepModel model) {
        return getView(step, model, true);
    }

    /**
     * Returns the {@link StepView} for the provided step, optionally creating it on-demand if
     * necessary.
     *
     * @param create If this parameter is {@literal true}, a missing view is created and cached,
     * whereas if it is {@literal false}, {@literal null} will be returned if the step view is not
     * yet created.
     * @see #getView(Step, StepModel)
     */
    public final @Nullable StepView getView(Step step,
                                            StepModel model,
                                            boolean create) {
        // The check throws rather than handing the call to the EDT, and the view caches are plain
        // HashMaps with no locking, so all reads and writes stay on that one thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException();
        }

        StepView view = fViews.get(step);
        // With create false, a missing view is neither built nor cached. If createView returns
        // null, null is stored and the next call builds the view again.
        if (create && view == null) {
            view = createView(step, model);
            fViews.put(step, view);
        }
        return view;
    }

    @Deprecated
    public final StepSummaryView getSummaryView(Step step, StepModel model) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException();
        }

        StepSummaryView view = fSummaryViews.get(step);
        if (view == null) {
            view = createSummaryView(step, model);
            fSummaryViews.put(step, view);
        }
        return view;
    }

    @Deprecated
    public final List<StepSummaryView> getSummaryViews(StepModel model) {
        List<StepSummaryView> views = new ArrayList<StepSummaryView>();
        // Views come back in getSteps() order. An empty model gives an empty list; otherwise the
        // first call off the EDT throws.
        for (Step step : model.getSteps()) {
            views.add(getSummaryView(step, model));
        }
        return views;
    }

    /**
     * Creates the {@link StepView} for the provided step.
     */
    protected abstract StepView createView(Step step,
                                           StepModel model);

    /**
     * Creates the {@link StepSummaryView} for the provided step.
     */
    @Deprecated
    protected abstract StepSummaryView createSummaryView(Step step,
                                                         StepModel model);

    /**
     * Disposes all cached step views.
     */
    public void dispose() {
        // Only full step views are disposed here. Summary views and the map entries are left as
        // they are.
        for(StepView view : fViews.values()) {
            view.dispose();
        }
    }
}
