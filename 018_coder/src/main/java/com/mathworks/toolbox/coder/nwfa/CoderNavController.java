/*
 * Connects a StepModel to a HeaderFooterWidget so that steps appear as breadcrumbs and drive the
 * back and forward buttons. One StepContext breadcrumb is made per step, with maps in both
 * directions between steps and crumbs. Step model events move the selected crumb, set the title
 * and recompute every crumb's status and the button state. Button clicks and breadcrumb selection
 * call back into the step model. A property listener on the widget moves the selection observer
 * onto any replacement breadcrumb bar model.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepModelListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller for Navigation ribbon in CoderApp.
 */
public class CoderNavController {
    public static final String CODER_CONTEXT = "CoderApp";
    public static final String NEXT_STEP_ACTION = "GoToNextStep";
    public static final String PREVIOUS_STEP_ACTION = "GoToPreviousStep";
    private final CoderApp fApp;
    private final StepModelListener fStepModelListener;
    private final Map<Step, StepContext> fStepContexts;
    private final Map<Breadcrumb, Step> fBreadcrumbsToSteps;
    private final HeaderFooterWidget fHeaderFooterWidget;
    private final ItemListener fCrumbListener;
    private final BreadcrumbBarModel.ModelObserver fBreadcrumbModelObserver;
    private BreadcrumbBarModel fBarModel;
    private StepModel fStepModel;
    private boolean fNavigationOverride;

    /**
     * The maps and step listener must exist before setStepModel, because initToStepModel fills the
     * maps and installs the first bar model into the widget.
     */
    public CoderNavController(final CoderApp app, StepModel steps, HeaderFooterWidget footerWidget) {
        fApp = app;
        fHeaderFooterWidget = footerWidget;
        fStepContexts = new HashMap<Step, StepContext>();
        fBreadcrumbsToSteps = new HashMap<Breadcrumb, Step>();
        fStepModelListener = createStepModelListener();
        fCrumbListener = createBreadcrumbListener();
        setStepModel(steps);
        // Back button goes to the previous step.
        fHeaderFooterWidget.getBackButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                fStepModel.goToPreviousStep();
            }
        });
        // Forward button goes to the next step.
        fHeaderFooterWidget.getForwardButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                fStepModel.goToNextStep();
            }
        });
        fBreadcrumbModelObserver = createBreadcrumbBarModelObserver();
        // The property listener is added only after this point, so the bar model installed by
        // setStepModel above is reached by this direct check rather than by a property change
        // event.
        if (fHeaderFooterWidget.getBreadcrumbBarModel() != null) {
            fHeaderFooterWidget.getBreadcrumbBarModel().addBreadcrumbModelObserver(fBreadcrumbModelObserver);
        }
        fHeaderFooterWidget.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Moves the observer from the old bar model to the new one, so selection events
                // always come from the model the widget currently shows.
                if (e.getPropertyName().equals("breadcrumb-bar-model")) {
                    if (e.getOldValue() != null) {
                        ((BreadcrumbBarModel) e.getOldValue()).removeBreadcrumbModelObserver(fBreadcrumbModelObserver);
                    }
                    if (e.getNewValue() != null) {
                        ((BreadcrumbBarModel) e.getNewValue()).addBreadcrumbModelObserver(fBreadcrumbModelObserver);
                    }
                }
            }
        });
    }

    private BreadcrumbBarModel.ModelObserver createBreadcrumbBarModelObserver() {
        return new BreadcrumbBarModel.ModelObserver() {
            @Override
            public void breadcrumbStatusChanged(Breadcrumb crumb, BreadcrumbStatus oldStatus, BreadcrumbStatus newStatus) {
            }

            @Override
            public void breadcrumbSelectionChanged(Breadcrumb oldCrumb, Breadcrumb newCrumb) {
                // Maps the newly selected crumb back to its step through fBreadcrumbsToSteps and
                // makes it current, marking the change as coming from navigation.
                fStepModel.setCurrentStep(fBreadcrumbsToSteps.get(newCrumb), true);
            }
        };
    }

    public HeaderFooterWidget getHeaderFooterWidget() {
        return fHeaderFooterWidget;
    }

    public void pinOrCollapse() {
        // Pins the breadcrumbs only when more than one step is possible and the current step is
        // the first step; otherwise they are unpinned.
        fHeaderFooterWidget.setBreadcrumbsPinned(getStepModel().getAllPossibleSteps().size() > 1 && fStepModel.getFirstStep().equals(fStepModel.getCurrentStep()));
    }

    /**
     * Shared by the step-selected event and initToStepModel so that selection, title, statuses and
     * buttons stay in step with the current step.
     */
    private void onStepSet(Step step) {
        fBarModel.setSelectedBreadcrumb(fStepContexts.get(step));
        fHeaderFooterWidget.setTitle(step.getName(fApp.getModel()));
        updateAllStatuses();
    }

    private StepModelListener createStepModelListener() {
        // Remembers the last completion value reported for each step, treating unseen steps as
        // incomplete, so that a change from complete to incomplete can be detected.
        final Map<Step, Boolean> oldStates = new HashMap<Step, Boolean>();
        return new StepModelListener() {
            @Override
            public void stepSelected(Step step, boolean fromNav) {
                onStepSet(step);
            }

            @Override
            public void stepCompletionChanged(Step step, boolean isComplete) {
                if (step == fStepModel.getCurrentStep() && isComplete) {
                    fStepModel.getNextStep();
                }
                updateAllStatuses();
                boolean oldState = oldStates.containsKey(step) ? oldStates.get(step) : false;
                oldStates.put(step, isComplete);
                // Attention is withdrawn when a step drops from complete to incomplete; it is
                // drawn to the forward button only when the current step becomes complete and a
                // next step exists.
                if (oldState && !isComplete) {
                    fHeaderFooterWidget.stopDrawingAttentionToNavButtons();
                } else if (isComplete && !Utilities.areValuesDifferent(step, fStepModel.getCurrentStep()) && fStepModel.getNextStep() != null) {
                    fHeaderFooterWidget.drawAttentionToNavButton(true);
                }
            }

            @Override
            public void stepAutoSkipChanged(Step step, boolean isSkip) {
                updateAllStatuses();
            }

            @Override
            public void stepsChanged() {
                initToStepModel();
            }
        };
    }

    private ItemListener createBreadcrumbListener() {
        return new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                fStepModel.setCurrentStep(((StepContext) event.getItem()).getStep(), true);
            }
        };
    }

    /**
     * Statuses depend on the completion of earlier steps, so every crumb is recomputed rather than
     * only the one that changed.
     */
    private void updateAllStatuses() {
        for (Step step : fStepModel.getSteps()) {
            fBarModel.setBreadcrumbStatus(fStepContexts.get(step), resolveStatus(step));
        }
        updateNavButtonState();
    }

    private BreadcrumbStatus resolveStatus(Step step) {
        // Auto-skip is checked first, so a skipped step is hidden even when it would be reachable.
        if (fStepModel.isAutoSkip(step)) {
            return BreadcrumbStatus.HIDDEN;
        } else if (isReachable(step)) {
            return BreadcrumbStatus.ENABLED;
        } else {
            return BreadcrumbStatus.DISABLED;
        }
    }

    /**
     * Walks the steps in model order; a step is reachable when every step before it is completed
     * or auto-skipped. With steps A, B and C where only A is complete, A and B are reachable and C
     * is not, because B is incomplete.
     */
    private boolean isReachable(Step step) {
        for (Step otherStep : fStepModel.getSteps()) {
            if (step.equals(otherStep)) {
                return true;
            } else if (!fStepModel.isCompleted(otherStep) && !fStepModel.isAutoSkip(otherStep)) {
                return false;
            }
        }
        // Also reached when the step is not in the model's step list.
        return true;
    }

    private void updateNavButtonState() {
        updateNavButtonState(false);
    }

    private void updateNavButtonState(boolean forced) {
        Step currentStep = fStepModel.getCurrentStep();
        Step previousStep = fStepModel.getPreviousStep();
        Step nextStep = fStepModel.getNextStep();
        fHeaderFooterWidget.getBackButton().setVisible(previousStep != null);
        // The override disables the back button but leaves its visibility tied only to whether a
        // previous step exists.
        fHeaderFooterWidget.getBackButton().setEnabled(previousStep != null && !fNavigationOverride);
        fHeaderFooterWidget.getForwardButton().setVisible(nextStep != null);
        // Forward also requires the current step to be completed, so the user cannot move ahead
        // past an unfinished step.
        boolean forwardEnabled = nextStep != null && currentStep != null && fStepModel.isCompleted(currentStep);
        fHeaderFooterWidget.getForwardButton().setEnabled(!fNavigationOverride && forwardEnabled);
        // Visibility changes alter the footer layout, so it is revalidated and repainted.
        fHeaderFooterWidget.getFooterComponent().revalidate();
        fHeaderFooterWidget.getFooterComponent().repaint();
    }

    public void setStepModel(StepModel model) {
        // A previous model implies initToStepModel has already run and created fBarModel, which
        // the assert checks; its listener is detached so it no longer updates this controller.
        // Passing null leaves the controller detached from every model.
        if (fStepModel != null) {
            assert fBarModel != null;
            fStepModel.removeStepModelListener(fStepModelListener);
            fStepContexts.clear();
        }
        fStepModel = model;
        if (fStepModel != null) {
            fStepModel.addStepModelListener(fStepModelListener);
            initToStepModel();
        }
    }

    public StepModel getStepModel() {
        return fStepModel;
    }

    /**
     * Rebuilds the whole breadcrumb set from the current step list; it also runs on every
     * stepsChanged event, replacing the bar model each time.
     */
    private void initToStepModel() {
        final List<Breadcrumb> initalCrumbs = new ArrayList<Breadcrumb>(fStepModel.getSteps().size());
        final List<BreadcrumbStatus> statuses = new ArrayList<BreadcrumbStatus>(initalCrumbs.size());
        // Statuses are resolved before the bar model exists because resolveStatus reads only the
        // step model; they are applied by index afterwards.
        for (Step step : fStepModel.getSteps()) {
            StepContext crumb = new StepContext(step);
            fStepContexts.put(step, crumb);
            fBreadcrumbsToSteps.put(crumb, step);
            initalCrumbs.add(crumb);
            statuses.add(resolveStatus(step));
        }
        fBarModel = new BreadcrumbBarModel(initalCrumbs);
        fBarModel.setSelectedBreadcrumb(fStepModel.getCurrentStep() != null ? fStepContexts.get(fStepModel.getCurrentStep()) : null);
        // Index i matches both lists because they were filled together in step order.
        for (int i = 0; i < initalCrumbs.size(); i++) {
            fBarModel.setBreadcrumbStatus(i, statuses.get(i));
        }
        // Installing the new model in the widget fires its property change, which moves the
        // selection observer onto it.
        fHeaderFooterWidget.setBreadcrumBarModel(fBarModel);
        if (fStepModel.getCurrentStep() != null) {
            onStepSet(fStepModel.getCurrentStep());
        }
    }

    /**
     * Freezes both navigation buttons while disabled is true, whatever the step state, and
     * restores the normal rules when it is false.
     */
    public void setForcedDisable(boolean disabled) {
        fNavigationOverride = disabled;
        updateNavButtonState(true);
    }

    /**
     * A breadcrumb that carries its step, titled with the step's full and short names from the app
     * model.
     */
    private class StepContext extends Breadcrumb {
        private final Step fStep;

        StepContext(Step step) {
            super(step.getName(fApp.getModel()), step.getShortName(fApp.getModel()), null);
            fStep = step;
        }

        Step getStep() {
            return fStep;
        }
    }
}
