package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the MlfbEngine methods used to cause changes to the
 * Code View program state.
 */
public interface CodeViewManipulation
{
    /**
     * Tell the UI to select a run.
     *
     * @param runName      New selected run name.
     */
    @MessagingMethod(parameters = "runName")
    void selectRun(@NotNull String runName);

    /**
     * Tell the UI to select a function.
     *
     * @param blockId      ID of the block to show.
     * @param runName      Run context.
     */
    @MessagingMethod(parameters = { "sid", "run" })
    void selectBlock(@NotNull BlockId blockId,
                     @Nullable String runName);

    /**
     * Tell the UI to select a variable.
     *
     * @param blockId        ID of the block to show.
     * @param varName        Variable name to select.
     * @param varSpec        Variable specialization to select.
     * @param scriptName     Script name to select.
     * @param funcName       Function name to select.
     * @param funcSpec       Function specialization to select.
     * @param runName        Run context.
     */
    @MessagingMethod(parameters = { "sid", "var", "varSpec", "scriptPath", "functionName", "functionSpec", "run" })
    void selectVariable(@NotNull BlockId blockId,
                        @NotNull String varName,
                        int varSpec,
                        @NotNull String scriptName,
                        @NotNull String funcName,
                        int funcSpec,
                        @Nullable String runName);

}
