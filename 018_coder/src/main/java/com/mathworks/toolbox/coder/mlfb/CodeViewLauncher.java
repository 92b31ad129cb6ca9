/*
 * Collects what is needed to open a code view for a SUD and then opens it. Callers chain
 * withBlock, markInitialBlock and withHierarchy, then call launch, which checks the block count,
 * resolves the initial block id to block info and passes a LaunchRequest to
 * FunctionBlockCodeView.show. Each block pairs its info and code with optional converted info and
 * code, and blocks keep the order of their first withBlock call.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mlfb.impl.SimpleMlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.impl.SimpleSimulinkBlockInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CodeViewLauncher {

    private final SimpleSimulinkBlockInfo fSudInfo;
    private final boolean fSubsystemSud;
    /**
     * Keyed by original block id; LinkedHashMap keeps first-insertion order, which becomes the
     * index order of LaunchRequest, and re-adding an id replaces its entry while keeping its
     * position.
     */
    private final Map<BlockId, BlockLaunchContext> fBlocks;
    private BlockHierarchy fBlockHierarchy;
    private BlockId fInitialBlock;

    public CodeViewLauncher(@NotNull SimpleSimulinkBlockInfo sudInfo, boolean subsystemSud) {
        fSudInfo = sudInfo;
        fSubsystemSud = subsystemSud;
        fBlocks = new LinkedHashMap<BlockId, BlockLaunchContext>();
    }

    /**
     * Converted info and converted code must be given together or both omitted; these asserts run
     * only when Java assertions are enabled.
     */
    @NotNull
    public CodeViewLauncher withBlock(@NotNull SimpleMlfbBlockInfo blockInfo,
                                      @NotNull String code,
                                      @Nullable SimpleMlfbBlockInfo convertedBlockInfo,
                                      @Nullable String convertedCode) {
        assert !fBlocks.containsKey(blockInfo.getBlockSid());
        assert (convertedCode == null) == (convertedBlockInfo == null);

        fBlocks.put(blockInfo.getBlockId(), new BlockLaunchContext(blockInfo, convertedBlockInfo, code, convertedCode));
        return this;
    }

    /**
     * The id may name an original block or a converted one; launch resolves it, and null means no
     * initial block.
     */
    @NotNull
    public CodeViewLauncher markInitialBlock(@Nullable BlockId blockId) {
        fInitialBlock = blockId;
        return this;
    }

    @NotNull
    public CodeViewLauncher withHierarchy(@NotNull BlockHierarchy hierarchy) {
        fBlockHierarchy = hierarchy;
        return this;
    }

    /**
     * A non-subsystem SUD allows at most one block, while zero blocks pass this check. Example:
     * two withBlock calls with subsystemSud false make launch throw IllegalStateException before
     * anything is shown.
     */
    @NotNull
    public MtCodeView launch() throws Exception {
        if (!fSubsystemSud && fBlocks.size() > 1) {
            throw new IllegalStateException(
                    "Cannot have more than one block conversion system when the SUD is not a subsystem");
        }

        return FunctionBlockCodeView.show(new LaunchRequest(
                fSudInfo, fBlocks, getInitialBlock(), fBlockHierarchy, fSubsystemSud));
    }

    /**
     * Looks the id up first among original block ids, then among converted infos in insertion
     * order, and returns null if neither matches. Example: if the id equals the converted info of
     * the second block, that converted info is returned.
     */
    @Nullable
    private SimpleMlfbBlockInfo getInitialBlock() {
        if (fInitialBlock == null) {
            return null;
        }

        if (fBlocks.containsKey(fInitialBlock)) {
            return fBlocks.get(fInitialBlock).getBlockInfo();
        }

        for (BlockLaunchContext ctx : fBlocks.values()) {
            if (ctx.getConvertedInfo() != null && ctx.getConvertedInfo().getBlockId().equals(fInitialBlock)) {
                return ctx.getConvertedInfo();
            }
        }

        return null;
    }

    /**
     * Snapshot handed to FunctionBlockCodeView.show; blocks are addressed by index from 0 to
     * getBlockCount() - 1.
     */
    public static final class LaunchRequest {

        private final SimpleSimulinkBlockInfo fSud;
        private final List<BlockLaunchContext> fBlocks;
        private final SimpleMlfbBlockInfo fInitial;
        private final BlockHierarchy fBlockHierarchy;
        private final boolean fSubsystemSud;

        private LaunchRequest(SimpleSimulinkBlockInfo sud,
                              Map<BlockId, BlockLaunchContext> blocks,
                              SimpleMlfbBlockInfo initial,
                              BlockHierarchy blockHierarchy,
                              boolean subsystemSud) {
            fSud = sud;
            fBlockHierarchy = blockHierarchy;
            fSubsystemSud = subsystemSud;
            // Copying the map values gives index i the i-th block in withBlock order, and later
            // launcher calls do not change this list.
            fBlocks = new ArrayList<BlockLaunchContext>(blocks.values());
            fInitial = initial;
        }

        @Nullable
        public SimpleMlfbBlockInfo getInitialBlockInfo() {
            return fInitial;
        }

        @NotNull
        public SimpleSimulinkBlockInfo getSud() {
            return fSud;
        }

        /**
         * An index outside the block range throws IndexOutOfBoundsException from the list.
         */
        @NotNull
        public SimpleMlfbBlockInfo getBlockInfo(int index) {
            return fBlocks.get(index).getBlockInfo();
        }

        @NotNull
        public String getBlockCode(int index) {
            return fBlocks.get(index).getCode();
        }

        @Nullable
        public SimpleMlfbBlockInfo getConvertedBlockInfo(int index) {
            return fBlocks.get(index).getConvertedInfo();
        }

        @Nullable
        public String getConvertedCode(int index) {
            return fBlocks.get(index).getConvertedCode();
        }

        public int getBlockCount() {
            return fBlocks.size();
        }

        @NotNull
        public BlockHierarchy getBlockHierarchy() {
            return fBlockHierarchy;
        }

        public boolean isSubsystemSud() {
            return fSubsystemSud;
        }
    }

    /**
     * One entry per original block; converted info and code are both null when the block has no
     * converted counterpart.
     */
    private static class BlockLaunchContext {
        private final SimpleMlfbBlockInfo fBlockInfo;
        private final SimpleMlfbBlockInfo fConvertedInfo;
        private final String fCode;
        private final String fConvertedCode;

        BlockLaunchContext(@NotNull SimpleMlfbBlockInfo blockInfo,
                           @Nullable SimpleMlfbBlockInfo convertedInfo,
                           @NotNull String code,
                           @Nullable String convertedCode) {
            fBlockInfo = blockInfo;
            fConvertedInfo = convertedInfo;
            fCode = code;
            fConvertedCode = convertedCode;
        }

        @NotNull
        public SimpleMlfbBlockInfo getBlockInfo() {
            return fBlockInfo;
        }

        @NotNull
        public String getCode() {
            return fCode;
        }

        @Nullable
        public SimpleMlfbBlockInfo getConvertedInfo() {
            return fConvertedInfo;
        }

        @Nullable
        public String getConvertedCode() {
            return fConvertedCode;
        }
    }
}
