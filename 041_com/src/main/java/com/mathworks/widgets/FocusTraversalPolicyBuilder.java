package com.mathworks.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a focus traversal policy from steps between components.
 * 
 * To finish creation and return a fully-configured policy, call
 * {@link FocusTraversalPolicyBuilder#getPolicy()}.
 *
 */
public final class FocusTraversalPolicyBuilder {

    private final Component fFirst;
    private final Component fLast;
    private final Map<Component, List<Step>> fForwardSteps;
    private final Map<Component, List<Step>> fBackwardSteps;

    private Component fLastDestination;

    public FocusTraversalPolicyBuilder(final Component first, final Component last) {

        fFirst = first;
        fLast = last;
        fLastDestination = first;
        fForwardSteps = new HashMap<Component, List<Step>>();
        fBackwardSteps = new HashMap<Component, List<Step>>();
    }

    /**
     * Adds a simple step from the last destination to a next destination.
     * 
     * Shorthand for calling {@link #addStep}(lastDestination, "destination").
     */
    public void addNextStep(final Component destination) {
        addStep(fLastDestination, destination);
    }

    /**
     * Adds a conditional step from the last destination to a next destination.
     * 
     * Shorthand for calling {@link #addStep}(lastDestination, "destination", condition).
     */
    public void addNextStep(final Component destination, final Condition condition) {
        addStep(fLastDestination, destination, condition);
    }

    /**
     * Adds a simple step from one component to another.
     * 
     * @param source the source component for the step.
     * @param destination the destination component for the step.
     */
    public void addStep(final Component source, final Component destination) {

        // Every step is registered in both directions. The backward entry reverses source and
        // destination and keeps the same condition.
        getSteps(fForwardSteps, source, true).add(new Step(source, destination));
        getSteps(fBackwardSteps, destination, true).add(new Step(destination, source));

        // Chaining starts from first. With new builder(a, d), calling addNextStep(b) and then
        // addNextStep(c) gives a→b→c.
        fLastDestination = destination;
    }

    /**
     * Adds a step the can be taken only if the supplied condition is met 
     * (when the forward or backward focus traversal is called).
     * 
     * @param source the source component for the step.
     * @param destination the destination component for the step.
     * @param condition condition that must be met for the step to be taken.
     */
    public void addStep(final Component source, 
                        final Component destination,
                        final Condition condition) {

        getSteps(fForwardSteps, source, true).add(new Step(source, destination, condition));
        getSteps(fBackwardSteps, destination, true).add(new Step(destination, source, condition));

        fLastDestination = destination;
    }

    /*
     * Finds the steps associated with the component, optionally registering
     * a new empty list if no steps are found for it.
     */
    private static List<Step> getSteps(final Map<Component, List<Step>> direction,
                                       final Component component,
                                       final boolean createMissingList) {

        List<Step> steps = direction.get(component);
        if (steps == null) {
            steps = new ArrayList<Step>();
            // Lookups with createMissingList false return a fresh empty list that is not stored,
            // so traversal queries never grow the maps.
            if (createMissingList) {
                direction.put(component, steps);
            }
        }
        return steps;
    }

    /*
     * Recursively determines the next step to take when traversing the
     * component tree in a particular direction. A component without steps
     * uses those of its nearest parent that has any. If no step can be taken,
     * the first skippable step is followed. The default destination is used
     * when nothing else applies and traversal must wrap to the first/last
     * component.
     */
    private static Component step(final Map<Component, List<Step>> direction,
                                  final Component component,
                                  final Component defaultDestination) {

        final List<Step> steps = getSteps(direction, component, false);
        // A component with no steps of its own, such as a child inside a registered panel, uses
        // the steps of its nearest ancestor that has any.
        if (steps.isEmpty()) {
            for (Component parent = component.getParent(); parent != null; parent = parent.getParent()) {
                if (!getSteps(direction, parent, false).isEmpty()) {
                    return step(direction, parent, defaultDestination); 
                }
            }

        } else {
            // Steps are tried in the order they were added, so earlier steps take priority. The
            // first one whose condition holds and whose destination is showing and enabled wins.
            for (final Step nextStep : steps) {
                if (nextStep.canBeTaken()) {
                    return nextStep.getDestination();
                }
            }
            // The steps were not empty, but none of them could be taken.
            // Continue from the first step whose condition holds.
            for (final Step nextStep : steps) {
                if (nextStep.canBeSkipped()) {
                    return step(direction, nextStep.getDestination(), defaultDestination);
                }
            }

        }
        return defaultDestination;
    }

    /**
     * Gets the generated focus traversal policy.
     */
    public FocusTraversalPolicy getPolicy() {
        return new FocusTraversalPolicy() {

            public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                // The fallback wraps to fFirst when aComponent is fLast or lies inside it.
                // Otherwise the fallback is fLast.
                return step(fForwardSteps, aComponent, isUnder(fLast, aComponent) ? fFirst : fLast);
            }
            
            public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                // This mirrors the forward case: leaving fFirst, or anything inside it, wraps to
                // fLast.
                return step(fBackwardSteps, aComponent, isUnder(fFirst, aComponent) ? fLast : fFirst);
            }
            
            public Component getFirstComponent(final Container aContainer) {
                return fFirst;
            }

            public Component getLastComponent(final Container aContainer) {
                return  fLast;
            }

            public Component getDefaultComponent(final Container aContainer) {
                return fFirst;
            }
        };
    }

    /**
     * True when 'component' equals 'ancestor' or one of ancestor's parents, that is, when
     * 'ancestor' lies inside 'component'.
     */
    private static boolean isUnder(final Component component, final Component ancestor) {
        return component != null && ancestor != null && 
              (component.equals(ancestor) || isUnder(component, ancestor.getParent()));
    }

    // "Source" is not used by the traversal itself.
    private static final class Step {

        private final Condition fCondition;
        private final Component fSource;
        private final Component fDestination;

        Step(final Component source, final Component destination) {
            // An unconditional step uses a condition that is always true.
            this(source, destination, new Condition() {
                public boolean evaluate() {
                    return true;
                }
            });
        }

        Step(final Component source,
             final Component destination,
             final Condition condition) {

            fCondition = condition;
            fSource = source;
            fDestination = destination;
        }

        /**
         * A step is taken only when the condition holds and the destination is both showing and
         * enabled.
         */
        boolean canBeTaken() {
            return fCondition.evaluate() && 
                   fDestination.isShowing() &&
                   fDestination.isEnabled(); 
        }

        /**
         * Unlike canBeTaken, this ignores whether the destination is visible or enabled.
         */
        boolean canBeSkipped() {
            return fCondition.evaluate();
        }

        Component getSource() {
            return fSource;
        }

        Component getDestination() {
            return fDestination;
        }
    }

    /**
     * Represents a condition that affects the focus traversal. This allows
     * users of the {@link FocusTraversalPolicyBuilder} to abort a step
     * causing the traversal policy to look for other steps to take.
     * 
     */
    public interface Condition {
        /**
         * Called on every traversal request, so a condition may change its answer between key
         * presses.
         */
        public boolean evaluate();
    }
}
