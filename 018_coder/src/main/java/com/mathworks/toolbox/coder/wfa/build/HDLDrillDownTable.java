/*
 * Pairs a selectable source view with a parameter drill-down view, and switches between them with
 * an animated split pane. Every change event from the source view runs update() on the event
 * dispatch thread. update() reads the selection, asks the sourcing policy for parameters, hands
 * both to the drill-down view and lets the visibility policy decide whether the drill-down half is
 * shown. That decision passes through setDrillDownVisible, which calls the toggle action only when
 * the answer changes. The toggle action moves the source component between a plain panel and the
 * split pane. init() must be called to place the source component, because the constructor leaves
 * the outer panel empty.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class HDLDrillDownTable<T> {

    private static final double DEFAULT_SPLIT_PANE_PROPORTION = .6;

    private final DrillDownSourceView<T> fSourceView;
    private final DrillDownView<T> fDrillDownView;
    /**
     * Outer container returned by getComponent(); its child is either the toggle action's plain
     * panel or its split pane.
     */
    private final MJPanel fComponent;
    private final ToggleAction fStateToggler;

    /**
     * Chooses the parameters shown for a selection; the constructor substitutes the shared-only
     * policy when given null.
     */
    private final ParameterSourcingPolicy<T> fSourcingPolicy;
    /**
     * Decides from the selection and the sourced parameters whether the drill-down half is shown;
     * the default requires at least two entries and one parameter.
     */
    private final VisiblityPolicy<T> fVisiblityPolicy;
    /**
     * Single-entry or multi-entry model, picked by the constructor's multiSelect flag; update()
     * refreshes it with a copy of each selection.
     */
    private final SelectionModel fSelectionModel;
    private final HDLParameterContext<T> fParameterContext;

    private double fFinalLocation = DEFAULT_SPLIT_PANE_PROPORTION;
    private boolean fShowUniqueOnly = true;
    /**
     * Last visibility handed to the toggle action; setDrillDownVisible compares against it, so
     * repeated updates with the same answer start no new animation.
     */
    private boolean fLastVisible = false;


    HDLDrillDownTable(final HDLParameterContext<T> ctx, final DrillDownSourceView<T> leftView,
            final DrillDownView<T> rightView, final ParameterSourcingPolicy<T> sourcingPolicy,
            final VisiblityPolicy<T> visibilityPolicy, boolean multiSelect) {
        fParameterContext = ctx;
        fDrillDownView = rightView;
        fSourceView = leftView;
        // With multiSelect false only the first selected entry is kept; with true the whole list
        // is kept.
        fSelectionModel = multiSelect ? new MultiSelectionModel() : new SelectionModel();

        // Any selection change in the source view re-runs the whole update pipeline.
        fSourceView.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                update();
            }
        });
        // fComponent must exist before the toggle action runs, because that inner class adds and
        // removes its containers on this panel.
        fComponent = new MJPanel(new BorderLayout());

        // Create component.
        fStateToggler = new AnimatedBaitAndSwitchToggleAction(0.7,
                fSourceView.getComponent(), fDrillDownView.getComponent());

        // Null policies fall back to the defaults below, so the rest of the class never checks
        // these fields for null.
        fSourcingPolicy = sourcingPolicy != null ? sourcingPolicy : createSharedOnlyPolicy();
        fVisiblityPolicy = visibilityPolicy != null
                ? visibilityPolicy
                : createMultiSelectNonEmptyVisibilityPolicy();
    }

    /**
     * Create a simple HDLDrillDown table, sourcing HDL parameters using {@link #createSharedOnlyPolicy()} and 
     * showing drilldown using {@link #createMultiSelectNonEmptyVisibilityPolicy()}.
     */
    HDLDrillDownTable(final HDLParameterContext<T> ctx, final DrillDownSourceView<T> leftView,
            final DrillDownView<T> rightView, boolean multiSelect) {
        this(ctx, leftView, rightView, null, null, multiSelect);
    }

    /**
     * Create a sourcing policy that returns only parameters shared by all entries.
     */
    private ParameterSourcingPolicy<T> createSharedOnlyPolicy() {
        return new ParameterSourcingPolicy<T>() {
            @Override
            public Collection<HDLParameter<?>> sourceParameters(HDLParameterContext<T> context,
                    Collection<T> entries) {
                return context.getSharedHDLParameters(entries);
            }
        };
    }

    /**
     * Create a visibility policy that shows the drill down view for multiselections with
     * sharable parameters.
     */
    private VisiblityPolicy<T> createMultiSelectNonEmptyVisibilityPolicy() {
        return new VisiblityPolicy<T>() {
            @Override
            public boolean isShowDrillDownView(Collection<T> entries, Collection<HDLParameter<?>> parameters) {
                // Example: two selected entries sharing one parameter show the drill-down, while a
                // single entry, or any number of entries with no parameters, keeps only the source
                // view.
                return !parameters.isEmpty() && entries.size() > 1;
            }
        };
    }

    private Runnable createExpandAction() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Clearing fComponent and forcing a deactivate leaves the collapse animation's finish step to
     * put the source component back alone. Resetting fLastVisible to false means the following
     * update() activates the drill-down if the policy asks for it.
     */
    public void init() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                fComponent.removeAll();
                fStateToggler.deactivate();
                fLastVisible = false;
                update();
            }
        });
    }

    public void update() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Update the left component and keep track of the selection.
                Collection<T> selected = fSourceView.getSelectedEntries();
                // A null selection is treated as empty, so the policies and views always receive a
                // collection.
                if (selected == null) {
                    selected = new LinkedList<T>();
                }
                fSelectionModel.setSelectedEntries(new ArrayList<T>(selected));

                // Update the right component.
                Collection<HDLParameter<?>> parameters = fSourcingPolicy.sourceParameters(
                        fParameterContext, selected);
                fDrillDownView.setCurrentEntries(parameters, selected);
                fComponent.revalidate();
                fComponent.repaint();

                // Set UI state.
                final boolean visible = fVisiblityPolicy.isShowDrillDownView(selected, parameters);
                setDrillDownVisible(visible);
            }
        });
    }

    private void setDrillDownVisible(boolean visible) {
        // Returning early on an unchanged state keeps a selection change within the same mode from
        // restarting the divider animation.
        if (visible == fLastVisible) {
            return;
        }

        if (visible) {
            fStateToggler.activate();
        } else {
            fStateToggler.deactivate();
        }
        fLastVisible = visible;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public boolean isShowUniqueOnly() {
        return fShowUniqueOnly;
    }

    public void setShowUniqueOnly(boolean showUniqueOnly) {
        fShowUniqueOnly = showUniqueOnly;
    }

    /**
     * deactivate shows the source view alone; activate shows the source view alongside the
     * drill-down view.
     */
    private static interface ToggleAction {
        void activate();

        void deactivate();
    }

    interface DrillDownView<T> {
        void setCurrentEntries(Collection<HDLParameter<?>> parameters, Collection<T> values);
        JComponent getComponent();
    }

    /**
     * Source component for the drilldown component
     */
    interface DrillDownSourceView<T> {
        void addChangeListener(ChangeListener listener);

        Collection<T> getSelectedEntries();

        JComponent getComponent();

    }

    interface HDLParameterContext<T> {
        /** Get the list of all possible parameters  for the given key */
        Set<HDLParameter<?>> getApplicableHDLParameters(T key);

        /** Get the list of all possible parameters shared by all of the given keys */
        Set<HDLParameter<?>> getSharedHDLParameters(Collection<T> keys);

        /** Get the list of parameters that can be displayed by the DownView. */
        Set<HDLParameter<?>> getCommonViewHDLParameters(Collection<T> keys);
    }

    /**
     * Strategy for determining which parameters will be used to generate a drilldown view
     */
    interface ParameterSourcingPolicy<T> {
        /**
         * Get the set of parameters that are appropriate to display for a set of selected entries.
         */
        Collection<HDLParameter<?>> sourceParameters(HDLParameterContext<T> context,
                Collection<T> keys);
    }

    interface VisiblityPolicy<T> {
        /** Get whether or not the drill down view should be visible. */
        boolean isShowDrillDownView(Collection<T> keys, Collection<HDLParameter<?>> parameters);
    }

    /**
     * Single-selection model that keeps only the first entry of each list, so getSelectedEntries
     * yields at most one element. Example: [a, b] stores a, while [] stores null, after which
     * getDrillableParameters returns null.
     */
    private class SelectionModel {
        private T fCurrentEntry;

        public void setSelectedEntries(List<T> elements) {
            fCurrentEntry = elements.size() > 0
                    ? elements.get(0) : null;
        }

        public Collection<T> getSelectedEntries() {
            return fCurrentEntry != null ? Arrays.asList(fCurrentEntry) : new LinkedList<T>();
        }

        public Set<HDLParameter<?>> getDrillableParameters(boolean excludeCommon) {
            if (fCurrentEntry == null) {
                return null;
            }

            // Copied into a LinkedHashSet so the removal below leaves the context's set untouched
            // and keeps its iteration order.
            Set<HDLParameter<?>> parameters = new LinkedHashSet<HDLParameter<?>>(
                    fParameterContext.getApplicableHDLParameters(fCurrentEntry));
            // excludeCommon removes whatever getCommonViewHDLParameters reports for this one
            // entry.
            if (excludeCommon) {
                parameters.removeAll(fParameterContext.getCommonViewHDLParameters(Arrays.asList(fCurrentEntry)));
            }
            return parameters;
        }

        public boolean isMultiSelectEnabled() {
            return false;
        }
    }

    /**
     * Keeps the whole selected list, the fresh copy update() creates each time, and drills into
     * the parameters shared by all selected entries instead of one entry's applicable set.
     */
    private class MultiSelectionModel extends SelectionModel {
        private Collection<T> fSelected;

        @Override
        public void setSelectedEntries(List<T> selected) {
            fSelected = selected;
        }

        @Override
        public Collection<T> getSelectedEntries() {
            return fSelected;
        }

        @Override
        public Set<HDLParameter<?>> getDrillableParameters(boolean excludeCommon) {
            // Both null and empty give null, matching the single model's empty case.
            if (fSelected == null || fSelected.isEmpty()) {
                return null;
            }

            Set<HDLParameter<?>> parameters = new LinkedHashSet<HDLParameter<?>>(
                    fParameterContext.getSharedHDLParameters(fSelected));
            if (excludeCommon) {
                parameters.removeAll(fParameterContext.getCommonViewHDLParameters(fSelected));
            }
            return parameters;
        }

        @Override
        public boolean isMultiSelectEnabled() {
            return true;
        }
    }

    /**
     * Toggle action with two containers: fPanel holds only the left widget for the collapsed
     * state, and fSplitPane holds both widgets for the expanded state. activate swaps in the split
     * pane before animating the divider in from 1.0. deactivate animates the divider out to 1.0
     * and swaps back to fPanel only when the animation finishes.
     */
    private class AnimatedBaitAndSwitchToggleAction implements ToggleAction {
        private final Animator fAnimator;
        private final MJPanel fPanel;
        private final MJSplitPane fSplitPane;
        private final JComponent fLeftWidget;
        private final JComponent fRightWidget;
        private final PropertyChangeListener fDividerListener;
        private final double fExpandedProportion;
        /**
         * User-chosen divider position as a fraction of the maximum location, recorded only while
         * the expanded split pane is interactive; it starts at fExpandedProportion.
         */
        private double fLastProportion;
        /**
         * True from activate until the next deactivate; the collapse finish step checks it so a
         * collapse that ends late does not undo a newer activate.
         */
        private boolean fActive;

        AnimatedBaitAndSwitchToggleAction(double expandedProportion, JComponent leftWidget,
                JComponent rightWidget) {
            fExpandedProportion = expandedProportion;

            fLeftWidget = leftWidget;
            fRightWidget = rightWidget;

            fPanel = new MJPanel(new BorderLayout());
            fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            fAnimator = new Animator();

            // Initialize the user resizing listener. If the user minimizes the panel, we
            // try to remember the location when we transition back to that panel so that
            // the new animation is smoother.
            fLastProportion = fExpandedProportion;
            fDividerListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Example: a divider at 300 with a maximum of 600 records 0.5; the cast to
                    // double avoids integer division, which would give 0 for any location below
                    // the maximum.
                    fLastProportion = (double) fSplitPane.getDividerLocation()
                            / fSplitPane.getMaximumDividerLocation();
                }
            };
        }

        @Override
        public void activate() {
            fActive = true;
            // Removing fPanel first keeps a single centre child; adding the widgets to the split
            // pane takes them out of their previous Swing parent.
            fComponent.remove(fPanel);

            fSplitPane.setLeftComponent(fLeftWidget);
            fSplitPane.setRightComponent(fRightWidget);
            // The split pane stays disabled and without one-touch buttons while the divider
            // animates, so user drags cannot fight the animation.
            fSplitPane.setOneTouchExpandable(false);
            fSplitPane.setEnabled(false);
            // Expansion starts at 1.0, with the divider fully right, and ends at the smaller of
            // fLastProportion and fExpandedProportion. With the 0.7 used by HDLDrillDownTable, a
            // remembered 0.5 animates from 1.0 to 0.5, while a remembered 0.9 stops at 0.7.
            fComponent.add(fSplitPane, BorderLayout.CENTER);

            // We're transitioning to the expanded view.
            doDividerAnimation(1.0, fLastProportion < fExpandedProportion
                    ? fLastProportion : fExpandedProportion, new Runnable() {
                @Override
                public void run() {
                    // The resize listener is attached only after the animation, so intermediate
                    // animated positions are never recorded as the user's choice.
                    fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                            fDividerListener);
                    fSplitPane.setEnabled(true);
                    fSplitPane.setOneTouchExpandable(true);
                    fComponent.revalidate();
                    fComponent.repaint();
                }
            });
        }

        @Override
        public void deactivate() {
            fActive = false;
            // If the user has manually resized, we want to cancel that listener.
            fSplitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                    fDividerListener);

            // Do the animation.
            final double proportion = (double) fSplitPane.getDividerLocation() / fSplitPane.getMaximumDividerLocation();
            // The collapse starts wherever the divider currently is, as a fraction of its maximum,
            // and ends at 1.0, giving the whole width to the left widget before the split pane is
            // swapped out.
            doDividerAnimation(proportion, 1.0, new Runnable() {
                @Override
                public void run() {
                    // An activate() made while this collapse was running keeps the split pane.
                    if (fActive) {
                        return;
                    }
                    fComponent.remove(fSplitPane);
                    // Adding fLeftWidget to fPanel takes it out of the split pane, so the plain
                    // panel shows the source view alone.
                    fPanel.add(fLeftWidget, BorderLayout.CENTER);
                    fComponent.add(fPanel, BorderLayout.CENTER);
                    fComponent.revalidate();
                    fComponent.repaint();
                }
            });
        }

        /**
         * Interpolates linearly between the two proportions by the animator's progress. Example:
         * start 1.0 and end 0.7 at progress 0.5 set 0.85. finishAction runs in the step whose
         * progress is at least 1 and may be null.
         */
        private void doDividerAnimation(final double startLocation, final double endLocation,
                final Runnable finishAction) {
            // Perform the animation to reduce the size of left component.
            fAnimator.animate(AnimationTrack.ACCELERATING, new Animation() {
                @Override
                public void step(double proportion) {
                    fSplitPane.setDividerLocation(startLocation + (endLocation - startLocation)
                            * proportion);
                    if (proportion >= 1 && finishAction != null) {
                        finishAction.run();
                    }
                }
            });
        }
    }
}
