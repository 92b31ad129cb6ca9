/*
 * Creates Function instances that carry a block id along with the entry-point file, name,
 * signature and optional specialization. The factory holds one current block id, which callers set
 * beforehand. Each createFunction call stamps that id onto the new function. The private subclass
 * passes the id to the extendedHashCode and extendedEquals hooks, so functions that differ only by
 * block id do not match there.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionFactory;
import com.mathworks.toolbox.coder.model.FunctionSpecializationId;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlockScopedFunctionFactory implements FunctionFactory {
    /**
     * Volatile so that a block id set on one thread is seen by createFunction on another thread.
     * It stays null until set, as happens with the no-argument constructor.
     */
    private volatile BlockId fFunctionBlockId;

    public BlockScopedFunctionFactory() {
        this(null);
    }
    public BlockScopedFunctionFactory(BlockId functionBlockId) {
        setFunctionBlockId(functionBlockId);
    }

    public void setFunctionBlockId(@Nullable BlockId functionBlockId) {
        this.fFunctionBlockId = functionBlockId;
    }
    @Nullable
    public BlockId getFunctionBlockId() {
        return fFunctionBlockId;
    }

    @Override
    @NotNull
    public Function createFunction(@NotNull File entryPointFile, @NotNull String entryPointName,
                                   @Nullable String entryPointSignature)
    {
        // Precondition: a block id must be set before any function is created. The assert checks
        // this only when assertions are enabled.
        assert getFunctionBlockId() != null;
        return new BlockScopedFunction(entryPointFile, entryPointName, entryPointSignature,
                                       getFunctionBlockId());

    }

    @Override
    @NotNull
    public Function createFunction(@NotNull File entryPointFile, @NotNull String entryPointName,
                                   @Nullable String entryPointSignature,
                                   @Nullable FunctionSpecializationId specializationId)
    {
        assert getFunctionBlockId() != null;
        return new BlockScopedFunction(entryPointFile, entryPointName, entryPointSignature,
                                       specializationId, getFunctionBlockId());
    }

    private static class BlockScopedFunction extends Function {
        private final BlockId fBlockId;

        BlockScopedFunction(@NotNull File entryPointFile, @NotNull String entryPointName,
                            @Nullable String entryPointSignature, @NotNull BlockId functionBlockId)
        {
            this(entryPointFile, entryPointName, entryPointSignature, null, functionBlockId);
        }

        BlockScopedFunction(@NotNull File entryPointFile, @NotNull String entryPointName,
                            @Nullable String entryPointSignature,
                            @Nullable FunctionSpecializationId specializationId,
                            @NotNull BlockId functionBlockId)
        {
            super(entryPointFile, entryPointName, entryPointSignature, specializationId);
            fBlockId = functionBlockId;
        }

        @NotNull
        BlockId getBlockId() {
            return fBlockId;
        }

        @Override
        protected int extendedHashCode() {
            return fBlockId.hashCode();
        }

        @Override
        protected boolean extendedEquals(Function otherFunction) {
            // Requires the same subclass and an equal block id. For example, a plain Function, or
            // a BlockScopedFunction for another block, yields false.
            return otherFunction instanceof BlockScopedFunction &&
                   fBlockId.equals((((BlockScopedFunction) otherFunction).getBlockId()));
        }
    }
}
