package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for {@link StepModel} implementations.
 */
public abstract class AbstractStepModel implements StepModel
{
    // Completed steps and steps that are skipped automatically.
    private final Set<Step>    fCompleted;
    /**
     * Steps in this set are passed over when looking for the previous, next or suggested step.
     */
    private final Set<Step>    fAutoSkip;
    private final ProxyEventDispatcher<StepModelListener>    fDispatcher;
    private final StepViewFactory                            fViewFactory;

    /** Currently active step. */
    private Step fCurrentStep;

    protected AbstractStepModel(final StepViewFactory viewFactory)
    {
        fViewFactory = viewFactory;
        fCompleted = new HashSet<Step>();
        fAutoSkip  = new HashSet<Step>();
        fDispatcher = new ProxyEventDispatcher<StepModelListener>(StepModelListener.class);
    }

    //===============================================================
    // Event dispatching
    protected void fireStepsChanged()
    {
        fDispatcher.getProxyDispatcher().stepsChanged();
    }

    public final void addStepModelListener(final StepModelListener listener)
    {
        fDispatcher.addObserver(listener);
    }

    public final void removeStepModelListener(final StepModelListener listener)
    {
        fDispatcher.removeObserver(listener);
    }

    //===============================================================
    // Step completion
    public final Step getCurrentStep()
    {
        return fCurrentStep;
    }
    
    /**
     * Returns the first step in order that is neither completed nor auto-skipped, or null when
     * none is left.
     */
    public Step getNextSuggestedStep(){
        for(final Step step : getSteps()){
            if(!isCompleted(step) && !fAutoSkip.contains(step)){
                return step;
            }
        }
        return null;
    }

    /**
     * Setting the same step again does nothing and fires no event. Only a real change reaches
     * listeners, along with the completedPreviousStep flag.
     */
    public final void setCurrentStep(final Step newCurrent, final boolean completedPreviousStep)
    {
        if (Utilities.areValuesDifferent(newCurrent, getCurrentStep())) {
            InternalUtilities.debugLog(getClass(), "setCurrentStep: %s --> %s", fCurrentStep, newCurrent);
            fCurrentStep = newCurrent;
            fDispatcher.getProxyDispatcher().stepSelected(newCurrent, completedPreviousStep);
        }
    }

    @Override
    public void goToPreviousStep()
    {

        //===============================================================
        // Retrieve the previous step.  If there is no previous step
        // you get null;
        final Step previousStep = getPreviousStep();

        if (previousStep != null) {
            setCurrentStep(previousStep, false);
        }
    }

    @Override
    public void goToNextStep()
    {
        final Step nextStep = getNextStep();

        if(nextStep != null){
            setCurrentStep(nextStep,false);
        }

    }

    @Override
    public Step getPreviousStep()
    {
        if(getCurrentStep() != null) {
            final List<Step> allSteps = getSteps();
            // If the current step is not in getSteps(), indexOf gives -1, the start index is -2,
            // the loop never runs, and null is returned.
            final int index = allSteps.indexOf(getCurrentStep()) - 1;

            for(int pI = index; pI >= 0; pI--) {
                final Step cStep = allSteps.get(pI);

                if (!fAutoSkip.contains(cStep)) {
                    // If are not an auto skipped step then we want to
                    // use this step and return it.
                    return cStep;
                }
            }
        }

        // No current step, or no earlier step that isn't auto skipped.
        return null;
    }

    @Override
    public Step getNextStep()
    {
        final List<Step> allSteps = getSteps();
        // If the current step is set but missing from the list, indexOf gives -1. The scan then
        // starts at index 0, as if from the top.
        if(fCurrentStep != null && !fCurrentStep.equals(OVERVIEW)) {
            // Otherwise find the current step in the list and then
            // add one to the value to find the next possible step.
            final int index = allSteps.indexOf(fCurrentStep) + 1;

            for(int pI = index; pI < allSteps.size(); pI++){
                final Step cStep = allSteps.get(pI);
                // The returned view is discarded. The call runs for every scanned step, including
                // skipped ones, and comes before that step's auto-skip check.
                fViewFactory.getView(cStep, this);

                if(!fAutoSkip.contains(cStep)){
                    // If are not an auto skipped step then we want to
                    // use this step and return it.
                    return cStep;
                }
            }

            // If we iterate through all of the steps and we don't use any
            // that aren't part of the auto skip then we should
            // return null to say there are no further valid steps.
            return null;
        }else{
            // If we are currently on the overview page or no step is
            // set then we say that we are on the first step.
            return getFirstStep();
        }
    }

    @Override
    public final void refreshCompletion(final Step s)
    {
        // Completion is computed and its events fire on the event dispatch thread. Called from any
        // other thread, this may return before that work has run.
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run()
            {
                if (s != null) {
                    final boolean completed = determineIfCompleted(s);
                    setCompleted(s, completed);
                } else {
                    // Need a copy of the list
                    for (final Step t : new LinkedList<Step>(getAllPossibleSteps())) {
                        final boolean completed = determineIfCompleted(t);
                        setCompleted(t, completed);
                    }
                }
            }
        });
    }

    /**
     * Called only on the event dispatch thread, from refreshCompletion.
     */
    protected abstract boolean determineIfCompleted(final Step s);

    private void setCompleted(final Step s, final boolean completed)
    {

        // if completed is true and fCompleted was modified by s or
        // completed is false and fCompleted was modified by !s
        if ((completed && fCompleted.add(s)) || (!completed && fCompleted.remove(s))) {
            fDispatcher.getProxyDispatcher().stepCompletionChanged(s, completed);
        }

    }

    public boolean isCompleted(final Step s)
    {
        return fCompleted.contains(s);
    }

    @Override
    public void setAutoSkip(final Step s, final boolean autoSkip)
    {
        // As with completion, an event fires only when the auto-skip set actually changes.
        if((autoSkip && fAutoSkip.add(s)) || (!autoSkip && fAutoSkip.remove(s))) {
            fDispatcher.getProxyDispatcher().stepAutoSkipChanged(s, autoSkip);
        }
    }

    @Override
    public boolean isAutoSkip(final Step step)
    {
        return fAutoSkip.contains(step);
    }

    public final boolean isAfter(final Step a, final Step b)
    {
        // Edge cases. If anything is after overview, return true. If overview
        // is compared to anything, it's never after.
        if (a.equals(OVERVIEW) && !b.equals(OVERVIEW)) {
            return false;
        }

        if (b.equals(OVERVIEW) && !a.equals(OVERVIEW)) {
            return true;
        }

        // Does a exist in possible step? If not, it's never after!
        final List<Step> possibleSteps = getAllPossibleSteps();
        final int aIndex = possibleSteps.indexOf(a);
        final int bIndex = possibleSteps.indexOf(b);

        // A step not in the list has index -1. If b is missing the result is false. If only a is
        // missing, -1 is never greater than b's index. For example, indexes 3 and 1 give true.
        return !(bIndex < 0) && aIndex > bIndex;
    }

    @Override
    @NotNull
    public Step getFirstStep()
    {
        final List<Step> currentSteps = getSteps();
        if(currentSteps.isEmpty()){
            // An empty step list is treated as a broken state, never as a null answer.
            throw new IllegalStateException("The first step should be enabled at all times");
        }

        return currentSteps.get(0);
    }
}
