package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;

import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the MlfbEngine's methods for triggering Code View
 * actions.
 */
public interface CodeViewActionTrigger
{
    /**
     * Signal that the user has triggered type proposals on the current
     * function.
     *
     * @param runName      Currently-selected run.
     */
    @MessagingMethod(parameters = "runName")
    void codeViewProposeTypes(@Nullable String runName);

    /**
     * Signal that the user has triggered a type-apply on the current
     * function.
     *
     * @param runName      Currently-selected run.
     */
    @MessagingMethod(parameters = "runName")
    void codeViewApplyTypes(@Nullable String runName);

}
