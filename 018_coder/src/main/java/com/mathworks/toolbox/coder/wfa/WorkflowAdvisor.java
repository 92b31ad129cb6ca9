/*
 * Hosts a sequence of workflow steps as one Swing component: a header and optional footer from a
 * HeaderFooterWidget around a content panel showing the selected step's view, all wrapped in a
 * JLayer that can overlay an attention effect. Selection changes reported by the StepModel go
 * through select, which slides cutouts of the old and new views past each other while an animation
 * drives fTransitionRatio. When the animation ends, finishSelect swaps in the real view and
 * rebuilds the toolbar on a later event-dispatch turn. A single hidden command window, held
 * statically, is kept in the content panel at zero size across every swap.
 */
package com.mathworks.toolbox.coder.wfa;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.nwfa.CoderNavController;
import com.mathworks.toolbox.coder.nwfa.HeaderFooterWidget;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.nwfa.ToolbarStyle;
import com.mathworks.toolbox.coder.nwfa.util.AttentionFader;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.CardboardCutout;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepModelAdapter;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.wfa.core.StepViewFactory;
import com.mathworks.toolbox.coder.wfa.toolbar.HelpAction;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.LayerUI;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkflowAdvisor {

    /** Panel that doesn't allow children to resize themselves. */
    private class ContentWrapper extends MJPanel {
        ContentWrapper() {
            setLayout(null);
        }

        @Override
        public void doLayout() {
            // Collapse the hidden command window to zero size.
            super.doLayout();
            // The command window is re-added after every removeAll in select and finishSelect, so
            // it is a child here and is kept at zero size.
            Component commandWindow = getHiddenCommandWindow();
            if (commandWindow != null && this.equals(commandWindow.getParent())) {
                commandWindow.setBounds(0, 0, 0, 0);
            }

            // Layout current selection
            if (fSelectedStep != null) {
                // The outgoing view stays visible for the first half of a slide, at ratio 1 (no
                // transition), or when it is the overview step.
                doLayout(fSelectedStep,
                         fTransitionPair == null ? null : fTransitionPair.getFirst(),
                         fTransitionRatio <= 0.5 ||
                             fTransitionRatio == 1 ||
                             fSelectedStep == StepModel.OVERVIEW);
            }

            // Layout new selection
            if (fNextSelectedStep != null) {
                // The incoming view becomes visible only past the halfway point, so exactly one of
                // the pair is shown at any ratio other than 0.5 or below paired with 1.
                doLayout(fNextSelectedStep,
                         fTransitionPair == null ? null : fTransitionPair.getSecond(),
                         fTransitionRatio > 0.5 ||
                             fNextSelectedStep == StepModel.OVERVIEW);
            }
        }

        @Override
        public void paintComponent(final Graphics graphics) {
            // Fills the whole panel with the look-and-feel "control" color without calling super,
            // so gaps left by sliding views show that color.
            graphics.setColor(UIManager.getColor("control"));
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        /**
         * Positions one step's component: its preferred size clamped to the panel, or the full
         * panel if the view stretches, centred, then shifted horizontally for the slide or pushed
         * off-screen when not visible.
         */
        private void doLayout(final Step step,
                              @Nullable final Component transitionComponent,
                              final boolean visible) {
            final StepView currView = fViewFactory.getView(step, fModel);
            Component viewComponent = currView.getComponent();

            final Dimension inner = currView.getComponent().getPreferredSize();
            inner.width = Math.min(inner.width, getWidth());
            inner.height = Math.min(inner.height, getHeight());
            if (currView.shouldStretch()) {
                inner.width = getWidth();
                inner.height = getHeight();
            }

            int xOfs = 0;
            final int yOfs = 0;

            // Centring example: a 800 by 600 panel and a 400 by 300 view give x0 = 200 and y0 =
            // 150.
            final int x0 = getWidth() / 2 - inner.width / 2;
            final int y0 = getHeight() / 2 - inner.height / 2;

            // While a slide is underway, the cardboard cutout is moved in place of the real view,
            // which is no longer a child of this panel.
            if (fTransitionRatio < 1 && fTransitionPair != null) {
                viewComponent = transitionComponent;
                if (fNextSelectedStep != null && fSelectedStep != null) {
                    // Moving forward, the next view enters from the right and the current one
                    // leaves left; for width 800 and ratio 0.25 the next view is offset by 600 and
                    // the current by -200. Moving backward mirrors these signs.
                    if (fModel.isAfter(fNextSelectedStep, fSelectedStep)) {
                        xOfs += step == fNextSelectedStep ?
                                (int) (getWidth() - fTransitionRatio * getWidth()) :
                                (int) (-fTransitionRatio * getWidth());
                    } else {
                        xOfs += step == fNextSelectedStep ?
                                (int) (-getWidth() + fTransitionRatio * getWidth()) :
                                (int) (fTransitionRatio * getWidth());
                    }
                }
            }

            // Shifting left by one more than the view's width puts a centred view wholly past the
            // left edge.
            if (!visible) {
                // Move the view out of sight.
                xOfs -= inner.width + 1;
            }

            if (viewComponent != null) {
                viewComponent.setVisible(visible);
                viewComponent.setBounds(
                    x0+xOfs,
                    y0+yOfs,
                    Math.min(this.getWidth(), inner.width),
                    Math.min(this.getHeight(), inner.height));
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Reports the selected view's preferred size, or zero by zero before any step has been
            // selected.
            return fSelectedStep == null ? new Dimension(0,0) :
                fViewFactory.getView(fSelectedStep, fModel).getComponent().getPreferredSize();

        }
    }

    /**
     * Wraps fComponent so the LayerUI from createLayerUI can paint fEffectPainter over the whole
     * advisor.
     */
    private final JLayer<JComponent> fLayer;

    private final MJPanel fComponent;
    private final MJPanel fContentWrapper;

    private final StepModel fModel;
    private final CoderApp fApp;
    private final StepViewFactory fViewFactory;

    private final HeaderFooterWidget fHeaderFooter;
    private final CoderNavController fNavController;

    /**
     * Caches one toolbar builder per step; the Help and menu buttons are added only when a step's
     * builder is first created.
     */
    private final Map<Step, ToolbarBuilder> fStepBuilders;

    private final CoderMenuAction fMenuAction;

    @Nullable
    private Step fSelectedStep;
    @Nullable
    private Step fNextSelectedStep;

    /**
     * Set by the attention fader through createEffectTarget and cleared when the effect ends; null
     * means no overlay is painted.
     */
    private Painter<Component> fEffectPainter;

    /**
     * Non-null only while a slide animation is running; select starts a new animation only when
     * this is null.
     */
    private ReversibleAnimation fTransition;
    private Pair<CardboardCutout,CardboardCutout> fTransitionPair;

    /**
     * Progress of the current slide from 0 to 1; 1.0 means no transition is in progress and the
     * selected view is laid out normally.
     */
    private double fTransitionRatio;

    /**
     * Static, so one command window is shared by every advisor; the weak reference lets the window
     * be collected once nothing else holds it.
     */
    @Nullable
    private static WeakReference<JTextComponent> sHiddenCommandWindow;

    //--------------------------------------------------------------------------

    private Step validateStartingStep(final Step step) {
        // Walks the steps in model order and returns the first one before the target that is
        // neither completed nor auto-skipped. With A completed, B pending and C as the target, the
        // result is B. If every earlier step is done, the target itself is returned.
        for (final Step potentialStartStep : fModel.getSteps()) {
            if (potentialStartStep.equals(step)) {
                // Eventually we will reach the target step
                break;
            } else if (fModel.isCompleted(potentialStartStep) || fModel.isAutoSkip(potentialStartStep)) {
                // Already done or skipped; keep looking.
            } else {
                // This step is pending and the target step is beyond it.
                // Start at this step instead.
                return potentialStartStep;
            }
        }

        // The target step was already complete, so there is no reason to start at an earlier step.
        return step;
    }

    private LayerUI<JComponent> createLayerUI() {
        // Paints the wrapped component normally, then draws the current attention effect on top of
        // it.
        return new LayerUI<JComponent>() {
                @Override
                public void paint(final Graphics g, final JComponent c) {
                    super.paint(g, c);
                    if (fEffectPainter != null) {
                        fEffectPainter.paint(c, (Graphics2D) g);
                    }
                }
            };
    }

    private AttentionFader.AttentionEffectTarget createEffectTarget() {
        return new AttentionFader.AttentionEffectTarget() {
            // The fader hands over a painter for each frame; storing it and repainting the layer
            // makes the LayerUI draw it.
            public void requestEffectRender(final Painter<Component> painter) {
                fEffectPainter = painter;
                fLayer.repaint();
            }

            public void setEffectUnderway(final boolean active) {
                // Only the end of an effect changes state here; the painter is dropped so later
                // paints show no overlay.
                if (!active) {
                    fEffectPainter = null;
                }
                getTargetComponent().repaint();
            }

            public Component getTargetComponent() {
                // The target is the JLayer, so the effect covers header, content and footer
                // together.
                return getComponent();
            }
        };
    }

    public WorkflowAdvisor(final CoderApp app,
                           final StepModel model,
                           final StepViewFactory viewFactory,
                           final CoderMenuAction menuAction) {
        fApp = app;
        fViewFactory = viewFactory;

        fModel = model;
        fMenuAction = menuAction;
        fStepBuilders = new HashMap<Step, ToolbarBuilder>();
        // Starts at 1.0 so the first layout treats the view as settled rather than mid-slide.
        fTransitionRatio = 1.0;

        final ToolbarStyle style = ToolbarStyle.createBlackWhiteStyle();
        fHeaderFooter = new HeaderFooterWidget(fApp.getAnimator(),
                                               GuiDefaults.createToolbarPainter(style, true),
                                               GuiDefaults.createToolbarPainter(style, false),
                                               style);
        fNavController = new CoderNavController(fApp, model, fHeaderFooter);

        // Install Workflow Advisor into CoderApp model.
        fApp.setAdvisor(this);

        fContentWrapper = new ContentWrapper();

        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(fHeaderFooter.getHeaderComponent(), BorderLayout.NORTH);
        fComponent.add(fContentWrapper);

        // Only add a footer if there is more than one screen in the workflow.
        if (fModel.getAllPossibleSteps().size() > 1) {
            fComponent.add(fHeaderFooter.getFooterComponent(), BorderLayout.SOUTH);
        }

        fLayer = new JLayer<JComponent>(fComponent, createLayerUI());
        fHeaderFooter.useFadeOnNavigationButtons(createEffectTarget());

        // Refresh the completion state of every step:
        for (final Step step : fModel.getSteps()) {
            // Completion is refreshed before the starting step is chosen, because
            // validateStartingStep reads isCompleted.
            fModel.refreshCompletion(step);
        }

        final Step initialStep;
        {
            final Step currentWorkflowStep = fApp.getModel().getCurrentWorkflowStep(fModel);
            // The summary step is not restored as a starting point; the workflow restarts from its
            // first step.
            if (currentWorkflowStep == null ||
                currentWorkflowStep == CoderStepModel.SUMMARY_STEP) {
                // If there is no current workflow step or user was on Summary,
                // instead go to first step in the workflow
                initialStep = model.getFirstStep();
            } else {
                initialStep = validateStartingStep(currentWorkflowStep);
            }
        }
        if (initialStep == null) {
            throw new IllegalStateException("At least one step should always be available");
        }
        // The listener ignores the step argument and selects whatever the model reports as
        // current. It is registered before autoAdvance so that a selection raised by
        // setCurrentStep there reaches select.
        fModel.addStepModelListener(new StepModelAdapter() {
                @Override
                public void stepSelected(final Step step, final boolean isNavigating) {
                    select(model.getCurrentStep(), isNavigating);
                }
            });
        autoAdvance(initialStep);
    }

    /** Get the toolbar with command buttons for the current step. */
    @Deprecated
    public Component getToolbar() {
        return fHeaderFooter.getHeaderComponent();
    }

    public HeaderFooterWidget getHeaderFooterWidget() {
        return fHeaderFooter;
    }

    /** Access the owning app. */
    public CoderApp getApp() {
        return fApp;
    }

    public Component getComponent() {
        return fLayer;
    }

    public JComponent getTopLevelContentPane() {
        return fComponent;
    }

    /** Access the model. */
    public StepModel getModel() {
        return fModel;
    }

    /** Select a step as a transaction. */
    private void select(final Step nextStep, final boolean canFocus) {
        // The first selection has no previous view to slide from, so it is finished at once;
        // selecting the step already shown does nothing.
        HintPopupFrame.closeAllPopups();
        if (fSelectedStep == null) {
            finishSelect(nextStep, canFocus);
        } else if (!fSelectedStep.equals(nextStep)) {
            // Focus moves to the header before the outgoing view is replaced by its cutout.
            fHeaderFooter.getHeaderComponent().requestFocus();

            fNextSelectedStep = nextStep;

            final AnimationTrack track = AnimationTrack.ACCELERATING;

            final CardboardCutout first =
                new CardboardCutout(fViewFactory.getView(fSelectedStep, fModel).getComponent());

            final CardboardCutout second =
                new CardboardCutout(fViewFactory.getView(fNextSelectedStep, fModel).getComponent());

            // doLayout reads this pair to position the cutouts instead of the live views.
            fTransitionPair = new Pair<CardboardCutout,CardboardCutout>(first, second);

            fContentWrapper.removeAll();

            final Component commandWindow = getHiddenCommandWindow();
            if (commandWindow != null) {
                fContentWrapper.add(commandWindow);
            }
            fContentWrapper.add(first);
            fContentWrapper.add(second);
            // The incoming cutout is placed on top of the outgoing one in the z-order.
            fContentWrapper.setComponentZOrder(second,0);
            fContentWrapper.setComponentZOrder(first,1);

            fContentWrapper.revalidate();
            fContentWrapper.repaint();

            // If a slide is already running, only fNextSelectedStep and the cutouts are replaced;
            // the running animation then ends on the newest target. The canFocus value used is the
            // one from the call that started the animation.
            if (fTransition == null) {
                fTransitionRatio = 0.0;
                fApp.getAnimator().animate(track, fTransition = new ReversibleAnimation() {
                        public void step(final double ratio) {
                            // Each frame stores the ratio and revalidates so doLayout repositions
                            // both cutouts.
                            fTransitionRatio = ratio;
                            fContentWrapper.revalidate();
                            fContentWrapper.repaint();
                        }

                        public void animationStarting(final boolean forward) { }
                        public void animationEnding(final boolean forward) {
                            fTransition = null;
                            fTransitionPair = null;
                            // Reads fNextSelectedStep when the animation ends, so the latest
                            // requested step is the one finished.
                            finishSelect(fNextSelectedStep, canFocus);
                        }
                    });
            }
        }
    }

    /** Finish the simple transaction for selecting a step after any animation is complete. */
    private void finishSelect(final Step step, final boolean canFocus) {
        final StepView view = fViewFactory.getView(step, fModel);

        // Deactivate the out-going view before fSelectedStep is changed.
        if (fSelectedStep != null) {
            // The outgoing view is looked up through fSelectedStep, so deactivation must happen
            // before that field is reassigned.
            final StepView outgoingView = fViewFactory.getView(fSelectedStep, fModel);
            if (outgoingView != null) {
                outgoingView.deactivate();
            }
        }

        InternalUtilities.debugLog(getClass(), "finishSelect: %s --> %s ", fSelectedStep, step);
        fSelectedStep = step;

        // Records the step in the app model; the constructor reads it back to choose where a later
        // advisor starts.
        fApp.getModel().setCurrentWorkflowStep(step);

        fNextSelectedStep = null;
        // Resetting the ratio to 1 makes doLayout place the real view without a slide offset.
        fTransitionRatio = 1.0;

        fContentWrapper.removeAll();

        final Component commandWindow = getHiddenCommandWindow();
        if (commandWindow != null) {
            fContentWrapper.add(commandWindow);
        }
        fContentWrapper.add(view.getComponent());

        fContentWrapper.revalidate();
        fContentWrapper.repaint();


        // Any attention drawn to the navigation buttons is stopped when a step is entered.
        fHeaderFooter.stopDrawingAttentionToNavButtons();

        // Flush the toolbar until the step's own buttons are committed.
        fHeaderFooter.newToolbarBuilder()
        		.clearExisting()
        		.commit();

        // Fill the toolbar with the commands for this step:
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The first visit creates and caches a builder, activates the view with it,
                    // and adds Help plus, except for function blocks, the menu action. Later
                    // visits reuse the cached builder and only activate the view again.
                    ToolbarBuilder builder = fStepBuilders.get(step);
                    if (builder == null) {
                        builder = fHeaderFooter.newToolbarBuilder();
                        fStepBuilders.put(step, builder);
                        builder.clearExisting();

                        fViewFactory.getView(step, fModel).activate(builder, canFocus);

                        builder.addHeaderButton(false, new HelpAction(WorkflowAdvisor.this));
                        if (! fApp.getModel().isFunctionBlock()) {
                            builder.addHeaderButton(false, fMenuAction);
                        }
                    } else {
                        fViewFactory.getView(step, fModel).activate(builder, canFocus);
                    }

                    builder.commit();
                    // Called after the step's toolbar is committed, on the same deferred run.
                    fNavController.pinOrCollapse();
                }
            });
    }

    /** Auto-advance to the pending step. */
    private void autoAdvance(final Step pendingStep) {
        // Asks the factory for the view of each step in model order, up to and including the
        // pending step, before making it current. The comparison is by identity, so a step not in
        // the list causes every step to be visited.
        for (final Step step : fModel.getSteps()) {
            fViewFactory.getView(step, fModel);
            if (step == pendingStep) {
                break;
            }
        }
        // Passing false marks this as a non-navigating selection; the listener forwards that flag
        // to select as canFocus.
        fModel.setCurrentStep(pendingStep, false);

    }

    //--------------------------------------------------------------------------

    /** @deprecated Overviews are not supported. */
    @Deprecated
    public boolean showOverview() {
        // Always throws.
        throw new UnsupportedOperationException();
    }

    /** @return Currently selected step. */
    public Step getSelectedStep() {
        return fSelectedStep;
    }

    public StepView getSelectedView() {
        // Passes fSelectedStep even when it is still null before the first selection.
        return fViewFactory.getView(fSelectedStep, fModel);
    }

    public CoderNavController getNavController() {
        return fNavController;
    }

    @NotNull
    public StepView forcefullyGetStepView(final Step step) {
        // Uses the same two-argument factory call as the rest of this class.
        return fViewFactory.getView(step, fModel);
    }

    @Nullable
    public StepView getStepView(final Step step) {
        // The extra false argument is the call whose result may be null.
        return fViewFactory.getView(step, fModel, false);
    }

    public void setForcedDisabled(final boolean force) {
        // The breadcrumb bar is enabled exactly when forced disabling is off.
        fNavController.setForcedDisable(force);
        fHeaderFooter.setBreadcrumbBarEnabled(force == false);
    }

    //--------------------------------------------------------------------------

    /** Set the one and only hidden command window. */
    public void setHiddenCommandWindow(final JTextComponent hiddenCommandWindow) {
        // Get rid of the old command window.  There can be only one!
        final Component oldWindow = getHiddenCommandWindow();
        // Only removes the old window from this advisor's panel, although the reference is shared
        // by all advisors.
        if (oldWindow != null) {
            fContentWrapper.remove(oldWindow);
        }

        sHiddenCommandWindow = new WeakReference<JTextComponent>(hiddenCommandWindow);
        // The window is also re-added after every content swap in select and finishSelect, and
        // ContentWrapper.doLayout keeps it at zero size.
        fContentWrapper.add(hiddenCommandWindow);
    }

    /** Get the one and only hidden command window. */
    @Nullable
    public static JTextComponent getHiddenCommandWindow() {
        // Must be called on the event dispatch thread. It returns null if no window was ever set
        // or if the referenced window has been collected.
        MJUtilities.assertEventDispatchThread();
        if (sHiddenCommandWindow != null) {
            return sHiddenCommandWindow.get();
        } else {
            return null;
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Dispose of the WF advisor for the current project.
     */
    public void dispose() {
        // Disposes the view factory, then detaches the Swing pieces built in the constructor.
        fViewFactory.dispose();

        // Remove all swing components to avoid memory leaks.
        fLayer.setUI(new LayerUI<JComponent>());
        fComponent.removeAll();
        fComponent.getActionMap().clear();
        fContentWrapper.removeAll();
    }
}
