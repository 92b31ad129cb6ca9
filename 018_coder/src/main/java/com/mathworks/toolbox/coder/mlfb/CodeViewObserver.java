/*
 * Callbacks for code view events: the active conversion block changed, with either side possibly
 * null; a run, a variable at a given scope, block and line, or a block to show was requested; or a
 * model block's code changed, given with its file and new content.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mlfb.fpt.FptRun;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CodeViewObserver {

    void activeBlockChanged(@Nullable ConversionBlockModel oldBlock,
                            @Nullable ConversionBlockModel newBlock);

    void requestedRunSelection(@NotNull FptRun run);

    void requestedVariableSelection(@NotNull BlockId blockId,
                                    @NotNull BlockId parentId,
                                    @NotNull String name,
                                    int scopeIndex,
                                    @NotNull String blockPath,
                                    @NotNull String blockName,
                                    int line,
                                    @Nullable String scope);

    void requestedShowBlock(@NotNull BlockId blockId,
                            @NotNull BlockId parentId,
                            @Nullable String blockPath);

    void modelBlockCodeChanged(@NotNull BlockId blockId, @NotNull File infFile, @NotNull String newContent);
}
