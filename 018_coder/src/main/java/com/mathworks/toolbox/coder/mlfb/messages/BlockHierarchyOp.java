package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to the MlfbEngine's hierarchy operations.
 */
public interface BlockHierarchyOp
{
    /**
     * Respond to a change in a block's name.
     *
     * @param id           ID of the block whose name was changed.
     * @param oldName      Block's previous name.
     * @param newName      Block's new name.
     */
    @MessagingMethod(parameters = { "id", "oldName", "newName" })
    void blockRenamed(@NotNull BlockId id,
                      @NotNull String oldName,
                      @NotNull String newName);

    /**
     * Respond to a block addition.
     *
     * @param parentId     The block to which the block was added.
     * @param blockId      The block that was added.
     */
    @MessagingMethod(parameters = { "parent", "block" })
    void blockAdded(@NotNull BlockId parentId,
                    @NotNull BlockId blockId);

    /**
     * Respond to a block removal.
     *
     * @param parentId     The block from which the block was removed.
     * @param blockId      The block that was removed.
     */
    @MessagingMethod(parameters = { "parent", "block" })
    void blockRemoved(@NotNull BlockId parentId,
                      @NotNull BlockId blockId);

    /**
     * Respond to a block being remapped.
     *
     * @param id           ID of the block whose parent was changed.
     * @param oldParentId  Block's previous parent ID.
     * @param newParentId  Block's new parent ID.
     */
    @MessagingMethod(parameters = { "id", "oldParent", "newParent" })
    void blockRemapped(@NotNull BlockId id,
                       @Nullable BlockId oldParentId,
                       @NotNull BlockId newParentId);

    /**
     * Respond to a hierarchy change.
     */
    @MessagingMethod(parameters = {  })
    void hierarchyChanged();

}
