package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.BlockState;
import com.mathworks.toolbox.coder.mlfb.MtCodeView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the MtCodeViewBackend's state-change-oriented
 * notification methods.
 */
public interface CodeViewStateChange
{
    /**
     * Respond to notification that the UI has loaded the editor code.
     *
     * @param source         The CodeView that loaded.
     * @param javaMlfbId     The ID of the block that the code represents.
     * @param success        <code>true</code> if the code view loaded
     *                       successfully, <code>false</code> if the load
     *                       failed.
     */
    @MessagingMethod(parameters = { "source", "javaBlockId", "success" })
    void codeViewReady(@NotNull MtCodeView source,
                       @Nullable BlockId javaMlfbId,
                       boolean success);

    /**
     * Respond to notification that a new Code View instance is displaying
     * a different block than its source MtCodeView.
     *
     * @param source            A Code View with a ready backend.
     * @param previousMlfbId    The ID of the block that the MtCodeView
     *                          instance started displaying
     * @param currentMlfbId     The ID of the block that the MtCodeView
     *                          instance is now displaying.
     */
    @MessagingMethod(parameters = { "source", "previousBlockId", "currentBlockId" })
    void codeViewBlockChanged(@NotNull MtCodeView source,
                              @Nullable BlockId previousMlfbId,
                              @Nullable BlockId currentMlfbId);

    /**
     * Respond to notification that a view is about to close.
     *
     * @param source         The CodeView that's about to close.
     */
    @MessagingMethod(parameters = { "source" })
    void codeViewClosing(@NotNull MtCodeView source);

    /**
     * Respond to notification that a view has been closed.
     *
     * @param source         The CodeView that was closed.
     */
    @MessagingMethod(parameters = { "source" })
    void codeViewClosed(@NotNull MtCodeView source);

    /**
     * Respond to a change in a block's lifecycle state.
     *
     * @param mlfbId      Block whose state was changed.
     * @param blockState      New state value.
     */
    @Deprecated
    @MessagingMethod(parameters = { "javaBlockId", "blockState" })
    void blockStateChanged(@NotNull BlockId mlfbId,
                           @NotNull BlockState blockState);

    /**
     * Respond to a change to code in a CodeView.
     *
     * @param mlfbId       ID of the updated block.
     * @param script       Updated script value.
     * @param persist      Whether to propagate this change.
     */
    @MessagingMethod(parameters = { "block", "code", "propagate" })
    void editorCodeChanged(@NotNull BlockId mlfbId,
                           @NotNull String script,
                           boolean persist);
}
