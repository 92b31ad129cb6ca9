package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface which provides a sequence of navigable steps and information about their status.
 */
public interface StepModel {

    /**
     * Shared step with the key "_overview" and no icon. Because equality is by key, any step with
     * this key equals OVERVIEW.
     */
    Step OVERVIEW = new Step("_overview", CoderResources.getString("wfa.overview"), null);

    /**
     * @return A list of all available steps.
     */
    List<Step> getSteps();

    /**
     * @return A list of all possible available steps, independent of their current status.
     */
    List<Step> getAllPossibleSteps();

    /**
     * Listeners receive StepModelListener callbacks. StepModelAdapter can be extended to handle
     * only some of them.
     */
    void addStepModelListener(StepModelListener listener);

    void removeStepModelListener(StepModelListener listener);

    /**
     * Returns the next step available in the model.
     *
     * @return The next step.
     */
    Step getNextStep();

    /**
     * Returns the previous step available in the model.
     *
     * @return The previous step.
     */
    Step getPreviousStep();

    /**
     * Returns the next logical step in the model.
     *
     * @return The next suggested step.
     */
    Step getNextSuggestedStep();

    /**
     * Returns the current step of the model.
     *
     * @return The current step.
     */
    Step getCurrentStep();

    /**
     * Set the model's current step. If {@code notify} is {@code true}, then any registered {@code
     * StepModelListener}s will be notified.
     *
     * @param step   The current step.
     * @param notify Whether to notify any registered listeners.
     */
    void setCurrentStep(Step step, boolean notify);

    /**
     * Move the model's current step forward, if possible.
     */
    void goToNextStep();

    /**
     * Move the model's current step backward, if possible.
     */
    void goToPreviousStep();

    /**
     * Update the progress status for the particular step, or {@code null} for all steps.
     *
     * @param step The particular step to refresh, or {@code null} to refresh all steps.
     */
    void refreshCompletion(@Nullable Step step);

    /**
     * Returns {@code true} if the specified step is in the "complete" state.
     *
     * @param step The particular step.
     * @return The completion state.
     */
    boolean isCompleted(Step step);

    /**
     * Sets the auto-skip flag of the specified step. If a step has the auto-skip flag, then the
     * model should automatically advance to the next step if the flagged step is encountered.
     *
     * @param step The particular step.
     * @param skip Whether the auto-skip flag should be set.
     */
    void setAutoSkip(Step step, boolean skip);

    boolean isAfter(Step step1, Step step2);

    String getDescription(Step step);

    /**
     * Reports the flag last set through setAutoSkip.
     */
    boolean isAutoSkip(Step step);

    /**
     * Never returns null.
     */
    @NotNull
    Step getFirstStep();
}
