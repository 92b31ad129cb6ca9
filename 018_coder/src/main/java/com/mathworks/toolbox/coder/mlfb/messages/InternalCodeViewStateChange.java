package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.fpt.SharedSetting;

import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the MtCodeViewBackend's state-change-oriented
 * notification methods.
 */
public interface InternalCodeViewStateChange
{
    /**
     * Respond to a block having finished loading.
     *
     * @param block        Function that was switched to.
     * @param fptLocalId   Run name.
     */
    @MessagingMethod(parameters = { "block", "runName" } )
    void blockLoadComplete(@Nullable BlockId block,
                           @Nullable String fptLocalId);

    /**
     * Provides a CodeView with a retrieved set of simulation data for a
     * given run.
     *
     * @param fptLocalId     Updated run.
     */
    @MessagingMethod(parameters = { "runName" })
    void simulationDataRefreshed(@Nullable String fptLocalId);

    /**
     * Provides a CodeView with a retrieved set of type proposals for the
     * given run.
     *
     * @param fptLocalId     Updated run.
     */
    @MessagingMethod(parameters = { "runName" })
    void typeProposalsUpdated(@Nullable String fptLocalId);

    /**
     * Provides a CodeView with the ability to initiate post-apply
     * processes.
     *
     * @param success        Whether the apply succeeded.
     */
    @MessagingMethod(parameters = { "success" })
    void applyTypesFinished(boolean success);

    /**
     * Respond to a change in the global enabled status.
     *
     * @param enabled        The new value.
     */
    @MessagingMethod(parameters = { "enabled" })
    void globalEnabledStateChanged(boolean enabled);

    /**
     * A generic, expandable event used to initiate or notify about setting
     * synchronization.
     *
     * @param setting        Setting to sync.
     * @param syncAll        Whether the synchronization is local.
     */
    @MessagingMethod(parameters = { "setting", "local" })
    void settingSynchronized(SharedSetting setting, boolean syncAll);

    /**
     * Respond to a change that may require an update to a set of
     * verification widgets.
     */
    @MessagingMethod(parameters = { })
    void runWidgetUpdated();
}
