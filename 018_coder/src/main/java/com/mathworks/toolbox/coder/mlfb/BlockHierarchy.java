/*
 * Query interface over a tree of blocks keyed by BlockId, giving children, paths, names, types and
 * conversion-subsystem flags, plus attaching a MessageBus to hear about changes.
 * BlockHierarchyBuilder.BlockHierarchyImpl implements it and throws IllegalArgumentException for
 * keys it does not hold.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mb.MessageBus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface BlockHierarchy {
    @NotNull
    BlockId getRoot();

    @NotNull
    List<BlockId> getChildren(@NotNull BlockId key);

    boolean isHierarchyNode(@NotNull BlockId key);

    @NotNull
    List<BlockId> getPathFromRoot(@NotNull BlockId key);

    @NotNull
    String getBlockName(@NotNull BlockId key);

    @NotNull
    BlockType getBlockType(@NotNull BlockId key);

    boolean contains(@NotNull BlockId key);

    boolean isConversionSubsystem(@NotNull BlockId key);

    void messagingAttach(@NotNull MessageBus bus);

    void messagingDetach(@NotNull MessageBus bus);
}
